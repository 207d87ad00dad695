/*
 * Lets the user filter the contact list held by the application's m_IMCImpl by a text key and open
 * a private chat with a result. Every text change, the search button and the first load all run
 * SearchFriend, which empties m_dataResult and has OnSearchFriend refill it from that in-memory
 * list; no network search is made. The inner adapter reads m_dataResult directly and highlights
 * the key in each row, and a tap starts a RongIM private chat using the row's user id.
 */
package cn.galvorix.activity.contacts.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseActivity {
    private MyApplication m_application;

    private Button m_btnSearch;
    private EditText m_editSearch;
    private PullRefreshListView m_list;

    private SearchFriendActivity.SearchResultAdapter m_adapter;

    private List<ImsUserInfo> m_dataResult;

    private String m_szKey = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_dataResult = new ArrayList<ImsUserInfo>();
        m_adapter = new SearchResultAdapter();

        // A key passed by the caller becomes the initial filter that loadData applies.
        m_szKey = getIntent().getStringExtra("key");
        if (m_szKey == null) {
            m_szKey = "";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_list = (PullRefreshListView) findViewById(R.id.list_result);
        m_editSearch = (EditText) findViewById(R.id.edit_search);
        m_btnSearch = (Button) findViewById(R.id.btn_search);

        setTitle("搜索联系人");

        m_list.setAdapter(m_adapter);

        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                m_szKey = m_editSearch.getText().toString();
                SearchFriend();
            }
        });

        m_btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_szKey = m_editSearch.getText().toString();
                SearchFriend();
            }
        });

        m_list.setPullRefreshEnable(false);
        m_list.setPullLoadEnabled(false);
        // The click position indexes m_dataResult directly, and the numeric user id is sent to
        // RongIM as a string.
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsUserInfo userInfo = m_dataResult.get(position);
                RongIM.getInstance().startPrivateChat(SearchFriendActivity.this, ""+userInfo.m_ulUserID, userInfo.m_szNickName);
            }
        });
    }

    @Override
    protected void loadData() {
        SearchFriend();
    }

    /**
     * Appends matches to m_dataResult, so it depends on SearchFriend having cleared the list first
     * or results would repeat.
     */
    private void OnSearchFriend() {
        if (m_application.m_IMCImpl.getImsUserInfoList() != null) {
            // Only the filter uses the trimmed key; a key of spaces therefore lists every contact.
            String szNickName = m_szKey.trim();
            if (szNickName.equals("")) {
                m_dataResult.addAll(m_application.m_IMCImpl.getImsUserInfoList());
            } else {
                for (ImsUserInfo imsUserInfo : m_application.m_IMCImpl.getImsUserInfoList()) {
                    // A contact matches when the key is a case-sensitive substring of either the
                    // nickname or the user name, so "li" matches "Ali" but not "Lily".
                    if (!imsUserInfo.m_szNickName.contains(szNickName) && !imsUserInfo.m_szUserName.contains(szNickName)) {
                        continue;
                    }
                    m_dataResult.add(imsUserInfo);
                }
            }
        }

        m_adapter.notifyDataSetChanged();
        updateSuccessView();
    }

    /**
     * Runs the whole search synchronously and turns off "load more", since the local list is
     * always complete.
     */
    private void SearchFriend() {
        m_dataResult.clear();
        OnSearchFriend();
        m_list.setHasMoreData(false);
        m_adapter.notifyDataSetChanged();
    }

    private class SearchResultAdapter extends BaseAdapter {

        public SearchResultAdapter() {

        }

        @Override
        public int getCount() {
            return m_dataResult.size();
        }

        @Override
        public Object getItem(int position) {
            return m_dataResult.get(position);
        }

        /**
         * Row ids are the contacts' user ids rather than positions.
         */
        @Override
        public long getItemId(int position) {
            return m_dataResult.get(position).m_ulUserID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchFriendActivity.SearchResultAdapter.ViewHolder holder = null;
            // A recycled row already carries its holder in its tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchfriend_list_item, null);
                holder = new SearchFriendActivity.SearchResultAdapter.ViewHolder();
                holder.m_userHeader = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
                holder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
                holder.m_textRegion = (TextView) convertView.findViewById(R.id.text_region);
                holder.m_textTheme = (TextView)convertView.findViewById(R.id.text_theme);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImsUserInfo userInfo = m_dataResult.get(position);
            // Every occurrence of the untrimmed key in the nickname and the user name is replaced
            // with CMTool.SetRedText's markup, and Html.fromHtml renders the combined
            // "nickname(user name)" text.
            if (!StringUtils.isEmpty(m_szKey)) {
                Spanned name = Html.fromHtml(userInfo.m_szNickName.replace(m_szKey, CMTool.SetRedText(m_szKey)) + "(" + userInfo.m_szUserName.replace(m_szKey, CMTool.SetRedText(m_szKey)) + ")");
                holder.m_textNickName.setText(name);
            } else {
                holder.m_textNickName.setText(userInfo.m_szNickName + "(" + userInfo.m_szUserName + ")");
            }
            ImageLoaderUtil.setHeader(holder.m_userHeader, userInfo);
            holder.m_textTheme.setText(userInfo.m_szTheme);
            // Province and city are joined with one space.
            holder.m_textRegion.setText(String.format("%s %s",userInfo.m_szProvince,userInfo.m_szCity));
            return convertView;
        }

        private final class ViewHolder {
            public ImageView m_userHeader;
            public TextView m_textNickName;
            public TextView m_textStatus;
            public TextView m_textRegion;
            public TextView m_textTheme;
        }
    }
}
