/*
 * Searches departments and department members by a keyword and lists them in a pull-to-refresh
 * list. Every search path ends in OnSearchFriend: the first load, each edit of the search box, the
 * button, a pull down and a scroll-up load. OnSearchFriend requests one page of rows by key, start
 * row and row count. Each returned JSON string is parsed into a CmdPacket and dispatched by
 * namespace and command into a department item or a member item, which is appended to the shared
 * m_dataResult list that the adapter renders. m_nStartrow and m_bRefresh carry paging state
 * between requests: Refresh resets both, while a load-more keeps the offset and appends.
 */
package cn.galvorix.activity.contacts.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import cn.galvorix.activity.contacts.DepartMemberActivity;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 搜索院/所
 */
public class SearchDepartmentMemberActivity extends BaseActivity {

    private MyApplication m_application;
    private PullRefreshListView m_list;
    private EditText m_editSearch;
    private Button m_btnSearch;
    private List<Object> m_dataResult;
    private SearchResultAdapter m_adapter;
    /**
     * Search keyword sent with each request; it is replaced by the "key" extra at start-up and by
     * the search box text on every edit.
     */
    private String m_szKey = "";
    /**
     * Offset of the next page to request; Refresh resets it to 0, and it advances by the number of
     * rows only when a full page comes back.
     */
    private int m_nStartrow = 0;
    /**
     * Page size; a reply with fewer rows than this marks the end of the results.
     */
    private int m_nRowcount = 10;
    /**
     * True when the next successful reply replaces the list, false when it is appended; only the
     * pull-up load sets it to false.
     */
    private boolean m_bRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_dataResult = new ArrayList<>();
        m_adapter = new SearchResultAdapter();

        Intent intent = this.getIntent();
        m_szKey = intent.getStringExtra("key");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_list = (PullRefreshListView) this.findViewById(R.id.list_result);
        m_editSearch = (EditText) this.findViewById(R.id.edit_search);
        m_btnSearch = (Button) this.findViewById(R.id.btn_search);

        this.setTitle("搜索同事");

