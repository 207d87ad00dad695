/*
 * Lists companies from the server in pages of 10, filtered by keyword, industry and
 * province/city/district, and lets the user tick companies and send them a notice. Filters change
 * through the two popups, the shared ICustomListener, the host activity's search box and EventBus.
 * Each change calls setRefresh, which resets the offset m_index to 0 and sets m_isRefresh so that
 * the next FetchCorporation result replaces m_lists instead of adding to it. Pull-to-load keeps
 * the offset and appends. m_listSel holds the ticked companies, is shared with the adapter, and
 * controls whether the send button is visible.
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
import cn.galvorix.common.base.BaseFragment;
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

public class OrgCompanySearchFragment extends BaseFragment{
    private LinearLayout m_layoutHead;
    private LinearLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private LinearLayout m_layoutArea;
    private TextView m_textArea;
    private ImageView m_imageSend;
    private PullRefreshListView m_listview;
    private OrgManagerCompanyListAdapter m_adapter;
    /**
     * The same list instance is handed to the adapter in initViews and is afterwards only changed
     * in place (add, remove, clear, addAll), so the adapter always sees the current selection.
     */
    private ArrayList<ImsCompany> m_listSel;
    /**
     * The server offset, equal to the number of rows appended since the last refresh; after two
     * full pages it is 20.
     */
    private int m_index  = 0;
    /**
     * When true, the next response clears m_lists before appending.
     */
    private boolean m_isRefresh  = true;
    private MyApplication m_application;
    private ArrayList<ImsCompany> m_lists;
    private String m_industry  = "";
    private String m_szProvince = "",m_szCity = "",m_szDistrict = "";
    private String m_key = "";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
        m_layoutIndustry = (LinearLayout)getViewById(R.id.layout_industry);
        m_textIndustry = (TextView)getViewById(R.id.text_industry);
        m_layoutArea = (LinearLayout)getViewById(R.id.layout_area);
        m_textArea = (TextView)getViewById(R.id.text_area);
        m_imageSend = (ImageView)getViewById(R.id.image_send);
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter receives m_lists and m_listSel here, so initVariables needs to have created
        // them first. listener is shared with the industry popup, and its tag decides the action.
        m_adapter = new OrgManagerCompanyListAdapter(getActivity(), m_lists,R.layout.list_item_org_manager,true,listener,m_listSel);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener(){
            @Override
            public void onRefresh() {
                setRefresh();
            }
            @Override
            public void onLoad() {
                // Loading more keeps m_index, so the request continues from the rows already
                // shown.
                m_isRefresh = false;
                FetchCorporation();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsCompany entity = m_lists.get(position);
                Intent intent = new Intent(getActivity(),OrgDetailActivity.class);
                intent.putExtra("userid",entity.m_ulUserID);
                jumpActivity(intent);
            }
        });
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowOrgIndustry popupWindowOrgIndustry = new PopupWindowOrgIndustry(getActivity(),v,v.getWidth(),listener,m_industry);
                popupWindowOrgIndustry.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowOrgIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                CMTool.showPopupdown(popupWindowOrgIndustry, m_layoutIndustry);
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous subclass turns the area the user picks into filter state before
                // refreshing.
                PopupWindowArea popupWindowArea = new PopupWindowArea(getActivity(),v,v.getWidth(),null,"OrgManager",false){
                    @Override
                    public void SelectType(String szType, String szDepartment, String strPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrinct;
                        // A choice of "全部" cascades downward. At province level it clears all
                        // three fields and resets the label; at city level it clears city and
                        // district. Afterwards the label shows the most specific level that is not
                        // empty; for example, province P with city "全部" leaves province P, an
                        // empty city, and the label P.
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
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }
                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                            m_textArea.setText(m_szCity);
                        }
                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                            m_textArea.setText(m_szDistrict);
                        }
                        // Saves the filters as one string under the key "OrgManager". For industry
                        // A, province P and no city or district the string is "A - -P - - ".
                        SetMgr.PutString("OrgManager", m_industry+" - -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, strPlace, szProvince, szCity, szDistrinct);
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

        m_imageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the user is sent to the login screen and nothing is sent.
                if(!m_application.IsLogin()){
                    Intent intent = new Intent(getActivity(),LoginActvity.class);
                    jumpActivity(intent);
                }else{
                    // Both lists are rebuilt from m_listSel on each tap in the same order, so
                    // index i pairs an id with its name.
                    m_listSelectID = new ArrayList<>();
                    m_listSelectName = new ArrayList<>();
                    for(int i = 0 ; i < m_listSel.size(); i++){
                        m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
                        m_listSelectName.add(m_listSel.get(i).m_strCorpname);
                    }
                    // With nothing ticked, a toast is shown and no screen opens.
                    if (StringUtils.isEmpty(m_listSelectID)){
                        toast("请选择要发送的企业");
                        return;
                    }
                    JSONArray jsonArray = new JSONArray();
                    if (m_listSelectID != null) {
                        for (int i = 0; i < m_listSelectID.size(); i++) {
                            try {
                                JSONObject person = new JSONObject();
                                // Each member entry stores the company id under "userid" and the
                                // company name under "username".
                                person.put("userid", m_listSelectID.get(i));
                                person.put("username", m_listSelectName.get(i));
                                jsonArray.put(person);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), OrgSendNoticeActivity.class);
                    // The notice screen receives both the ticked ImsCompany list and the JSON
                    // member string built from it.
                    intent.putExtra("list",m_listSel);
                    intent.putExtra("member", jsonArray.toString());
                    intent.putExtra("msgtitle","");
                    intent.putExtra("msgintro","");
                    intent.putExtra("url","");
                    intent.putExtra("isPost",true);
                    jumpActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initVariables() {
        m_listSel = new ArrayList<>();
        m_lists = new ArrayList<>();
        m_application = (MyApplication)getActivity().getApplication();
    }

    @Override
    protected void loadData() {
        // For government users the area filter starts from the values stored in the application.
        // Each non-empty level overwrites the label, so the most specific one is shown.
        if (m_application.m_bIsGov) {
            if (!StringUtils.isEmpty(m_application.m_szGovProvince)){
                m_szProvince = m_application.m_szGovProvince;
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_application.m_szGovCity)){
                m_szCity = m_application.m_szGovCity;
                m_textArea.setText(m_szCity);
            }
            if (!StringUtils.isEmpty(m_application.m_szGovArea)){
                m_szDistrict = m_application.m_szGovArea;
                m_textArea.setText(m_szDistrict);
            }
        }
        setRefresh();
    }

    private void setRefresh(){
        // Restarts paging from offset 0. The old rows stay visible until the response clears them.
        m_index = 0;
        m_isRefresh = true;
        FetchCorporation();
    }

    /**
     * Ends the refresh and load-more indicators together, whichever one started the request.
     */
    private void onRefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_company_search;
    }

    /**
     * A null result keeps "has more" on without changing whether pull-to-load is enabled. The
     * threshold of 10 matches the page size requested in FetchCorporation, so 7 rows, for example,
     * turn loading off.
     */
    private void setMore(List mResult){
        if (mResult == null){
            m_listview.setHasMoreData(true);
        }else{
            // a full page of 10 means more may follow
            if (mResult.size() >= 10){
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            }else{
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * The send button is shown only while at least one company is ticked.
     */
    private void setSendVis(){
        int nSize = m_listSel.size();
        if (nSize > 0){
            m_imageSend.setVisibility(View.VISIBLE);
        }else{
            m_imageSend.setVisibility(View.GONE);
        }
    }

    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int nTag, Object obj, int nPos) {
            switch (nTag){
                // Tag 0 is an industry choice; "全部" clears the filter and restores the "行业" label,
                // and any other value is shown and used as is.
                case 0:
                    String szTitle = (String) obj;
                    m_industry = szTitle;
                    m_textIndustry.setText(m_industry);
                    if ("全部".equals(szTitle)) {
                        m_industry = "";
                        m_textIndustry.setText("行业");
                    }
                    SetMgr.PutString("OrgManager", m_industry+" - -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" ");
                    setRefresh();
                    break;
                // Tag 5 is a tick toggle. remove deletes the first element equal to result, then
                // the send button is updated.
                case 5:
                    ImsCompany result = (ImsCompany)obj;
                    if (result.isCheck){
                        m_listSel.add(result);
                    }else{
                        m_listSel.remove(result);
                    }
                    setSendVis();
                    break;
                // Tag 3 sends a notice to just that one company, with an empty member string.
                case 3:
                    ImsCompany model = (ImsCompany)obj;
                    ArrayList<ImsCompany> listSel = new ArrayList<>();
                    listSel.add(model);
                    Intent intent = new Intent(getActivity(), OrgSendNoticeActivity.class);
                    intent.putExtra("list",listSel);
                    intent.putExtra("member", "");
                    intent.putExtra("msgtitle","");
                    intent.putExtra("msgintro","");
                    intent.putExtra("url","");
                    intent.putExtra("isPost",true);
                    jumpActivity(intent);
                    break;
            }
        }
    };
    /**
     * Rebuilt on each send tap from m_listSel.
     */
    private ArrayList<Long> m_listSelectID;
    private ArrayList<String> m_listSelectName;

    public void FetchCorporation(){
        // Requests 10 rows starting at m_index with the current keyword and filters.
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchCorporation(m_index, 10,m_key,m_industry,m_szProvince,m_szCity,m_szDistrict);
        // The host activity must be a BaseSearchActivity, because the cast would fail otherwise;
        // OrgCompanyManageActivity is one.
        UtilModel.FetchList((BaseSearchActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsCompany> list = ImsCompany.parse(jsonArray);
                // Clearing happens only when a response arrives, so a refresh never shows an empty
                // list while waiting.
                if (m_isRefresh){
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)){
                    m_lists.addAll(list);
                    // The offset grows by the rows received; a first page of 10 makes the next
                    // request start at 10.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                setSendVis();
            }

            @Override
            public void onFailure(String msg) {
                // A failure is handled like an empty page: a pending refresh clears the list and
                // setMore turns loading off.
                List<ImsCompany> list = new ArrayList<>();
                if (m_isRefresh){
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)){
                    m_lists.addAll(list);
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                setSendVis();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(ImsCompanyEventList model){
        ArrayList<ImsCompany> list = model.getM_list();
        m_listSel.clear();
        m_listSel.addAll(list);
        setRefresh();
        setSendVis();
    }

    /**
     * Applies the keyword from the host's search box and reloads from offset 0. The header is
     * hidden, and nothing in this class shows it again.
     */
    public void action_EditSearch(View v, String szText){
        m_key  = szText;
        setRefresh();
        m_layoutHead.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }
}
