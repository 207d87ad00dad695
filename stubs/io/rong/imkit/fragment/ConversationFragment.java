// Stand-in for the RongCloud IM SDK: the conversation screen's fragment. It shows one
// conversation's messages and a text field with a send button that sends a TextMessage. The
// conversation comes from setUri, else from the activity's data URI
// rong://<package>/conversation/<private|group|chatroom>?targetId=...
// Below the input, the emoticon tabs of the registered extension modules: tapping a tab's icon
// shows its page.
package io.rong.imkit.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.galvorix.R;
import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {

    private static final int PAGE = 30;

    private Uri uri;
    private Conversation.ConversationType type;
    private String targetId;
    private AutoRefreshListView list;
    private MessageListAdapter adapter;
    private EditText input;
    private LinearLayout tabBar;
    private FrameLayout board;
    private final List<IEmoticonTab> tabs = new ArrayList<>();

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        list = new AutoRefreshListView(getActivity());
        list.setId(R.id.rong_message_list);
        list.setTranscriptMode(AutoRefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        input = new EditText(getActivity());
        input.setId(R.id.rong_input);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setId(R.id.rong_send);
        send.setText(R.string.rong_send);
        bar.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tabBar = new LinearLayout(getActivity());
        tabBar.setId(R.id.rong_emoticon_tabs);
        root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        board = new FrameLayout(getActivity());
        board.setId(R.id.rong_emoticon_board);
        root.addView(board, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (uri == null) uri = getActivity().getIntent().getData();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equals(uri.getLastPathSegment())) type = t;
        }
        targetId = uri.getQueryParameter("targetId");

        adapter = new MessageListAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {
                loadOlder();
            }

            @Override
            public void onRefreshFromEnd() {
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.length() == 0) return;
                RongIM.getInstance().sendMessage(type, targetId, TextMessage.obtain(text));
                input.setText("");
            }
        });
        loadOlder();
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        showEmoticonTabs();
    }

    public Conversation.ConversationType getConversationType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    /** One icon per tab of the registered modules, asked afresh each time the screen shows. */
    private void showEmoticonTabs() {
        tabs.clear();
        tabBar.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            List<IEmoticonTab> moduleTabs = module.getEmoticonTabs();
            if (moduleTabs != null) tabs.addAll(moduleTabs);
        }
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            ImageView icon = new ImageView(getActivity());
            icon.setImageDrawable(tabs.get(i).obtainTabDrawable(getActivity()));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View page = tabs.get(position).obtainTabPager(getActivity());
                    if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
                    board.removeAllViews();
                    board.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 5 * size));
                    tabs.get(position).onTableSelected(position);
                }
            });
            tabBar.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
    }

    /** A module's new icon for one of its tabs. */
    public void refreshTabIcon(IEmoticonTab tab, Drawable icon) {
        int i = tabs.indexOf(tab);
        if (i >= 0) ((ImageView) tabBar.getChildAt(i)).setImageDrawable(icon);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Puts the page of messages older than the first row above the rows shown. */
    private void loadOlder() {
        int oldest = adapter.getCount() == 0 ? -1 : adapter.getItem(0).getMessageId();
        RongIM.getInstance().getHistoryMessages(type, targetId, oldest, PAGE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                for (Message message : messages) {
                    adapter.add(UIMessage.obtain(message), 0);
                }
                adapter.notifyDataSetChanged();
                list.onRefreshComplete(messages.size(), PAGE, messages.size() < PAGE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                list.onRefreshComplete(0, PAGE, false);
            }
        });
    }

    /** A message sent or stored in this conversation joins the end of the list. */
    public void onEventMainThread(Message message) {
        if (message.getConversationType() == type && message.getTargetId().equals(targetId)
                && adapter.findPosition(message.getMessageId()) < 0) {
            adapter.add(UIMessage.obtain(message), adapter.getCount());
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (event.getType() == type && event.getTargetId().equals(targetId)) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /** New display data from the app's providers redraws the senders' names. */
    public void onEventMainThread(UserInfo userInfo) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(GroupUserInfo groupUserInfo) {
        adapter.notifyDataSetChanged();
    }
}