        m_list.setAdapter(m_adapter);
        m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }

            @Override
            public void onLoad() {
                // A load-more keeps m_nStartrow so the request fetches the page after the rows
                // already shown, and clears m_bRefresh so those rows are kept.
                m_bRefresh = false;
                OnSearchFriend();
            }
        });

        // 搜索框
        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each edit takes the typed text as the key and restarts the search from the first row.
                m_szKey = arg0.toString();
                Refresh();
            }
        });
        // 搜索按钮
        m_btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not reset the offset or the mode, so the request uses whatever
                // m_nStartrow and m_bRefresh the last request left.
                OnSearchFriend();
            }
        });
        //点击搜索结果的item
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position indexes m_dataResult directly, and the stored type decides
                // whether the row opens the department's member list or a member's profile.
                Object obj = m_dataResult.get(arg2);
                if (obj instanceof ImsDepartItem) {
                    ImsDepartItem departItem = (ImsDepartItem) obj;
                    Intent intent = new Intent(SearchDepartmentMemberActivity.this, DepartMemberActivity.class);
                    intent.putExtra("departid", departItem.m_ulDepartID);
                    intent.putExtra("departname", departItem.m_szDepartName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if (obj instanceof ImsDepartMember) {
                    ImsDepartMember imsDepartMember = (ImsDepartMember) obj;
                    ImsUserInfo imsUserInfo = imsDepartMember.m_ImsUserInfo;

                    // Tapping the signed-in user's own entry does nothing; any other member opens
                    // the profile screen with the user info passed as a parcelable.
                    if (imsUserInfo.m_ulUserID != m_application.GetLocalUserID()) {
                        Intent intent = new Intent(SearchDepartmentMemberActivity.this, UserInfosActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.zhenghe.ImsUserInfo", imsUserInfo);
                        intent.putExtras(bundle);
                        jumpActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Restarts the search from the first row in replace mode, so the next successful reply clears
     * the current list before adding its rows.
     */
    private void Refresh() {
        m_nStartrow = 0;
        m_bRefresh = true;
        OnSearchFriend();
    }

    // 结束列表的刷新和加载状态
    private void onRefreshComplete() {
        m_list.setRefreshing(false);
        m_list.onRefreshComplete();
        m_list.onLoadComplete();
    }

    @Override
    protected void loadData() {
        // The first page is fetched as soon as the screen loads, using the key from the launching
        // intent.
        Refresh();
    }

    /**
     * Routes one parsed packet: only namespace XNS_DEPART with command DEPART_ITEM or
     * DEPART_MEMBER_ITEM adds a row, and any other packet is ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_DEPART")) {
            if (szCmd.equals("DEPART_ITEM"))
                OnDepartItem(InCmdPacket);
            else if (szCmd.equals("DEPART_MEMBER_ITEM"))
                OnDepartMemberItem(InCmdPacket);
        }
    }

    private void OnDepartItem(CmdPacket InCmdPacket) {
        ImsDepartItem imsDepartItem = new ImsDepartItem();
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(InCmdPacket, imsDepartItem);
        // Every search result gets level 1, whatever the packet held.
        imsDepartItem.m_ulLevel = 1;
        m_dataResult.add(imsDepartItem);
    }

    private void OnDepartMemberItem(CmdPacket InCmdPacket) {
        ImsDepartMember imsDepartMember = new ImsDepartMember();
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(InCmdPacket, imsDepartMember);
        imsDepartMember.m_ulLevel = 1;
        m_dataResult.add(imsDepartMember);
    }

    // 查找院/所成员
    private void OnSearchFriend() {
        // One page is requested with the session id, key, start row and row count; the callback
        // runs when the reply arrives.
        Call<Object> call = UtilHttpRequest.getIUserResource().FetchDepartMemberList(MyApplication.m_szSessionId, m_szKey, m_nStartrow, m_nRowcount);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // In replace mode the old rows are dropped only once the new page has arrived, so
                // the list stays filled while the request is in flight.
                if (m_bRefresh)
                    m_dataResult.clear();
                // Each element is cast to a String and parsed as a command packet; the packet's
                // namespace and command decide which row type, if any, it appends.
                for (int i = 0; i < jsonArray.size(); ++i) {
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);
                    OnC2SReceivedPacket(cmdPacket);
                }
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // 没有更多的数据就去掉底部刷新控件项
                if (jsonArray.size() >= m_nRowcount) {
                    m_nStartrow += jsonArray.size();
                    m_list.setHasMoreData(true);
                } else {
                    m_list.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String string) {
                // A failed refresh empties the list and ends the refresh state; a failed load-more
                // changes nothing.
                if (m_bRefresh) {
                    m_dataResult.clear();
                    updateSuccessView();
                    onRefreshComplete();
                    m_list.setHasMoreData(false);
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 查询结果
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

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = m_dataResult.get(position);
            View view;
            if (obj instanceof ImsDepartItem) {
                ImsDepartItem imsDepartItem = (ImsDepartItem) obj;
                view = getLayoutInflater().inflate(R.layout.contact_depart_group_list, null);
                TextView textName = (TextView) view.findViewById(R.id.text_name);
                textName.setText(imsDepartItem.m_szDepartName);
                ImageView imageView = (ImageView) view.findViewById(R.id.iamge_icon);
                imageView.setImageResource(R.mipmap.depart);
            } else {
                ImsDepartMember imsDepartMember = (ImsDepartMember) obj;
                view = getLayoutInflater().inflate(R.layout.contact_depart_user_list, null);
                ImageView viewHeader = (ImageView) view.findViewById(R.id.view_header);
                TextView textNickName = (TextView) view.findViewById(R.id.text_nickname);
                TextView textTheme = (TextView) view.findViewById(R.id.text_theme);

                ImageLoaderUtil.setHeader(viewHeader, imsDepartMember.m_ImsUserInfo);
                textNickName.setText(imsDepartMember.m_ImsUserInfo.m_szRealName);
                // Formatting with "%s" turns a null theme into the text "null" rather than passing
                // null to setText.
                textTheme.setText(String.format("%s",imsDepartMember.m_ImsUserInfo.m_szTheme));
            }
            return view;
        }

        private final class ViewHolder {
            // 头像
            public ImageView m_userHeader;
            public TextView m_textNickName;
            public TextView m_textTheme;
            public TextView m_textRegion;
            public TextView m_textStatus;
        }
    }
}
