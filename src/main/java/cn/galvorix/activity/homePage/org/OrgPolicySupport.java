/*
 * Lets the user build a decision-support subscription in dependent steps (region, system, ranks,
 * managed offices, plus optional keywords) and then posts it with AddMyConcern. Each choice feeds
 * the next: the province fetches the system list, the system's ID fetches the rank and office
 * options, and ranks, offices and keywords come back from other screens through onActivityResult.
 * The current choices are held both as model lists and as comma-joined ID strings, and a change
 * higher up the chain clears the choices below it. Fetched lists are cached in two maps, so
 * returning to an earlier choice can skip the request. When the screen is opened with "update",
 * the selection saved in the application's MyConcernKeysModel is replayed step by step as each
 * fetch returns.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IOrgResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.MyConcernKeysModel;
import cn.galvorix.model.MyConcernModel;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.popupwindow.PopupWindowZWTOrgSystem;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class OrgPolicySupport extends BaseActivity {

    private RelativeLayout m_layoutArea;
    private RelativeLayout m_layoutSystem;
    private RelativeLayout m_layoutRank;
    private RelativeLayout m_layoutManagementOffice;
    private Button m_btnSave;
    private Button m_btnSee;
    private TextView m_textArea;
    private TextView m_textSystem;
    private TextView m_textRank;
    private TextView m_textManagementOffice;

    private String m_szDepartment = "";     //系统
    private String m_szDepartmentID = "";   //系统ID
    private String m_szProvince = "";       //省份
    private String m_szSetManagementOffice = "";    //设置的某些处室
    private String m_szSetRank = "";        //设置的某些职级
    /**
     * Chosen ranks as returned by SetOrgActivity; selectRank replaces this list rather than adding
     * to it.
     */
    private ArrayList<MyConcernModel> m_listRank = new ArrayList();
    /**
     * Chosen managed offices; selectOffice replaces this list, and a change of province, system or
     * ranks clears it.
     */
    private ArrayList<MyConcernModel> m_listOffice = new ArrayList();
    /**
     * Systems fetched per province, keyed by province name; a province is requested again only
     * when its entry is missing or empty.
     */
    private Map<String, List<MyConcernModel>> m_mapSystem = new HashMap<>();
    /**
     * Names of the current province's systems, handed to the system popup; UpdateAreaUI sets an
     * empty array while a fetch is pending.
     */
    private String[] m_szSystems = null;
    /**
     * Rank and office options fetched per system, stored under keys built as province + department
     * + "rank" or + "office"; for province "P" and system "D" the keys are "PDrank" and
     * "PDoffice".
     */
    private Map<String, ArrayList<MyConcernModel>> m_mapRank = new HashMap<>();
    /**
     * Names of the current system's rank options; UpdateSystemUI rebuilds this array together with
     * m_szOffices.
     */
    private String[] m_szRanks = null;
    private String[] m_szOffices = null;

    private PopupWindowZWTOrgSystem m_popupWindowSystem;
    private PopupWindow m_popupProvince;

    /**
     * Comma-joined IDs of the chosen keywords, sent on save; unlike the other choices it may be
     * empty when saving.
     */
    private String m_szKeys = "";
    private ArrayList<MyConcernModel> m_listKeys = new ArrayList();

    private MyRegionAdapter m_adapterProvince;

    private MyApplication m_application;
    /**
     * True when opened with the "update" extra; loadData and the fetch callbacks then restore the
     * saved selection from the application model instead of starting fresh.
     */
    private boolean m_bIsUpdate;

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_policy_support;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_adapterProvince = new MyRegionAdapter();
        m_bIsUpdate = getIntent().getBooleanExtra("update", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("决策支持");
        updateSuccessView();
        m_layoutArea = (RelativeLayout) getViewById(R.id.layout_area);
        m_layoutSystem = (RelativeLayout) getViewById(R.id.layout_system);
        m_layoutRank = (RelativeLayout) getViewById(R.id.layout_rank);
        m_layoutManagementOffice = (RelativeLayout) getViewById(R.id.layout_management_office);
        m_btnSave = (Button) getViewById(R.id.btn_save);
        m_btnSee = (Button) getViewById(R.id.btn_see);
        m_textArea = (TextView) getViewById(R.id.text_area);
        m_textSystem = (TextView) getViewById(R.id.text_system);
        m_textRank = (TextView) getViewById(R.id.text_rank);
        m_textManagementOffice = (TextView) getViewById(R.id.text_management_office);

        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province popup is built on the first tap and reused afterwards; the province
                // list is loaded into the adapter at that moment.
                if (m_popupProvince == null) {
                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupProvince = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The background drawable, together with setOutsideTouchable, lets a tap
                    // outside the window close it.
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);
                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);
                    m_adapterProvince.setProvince();
                    listOptions.setAdapter(m_adapterProvince);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // A tapped row is marked selected, its name becomes the province, and
                            // UpdateAreaUI clears the lower choices only if that name differs from
                            // the one shown.
                            m_adapterProvince.setSelectedPos(arg2);
                            m_szProvince = (String) m_adapterProvince.getItem(arg2);
                            UpdateAreaUI();
                            m_popupProvince.dismiss();
                        }
                    });
                }
                // Each later tap on the area row toggles the same window; it is made focusable
                // just before showing.
                if (m_popupProvince.isShowing()) {
                    m_popupProvince.dismiss();
                } else {
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            }
        });

        m_layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system list depends on the province, so the popup is refused while no area
                // is shown; this includes "全部", which UpdateAreaUI stores as an empty province.
                String szPlace = m_textArea.getText().toString().trim();
                if (szPlace == null || szPlace.equals("")) {
                    toast("请选择所在区域！");
                } else {
                    // A new popup is built on every tap so that it starts from the current
                    // department and system names; if the province's fetch has not returned yet,
                    // m_szSystems is still an empty array.
                    m_popupWindowSystem = new PopupWindowZWTOrgSystem(OrgPolicySupport.this, v, v.getWidth(), null, m_szDepartment, m_szSystems) {
                        @Override
                        public void SelectType(String szType,
                                               String szDepartment, String szPlace, String szProvince,
                                               String szCity, String szDistrinct) {
                            // The name must be stored before UpdateSystemUI runs, because that
                            // method compares it with the shown text to decide what to clear and
                            // then looks up its ID.
                            m_szDepartment = szDepartment;
                            UpdateSystemUI();
                            super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                        }
                    };
                    m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    m_popupWindowSystem.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            }
        });

        m_layoutRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rank options exist only after UpdateSystemUI has fetched them for this province
                // and system, so a missing cache entry means no usable system is chosen yet; an
                // empty cached list passes this check.
                if (m_mapRank.get(m_szProvince + m_szDepartment + "rank") == null) {
                    toast("请正确选择所属系统！");
                    return;
                }
                // SetOrgActivity receives the current picks as "ids" and all options as "list";
                // request code 0 routes its answer to selectRank.
                Intent intent = new Intent(OrgPolicySupport.this, SetOrgActivity.class);
                intent.putExtra("isrank", true);
                intent.putParcelableArrayListExtra("ids", m_listRank);
                intent.putParcelableArrayListExtra("list", m_mapRank.get(m_szProvince + m_szDepartment + "rank"));
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutManagementOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offices are gated on ranks, in the same order that selectRank follows when it
                // clears offices.
                if (m_szSetRank.length() == 0) {
                    toast("请选择职级");
                } else {
                    if (m_mapRank.get(m_szProvince + m_szDepartment + "office") == null) {
                        toast("请正确选择所属系统！");
                        return;
                    }
                    // Same screen in office mode; request code 1 routes its answer to
                    // selectOffice.
                    Intent intent = new Intent(OrgPolicySupport.this, SetOrgActivity.class);
                    intent.putExtra("isrank", false);
                    intent.putParcelableArrayListExtra("ids", m_listOffice);
                    intent.putParcelableArrayListExtra("list", m_mapRank.get(m_szProvince + m_szDepartment + "office"));
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order of the chain and report only the first missing step. The
                // system is checked by its ID rather than its name, and keywords are not required.
                if (m_szProvince.length() == 0) {
                    toast("请选择所在区域");
                } else if (m_szDepartmentID.length() == 0) {
                    toast("请选择所属系统");
                } else if (m_szSetRank.length() == 0) {
                    toast("请选择职级");
                } else if (m_szSetManagementOffice.length() == 0) {
                    toast("请选择分管处室");
                } else {
                    IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
                    Call<Object> call = iOrgResource.AddMyConcern(MyApplication.m_szSessionId,
                            m_szKeys, m_szProvince, m_szDepartmentID, m_szSetRank, m_szSetManagementOffice);
                    // The reply is read as a string map, and only "ret" equal to "ok" counts as
                    // success; a missing "ret" throws inside the try and shows the same failure
                    // toast.
                    UtilModel.FetchMap(OrgPolicySupport.this, call, new ResultStringCallBack() {

                        @Override
                        public void onSuccess(Map<String, String> map) {
                            try {
                                if (map.get("ret").equals("ok")) {
                                    // The saved choices go into the application-wide model, where
                                    // an update run of this screen reads them back; the lists are
                                    // stored by reference, not copied.
                                    if (m_application.m_myConcernKeysModel == null) {
                                        m_application.m_myConcernKeysModel = new MyConcernKeysModel();
                                    }
                                    m_application.m_myConcernKeysModel.m_szProvince = m_szProvince;
                                    m_application.m_myConcernKeysModel.m_szDepartment = m_szDepartment;
                                    m_application.m_myConcernKeysModel.m_szDepartmentID = m_szDepartmentID;
                                    m_application.m_myConcernKeysModel.m_listKeys = m_listKeys;
                                    m_application.m_myConcernKeysModel.m_listRank = m_listRank;
                                    m_application.m_myConcernKeysModel.m_listOffice = m_listOffice;

                                    // In update mode, two events with codes -1 and -2 are posted
                                    // before closing; otherwise this screen closes and
                                    // DecisionSupportActivity opens instead.
                                    if (m_bIsUpdate) {
                                        EventBus.getDefault().post(new EventBaseModel("", -1));
                                        EventBus.getDefault().post(new EventBaseModel("", -2));
                                        finish();
                                    } else {
                                        finish();
                                        jumpActivity(new Intent(OrgPolicySupport.this, DecisionSupportActivity.class));
                                    }
                                } else {
                                    toast("保存失败，请重试！");
                                }
                            } catch (Exception e) {
                                toast("保存失败，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String string) {
                            toast("保存失败，请重试！");
                        }
                    });
                }
            }
        });

        m_btnSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keywords are picked per office, so the keyword screen needs at least one office.
                // It receives the office IDs both as the comma string and as the list, plus the
                // current keywords; request code 2 routes its answer to selectKeys.
                if (m_szSetManagementOffice.length() == 0) {
                    toast("请选择分管处室");
                } else {
                    Intent intent = new Intent(OrgPolicySupport.this, OrgKeywordListActivity.class);
                    intent.putExtra("ids", m_szSetManagementOffice);
                    intent.putParcelableArrayListExtra("idlist", m_listOffice);
                    intent.putParcelableArrayListExtra("list", m_listKeys);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // In update mode, the province comes from the saved model, so that model must be non-null
        // here. Setting the text before UpdateAreaUI runs means that method sees no change and
        // clears nothing before fetching systems.
        if (m_bIsUpdate) {
            m_szProvince = m_application.m_myConcernKeysModel.m_szProvince;
            m_textArea.setText(m_szProvince);
        } else {
            m_szProvince = m_application.m_szGovProvince;
            m_textArea.setText(m_szProvince);
        }
        UpdateAreaUI();
    }

    private void UpdateAreaUI() {
        // "全部" is held as an empty string, which the check below treats as no province. Only a
        // province that differs from the shown text resets the lower choices, so picking the same
        // province again keeps them.
        m_szProvince = m_szProvince.equals("全部") ? "" : m_szProvince;
        if (!m_szProvince.equals(m_textArea.getText().toString())) {
            m_textArea.setText(m_szProvince);
            m_textSystem.setText("");
            m_textManagementOffice.setText("");
            m_textRank.setText("");
            m_listKeys.clear();
            m_listRank.clear();
            m_listOffice.clear();
            m_szDepartment = "";
            m_szDepartmentID = "";
            m_szSetRank = "";
            m_szSetManagementOffice = "";
            m_szKeys = "";
        }

        // With no province there is no system list to fetch.
        if (m_szProvince.equals("")) {
            return;
        }
        // The empty array covers the time until the request returns; a cached, non-empty list is
        // used at once in the else branch.
        m_szSystems = new String[0];
        if (m_mapSystem.get(m_szProvince) == null || m_mapSystem.get(m_szProvince).size() == 0) {
            IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
            Call<Object> orgCall = iOrgResource.FetchConcernSystem(m_szProvince);
            UtilModel.FetchList(this, orgCall, new ResultArrayCallBackNew() {
                @Override
                public void onSuccess(ArrayList jsonArray) {
                    List<MyConcernModel> list = MyConcernModel.parse(jsonArray);
                    // The list is cached under the value m_szProvince holds when the reply
                    // arrives.
                    m_mapSystem.put(m_szProvince, list);
                    m_szSystems = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        m_szSystems[i] = list.get(i).getM_szName();
                    }
                    // The saved system is restored here, after its list is cached, because
                    // UpdateSystemUI needs that list to find the ID.
                    if (m_bIsUpdate) {
                        m_szDepartment = m_application.m_myConcernKeysModel.m_szDepartment;
                        m_szDepartmentID = m_application.m_myConcernKeysModel.m_szDepartmentID;
                        UpdateSystemUI();
                    }
                }

                @Override
                public void onFailure(String string) {

                }
            });
        } else {
            List<MyConcernModel> list = m_mapSystem.get(m_szProvince);
            m_szSystems = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                m_szSystems[i] = list.get(i).getM_szName();
            }
        }
    }

    private void UpdateSystemUI() {
        // Same pattern as UpdateAreaUI: a system name that differs from the one shown clears the
        // ranks, offices, keywords and the old ID before the lookup below.
        m_szDepartment = m_szDepartment.equals("全部") ? "" : m_szDepartment;
        if (!m_szDepartment.equals(m_textSystem.getText().toString())) {
            m_textSystem.setText(m_szDepartment);
            m_textManagementOffice.setText("");
            m_textRank.setText("");
            m_listKeys.clear();
            m_listRank.clear();
            m_listOffice.clear();
            m_szDepartmentID = "";
            m_szSetRank = "";
            m_szSetManagementOffice = "";
            m_szKeys = "";
        }

        if (m_szDepartment.equals("")) {
            return;
        }
        // Looks up the ID of the chosen system by matching its display name in the cached list
        // for this province. If no name matches, the ID stays as it was.
        // The list must already be in m_mapSystem, which UpdateAreaUI fills before the system
        // popup can offer names.
        List<MyConcernModel> list = m_mapSystem.get(m_szProvince);
        for (MyConcernModel model : list) {
            if (model.getM_szName().equals(m_szDepartment)) {
                m_szDepartmentID = model.getM_szID();
            }
        }
        // Ranks and offices come from one request, so both cached lists must be present and
        // non-empty to skip it; an empty list for either one means the request is made on every
        // visit.
        m_szRanks = new String[0];
        m_szOffices = new String[0];
        if (m_mapRank.get(m_szProvince + m_szDepartment + "rank") == null ||
                m_mapRank.get(m_szProvince + m_szDepartment + "rank").size() == 0 ||
                m_mapRank.get(m_szProvince + m_szDepartment + "office") == null ||
                m_mapRank.get(m_szProvince + m_szDepartment + "office").size() == 0) {
            IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
            // The request uses the department ID, but the results are cached under the province
            // and system names.
            Call<Object> rankCall = iOrgResource.FetchConcernRank(m_szDepartmentID);
            UtilModel.FetchList(this, rankCall, new ResultArrayCallBackNew() {

                @Override
                public void onSuccess(ArrayList jsonArray) {
                    List<MyConcernModel> list = MyConcernModel.parse(jsonArray);
                    ArrayList<MyConcernModel> rank = new ArrayList();
                    ArrayList<MyConcernModel> office = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        // Group ID 1 marks a rank and group ID 2 an office; items with any other
                        // group ID are dropped.
                        if (list.get(i).getM_ulGroupId() == 1) {
                            rank.add(list.get(i));
                        } else if (list.get(i).getM_ulGroupId() == 2) {
                            office.add(list.get(i));
                        }
                    }

                    // The keys are built from the fields as they are when the response arrives,
                    // not when the request was sent.
                    m_mapRank.put(m_szProvince + m_szDepartment + "rank", rank);
                    m_mapRank.put(m_szProvince + m_szDepartment + "office", office);
                    m_szRanks = new String[rank.size()];
                    for (int i = 0; i < rank.size(); i++) {
                        m_szRanks[i] = rank.get(i).getM_szName();
                    }
                    m_szOffices = new String[office.size()];
                    for (int i = 0; i < office.size(); i++) {
                        m_szOffices[i] = office.get(i).getM_szName();
                    }

                    // The saved ranks, offices and keywords are replayed in chain order on copies,
                    // so the clear calls in selectRank and selectOffice empty this activity's
                    // lists and not the ones held by the saved model.
                    if (m_bIsUpdate) {
                        selectRank(copyList(m_application.m_myConcernKeysModel.m_listRank));
                        selectOffice(copyList(m_application.m_myConcernKeysModel.m_listOffice));
                        selectKeys(copyList(m_application.m_myConcernKeysModel.m_listKeys));
                    }
                }

                @Override
                public void onFailure(String string) {
                    // Unlike the system fetch, a failure here shows the returned message.
                    toast(string);
                }
            });
        } else {
            ArrayList<MyConcernModel> rank = m_mapRank.get(m_szProvince + m_szDepartment + "rank");
            ArrayList<MyConcernModel> office = m_mapRank.get(m_szProvince + m_szDepartment + "office");
            m_szRanks = new String[rank.size()];
            for (int i = 0; i < rank.size(); i++) {
                m_szRanks[i] = rank.get(i).getM_szName();
            }
            m_szOffices = new String[office.size()];
            for (int i = 0; i < office.size(); i++) {
                m_szOffices[i] = office.get(i).getM_szName();
            }
        }
    }

    /**
     * Shallow copy: a new list that holds the same model objects. Null stays null, and the select
     * methods turn it into an empty list.
     */
    private static ArrayList<MyConcernModel> copyList(ArrayList<MyConcernModel> list) {
        return list == null ? null : new ArrayList<MyConcernModel>(list);
    }

    private void selectRank(ArrayList<MyConcernModel> list) {
        // The list passed in replaces the field; a null list is replaced by an empty one. An
        // empty list takes the else branch, and there clearing m_listOffice and m_listKeys works
        // on those lists.
        m_listRank = list != null ? list : new ArrayList<MyConcernModel>();
        m_szSetRank = "";
        if (m_listRank != null && m_listRank.size() > 0) {
            // Builds the comma-joined IDs sent on save and the comma-joined names shown, then
            // drops the trailing comma; ranks with IDs 3 and 7 named A and B give "3,7" and "A,B".
            String szRank = "";
            for (MyConcernModel model : m_listRank) {
                m_szSetRank += model.getM_szID() + ",";
                szRank += model.getM_szName() + ",";
            }
            m_szSetRank = m_szSetRank.substring(0, m_szSetRank.length() - 1);
            szRank = szRank.substring(0, szRank.length() - 1);

            // Offices and keywords are cleared only if a previously shown name is missing from the
            // new selection, tested as ",name" inside ",A,B". Going from "A,B" to "A,B,C" keeps
            // them, and going to "A" clears them. Because this is a substring test, an old "A"
            // also counts as kept against a new "AB". An empty old text splits into one empty
            // string, which always matches.
            String[] orgranks = m_textRank.getText().toString().split(",");
            boolean changed = false;
            for (String org : orgranks) {
                if (!("," + szRank).contains("," + org)) {
                    changed = true;
                }
            }
            if (changed) {
                m_szSetManagementOffice = "";
                m_textManagementOffice.setText("");
                m_listOffice.clear();
                m_listKeys.clear();
                m_szKeys = "";
            }
            m_textRank.setText(szRank);
        } else {
            m_szSetRank = "";
            m_textRank.setText("");
            m_szSetManagementOffice = "";
            m_textManagementOffice.setText("");
            m_listOffice.clear();
            m_listKeys.clear();
            m_szKeys = "";
        }
    }

    private void selectOffice(ArrayList<MyConcernModel> list) {
        m_listOffice = list != null ? list : new ArrayList<MyConcernModel>();
        // Same joining as in selectRank, applied to office IDs and names.
        if (m_listOffice != null && m_listOffice.size() > 0) {
            m_szSetManagementOffice = "";
            String szOffice = "";
            for (MyConcernModel model : m_listOffice) {
                m_szSetManagementOffice += model.getM_szID() + ",";
                szOffice += model.getM_szName() + ",";
            }
            m_szSetManagementOffice = m_szSetManagementOffice.substring(0, m_szSetManagementOffice.length() - 1);
            szOffice = szOffice.substring(0, szOffice.length() - 1);

            String[] offices = m_textManagementOffice.getText().toString().split(",");
            boolean changed = false;
            // Unlike ranks, a different count also counts as a change, so adding an office clears
            // the keywords. With one office and an empty old text, both counts are one (a single
            // empty string) and nothing is cleared.
            if (offices.length == m_listOffice.size()) {
                for (String org : offices) {
                    if (!("," + szOffice).contains("," + org)) {
                        changed = true;
                    }
                }
            } else {
                changed = true;
            }

            if (changed) {
                m_szKeys = "";
                m_listKeys.clear();
            }
            m_textManagementOffice.setText(szOffice);
        } else {
            m_szSetManagementOffice = "";
            m_textManagementOffice.setText("");
            m_szKeys = "";
            m_listKeys.clear();
        }
    }

    private void selectKeys(ArrayList<MyConcernModel> list) {
        m_listKeys = list != null ? list : new ArrayList<MyConcernModel>();
        // Only IDs are joined for keywords, since this screen shows no keyword text; IDs 5 and 9
        // give "5,9".
        if (m_listKeys != null && m_listKeys.size() > 0) {
            m_szKeys = "";
            for (MyConcernModel model : m_listKeys) {
                m_szKeys += model.getM_szID() + ",";
            }
            m_szKeys = m_szKeys.substring(0, m_szKeys.length() - 1);
        } else {
            m_szKeys = "";
            // A null list was replaced by an empty one above, so this branch only empties a
            // non-null list.
            m_listKeys.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 from any child screen sends the user to login and closes this screen,
        // whatever the request code.
        if (resultCode == 100) {
            startActivity(new Intent(OrgPolicySupport.this, LoginActvity.class));
            finish();
        } else if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<MyConcernModel> list = data.getParcelableArrayListExtra("ids");
                selectRank(list);
            } else {
                m_szSetRank = "";
                m_textRank.setText("");
                m_szSetManagementOffice = "";
                m_textManagementOffice.setText("");
                m_listOffice.clear();
                m_listKeys.clear();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<MyConcernModel> list = data.getParcelableArrayListExtra("ids");
                selectOffice(list);
            } else {
                m_szSetManagementOffice = "";
                m_textManagementOffice.setText("");
                m_szKeys = "";
                m_listKeys.clear();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<MyConcernModel> list = data.getParcelableArrayListExtra("ids");
                selectKeys(list);
            } else {
                m_szKeys = "";
                m_listKeys.clear();
            }
        }
    }

    private class MyRegionAdapter extends BaseAdapter {
        /**
         * Starts at 0, so the first row is drawn highlighted until a row is tapped.
         */
        private int m_nSelectedPos = 0;
        private List<String> m_listRegion;

        public void setProvince() {
            // Must be called before the list is shown; until then getCount reports 0.
            m_listRegion = PoliticalMap.getProvinceList(getResources());
        }

        public void setSelectedPos(int nPos) {
            this.m_nSelectedPos = nPos;
        }

        @Override
        public int getCount() {
            return m_listRegion == null ? 0 : m_listRegion.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listRegion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is inflated only when no recycled one is passed in, and its TextView is kept
            // in the tag so later calls skip the lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_textPlace.setText(m_listRegion.get(position));

            // Only the selected row gets the red background and white text. Every other row is
            // reset, because a recycled row may have been the selected one.
            if (position == m_nSelectedPos) {
                holder.m_textPlace.setBackgroundResource(R.color.red);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.tvc6));
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }

}
