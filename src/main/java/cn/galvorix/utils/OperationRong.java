package cn.galvorix.utils;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Conversation settings kept by the IM library: pinning a conversation to the top of the recent
 * list and muting its notifications. The chat settings screens call these from their switches.
 */
public class OperationRong {

    /** Pins (state true) or unpins the conversation; a failure is shown as a toast. */
    public static void setConversationTop(Context context, Conversation.ConversationType conversationType, String targetId, boolean state) {
        // With no context or no IM instance the call is dropped without a toast, so the caller
        // gets no sign that nothing was changed.
        if (context == null || RongIM.getInstance() == null) {
            return;
        }
        RongIM.getInstance().setConversationToTop(conversationType, targetId, state, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            // Success is ignored; only a failure reaches the user, as a toast.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                CMTool.toast("设置失败");
            }
        });
    }

    /** Mutes (state true: do not disturb) or unmutes the conversation; a failure is shown as a toast. */
    public static void setConverstionNotif(Context context, Conversation.ConversationType conversationType, String targetId, boolean state) {
        // Same guard as setConversationTop: nothing is sent and nothing is shown.
        if (context == null || RongIM.getInstance() == null) {
            return;
        }
        // true maps to DO_NOT_DISTURB and false to NOTIFY.
        Conversation.ConversationNotificationStatus status = state
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY;
        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus notificationStatus) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        CMTool.toast("设置失败");
                    }
                });
    }
}
