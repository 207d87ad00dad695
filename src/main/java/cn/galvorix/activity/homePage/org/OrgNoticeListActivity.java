/*
 * Shows a paged, filterable list of organizations where the user ticks the entries that should
 * receive a notice, then opens the send screen with that selection. The filters (search key,
 * industry, province, city, district) live in fields that FetchCorporation reads on every request.
 * setRefresh resets the page offset and marks the next response to replace the list, while a
 * pull-up load appends to it. One listener receives both industry choices from the popup and
 * checkbox toggles from the adapter, which build m_listSel. The size of m_listSel is shown in the
 * bottom count, and an event bus message can replace the whole selection.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.OrgNoticeListAdapter;
import cn.galvorix.common.base.BaseSearchActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.model.ImsCompanyEventList;
import cn.galvorix.popupwindow.PopupWindowArea;
import cn.galvorix.popupwindow.PopupWindowOrgIndustry;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OrgNoticeListActivity extends BaseSearchActivity  {
    private LinearLayout m_layoutHead;

    private PullRefreshListView m_listview;

    private LinearLayout m_layoutIndustry;

    private TextView m_textIndustry;

    private LinearLayout m_layoutArea;

    private TextView m_textArea;

    private OrgNoticeListAdapter m_adapter;

    private RelativeLayout m_layoutBottom;

    private TextView m_textCount;

    /**
     * Companies currently ticked; passed to the adapter, grown or shrunk by listener case 5, and
     * replaced wholesale by onEventMainThread.
     */
    private ArrayList<ImsCompany> m_listSel;

    /**
     * Rebuilt on each bottom-bar tap from m_listSel, index-aligned with m_listSelectName so entry
     * i of both lists describes the same company.
     */
    private ArrayList<Long> m_listSelectID;
    private ArrayList<String> m_listSelectName;

    /**
     * Offset of the next page to request; it advances by the number of rows received, so after two
     * full pages of 10 it is 20, and setRefresh puts it back to 0.
     */
    private int m_index = 0;

    /**
     * When true, the next response clears m_lists before adding rows; the callbacks set it false
     * once consumed, and onLoad sets it false so pages append.
     */
    private boolean m_isRefresh = true;

    private ArrayList<ImsCompany> m_lists;

    /**
     * An empty string means no industry filter; the "全部" choice is mapped to empty rather than
     * sent to the server.
     */
    private String m_industry = "";

    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";

    /**
     * Search key taken from the "key" intent extra and replaced by action_EditSearch; it is sent
     * with every fetch.
     */
    private String m_szKey = "";

    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_listSel = new ArrayList<>();
        m_szKey = getIntent().getStringExtra("key");
        m_lists = new ArrayList<ImsCompany>();
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("发通知");
        m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);

        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);

        m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
        m_textArea = (TextView) findViewById(R.id.text_area);

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        m_layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        m_textCount = (TextView) findViewById(R.id.text_count);

        // When the screen is opened with a search key, the head layout is hidden.
        if (!StringUtils.isEmpty(m_szKey)) {
            m_layoutHead.setVisibility(View.GONE);
        }

        // The adapter is given the same m_lists instance, so rows update by mutating m_lists and
        // calling notifyDataSetChanged; listener and m_listSel let row checkboxes report through
        // case 5.
        m_adapter = new OrgNoticeListAdapter(OrgNoticeListActivity.this, m_lists, R.layout.list_item_org_notice, true, listener, m_listSel);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Keeps m_index as it is, so the request continues from the current offset and its
                // rows are appended.
                m_isRefresh = false;
                FetchCorporation();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a hide-popup event before leaving for the detail screen, which receives
                // the row's user id.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsCompany entity = m_lists.get(position);
                Intent intent = new Intent(OrgNoticeListActivity.this, OrgDetailActivity.class);
                intent.putExtra("userid", entity.m_ulUserID);
                jumpActivity(intent);
            }
        });

        // 行业选择
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Receives the current industry and the shared listener; a pick comes back through
                // listener case 0.
                PopupWindowOrgIndustry popupWindowOrgIndustry = new PopupWindowOrgIndustry(OrgNoticeListActivity.this,
                        v, v.getWidth(), listener, m_industry);
                popupWindowOrgIndustry.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowOrgIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(popupWindowOrgIndustry, m_layoutIndustry);
            }
        });

        // 地域选择
        m_layoutArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Anonymous subclass overrides SelectType to capture the chosen region before
                // delegating to the popup's own handling.
                PopupWindowArea popupWindowArea = new PopupWindowArea(OrgNoticeListActivity.this, v, v.getWidth(), null, "OrgNotice", false) {

                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace,
                                           String szProvince, String szCity, String szDistrinct) {

                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrinct;

                        // Choosing "全部" at any level clears that level and every level below it,
                        // so province P with city "全部" leaves province P and empty city and
                        // district.
                        if ("全部".equals(m_szProvince)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }

                        if ("全部".equals(m_szCity)) {
                            m_szCity = "";
                            m_szDistrict = "";
                        }

                        if ("全部".equals(m_szDistrict)) {
                            m_szDistrict = "";
                        }

                        // Later setText calls overwrite earlier ones, so the label ends up showing
                        // the most specific non-empty level.
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }

                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                            m_textArea.setText(m_szCity);
                        }

                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                            m_textArea.setText(m_szDistrict);
                        }

                        // Stores the combined filter under "OrgNotice" in the same format that
                        // listener case 0 writes; industry "", province "P" and no city gives " -
                        // -P - - ".
                        SetMgr.PutString("OrgNotice", m_industry + " - -" + m_szProvince
                                + " -" + m_szCity + " -" + m_szDistrict + " ");

                        // The new region restarts paging from offset 0 and replaces the list.
                        setRefresh();

                        super.SelectType(szType, szDepartment, szPlace, szProvince,
                                szCity, szDistrinct);
                    }
                };


                popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(popupWindowArea, m_layoutArea);
            }
        });

        m_layoutBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication application = (MyApplication) getApplication();
                // Users who are not logged in are sent to the login screen instead of the send
                // screen.
                if (!application.IsLogin()) {
                    Intent i = new Intent(OrgNoticeListActivity.this, LoginActvity.class);
                    jumpActivity(i);
                } else {
                    m_listSelectID = new ArrayList<>();
                    m_listSelectName = new ArrayList<>();

                    for (int i = 0; i < m_listSel.size(); i++) {
                        m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
                        m_listSelectName.add(m_listSel.get(i).m_strCorpname);
                    }

                    // No selected company means nothing to send, so only a prompt is shown.
                    if (StringUtils.isEmpty(m_listSelectID)) {
                        toast("请添加要发送的企业");
                    } else {
                        // Each selected company becomes {"userid": corpid, "username": corpname};
                        // the array goes as the "member" string next to the ImsCompany list
                        // itself, with empty title, intro and url.
                        JSONArray jsonArray = new JSONArray();
                        if (m_listSelectID != null) {
                            for (int i = 0; i < m_listSelectID.size(); i++) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("userid", m_listSelectID.get(i));
                                    json.put("username", m_listSelectName.get(i));
                                    jsonArray.put(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Intent intent = new Intent(OrgNoticeListActivity.this, OrgSendNoticeActivity.class);
                        intent.putExtra("list", m_listSel);
                        intent.putExtra("member", jsonArray.toString());
                        intent.putExtra("msgtitle", "");
                        intent.putExtra("msgintro", "");
                        intent.putExtra("url", "");
                        jumpActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void action_EditSearch(View v, String key) {
        // A new search key discards the current pages and loads from the start.
        m_szKey = key;
        setRefresh();
    }

    @Override
    protected void loadData() {
        // For government accounts the region filter defaults to the application's stored province,
        // city and area, each non-empty level overwriting the label, before the first fetch.
        if (m_application.m_bIsGov) {
            if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {
                m_szProvince = m_application.m_szGovProvince;
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_application.m_szGovCity)) {
                m_szCity = m_application.m_szGovCity;
                m_textArea.setText(m_szCity);
            }

            if (!StringUtils.isEmpty(m_application.m_szGovArea)) {
                m_szDistrict = m_application.m_szGovArea;
                m_textArea.setText(m_szDistrict);
            }
        }
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_notice;
    }

    /**
     * Resets offset and mode together; calling FetchCorporation without this would append to or
     * skip into the old results.
     */
    private void setRefresh(){
        m_index = 0;
        m_isRefresh = true;
        FetchCorporation();
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators, whichever started the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Page size 10 matches the request; a full page assumes more data, while fewer rows, including
     * zero, disable pull-up, so 7 rows turn it off. A null list only sets has-more to true.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) { //可能有更多数据，上拉可以访问
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else { //没有更多数据了，不让上拉访问
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * 发送数量
     */
    private void setSendVis() {
        // The count label depends only on m_listSel, not on the loaded rows.
        m_textCount.setText(m_listSel.size() + "");
    }

    public void FetchCorporation() {
        // Requests one page: offset m_index, page size 10, then key, industry and the three region
        // levels, empty strings meaning no filter.
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchCorporation(m_index, 10, m_szKey, m_industry,
                m_szProvince, m_szCity, m_szDistrict);

        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsCompany> list = ImsCompany.parse(jsonArray);
                // A refresh clears old rows only when the answer arrives, so the previous list
                // stays visible while loading.
                if (m_isRefresh) {
                    // 刷新
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);

                // The offset grows by the rows actually received, so a short page leaves it
                // exactly at the end of the data.
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();

                setSendVis();
            }

            @Override
            public void onFailure(String message) {
                // A failure is handled as an empty page: a refresh still clears the list, pull-up
                // is disabled because 0 is below 10, and the offset stays the same.
                List<ImsCompany> list = new ArrayList<>();
                if (m_isRefresh) {
                    // 刷新
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);

                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();

                setSendVis();
            }
        });
    }



    /**
     * Shared by the adapter and the industry popup; SelectType 0 carries an industry string, 5 a
     * toggled ImsCompany, and any other value is ignored.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int SelectType, Object data, int poi) {
            switch (SelectType) {
                case 0:
                    String industry = (String) data;
                    m_industry = industry;
                    m_textIndustry.setText(m_industry);
                    // "全部" removes the industry filter and restores the default label.
                    if ("全部".equals(industry)) {
                        m_industry = "";
                        m_textIndustry.setText("行业");
                    }
                    SetMgr.PutString("OrgNotice", m_industry + " - -" + m_szProvince
                            + " -" + m_szCity + " -" + m_szDistrict + " ");
                    setRefresh();
                    break;
                case 5: // 发送通知
                    ImsCompany entity = (ImsCompany) data;
                    // Relies on the adapter having already flipped isCheck; ArrayList.remove
                    // matches by equals.
                    if (entity.isCheck) {
                        m_listSel.add(entity);
                    } else {
                        m_listSel.remove(entity);
                    }

                    setSendVis();
                    break;
            }
        }
    };

    /**
     * Replaces the selection with the list carried by the event, reloads the first page and
     * updates the count.
     */
    @Subscribe
    public void onEventMainThread(ImsCompanyEventList model) {
        ArrayList<ImsCompany> list = model.getM_list();
        m_listSel.clear();
        m_listSel.addAll(list);
        setRefresh();
        setSendVis();
    }
}
