/*
 * Shows the chat conversations that matched a search, which the launching screen passes in along
 * with the search text. When the adapter is built, convertSearchResult copies the incoming list of
 * Rong IM results into this app's own SearchConversationResult objects. Each row shows the contact
 * or group avatar and name, looked up from the application. Below that it shows either the latest
 * message with the search text marked up, or a count of matching messages. Tapping a row opens the
 * chat history of that conversation and carries the search text along.
 */
package cn.galvorix.activity.contacts.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.ChatHistoryActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索更多聊天记录
 */
public class SearchMoreChattingRecordsActivity extends BaseActivity{

    private MyApplication m_application;
    private ListView mChattingRecordsListView;
    private TextView mSearchNoResultsTextView;
    /**
     * Search text from the "filterString" extra; it is marked up in single-match rows and
     * forwarded to the chat history screen.
     */
    private String mFilterString;
    private List<SearchConversationResult> mSearchConversationResultsList;
    private ArrayList<SearchConversationResult> mSearchConversationResultsArrayList;
    /**
     * Match count at which a row shows the marked-up message text instead of a "N条相关记录" count.
     */
    private static final int SEARCH_TYPE_FLAG=1;


    @Override
    public int getMainLayout() {
        return R.layout.activity_seal_search_more_info;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        Intent intent = getIntent();
        mFilterString = intent.getStringExtra("filterString");
        // The results arrive as a parcelable list extra, and only the adapter constructor reads
        // them.
        mSearchConversationResultsArrayList = intent.getParcelableArrayListExtra("conversationRecords");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle("聊天记录");
        initView();
        initData();
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here; initViews already filled the list from intent data, so the
        // success view is shown directly.
        updateSuccessView();
    }

    private void initView() {
        mChattingRecordsListView = (ListView) findViewById(R.id.ac_lv_more_info_list_detail_info);
        mSearchNoResultsTextView = (TextView) findViewById(R.id.ac_tv_search_no_results);
    }

