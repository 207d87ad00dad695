// Stand-in for the RongCloud IM SDK: the adapter of a conversation's message rows. A row is plain
// text: the sender's name (group nickname, else user name, else id) and the message's text.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIMessage> items = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIMessage message, int position) {
        items.add(position, message);
    }

    public void remove(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    /** The position of the row showing this message, -1 if none does. */
    public int findPosition(int messageId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMessageId() == messageId) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is one TextView built in full on every call; the SDK's adapter draws messages
        // through per-type templates with portrait and bubble, none of which exists here.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        UIMessage item = items.get(position);
        row.setText(senderName(item.getMessage()) + ": " + text(item.getContent()));
        return row;
    }

    private static String senderName(Message message) {
        String userId = message.getSenderUserId();
        if (userId == null) return "";
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            GroupUserInfo member = RongIM.getInstance().getGroupUserInfo(message.getTargetId(), userId);
            if (member != null && member.getNickname() != null) return member.getNickname();
        }
        UserInfo user = RongIM.getInstance().getUserInfo(userId);
        return user != null && user.getName() != null ? user.getName() : userId;
    }

    private static String text(MessageContent content) {
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof FileMessage) return ((FileMessage) content).getName();
        return content == null ? "" : "[" + content.getClass().getSimpleName() + "]";
    }
}
