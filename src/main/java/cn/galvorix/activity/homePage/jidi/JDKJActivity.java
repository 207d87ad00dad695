/*
 * Shows a paged, pull-to-refresh list of base spaces from the server, filtered by three drop-down
 * popups for charge type, lease status and area. Each popup reports a choice through the shared
 * IClick listener, which stores the chosen id in m_str1, m_str2 or m_str3, relabels that header
 * cell and calls setRefresh. setRefresh resets the row offset and raises m_isRefresh, so the next
 * FetchFwtservice response replaces the rows; a pull-up load keeps the offset and appends instead.
 * setMore then decides from each page's size whether pull-up loading stays enabled.
 */
package cn.galvorix.activity.homePage.jidi;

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
import cn.galvorix.activity.homePage.server.ServerOrgActivity;
import cn.galvorix.adapter.JDKJMoreAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IClick;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.BaseSpace;
import cn.galvorix.model.KindType;
import cn.galvorix.popupwindow.PopupString;
import cn.galvorix.popupwindow.PopupType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 基地空间
 *
 */
public class JDKJActivity extends BaseActivity {
    private BaseActivity m_context;
    private ImageView m_ivLine3;
    private ImageView m_ivLine2;
    private ImageView m_ivLine1;
    private LinearLayout m_lLHead;
    private LinearLayout m_lL4;
    private TextView m_tv4;
    private LinearLayout m_lL3;
    private TextView m_tv3;
    private LinearLayout m_lL2;
    private TextView m_tv2;
    private LinearLayout m_lL1;
    private TextView m_tv1;
    private PullRefreshListView m_listView;
    /**
     * Backing rows for JDKJMoreAdapter; the adapter is built on this same instance, so it is
     * cleared and filled in place and followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Object> m_lists;
    private BaseAdapter m_adapter;
    /**
     * Offset of the next page sent to the server; reset to 0 by setRefresh and advanced by each
     * page's size, so after two full pages it reads 20.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with every request; setMore compares the returned count against it to guess
     * whether more pages exist.
     */
    private int m_nRowCount = 10;
    /**
     * m_str1 to m_str3 hold the charge-type, lease and area filter ids sent with every request;
     * each is emptied when 全部 is picked.
     */
    private String m_str1 = "", m_str2 = "", m_str3 = "", m_title;
    /**
     * True means the next response replaces the rows; set by setRefresh, cleared by onLoad and by
     * the response handler once it has cleared the list.
     */
    private boolean m_isRefresh = true;
    private String m_sort = "";
    private String m_kind1 = "", m_baseId = "";
    /**
     * Shared by all three popups; the type key each popup was built with picks which filter and
     * header label change. Choosing 全部 clears the filter and restores the cell's default label,
     * any other entry stores its Base_Id and shows its Base_Name, and every branch then reloads
     * from row 0.
     */
    private IClick listener = new IClick() {

        @Override
        public void onClick(String type, Object obj1) {
            // Cast assumes the popups hand back KindType entries.
            KindType entity = (KindType) obj1;
            switch (type) {
                case "KJSF":
                    if ("全部".equals(entity.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("收费类型");
                    } else {
                        m_str1 = entity.getBase_Id();
                        m_tv1.setText(entity.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "isLease":
                    if ("全部".equals(entity.getBase_Name())) {
                        m_str2 = "";
                        m_tv2.setText("是否出租");
                    } else {
                        m_str2 = entity.getBase_Id();
                        m_tv2.setText(entity.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "KJMJ":
                    if ("全部".equals(entity.getBase_Name())) {
                        m_str3 = "";
                        m_tv3.setText("基地面积");
                    } else {
                        m_str3 = entity.getBase_Id();
                        m_tv3.setText(entity.getBase_Name());
                    }
                    setRefresh();
                    break;
            }
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_jdkj;
    }

    @Override
    protected void initVariables() {
        // m_lists must exist before initViews builds the adapter on it.
        m_context = this;
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("基地空间");
        m_listView = (PullRefreshListView) getViewById(R.id.list_view);
        ImageView line0 = (ImageView) getViewById(R.id.line_head);
        m_ivLine1 = (ImageView) getViewById(R.id.iv_line_1);
        m_ivLine2 = (ImageView) getViewById(R.id.iv_line_2);
        m_ivLine3 = (ImageView) getViewById(R.id.iv_line_3);
        m_lLHead = (LinearLayout) getViewById(R.id.ll_head);
        m_lL4 = (LinearLayout) getViewById(R.id.ll_4);
        m_tv4 = (TextView) getViewById(R.id.tv_4);
        m_lL3 = (LinearLayout) getViewById(R.id.ll_3);
        m_tv3 = (TextView) getViewById(R.id.tv_3);
        m_lL2 = (LinearLayout) getViewById(R.id.ll_2);
        m_tv2 = (TextView) getViewById(R.id.tv_2);
        m_lL1 = (LinearLayout) getViewById(R.id.ll_1);
        m_tv1 = (TextView) getViewById(R.id.tv_1);
        m_adapter = new JDKJMoreAdapter(m_context, m_lists, R.layout.item_ji_di);
        m_listView.setAdapter(m_adapter);
        // Pull-down restarts from row 0; pull-up keeps the current offset and clears m_isRefresh
        // so the new page is appended to the rows already shown.
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                FetchFwtservice();
            }
        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped position indexes m_lists directly; ServerOrgActivity is opened with
                // no extras, so the chosen space is not passed on.
                BaseSpace space = (BaseSpace) m_lists.get(position);
                intent.setClass(m_context, ServerOrgActivity.class);
                jumpActivity(intent);
            }
        });
        // Each header cell opens its own filter popup, anchored below that cell.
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

    }

    @Override
    protected void loadData() {
        // The first load goes through setRefresh, so it starts at row 0 with a cleared list.
        setRefresh();
    }

    /**
     * 获取数据
     */
    public void FetchFwtservice() {
        // The request carries the current offset, page size, the three filters and m_baseId, so
        // filters changed since the last page apply to the next one.
        Call<List<BaseSpace>> call = UtilHttpRequest.getIResource().FetchBaseSpace(m_nStartRow, m_nRowCount, m_str1, m_str2, m_str3, m_baseId);
        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<Object> list = jsonArray;
                // Only a refresh clears the rows; the flag drops at once so later pages append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                // Ends both the pull-down and pull-up indicators before the list is touched.
                onRefreshComplete();
                setMore(list);
                // Rows are appended and the offset advanced only for a non-empty page, e.g. offset
                // 10 plus a page of 4 gives 14.
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_nStartRow = m_nStartRow + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failure is handled as an empty page: a refresh still clears the rows, setMore
                // turns pull-up loading off and the offset stays put.
                List<Object> list = new ArrayList<>();
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_nStartRow = m_nStartRow + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }


        });
    }

    /**
     * 刷新
     */
    private void setRefresh() {
        m_nStartRow = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        // Both header and footer states are ended because the response handlers do not know which
        // gesture started the fetch.
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * 是否需要加载更多
     */


    private void setMore(List mResult) {
        // A null page is treated as unknown: the more-data flag stays on and the pull-load setting
        // is left untouched.
        if (mResult == null) {
            m_listView.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            // A full page (10 of 10) implies more may exist; a short page such as 7 marks the end
            // and disables pull-up, so a total that is an exact multiple of 10 takes one extra
            // empty fetch to reach the end.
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
     * 基地面积
     */
    private void showPopupWindowAcreage() {
        // Built with the current area filter and the key KJMJ that the listener's switch matches
        // on.
        PopupType popupWindowServerType = new PopupType(m_context, listener, m_str3, "KJMJ", "");
        popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupWindowServerType, m_lL3);
    }

    /**
     * 收费类型
     */
    private void showPopupWindowChargeType() {
        // Key KJSF routes the choice to the charge-type filter in m_str1.
        PopupType popupWindowServerType = new PopupType(m_context, listener, m_str1, "KJSF", "");
        popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupWindowServerType, m_lL1);
    }

    /**
     * 是否出租
     */
    private void showPopupWindowLease() {
        // Lease status uses PopupString rather than PopupType; its key isLease routes the choice
        // to m_str2.
        PopupString popupArea = new PopupString(m_context, listener, m_str2, "isLease");
        popupArea.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupArea, m_lL2);
    }

}