    private void initData() {
        mSearchConversationResultsList = new ArrayList<>();
        ChattingRecordsAdapter adapter = new ChattingRecordsAdapter(mSearchConversationResultsArrayList);
        mChattingRecordsListView.setAdapter(adapter);
        mChattingRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the converted model results, so the instanceof check
                // matches every non-null item.
                Object selectObj = parent.getItemAtPosition(position);
                if (selectObj instanceof cn.galvorix.model.SearchConversationResult) {
                    cn.galvorix.model.SearchConversationResult result = (cn.galvorix.model.SearchConversationResult) selectObj;
                    result.getMatchCount();
                    Conversation conversation = result.getConversation();
                    Intent intent = new Intent(SearchMoreChattingRecordsActivity.this, ChatHistoryActivity.class);
                    intent.putExtra("TargetId", conversation.getTargetId());
                    // Only group conversations keep the GROUP type; every other type, private
                    // included, is passed as PRIVATE.
                    if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                        intent.putExtra("type", Conversation.ConversationType.GROUP);
                    } else {
                        intent.putExtra("type", Conversation.ConversationType.PRIVATE);
                    }
                    intent.putExtra("key", mFilterString);
                    jumpActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a new list with one model object per result, copying only the conversation and the
     * match count; an empty input yields an empty list.
     */
    public static List<cn.galvorix.model.SearchConversationResult> convertSearchResult(List<SearchConversationResult> results) {
        List<cn.galvorix.model.SearchConversationResult> list = new ArrayList<>();
        for (SearchConversationResult result : results) {
            cn.galvorix.model.SearchConversationResult sealSearchConversationResult = new cn.galvorix.model.SearchConversationResult();
            sealSearchConversationResult.setConversation(result.getConversation());
            sealSearchConversationResult.setMatchCount(result.getMatchCount());
            list.add(sealSearchConversationResult);
        }
        return list;
    }

    private class ChattingRecordsAdapter extends BaseAdapter {
        /**
         * The adapter reads only this converted list, which is built once at construction.
         */
        private List<cn.galvorix.model.SearchConversationResult> searchConversationResults;

        public ChattingRecordsAdapter(List<SearchConversationResult> searchConversationResults) {
            this.searchConversationResults = convertSearchResult(searchConversationResults);
        }

        @Override
        public int getCount() {
            return searchConversationResults != null ? searchConversationResults.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions beyond the list, so callers get no item instead of an
            // index error.
            return searchConversationResults != null && position < searchConversationResults.size() ? searchConversationResults.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast to the model type and the assignment to Rong's type both compile, so the
            // model class is a subtype of Rong's SearchConversationResult.
            SearchConversationResult searchResult = (cn.galvorix.model.SearchConversationResult) getItem(position);
            Conversation conversation = searchResult.getConversation();
            int searchResultCount = searchResult.getMatchCount();
            // A recycled row is reused as it is; only a missing view is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchMoreChattingRecordsActivity.this).inflate(R.layout.item_search_friend_listview, null);
            }
            TextView title = ViewHolder.get(convertView, R.id.title);
            TextView theme = ViewHolder.get(convertView, R.id.theme);
            ImageView image = ViewHolder.get(convertView, R.id.imageView1);
            //个人
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // Private target ids are parsed as numeric user ids; if the application has no
                // such user, the avatar and title keep whatever the reused row showed.
                ImsUserInfo userInfo = m_application.GetUserInfo(Long.parseLong(conversation.getTargetId()));
                if (userInfo != null) {
                    ImageLoaderUtil.setHeader(image, userInfo);
                    title.setText(userInfo.m_szNickName);
                }
            }
            //群组
            if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                ImsGroupInfo groupInfo = m_application.GetGroupInfo(Long.parseLong(conversation.getTargetId()));
                if (groupInfo != null) {
                    // Group avatar choice: a show flag of "1" uses the header id alone. Otherwise
                    // a non-empty group image value builds a server URL from the group id, that
                    // value as the time parameter and the header id. With neither, the header id
                    // alone is used.
                    if (groupInfo.m_szIsShow.equals("1")) {
                        ImageLoaderUtil.setGroupHeader(image, groupInfo.m_ulGroupHeader);
                    }
                    else if (!StringUtils.isEmpty(groupInfo.m_szGroupImage)) {
                        String url = Cmd.HttpUrl + "v1/image/groupheadericon/" + groupInfo.m_ulGroupID + "?time=" + groupInfo.m_szGroupImage + "&header=" + groupInfo.m_ulGroupHeader;
                        ImageLoaderUtil.setGroupHeader(image, groupInfo.m_ulGroupHeader, url);
                    }
                    else {
                        ImageLoaderUtil.setGroupHeader(image, groupInfo.m_ulGroupHeader);
                    }
                    if (!TextUtils.isEmpty(groupInfo.m_szGroupName)) {
                        title.setText(groupInfo.m_szGroupName);
                    }
                }
            }

            // This is the conversation's latest message, which need not be the one that matched.
            MessageContent textMessage = searchResult.getConversation().getLatestMessage();
            String Theme = "";
            // With exactly one match the row shows the latest message: the text content, "[文件]"
            // plus a file name, or "[链接]" plus an image thumbnail URI. Other types leave it empty,
            // and a null message raises an exception that is caught, so the text stays empty.
            if (searchResultCount == SEARCH_TYPE_FLAG) {
                try {
                    if (textMessage.getClass().equals(TextMessage.class)) {
                        Theme = ((TextMessage) textMessage).getContent();
                    }
                    else if (textMessage.getClass().equals(FileMessage.class)) {
                        Theme = "[文件]";
                        Theme += ((FileMessage) textMessage).getName();
                    }
                    else if (textMessage.getClass().equals(ImageMessage.class)) {
                        Theme = "[链接]";
                        Theme += ((ImageMessage) textMessage).getThumUri();
                    }
                }
                catch (Exception e) {

                }
                // Every occurrence of the search text is replaced by CMTool.SetRedText's markup,
                // and the result is parsed as HTML; for example, "hi bob" with filter "bob" keeps
                // "hi " and marks up "bob".
                theme.setText(Html.fromHtml(Theme.replace(mFilterString, CMTool.SetRedText(mFilterString))));
            }
            //显示相关记录的个数
            else {
                // For example, a result with 3 matches shows "3条相关记录".
                theme.setText(searchResultCount + "条相关记录");
            }
            return convertView;
        }
    }
}
