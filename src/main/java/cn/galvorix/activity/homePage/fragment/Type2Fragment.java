/*
 * Shows one of the eight paged, filterable lists named by the "title" fragment argument.
 * initVariables picks the row adapter from that title. initHead turns the header into up to four
 * filter cells whose popups write into the shared filter fields m_str1 to m_str4 and m_szProvince,
 * m_szCity and m_szDistrict. Each filter change calls setRefresh, which resets paging and calls
 * FetchFwtservice. FetchFwtservice builds the request for the current title from those fields,
 * m_nStartRow and m_nRowCount, then merges the reply into m_lists, which the adapter and the row
 * click handler both read.
 */
package cn.galvorix.activity.homePage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.jr.JrProductDetailActivity;
import cn.galvorix.activity.homePage.jr.XMFinancingActivity;
import cn.galvorix.activity.homePage.server.ServerOrgActivity;
import cn.galvorix.activity.homePage.technology.ExpertViewActivity;
import cn.galvorix.activity.server.detail.ExpertDetailActivity;
import cn.galvorix.activity.server.detail.JDKJDetailActivity;
import cn.galvorix.activity.server.detail.JRJGDetailActivity;
import cn.galvorix.activity.server.detail.ZCXMDetailActivity;
import cn.galvorix.adapter.CYDSKAdapter;
import cn.galvorix.adapter.JDKJAdapter;
import cn.galvorix.adapter.JRCPAdapter;
import cn.galvorix.adapter.JRJGAdapter;
import cn.galvorix.adapter.RZXQAdapter;
import cn.galvorix.adapter.ZCXMAdapter;
import cn.galvorix.adapter.ZJKAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IClick;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.BaseSpace;
import cn.galvorix.model.CrowdFunding;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.InvestOrg;
import cn.galvorix.model.JrProduct;
import cn.galvorix.model.KindType;
import cn.galvorix.model.XMFinancing;
import cn.galvorix.popupwindow.PopupString;
import cn.galvorix.popupwindow.PopupType;
import cn.galvorix.popupwindow.PopupWindowArea;
import cn.galvorix.popupwindow.PopupWindowExpert;
import cn.galvorix.popupwindow.PopupWindowRegionExpert;
import cn.galvorix.popupwindow.PopupWindowType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class Type2Fragment extends BaseFragment {
    /**
     * Hosting activity, cast once in initVariables. The fragment must be attached to a
     * BaseActivity, or the cast throws ClassCastException. The adapters, PopupType dialogs and
     * detail intents all use it as their context.
     */
    private BaseActivity m_context;
    // 数据列表
    private ArrayList<Object> m_lists;

    /**
     * Pull-to-refresh list. Its pull-down gesture restarts the list from row zero, and its pull-up
     * gesture loads the next page. setMore decides whether pull-up is enabled.
     */
    private PullRefreshListView m_listView;

    /**
     * Adapter for the current title, built over the same m_lists instance. FetchFwtservice mutates
     * m_lists in place and then calls notifyDataSetChanged, so the list must never be replaced by
     * a new object. It stays null if the title matches none of the cases in initVariables.
     */
    private BaseAdapter m_adapter;
    /**
     * Offset of the next page sent to the server. setRefresh resets it to 0, and each non-empty
     * reply adds its size. Example: a refresh returning 10 rows leaves it at 10, and a following
     * load returning 4 leaves it at 14.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with every request. setMore also uses it as the threshold: a reply with fewer
     * rows than this means the end of the data.
     */
    private int m_nRowCount = 10;

    private String m_sort = "";
    private String m_kind1 = "";
    /**
     * True while the pending reply belongs to a refresh rather than a page load. The callback
     * clears m_lists only when this is true, then sets it back to false, so later load-more
     * replies append.
     */
    private boolean m_isRefresh = true;
    /**
     * Title read from the fragment arguments. The switch statements in initVariables, initHead,
     * the row click handler and FetchFwtservice all branch on it, so the same literal must appear
     * in each of them.
     */
    private String m_title;
    /**
     * Base id sent only with the base-space request. It stays empty for every other title.
     */
    private String m_baseId = "";

    /**
     * Four generic filter slots whose meaning depends on the title. For financial institutions,
     * m_str1 holds the industry, m_str2 the investment type and m_str3 the amount; for the expert
     * pool they hold type, field and title. An empty string means "all" for that filter.
     */
    private String m_str1 = "";
    private String m_str2 = "";
    private String m_str3 = "";
    private String m_str4 = "";
    /**
     * Region filter shared by all area popups. "全部" (all) at any level is stored as an empty
     * string for that level and every level below it.
     */
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";

    /**
     * Header filter cells. Each llN is a tappable cell showing its label in tvN, and ivLine1 to
     * ivLine3 are the dividers between neighbouring cells. initHead shows or hides them per title.
     */
    private ImageView m_ivLine1;
    private LinearLayout m_lL1;
    private TextView m_tv1;
    private ImageView m_ivLine2;
    private LinearLayout m_lL2;
    private TextView m_tv2;
    private ImageView m_ivLine3;
    private LinearLayout m_lL3;
    private TextView m_tv3;
    private LinearLayout m_lL4;
    private TextView m_tv4;
    private LinearLayout m_lLHead;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_type2;
    }

    @Override
    protected void initVariables() {
        // Must run before initViews, because initViews hands m_adapter to the list view.
        m_context = (BaseActivity) getActivity();
        m_lists = new ArrayList<Object>();
        // getArguments() must carry "title". A missing bundle or a null title throws a
        // NullPointerException here or in the switch below, since switching on a null String
        // throws.
        m_title = getArguments().getString("title");
        // Each title pairs an adapter class with a row layout. Several titles share a layout, and
        // the financial-institution adapter serves two titles. Any other title leaves m_adapter
        // null.
        switch (m_title) {
            case "众筹项目":
                m_adapter = new ZCXMAdapter(m_context, m_lists, R.layout.item_zcxm);
                break;
            case "融资需求":
                m_adapter = new RZXQAdapter(m_context, m_lists, R.layout.item_rzxq);
                break;
            case "金融产品":
                m_adapter = new JRCPAdapter(m_context, m_lists, R.layout.item_rzxq);
                break;
            case "金融机构":
                m_adapter = new JRJGAdapter(m_context, m_lists, R.layout.item_ji_di);
                break;
            case "专家库":
                m_adapter = new ZJKAdapter(m_context, m_lists, R.layout.list_item_experts_select);
                break;
            case "创业导师库":
                m_adapter = new CYDSKAdapter(m_context, m_lists, R.layout.list_item_experts_select);
                break;
            case "企业资源库":
                m_adapter = new JRJGAdapter(m_context, m_lists, R.layout.item_ji_di);
                break;
            case "基地空间":
                m_adapter = new JDKJAdapter(m_context, m_lists, R.layout.item_ji_di);
                // Base spaces read their parent id from the hosting activity's intent, not from
                // the fragment arguments. getStringExtra returns null when that extra is absent,
                // so m_baseId can then be null instead of "".
                m_baseId = m_context.getIntent().getStringExtra("base_Id");
                break;

        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The fragment layout must supply every id looked up here. initHead below dereferences the
        // four cells, their labels and the three dividers without null checks.
        m_listView = getViewById(R.id.list_view);
        ImageView line_head = getViewById(R.id.line_head);
        m_ivLine1 = getViewById(R.id.iv_line_1);
        m_ivLine2 = getViewById(R.id.iv_line_2);
        m_ivLine3 = getViewById(R.id.iv_line_3);
        m_lLHead = getViewById(R.id.ll_head);

        m_lL4 = getViewById(R.id.ll_4);
        m_tv4 = getViewById(R.id.tv_4);
        m_lL3 = getViewById(R.id.ll_3);
        m_tv3 = getViewById(R.id.tv_3);
        m_lL2 = getViewById(R.id.ll_2);
        m_tv2 = getViewById(R.id.tv_2);
        m_lL1 = getViewById(R.id.ll_1);
        m_tv1 = getViewById(R.id.tv_1);

        // Runs after the cell views are found and before the adapter is attached. It only
        // configures the header and starts no request.
        initHead();
        m_listView.setAdapter(m_adapter);
        // Pull-down goes through setRefresh, which resets the offset and marks the next reply as a
        // refresh.
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // A page load keeps m_nStartRow as it is and clears the refresh flag, so the reply
                // is appended after the rows already shown.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The row at position is cast to the model type that FetchFwtservice returns for
                // this title. Each branch passes that model's id under the extra key its detail
                // screen expects: "base_Id", "uid", "id", or "userid" plus "expertid".
                switch (m_title) {
                    case "众筹项目":
                        CrowdFunding crowdFunding = (CrowdFunding) m_lists.get(position);
                        i.setClass(m_context, ZCXMDetailActivity.class);
                        i.putExtra("base_Id", crowdFunding.getBase_Id());
                        jumpActivity(i);
                        break;
                    case "融资需求":
                        XMFinancing xMFinancing = (XMFinancing) m_lists.get(position);
                        i.setClass(m_context, XMFinancingActivity.class);
                        i.putExtra("uid", xMFinancing.base_Id);
                        jumpActivity(i);
                        break;
                    case "金融产品":
                        JrProduct jrProduct = (JrProduct) m_lists.get(position);
                        i.setClass(m_context, JrProductDetailActivity.class);
                        i.putExtra("uid", jrProduct.base_Id);
                        jumpActivity(i);
                        break;
                    case "金融机构":
                        InvestOrg model = (InvestOrg) m_lists.get(position);
                        i.setClass(m_context, JRJGDetailActivity.class);
                        i.putExtra("id", model.getBaseId());
                        jumpActivity(i);
                        break;
                    case "专家库":
                        ImsExpertInfo servInfo = (ImsExpertInfo) m_lists.get(position);
                        i.setClass(m_context, ExpertViewActivity.class);
                        i.putExtra("userid", servInfo.m_ulUserID);
                        i.putExtra("expertid", servInfo.m_strExpertID);
                        jumpActivity(i);
                        break;
                    case "创业导师库":
                        ImsExpertInfo servInfo1 = (ImsExpertInfo) m_lists.get(position);
                        i.setClass(m_context, ExpertDetailActivity.class);
                        i.putExtra("userid", servInfo1.m_ulUserID);
                        i.putExtra("expertid", servInfo1.m_strExpertID);
                        // The mentor branch reuses the expert detail screen and sets its heading
                        // through the "title" extra. The expert-pool branch opens a different
                        // screen without that extra.
                        i.putExtra("title","创业导师详情");
                        jumpActivity(i);
                        break;
                    case "企业资源库":
                        // This branch opens the organization screen without reading the tapped
                        // row, so every row leads to the same place.
                        i.setClass(m_context, ServerOrgActivity.class);
                        jumpActivity(i);
                        break;
                    case "基地空间":
                        BaseSpace space = (BaseSpace) m_lists.get(position);
                        i.setClass(m_context, JDKJDetailActivity.class);
                        i.putExtra("base_Id", space.getBase_Id());
                        jumpActivity(i);
                        break;


                }
            }


        });
    }


    private void initHead() {
        // Sets, per title, how many header cells are visible, their labels and which popup each
        // cell opens. Two-cell layouts hide cells 3 and 4 and dividers 2 and 3, and the three-cell
        // layout hides cell 4 and divider 3. Titles not handled here keep the layout's default
        // header with no click listeners.
        switch (m_title) {
            case "众筹项目":
                // Crowdfunding uses two cells: industry in m_str1 and funding status in m_str2.
                m_lL1.setVisibility(View.VISIBLE);
                m_lL2.setVisibility(View.VISIBLE);
                m_lL3.setVisibility(View.GONE);
                m_lL4.setVisibility(View.GONE);
                m_ivLine1.setVisibility(View.VISIBLE);
                m_ivLine2.setVisibility(View.GONE);
                m_ivLine3.setVisibility(View.GONE);

                m_tv1.setText("行业领域");
                m_tv2.setText("众筹状态");

                m_lL1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowField();
                    }
                });
                m_lL2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowFundingStatus();
                    }
                });
                break;
            case "金融产品":
                // Financial products use all four slots: amount in m_str1, term in m_str2,
                // guarantee type in m_str3 and repayment method in m_str4.
                m_lL1.setVisibility(View.VISIBLE);
                m_lL2.setVisibility(View.VISIBLE);
                m_lL3.setVisibility(View.VISIBLE);
                m_lL4.setVisibility(View.VISIBLE);
                m_ivLine1.setVisibility(View.VISIBLE);
                m_ivLine2.setVisibility(View.VISIBLE);
                m_ivLine3.setVisibility(View.VISIBLE);

                m_tv1.setText("贷款额度");
                m_tv2.setText("贷款期限");
                m_tv3.setText("担保类型");
                m_tv4.setText("还款方式");

                m_lL1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowDKED();
                    }
                });
                m_lL2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowDKQX();
                    }
                });
                m_lL3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowDBLX();
                    }
                });
                m_lL4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowHKFS();
                    }
                });
                break;
            case "金融机构":
                // Financial institutions use three generic slots, and the fourth cell drives the
                // shared province, city and district fields instead of an m_str slot.
                m_lL1.setVisibility(View.VISIBLE);
                m_lL2.setVisibility(View.VISIBLE);
                m_lL3.setVisibility(View.VISIBLE);
                m_lL4.setVisibility(View.VISIBLE);
                m_ivLine1.setVisibility(View.VISIBLE);
                m_ivLine2.setVisibility(View.VISIBLE);
                m_ivLine3.setVisibility(View.VISIBLE);

                m_tv1.setText("行业分类");
                m_tv2.setText("投资类型");
                m_tv3.setText("投资金额");
                m_tv4.setText("地域");

                m_lL1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowHYFL();
                    }
                });
                m_lL2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowTZFS();
                    }
                });
                m_lL3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowTZJE();
                    }
                });
                m_lL4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowDYFL();
                    }
                });
                break;
            case "融资需求":
                // Financing needs mirror the institution layout, but the region cell opens
                // showPopupWindowDY, which saves the region under a different preference key.
                m_lL1.setVisibility(View.VISIBLE);
                m_lL2.setVisibility(View.VISIBLE);
                m_lL3.setVisibility(View.VISIBLE);
                m_lL4.setVisibility(View.VISIBLE);
                m_ivLine1.setVisibility(View.VISIBLE);
                m_ivLine2.setVisibility(View.VISIBLE);
                m_ivLine3.setVisibility(View.VISIBLE);

                m_tv1.setText("行业领域");
                m_tv2.setText("项目规模");
                m_tv3.setText("融资方式");
                m_tv4.setText("地域");
                m_lL1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowHYLY();
                    }
                });
                m_lL2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowXMGM();
                    }
                });
                m_lL3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowRZFS();
                    }
                });
                m_lL4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowDY();
                    }
                });
                break;

            case "专家库":
                // The expert pool uses subclassed popups for cells 1 to 3, which return the chosen
                // value directly instead of going through the shared IClick listener. It reuses
                // showPopupWindowDY for region.
                m_lL1.setVisibility(View.VISIBLE);
                m_lL2.setVisibility(View.VISIBLE);
                m_lL3.setVisibility(View.VISIBLE);
                m_lL4.setVisibility(View.VISIBLE);
                m_ivLine1.setVisibility(View.VISIBLE);
                m_ivLine2.setVisibility(View.VISIBLE);
                m_ivLine3.setVisibility(View.VISIBLE);

                m_tv1.setText("类型");
                m_tv2.setText("领域");
                m_tv3.setText("职称");
                m_tv4.setText("地域");
                m_lL1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowType();
                    }
                });
                m_lL2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowLY();
                    }
                });
                m_lL3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowZC();
                    }
                });
                m_lL4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowDY();
                    }
                });
                break;

            case "创业导师库":
                // Mentors have two cells: mentor type in m_str1 and region.
                m_lL1.setVisibility(View.VISIBLE);
                m_lL2.setVisibility(View.VISIBLE);
                m_lL3.setVisibility(View.GONE);
                m_lL4.setVisibility(View.GONE);
                m_ivLine1.setVisibility(View.VISIBLE);
                m_ivLine2.setVisibility(View.GONE);
                m_ivLine3.setVisibility(View.GONE);

                m_tv1.setText("导师类型");
                m_tv2.setText("地域");

                m_lL1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowFDLX();
                    }
                });
                m_lL2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowCYDY();
                    }
                });
                break;
            case "基地空间":
                // Base spaces use three cells: charge type in m_str1, lease state in m_str2 and
                // area in m_str3. There is no region cell.
                m_lL1.setVisibility(View.VISIBLE);
                m_lL2.setVisibility(View.VISIBLE);
                m_lL3.setVisibility(View.VISIBLE);
                m_lL4.setVisibility(View.GONE);
                m_ivLine1.setVisibility(View.VISIBLE);
                m_ivLine2.setVisibility(View.VISIBLE);
                m_ivLine3.setVisibility(View.GONE);

                m_tv1.setText("收费类型");
                m_tv2.setText("是否出租");
                m_tv3.setText("基地面积");

                m_lL1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowChargeType();
                    }
                });

                m_lL2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowLease();
                    }
                });

                m_lL3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindowAcreage();
                    }
                });
                break;
        }
    }

    // 导师地域
    private void showPopupWindowCYDY() {
        // Area popup for the mentor list, anchored under cell 2 and sized to its width. SelectType
        // is overridden so the picked region updates the shared region fields, the cell label and
        // the list before the popup's own handling in super runs.
        PopupWindowArea areaPopupWindow = new PopupWindowArea(getActivity(), m_lL2, m_lL2.getWidth(), null,
                "CYDS", false) {
            @Override
            public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity,
                                   String szDistrinct) {
                m_szProvince = szProvince;
                m_szCity = szCity;
                m_szDistrict = szDistrinct;
                // "全部" at province level clears the whole region and puts back the placeholder
                // label. The later checks then leave that label alone, because all three fields
                // are empty.
                if ("全部".equals(m_szProvince)) {
                    m_szProvince = "";
                    m_szCity = "";
                    m_szDistrict = "";
                    m_tv2.setText("地域");
                }
                // "全部" at city level keeps the province but clears city and district, so the label
                // ends up showing the province.
                if ("全部".equals(m_szCity)) {
                    m_szCity = "";
                    m_szDistrict = "";
                }

                if ("全部".equals(m_szDistrict)) {
                    m_szDistrict = "";
                }

                // The three label writes run from broadest to narrowest, so the most specific
                // non-empty level wins. Example: province P, city C and district "全部" end as P, C
                // and "", and the label shows C.
                if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                    m_tv2.setText(m_szProvince);
                }
                if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                    m_tv2.setText(m_szCity);
                }
                if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                    m_tv2.setText(m_szDistrict);
                }
                // Saves the chosen region under "CYDS" as a dash-separated string. With province
                // P, city C and no district this stores " - -P -C - - ". The same key is passed to
                // the popup's constructor above.
                SetMgr.PutString("CYDS", " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " - ");
                // Reloads from row zero before super runs, so the request already uses the new
                // region.
                setRefresh();
                super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
            }
        };
        areaPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        areaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(areaPopupWindow, m_lL2);
    }

    // 辅导类型
    private void showPopupWindowFDLX() {
        // Mentor-type picker. The popup gets the current m_str1 and the category "MT", and the
        // result comes back through listener under "MT", which writes m_str1 and tv1.
        PopupType serverType = new PopupType(m_context, listener, m_str1, "MT", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL1);
    }

    // 地域
    private void showPopupWindowDYFL() {
        // Region popup for the institution list, with the same clearing and labelling steps as
        // showPopupWindowCYDY. It writes the label into tv4 and saves under "jirongJG".
        PopupWindowArea areaPopupWindow = new PopupWindowArea(getActivity(), m_lL4, m_lL4.getWidth(), null,
                "jirongJG", false) {
            @Override
            public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity,
                                   String szDistrinct) {
                m_szProvince = szProvince;
                m_szCity = szCity;
                m_szDistrict = szDistrinct;
                if ("全部".equals(m_szProvince)) {
                    m_szProvince = "";
                    m_szCity = "";
                    m_szDistrict = "";
                    m_tv4.setText("地域");
                }
                if ("全部".equals(m_szCity)) {
                    m_szCity = "";
                    m_szDistrict = "";
                }

                if ("全部".equals(m_szDistrict)) {
                    m_szDistrict = "";
                }

                if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                    m_tv4.setText(m_szProvince);
                }
                if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                    m_tv4.setText(m_szCity);
                }
                if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                    m_tv4.setText(m_szDistrict);
                }
                // Same string format as the mentor popup, under this popup's own key "jirongJG".
                SetMgr.PutString("jirongJG", " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " - ");
                setRefresh();
                super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
            }
        };
        areaPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        areaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(areaPopupWindow, m_lL4);
    }

    // 投资金额
    private void showPopupWindowTZJE() {
        // Investment-amount picker. It edits m_str3, and listener handles the "InvestScale" result
        // for cell 3.
        PopupType serverType = new PopupType(m_context, listener, m_str3, "InvestScale", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL3);
    }

    // 投资方式
    private void showPopupWindowTZFS() {
        // Investment-type picker. It edits m_str2, and listener handles the "InvestType" result
        // for cell 2.
        PopupType serverType = new PopupType(m_context, listener, m_str2, "InvestType", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL2);
    }

    // 行业分类
    private void showPopupWindowHYFL() {
        // Industry picker for institutions. Unlike showPopupWindowHYLY, it passes the label "行业分类"
        // as the last argument, and listener has a separate "XMIndustry行业分类" case that restores
        // that label on "全部".
        PopupType serverType = new PopupType(m_context, listener, m_str1, "XMIndustry", "行业分类");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL1);
    }

    // 还款方式
    private void showPopupWindowHKFS() {
        // Repayment-method picker. It is the only popup that edits m_str4, through the "HKFSTYPE"
        // case in listener.
        PopupType serverType = new PopupType(m_context, listener, m_str4, "HKFSTYPE", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL4);
    }

    // 担保类型
    private void showPopupWindowDBLX() {
        // Guarantee-type picker. It edits m_str3 through the "DBLXTYPE" case.
        PopupType serverType = new PopupType(m_context, listener, m_str3, "DBLXTYPE", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL3);
    }

    // 贷款期限
    private void showPopupWindowDKQX() {
        // Loan-term picker. It edits m_str2 through the "JRDKQX" case.
        PopupType serverType = new PopupType(m_context, listener, m_str2, "JRDKQX", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL2);
    }

    // 贷款额度
    private void showPopupWindowDKED() {
        // Loan-amount picker. It shares the "XMScale" category with the project-scale picker but
        // passes the label "贷款额度". The matching listener case "XMScale贷款额度" writes m_str1 and tv1,
        // while plain "XMScale" writes m_str2 and tv2.
        PopupType serverType = new PopupType(m_context, listener, m_str1, "XMScale", "贷款额度");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL1);
    }

    // 融资方式
    private void showPopupWindowRZFS() {
        // Financing-method picker. It edits m_str3 through the "XMFinanceType" case.
        PopupType serverType = new PopupType(m_context, listener, m_str3, "XMFinanceType", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL3);
    }

    // 项目规模
    private void showPopupWindowXMGM() {
        // Project-scale picker with an empty label. It matches the plain "XMScale" case, which
        // writes m_str2.
        PopupType serverType = new PopupType(m_context, listener, m_str2, "XMScale", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        CMTool.showPopupdown(serverType, m_lL2);
    }

    // 行业领域
    private void showPopupWindowHYLY() {
        // Industry picker for financing needs with an empty label. It matches the plain
        // "XMIndustry" case, which resets tv1 to "行业领域" on "全部".
        PopupType serverType = new PopupType(m_context, listener, m_str1, "XMIndustry", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL1);
    }

    // 地域
    private void showPopupWindowDY() {
        // Region popup shared by the financing-needs and expert-pool lists, with the same steps as
        // showPopupWindowCYDY. It writes into tv4 and saves under "rzxq" whichever of those two
        // lists opened it.
        PopupWindowArea areaPopupWindow = new PopupWindowArea(getActivity(), m_lL4, m_lL4.getWidth(), null, "rzxq",
                false) {
            @Override
            public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity,
                                   String szDistrinct) {
                m_szProvince = szProvince;
                m_szCity = szCity;
                m_szDistrict = szDistrinct;
                if ("全部".equals(m_szProvince)) {
                    m_szProvince = "";
                    m_szCity = "";
                    m_szDistrict = "";
                    m_tv4.setText("地域");
                }
                if ("全部".equals(m_szCity)) {
                    m_szCity = "";
                    m_szDistrict = "";
                }

                if ("全部".equals(m_szDistrict)) {
                    m_szDistrict = "";
                }

                if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                    m_tv4.setText(m_szProvince);
                }
                if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                    m_tv4.setText(m_szCity);
                }
                if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                    m_tv4.setText(m_szDistrict);
                }
                // Same format as the other region keys, so both lists that use this popup
                // overwrite one stored value.
                SetMgr.PutString("rzxq", " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " - ");
                setRefresh();
                super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
            }
        };
        areaPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        areaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(areaPopupWindow, m_lL4);
    }

    // 职称
    private void showPopupWindowZC() {
        // Expert-title popup seeded with the current m_str3. Its override takes the chosen value
        // from szPlace and ignores the other parameters.
        PopupWindowExpert expertPopupWindow = new PopupWindowExpert(getActivity(), m_lL3, m_lL3.getWidth(), null,
                m_str3) {
            @Override
            public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity,
                                   String szDistrinct) {
                // The raw value is shown first, and "全部" is then turned back into an empty filter
                // with the placeholder label.
                m_str3 = szPlace;
                m_tv3.setText(m_str3);
                if ("全部".equals(m_str3)) {
                    m_str3 = "";
                    m_tv3.setText("职称");
                }
                setRefresh();
                super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
            }
        };
        expertPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        expertPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        CMTool.showPopupdown(expertPopupWindow, m_lL3);
    }

    // 领域
    private void showPopupWindowLY() {
        // Field popup for experts, seeded with m_str2. The selection arrives in szPlace, and "全部"
        // again clears the slot.
        PopupWindowRegionExpert regionPopupWindow = new PopupWindowRegionExpert(getActivity(), m_lL2, m_lL2.getWidth(),
                null, m_str2) {
            @Override
            public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity,
                                   String szDistrinct) {
                m_str2 = szPlace;
                m_tv2.setText(m_str2);
                if ("全部".equals(m_str2)) {
                    m_str2 = "";
                    m_tv2.setText("领域");
                }
                setRefresh();
                super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
            }
        };
        regionPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        regionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        CMTool.showPopupdown(regionPopupWindow, m_lL2);
    }

    // 类型
    private void showPopupWindowType() {
        // Expert-type popup seeded with m_str1. Its result fills the last type argument of
        // FetchExpert.
        PopupWindowType typePopupWindow = new PopupWindowType(getActivity(), m_lL1, m_lL1.getWidth(), null, m_str1) {
            @Override
            public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity,
                                   String szDistrinct) {
                m_str1 = szPlace;
                m_tv1.setText(m_str1);
                if ("全部".equals(m_str1)) {
                    m_str1 = "";
                    m_tv1.setText("类型");
                }
                setRefresh();
                super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
            }
        };
        typePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        typePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(typePopupWindow, m_lL1);
    }

    private void showPopupWindow1() {
    }

    private void showPopupWindow2() {

    }

    // 众筹状态
    private void showPopupWindowFundingStatus() {
        // Funding-status picker for crowdfunding. It edits m_str2 through the "FundingStatus"
        // case.
        PopupType serverType = new PopupType(m_context, listener, m_str2, "FundingStatus", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL2);
    }

    // 选择行业领域
    private void showPopupWindowField() {
        // Industry picker for crowdfunding. It uses its own category "ZCHYLY", which is handled
        // separately from "XMIndustry" but writes the same m_str1 slot.
        PopupType serverType = new PopupType(m_context, listener, m_str1, "ZCHYLY", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL1);
    }

    // 基地面积
    private void showPopupWindowAcreage() {
        // Area picker for base spaces. It edits m_str3 through the "KJMJ" case.
        PopupType serverType = new PopupType(m_context, listener, m_str3, "KJMJ", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL3);
    }


    // 收费类型
    private void showPopupWindowChargeType() {
        // Charge-type picker for base spaces. It edits m_str1 through the "KJSF" case.
        PopupType serverType = new PopupType(m_context, listener, m_str1, "KJSF", "");
        serverType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        serverType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(serverType, m_lL1);
    }

    // 是否出租
    private void showPopupWindowLease() {
        // Lease picker built on PopupString instead of PopupType, with category "isLease" and no
        // label argument. Its callback still reaches listener with a KindType.
        PopupString popupArea = new PopupString(m_context, listener, m_str2, "isLease");
        popupArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        popupArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupArea, m_lL2);
    }


    @Override
    protected void loadData() {
        // The first load goes through setRefresh, so it starts at row zero with a clear-on-reply
        // refresh. The reply callback uses m_listView, so this must run after initViews.
        setRefresh();
    }

    /**
     * Public entry point, also used for pull-up loads. It reads the current offset, page size and
     * filter fields without changing them. Paging and list state are updated only in the callback
     * below.
     */
    public void FetchFwtservice() {
        Call call = null;
        switch (m_title) {
            case "众筹项目":
                // Crowdfunding sends industry and status only. It ignores m_str3, m_str4 and the
                // region fields.
                call = UtilHttpRequest.getIResource().FetchCrowdFunding(m_nStartRow, m_nRowCount, m_str1, m_str2);
                break;
            case "融资需求":
                // The empty string fills one filter position that this screen never sets.
                call = UtilHttpRequest.getIResource().FetchXMFinancing(m_nStartRow, m_nRowCount, m_str1,
                        m_str2, m_str3, "", m_szProvince, m_szCity, m_szDistrict);
                break;
            case "金融产品":
                call = UtilHttpRequest.getIResource().FetchJrProduct(m_nStartRow, m_nRowCount, m_str1, m_str2, m_str3,
                        m_str4);
                break;
            case "金融机构":
                // The second position is always sent empty. The three generic slots follow, then
                // the region triple from the cell 4 popup.
                call = UtilHttpRequest.getIResource().FetchInvestOrg(m_nStartRow, m_nRowCount, m_str1, "", m_str2, m_str3,
                        m_szProvince, m_szCity, m_szDistrict);
                break;
            case "专家库":
                // Expert arguments are not in slot order: field (m_str2), an empty value, title
                // (m_str3), type (m_str1), then region. This call goes through
                // getITechnologyResources, not getIResource.
                call = UtilHttpRequest.getITechnologyResources().FetchExpert(m_nStartRow, m_nRowCount, m_str2, "",
                        m_str3, m_str1, m_szProvince, m_szCity, m_szDistrict);
                break;
            case "创业导师库":
                // Mentors send the type in m_str1 plus the region triple.
                call = UtilHttpRequest.getIResource().FetchMentor(m_nStartRow, m_nRowCount, m_str1, m_szProvince, m_szCity, m_szDistrict);
                break;
            case "企业资源库":
                // Enterprise resources reuse the financial-product request with the same four
                // slots.
                call = UtilHttpRequest.getIResource().FetchJrProduct(m_nStartRow, m_nRowCount, m_str1, m_str2, m_str3,
                        m_str4);
                break;
            case "基地空间":
                // Base spaces send charge type, lease state and area, plus m_baseId read in
                // initVariables.
                call = UtilHttpRequest.getIResource().FetchBaseSpace(m_nStartRow, m_nRowCount, m_str1,
                        m_str2, m_str3, m_baseId);
                break;

        }
        // With a title outside these cases, call is still null when it is passed to FetchList.
        // Both callbacks follow the same steps, so a failed request is handled like an empty page.
        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<Object> mResult = jsonArray;
                // Clearing happens here, when the reply arrives, not when the refresh starts. The
                // old rows therefore stay visible while the request is in flight.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                // Stops both the refresh and the load indicators, whichever gesture started the
                // request.
                onRefreshComplete();
                // Runs before the rows are appended. It looks only at this page's size, not at the
                // total in m_lists.
                setMore(mResult);
                // Only a page that passes StringUtils.isEmpty is appended and advances the offset,
                // so an empty reply leaves m_nStartRow unchanged.
                if (!StringUtils.isEmpty(mResult)) {
                    m_lists.addAll(mResult);
                    m_nStartRow += mResult.size();
                }
                // The adapter holds m_lists itself, so this notification is all it needs to
                // redraw.
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                // A failure is treated as an empty page. After a refresh the list is cleared, and
                // setMore then disables pull-up loading because 0 is less than m_nRowCount.
                List<Object> mResult = new ArrayList<>();
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    m_lists.addAll(mResult);
                    m_nStartRow += mResult.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }
        });
    }

    /**
     * Every filter change and pull-down comes through here. The offset goes back to 0 and the
     * refresh flag is raised before the request is built, so the request asks for the first page.
     */
    private void setRefresh() {
        m_nStartRow = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * Resets both the pull-down and pull-up indicator states, since the list does not track which
     * gesture started the request.
     */
    private void onRefreshComplete() {
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * Decides whether pull-up loading stays available, based on the size of the page just
     * received.
     */
    private void setMore(List mResult) {
        // A null page marks more data as available but leaves pull-load enabled or disabled as it
        // was.
        if (mResult == null) {
            m_listView.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            // A full page suggests more rows may exist. Example: with m_nRowCount 10, a page of 10
            // keeps loading on, and a page of 7 turns it off until the next refresh returns a full
            // page.
            if (pageTotal >= m_nRowCount) {
                m_listView.setHasMoreData(true);
                m_listView.setPullLoadEnabled(true);
            } else {
                m_listView.setHasMoreData(false);
                m_listView.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * Shared callback for every PopupType and PopupString picker. The type string picks which slot
     * and label to update. Each case stores the chosen item's id as the filter, or an empty string
     * with the placeholder label when "全部" is chosen, then reloads through setRefresh.
     */
    private IClick listener = new IClick() {
        @Override
        public void onClick(String type, Object obj) {
            // Every popup wired to this listener must pass a KindType as obj, or this cast throws
            // ClassCastException.
            KindType serverType = (KindType) obj;
            // A type string that matches no case is ignored: no slot changes and no reload
            // happens.
            switch (type) {
                case "MT":
                    // The filter stores the item's id, while the cell shows the item's name. "全部"
                    // is detected by name, so a real item with that name would also clear the
                    // filter.
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("导师类型");
                    } else {
                        m_str1 = serverType.getBase_Id();
                        m_tv1.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "InvestScale":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str3 = "";
                        m_tv3.setText("投资金额");
                    } else {
                        m_str3 = serverType.getBase_Id();
                        m_tv3.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "InvestType":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str2 = "";
                        m_tv2.setText("投资类型");
                    } else {
                        m_str2 = serverType.getBase_Id();
                        m_tv2.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "XMIndustry":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("行业领域");
                    } else {
                        m_str1 = serverType.getBase_Id();
                        m_tv1.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "FundingStatus":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str2 = "";
                        m_tv2.setText("众筹状态");
                    } else {
                        m_str2 = serverType.getBase_Id();
                        m_tv2.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "JRDKQX":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str2 = "";
                        m_tv2.setText("贷款期限");
                    } else {
                        m_str2 = serverType.getBase_Id();
                        m_tv2.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "isLease":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str2 = "";
                        m_tv2.setText("是否出租");
                    } else {
                        m_str2 = serverType.getBase_Id();
                        m_tv2.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "KJMJ":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str3 = "";
                        m_tv3.setText("基地面积");
                    } else {
                        m_str3 = serverType.getBase_Id();
                        m_tv3.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "KJSF":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("收费类型");
                    } else {
                        m_str1 = serverType.getBase_Id();
                        m_tv1.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "XMScale":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str2 = "";
                        m_tv2.setText("项目规模");
                    } else {
                        m_str2 = serverType.getBase_Id();
                        m_tv2.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "ZCHYLY":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("行业领域");
                    } else {
                        m_str1 = serverType.getBase_Id();
                        m_tv1.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                // Picked in cell 1 of the financial-product header. Unlike the plain "XMScale"
                // case, it writes m_str1, which FetchJrProduct sends as the amount filter.
                case "XMScale贷款额度":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("贷款额度");
                    } else {
                        m_str1 = serverType.getBase_Id();
                        m_tv1.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "XMFinanceType":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str3 = "";
                        m_tv3.setText("融资方式");
                    } else {
                        m_str3 = serverType.getBase_Id();
                        m_tv3.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "HKFSTYPE":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str4 = "";
                        m_tv4.setText("还款方式");
                    } else {
                        m_str4 = serverType.getBase_Id();
                        m_tv4.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "DBLXTYPE":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str3 = "";
                        m_tv3.setText("担保类型");
                    } else {
                        m_str3 = serverType.getBase_Id();
                        m_tv3.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
                // Picked in cell 1 of the institution header. It writes m_str1 and restores "行业分类"
                // instead of "行业领域", which the plain "XMIndustry" case uses.
                case "XMIndustry行业分类":
                    if ("全部".equals(serverType.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("行业分类");
                    } else {
                        m_str1 = serverType.getBase_Id();
                        m_tv1.setText(serverType.getBase_Name());
                    }
                    setRefresh();
                    break;
            }
        }
    };


}
