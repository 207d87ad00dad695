/*
 * Shows a server-side list of companies, fetched ten at a time, with pull-to-refresh and
 * load-more, industry and area filters, keyword search, and multi-select for sending a notice.
 * Every filter or search change goes through setRefresh, which resets the offset, bumps a sequence
 * counter and calls FetchCorporation. Its callbacks drop responses from an older sequence, clear
 * the rows on the first current response after a refresh, and otherwise append. Selected companies
 * live in m_listSel, which is shared with the adapter and updated by listener action 5 and by the
 * EventBus event; the send button is visible only while it is non-empty.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.OrgManagerCompanyListAdapter;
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

public class OrgManagerListActivity extends BaseSearchActivity {

    private PullRefreshListView m_listview;
    /**
     * Rows currently shown; handed to the adapter at construction, mutated in place, and followed
     * by notifyDataSetChanged after each change.
     */
    private ArrayList<ImsCompany> m_lists;
    /**
     * Companies ticked for sending; also handed to the adapter, changed by listener action 5 and
     * by onEventMainThread, and read by the send button and setSendVis.
     */
    private ArrayList<ImsCompany> m_listSel;
    /**
     * Offset sent as the first fetch argument; setRefresh resets it to 0 and each current success
     * adds the row count, so after two full pages it is 20.
     */
    private int m_index = 0;
    private OrgManagerCompanyListAdapter m_adapter;
    private LinearLayout m_mRoot, m_layoutHead;
    /**
     * True means the next current response replaces the rows instead of appending; it starts true
     * so the first load replaces.
     */
    private boolean m_isRefresh = true;
    /**
     * Generation counter bumped only by setRefresh; load-more keeps it, so a load-more still in
     * flight when a refresh starts has a stale value and is ignored.
     */
    private int m_fetchSeq = 0;

    private LinearLayout m_layoutIndustry, m_layoutArea;
    private TextView m_textIndustry, m_textArea;
    /**
     * Empty means no industry filter; the "全部" choice is mapped to empty in listener action 0.
     */
    private String m_industry = "";
    // 选择区域
    private String m_szProvince = "", m_szCity = "", m_szDistrict = "";
    /**
     * Search keyword sent with every fetch; taken from the "key" extra (null if absent) and
     * replaced by action_EditSearch.
     */
    private String m_szKey = "";
    private ImageView m_imageSend;
    private MyApplication m_application;
    /**
     * Parallel to m_listSelectName by index; both are rebuilt from m_listSel on every send click.
     */
    private ArrayList<Long> m_listSelectID;
    private ArrayList<String> m_listSelectName;

    @Override
    protected void initVariables() {
        m_listSel = new ArrayList<ImsCompany>();
        m_szKey = getIntent().getStringExtra("key");
        m_lists = new ArrayList<ImsCompany>();

        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("管企业");
        m_mRoot = (LinearLayout) getViewById(R.id.m_root);
        m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);

        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);

        m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
        m_textArea = (TextView) findViewById(R.id.text_area);

        m_imageSend = (ImageView) findViewById(R.id.image_send);

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        // When opened with a keyword, the filter header is hidden, so only the keyword and any
        // preset area narrow the list.
        if (!StringUtils.isEmpty(m_szKey)) {
            m_layoutHead.setVisibility(View.GONE);
        }
        // The listener field is set by its initializer during construction, so it is already
        // non-null here; the adapter reports row actions through it.
        m_adapter = new OrgManagerCompanyListAdapter(this, m_lists,
                R.layout.list_item_org_manager, true, listener, m_listSel);

        m_listview.setAdapter(m_adapter);
        // Pull-down starts a new generation from offset 0; pull-up keeps the offset and generation
        // but clears m_isRefresh so the next page is appended.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                FetchCorporation();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The clicked position indexes m_lists directly; the detail screen receives the
                // company's m_ulUserID as "userid".
                ImsCompany entity = m_lists.get(position);
                Intent intent = new Intent(OrgManagerListActivity.this,
                        OrgDetailActivity.class);
                intent.putExtra("userid", entity.m_ulUserID);
                jumpActivity(intent);
            }

        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup receives the current industry and the shared listener; the pick comes
                // back as listener action 0.
                PopupWindowOrgIndustry popupWindowOrgIndustry = new PopupWindowOrgIndustry(
                        OrgManagerListActivity.this, v, v.getWidth(), listener,
                        m_industry);

                popupWindowOrgIndustry
                        .setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.transparent));

                popupWindowOrgIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindowOrgIndustry,
                        m_layoutIndustry);
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The area pick arrives through this SelectType override rather than a listener,
                // which is why null is passed for one.
                PopupWindowArea popupWindowArea = new PopupWindowArea(
                        OrgManagerListActivity.this, v, v.getWidth(), null,
                        "OrgManager", false) {
                    @Override
                    public void SelectType(String szType, String szDepartment,
                            String szPlace, String szProvince, String szCity,
                            String szDistrinct) {
                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrinct;

                        // "全部" at a level clears that level and every finer one; for example
                        // province P with city "全部" filters on P only, and "全部" as province also
                        // resets the label to its placeholder.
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

                        // Later checks overwrite the label, so it shows the most specific chosen
                        // level: district over city over province.
                        if (!StringUtils.isEmpty(m_szProvince)
                                && !"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }

                        if (!StringUtils.isEmpty(m_szCity)
                                && !"全部".equals(m_szCity)) {
                            m_textArea.setText(m_szCity);
                        }

                        if (!StringUtils.isEmpty(m_szDistrict)
                                && !"全部".equals(m_szDistrict)) {
                            m_textArea.setText(m_szDistrict);
                        }

                        // Saved in the same format as listener action 0: industry, " - -",
                        // province, " -", city, " -", district, then a space.
                        SetMgr.PutString("OrgManager", m_industry + " - -"
                                + m_szProvince + " -" + m_szCity + " -"
                                + m_szDistrict + " ");
                        // The refresh starts before super.SelectType runs, using the fields just
                        // assigned.
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace,
                                szProvince, szCity, szDistrinct);
                    }
                };
                popupWindowArea.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.transparent));
                popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindowArea, m_layoutArea);
            }
        });

        m_imageSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication mApp = (MyApplication) getApplication();
                // Without a login the user is sent to the login screen and nothing is sent.
                if (!mApp.IsLogin()) {
                    Intent mLoginIntent = new Intent(
                            OrgManagerListActivity.this, LoginActvity.class);
                    jumpActivity(mLoginIntent);
                } else {
                    // Rebuilt on each click in selection order, so the ID at index i matches the
                    // name at index i.
                    m_listSelectID = new ArrayList<Long>();
                    m_listSelectName = new ArrayList<String>();
                    for (int i = 0; i < m_listSel.size(); i++) {
                        m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
                        m_listSelectName.add(m_listSel.get(i).m_strCorpname);
                    }

                    if (StringUtils.isEmpty(m_listSelectID)) {
                        toast("请选择要发送的企业");
                    } else {
                        // Each entry pairs the company's m_ulCorpid under "userid" with its
                        // m_strCorpname under "username", taken at the same index.
                        JSONArray jsonArray = new JSONArray();
                        if (m_listSelectID != null) {
                            for (int i = 0; i < m_listSelectID.size(); i++) {
                                try {
                                    JSONObject person = new JSONObject();
                                    person.put("userid", m_listSelectID.get(i));
                                    person.put("username",
                                            m_listSelectName.get(i));
                                    jsonArray.put(person);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Intent intent = new Intent(OrgManagerListActivity.this,
                                OrgSendNoticeActivity.class);
                        // The multi-send passes the full selection plus the JSON member list;
                        // title, intro and url go out empty.
                        intent.putExtra("list", m_listSel);
                        intent.putExtra("member", jsonArray.toString());
                        intent.putExtra("msgtitle", "");
                        intent.putExtra("msgintro", "");
                        intent.putExtra("url", "");
                        intent.putExtra("isPost", true);
                        jumpActivity(intent);
                    }
                }
            }
        });
    }

    // 搜索回调方法
    @Override
    public void action_EditSearch(View v, String key) {
        // A new keyword restarts paging from offset 0 and discards any pending responses.
        m_szKey = key;
        setRefresh();
    }

    @Override
    protected void loadData() {
        // For government users the area filter is preset from application state before the first
        // fetch, so that first request is already narrowed; each finer level overwrites the label.
        if (m_application.m_bIsGov) {
            if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {// 政府的人
                m_szProvince = m_application.m_szGovProvince;
                m_textArea.setText(m_szProvince);
            }

            if (!StringUtils.isEmpty(m_application.m_szGovCity)) {// 政府的人
                m_szCity = m_application.m_szGovCity;
                m_textArea.setText(m_szCity);
            }

            if (!StringUtils.isEmpty(m_application.m_szGovArea)) {// 政府的人
                m_szDistrict = m_application.m_szGovArea;
                m_textArea.setText(m_szDistrict);
            }
        }
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_company_search;
    }

    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        // Incrementing here invalidates every response still pending, including a load-more.
        m_fetchSeq++;
        FetchCorporation();
    }

    private void onRefreshComplete() {
        // 刷新完毕
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A page of ten or more may have a successor, so load-more stays enabled; fewer, e.g. 7 rows,
     * disables it; null keeps has-more true and leaves pull-load as it was.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            // Ten matches the page size passed in FetchCorporation; the two must change together.
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    private void setSendVis() {

        int count = m_listSel.size();
        if (count > 0) {
            m_imageSend.setVisibility(View.VISIBLE);
        } else {
            m_imageSend.setVisibility(View.GONE);
        }
    }

    // 获取企业列表
    public void FetchCorporation() {
        // Captured now so the callbacks can tell whether a newer refresh began while this request
        // was in flight.
        final int seq = m_fetchSeq;
        // Arguments: offset, page size 10, keyword, industry, province, city, district, all read
        // at call time.
        Call<Object> call = UtilHttpRequest.getIOrgResource()
                .FetchCorporation(m_index, 10, m_szKey, m_industry,
                        m_szProvince, m_szCity, m_szDistrict);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                if (seq != m_fetchSeq) {
                    return;
                }
                List<ImsCompany> list = ImsCompany.parse(jsonArray);

                // This flag is consumed by whichever current response arrives first, success or failure.
                // Load-more sets it false, so onLoad appends instead of replacing.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                // Both refresh and load indicators are stopped whichever gesture started the
                // request.
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // The offset grows by the rows actually returned, so an empty page leaves it
                    // unchanged.
                    m_index += list.size();
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                setSendVis();
            }

            @Override
            public void onFailure(String msg) {
                if (seq != m_fetchSeq) {
                    return;
                }
                // A failure is handled as an empty page: after a refresh the rows are cleared,
                // after a load-more they stay, and setMore disables further loading.
                List<ImsCompany> list = new ArrayList<ImsCompany>();
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index += list.size();
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                setSendVis();
            }
        });
    }

    /**
     * Shared by the adapter and the industry popup; action 0 carries the picked industry String, 3
     * an ImsCompany to notify alone, 5 an ImsCompany whose isCheck was toggled, and any other
     * action is ignored.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int action, Object data, int position) {
            switch (action) {
            case 0:
                String resultStr = (String) data;
                m_industry = resultStr;
                m_textIndustry.setText(m_industry);

                // "全部" clears the industry filter and restores the placeholder label set just
                // above.
                if ("全部".equals(resultStr)) {
                    m_industry = "";
                    m_textIndustry.setText("行业");
                }
                SetMgr.PutString("OrgManager", m_industry + " - -"
                        + m_szProvince + " -" + m_szCity + " -" + m_szDistrict
                        + " ");
                setRefresh();
                break;
            case 3:
                ImsCompany result = (ImsCompany) data;
                // Sending to one company uses a fresh one-element list and an empty member string,
                // leaving m_listSel untouched.
                ArrayList<ImsCompany> listSel = new ArrayList<ImsCompany>();
                listSel.add(result);
                Intent intent = new Intent(OrgManagerListActivity.this,
                        OrgSendNoticeActivity.class);
                intent.putExtra("list", listSel);
                intent.putExtra("member", "");
                intent.putExtra("msgtitle", "");
                intent.putExtra("msgintro", "");
                intent.putExtra("url", "");
                intent.putExtra("isPost", true);
                jumpActivity(intent);
                break;
            case 5:
                ImsCompany result1 = (ImsCompany) data;
                // Adding does not check for an entry already present; removing drops the first
                // element equal to result1.
                if (result1.isCheck) {
                    m_listSel.add(result1);
                } else {
                    m_listSel.remove(result1);
                }
                setSendVis();
                break;
            default:
                break;
            }
        }
    };

    // 选人操作
    @Subscribe
    public void onEventMainThread(ImsCompanyEventList model) {
        // The event's list replaces the whole selection, then the list reloads from offset 0.
        ArrayList<ImsCompany> list = model.getM_list();
        m_listSel.clear();
        m_listSel.addAll(list);
        setRefresh();
        setSendVis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the adapter's EventBus subscription ends with the
        // screen.
        m_adapter.unregistEventBus();
    }
}
