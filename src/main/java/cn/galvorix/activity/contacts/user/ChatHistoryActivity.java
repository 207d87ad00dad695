/*
 * Shows the stored message history of one conversation (target id and conversation type from the
 * launching intent) in a list that pages backwards when pulled from the top, and can narrow it to
 * messages matching a keyword typed in the search box. Both the plain and the keyword path go
 * through the two getHistoryMessage overloads, which ask RongIM for a page of reqCount messages
 * older than what is shown and prepend the page to the shared adapter. m_searchGeneration ties
 * each request to the key that was current when it was sent. EventBus handlers keep the list in
 * step with deletions, clears and recalls.
 */
package cn.galvorix.activity.contacts.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ChatHistoryActivity extends BaseActivity {

    private AutoRefreshListView mList;
    private MessageListAdapter mListAdapter;

    private EditText m_editSearch;

    /**
     * Oldest message from the last search page; its sent time anchors the next keyword page, and
     * null means start from 0.
     */
    private Message m_lastMessage;

    private String m_strKey = "";
    /**
     * Bumped whenever the key changes, so replies to searches made for an earlier key are ignored.
     */
    private int m_searchGeneration;
    private Conversation.ConversationType conversationType;
    private String m_szTargetId;
    private int reqCount = 30;//默认拉取30条消息
    /**
     * True only when the last plain page came back full (30 of 30), so a shorter page such as 12
     * stops further pulls.
     */
    private boolean mHasMoreLocalMessages;
    /**
     * Same rule as mHasMoreLocalMessages, but for keyword pages.
     */
    private boolean mHasSearchMoreLocalMessages;
    /**
     * When positive, the next loaded page scrolls to this message once and then resets it to 0.
     */
    private int mLastMentionMsgId;

    @Override
    public int getMainLayout() {
        return R.layout.activity_chat_history;
    }

    @Override
    protected void initVariables() {
        mListAdapter = new MessageListAdapter(this);
        m_strKey = getIntent().getStringExtra("key");
        if(m_strKey == null){
            m_strKey = "";
        }
        m_szTargetId = getIntent().getStringExtra("TargetId");
        conversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("type");
        // Without a target id and type no query can be built, so the screen closes with a toast.
        if(m_szTargetId == null || m_szTargetId.length() == 0 || conversationType == null){
            toast("系统异常，请重试！");
            finish();
        }
        // Registration here is paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void action_Right1(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清空聊天记录");
        builder.setMessage("清空与该联系人的所有聊天记录？");
        builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                // Both callbacks are empty; the list is only emptied if a MessagesClearEvent for
                // this conversation reaches the handler below.
                RongIM.getInstance().clearMessages(conversationType, m_szTargetId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create();
        builder.show();
    }

    @Subscribe
    public void onEventMainThread(Event.MessageDeleteEvent deleteEvent) {
        if (deleteEvent.getMessageIds() == null)
            return;
        // Each id is looked up separately and skipped when not shown, and the list is redrawn once
        // after all removals.
        for (int id : deleteEvent.getMessageIds()) {
            int index = mListAdapter.findPosition(id);
            if (index >= 0) {
                mListAdapter.remove(index);
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainThread(Event.MessagesClearEvent clearEvent) {
        // Clears from other conversations are ignored.
        if (clearEvent.getTargetId().equals(m_szTargetId) && clearEvent.getType().equals(conversationType)) {
            mListAdapter.clear();
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps the recalled message's content for the recall notice; only a row currently on screen
     * is re-bound at once, others pick up the new content when next drawn.
     */
    public final void onEventMainThread(Event.MessageRecallEvent event) {
        if (event.isRecallSuccess()) {
            RecallNotificationMessage recallNotificationMessage = event.getRecallNotificationMessage();
            int first = mList.getFirstVisiblePosition();
            int last = mList.getLastVisiblePosition();
            int index = mListAdapter.findPosition(event.getMessageId());
            if (index != -1) {
                mListAdapter.getItem(index).setContent(recallNotificationMessage);
                int willShow = getPositionInListView(index);
                if (willShow >= first && willShow <= last) {
                    View view = getListViewChildAt(index);
                    // Passing the existing child view makes the adapter re-bind that row in place
                    // instead of inflating a new one.
                    mListAdapter.getView(index, view, mList);
                }
            }
        } else {
            CMTool.toast(getResources().getString(R.string.rc_recall_failed));
        }
    }

    /**
     * Maps an adapter index to the on-screen child: with 1 header and first visible position 5,
     * index 10 gives child 10 + 1 - 5 = 6.
     */
    private View getListViewChildAt(int index) {
        int headerViewsCount = mList.getHeaderViewsCount();
        int firstPosition = mList.getFirstVisiblePosition();
        return mList.getChildAt(index + headerViewsCount - firstPosition);
    }

    /**
     * List positions count header views, so adapter index 4 with 1 header is list position 5.
     */
    private int getPositionInListView(int index) {
        int headerViewsCount = mList.getHeaderViewsCount();
        return index + headerViewsCount;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("聊天记录");
        setShowRight1(true);
        setTvRight1("清空");

        m_editSearch = (EditText) findViewById(R.id.edit_search_history);
        mList = (AutoRefreshListView) findViewById(R.id.chat_list);
        mList.requestDisallowInterceptTouchEvent(true);
        mList.requestDisallowInterceptTouchEvent(true);
        mList.setMode(AutoRefreshListView.Mode.START);
        mList.setTranscriptMode(AutoRefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mList.setAdapter(mListAdapter);

        mList.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {
                // An empty key means plain history, otherwise keyword search; each path checks its
                // own "more" flag and otherwise just ends the refresh.
                if(m_strKey.length() == 0){
                    if (mHasMoreLocalMessages) {
                        getHistoryMessage(1);
                    } else {
                        mList.onRefreshComplete(0, reqCount, false);
                    }
                }
                else{
                    if (mHasSearchMoreLocalMessages) {
                        getHistoryMessage(1,m_strKey);
                    } else {
                        mList.onRefreshComplete(0, reqCount, false);
                    }
                }
            }

            @Override
            public void onRefreshFromEnd() {

            }
        });

        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts over: the generation bump makes replies for the old key be
                // dropped, and clearing the adapter and m_lastMessage makes the next request begin
                // from the newest messages.
                m_strKey = m_editSearch.getText().toString();
                m_searchGeneration++;
                mListAdapter.clear();
                mListAdapter.notifyDataSetChanged();
                m_lastMessage = null;
                if(m_strKey.equals("")){
                    getHistoryMessage(3);
                }
                else{
                    getHistoryMessage(3, m_strKey);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // When a key came in the intent, setting the text fires afterTextChanged, which bumps the
        // generation and searches again, so the reply to the search issued just above is
        // discarded.
        if(m_strKey.equals("")){
            getHistoryMessage(3);
        }
        else{
            getHistoryMessage(3,m_strKey);
            m_editSearch.setText(m_strKey);
        }
    }

    /*
     * 根据关键字分页获取历史消息,关键字搜索
     * @param scrollMode 1: 向上翻页，2: 向下翻页，3: 默认加载
     * @param szKey
     */
    private void getHistoryMessage(final int scrollMode,String szKey) {
        // Loads one keyword page older than m_lastMessage (sent time 0 when none) and prepends it,
        // the same way as the plain overload below.
        mList.onRefreshStart(AutoRefreshListView.Mode.START);
        long sentTime = m_lastMessage == null ? 0 : m_lastMessage.getSentTime();
        final int generation = m_searchGeneration;
        RongIMClient.getInstance().searchMessages(conversationType, m_szTargetId, szKey, reqCount, sentTime, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> data) {
                // A reply whose generation is older than the current one belongs to a previous key
                // and must not be mixed into the list.
                if (generation != m_searchGeneration) {
                    return;
                }
                int newCount = data != null ? data.size() : 0;
                mHasSearchMoreLocalMessages = newCount == reqCount;
                mList.onRefreshComplete(reqCount, reqCount, false);
                if (data != null && data.size() > 0) {
                    // The last element becomes the anchor whose sent time limits the next page.
                    m_lastMessage = data.get(data.size() - 1);
                    // Messages already in the adapter (same message id) are skipped; each new one
                    // is inserted at index 0, so the final element of data ends up at the top of
                    // the list.
                    for (Message message : data) {
                        boolean find = false;
                        int i;
                        for (i = 0; i < mListAdapter.getCount(); i++) {
                            if (mListAdapter.getItem(i).getMessageId() == message.getMessageId()) {
                                find = true;
                            } else {
                                find = false;
                            }
                            if (find) {
                                break;
                            }
                        }
                        if (find) {
                            continue;
                        }
                        UIMessage msg = UIMessage.obtain(message);
                        mListAdapter.add(msg, 0);
                    }
                    // The default load keeps the list pinned to the bottom; paging up disables
                    // that so prepending older rows does not jump the view.
                    if (scrollMode == 3) {
                        mList.setTranscriptMode(AutoRefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        mList.setTranscriptMode(AutoRefreshListView.TRANSCRIPT_MODE_DISABLED);
                    }

                    mListAdapter.notifyDataSetChanged();

                    if (mLastMentionMsgId > 0) {
                        int position = mListAdapter.findPosition(mLastMentionMsgId);
                        mList.smoothScrollToPosition(position);
                        mLastMentionMsgId = 0;
                    } else {
                        if (2 == scrollMode) {
                            mList.setSelection(0);
                        } else if (scrollMode == 3) {
                            mList.setSelection(mList.getCount());
                        } else {
                            // Paging up selects the position just past the inserted block, so with
                            // 30 new rows position 31 keeps the previously top rows in view.
                            mList.setSelection(data.size() + 1);
                        }
                    }
                } else {
                    mList.onRefreshComplete(reqCount, reqCount, false);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                mList.onRefreshComplete(reqCount, reqCount, false);
            }
        });
    }

    /**
     * 通过SDK的分页接口获取历史消息，自己再进行绑定
     *
     * @param scrollMode 1: 向上翻页，2: 向下翻页，3: 默认加载
     */
    private void getHistoryMessage(final int scrollMode) {
        mList.onRefreshStart(AutoRefreshListView.Mode.START);
        //列表中最早一条消息的id，列表为空时传-1
        int oldestMessageId = mListAdapter.getCount() == 0 ? -1 : mListAdapter.getItem(0).getMessageId();
        final int generation = m_searchGeneration;
        RongIM.getInstance().getHistoryMessages(conversationType, m_szTargetId, oldestMessageId, reqCount, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> data) {
                // Same discard rule as in the keyword overload: typing while a request is in
                // flight makes this reply stale.
                if (generation != m_searchGeneration) {
                    return;
                }
                int newCount = data != null ? data.size() : 0;
                mHasMoreLocalMessages = newCount == reqCount;
                mList.onRefreshComplete(reqCount, reqCount, false);
                if (data != null && data.size() > 0) {
                    // Same duplicate check and prepend-at-0 order as the keyword overload.
                    for (Message message : data) {
                        boolean find = false;
                        int i;
                        for (i = 0; i < mListAdapter.getCount(); i++) {
                            if (mListAdapter.getItem(i).getMessageId() == message.getMessageId()) {
                                find = true;
                            } else {
                                find = false;
                            }
                            if (find) {
                                break;
                            }
                        }
                        if (find) {
                            continue;
                        }
                        UIMessage msg = UIMessage.obtain(message);
                        mListAdapter.add(msg, 0);
                    }
                    if (scrollMode == 3) {
                        mList.setTranscriptMode(AutoRefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        mList.setTranscriptMode(AutoRefreshListView.TRANSCRIPT_MODE_DISABLED);
                    }

                    mListAdapter.notifyDataSetChanged();

                    if (mLastMentionMsgId > 0) {
                        int position = mListAdapter.findPosition(mLastMentionMsgId);
                        mList.smoothScrollToPosition(position);
                        mLastMentionMsgId = 0;
                    } else {
                        if (2 == scrollMode) {
                            mList.setSelection(0);
                        } else if (scrollMode == 3) {
                            mList.setSelection(mList.getCount());
                        } else {
                            // Same anchoring as the keyword overload after prepending an older
                            // page.
                            mList.setSelection(data.size() + 1);
                        }
                    }
                } else {
                    mList.onRefreshComplete(reqCount, reqCount, false);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                mList.onRefreshComplete(reqCount, reqCount, false);
            }
        });
    }
}
