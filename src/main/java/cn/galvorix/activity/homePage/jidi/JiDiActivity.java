/*
 * Shows a paged, pull-to-refresh list of bases from the server, filtered by four drop-down popups
 * for base type, leading type, recognition status and region. The activity is the click listener
 * for the four header cells, and each opens a popup that reports back through the shared IClick
 * listener, which stores the chosen id in m_str1 to m_str4, relabels the cell and calls
 * setRefresh. setRefresh resets the offset and raises m_isRefresh so the next FetchFwtservice
 * response replaces the rows, while a pull-up load appends. Tapping a row opens JiDiDetailActivity
 * with that base's name and id.
 */
package cn.galvorix.activity.homePage.jidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.adapter.JiDiAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IClick;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.Base;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.KindType;
import cn.galvorix.popupwindow.PopupString;
import cn.galvorix.popupwindow.PopupType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 双创基地列表
 */
public class JiDiActivity extends BaseActivity implements View.OnClickListener {
    private BaseActivity m_context;
    private LinearLayout m_lLHead, m_lL4, m_lL3, m_lL2, m_lL1;
    private TextView m_tv4, m_tv3, m_tv2, m_tv1;
    private PullRefreshListView m_listView;
    /**
     * Backing rows for JiDiAdapter, shared by instance, so it is cleared and filled in place and
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Base> m_lists;
    private JiDiAdapter m_adapter;
    /**
     * Offset of the next page; reset to 0 by setRefresh and advanced by each page's size, e.g. 0,
     * 10, 20 after two full pages.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; setMore compares each returned count against it to decide whether more pages may
     * exist.
     */
    private int m_nRowCount = 10;
    /**
     * m_str1 to m_str4 hold the base-type, leading-type, recognition and region filter ids sent in
     * that order with every request; empty when 全部 is chosen.
     */
    private String m_str2 = "", m_str1 = "", m_str3 = "", m_str4 = "";
    /**
     * True means the next response replaces the rows; set by setRefresh, cleared by onLoad and by
     * the response handler after clearing.
     */
    private boolean m_isRefresh = true;
    /**
     * Shared by all four popups; the key each popup was built with selects the filter and header
     * label to change. Choosing 全部 clears the filter and restores the cell's default label, any
     * other entry stores its Base_Id and shows its Base_Name, and every branch reloads from row 0.
     */
    private IClick listener = new IClick() {
        @Override
        public void onClick(String type, Object obj1) {
            KindType entity = (KindType) obj1;
            switch (type) {
                case "JDLX":
                    if ("全部".equals(entity.getBase_Name())) {
                        m_str1 = "";
                        m_tv1.setText("基地类型");
                    } else {
                        m_str1 = entity.getBase_Id();
                        m_tv1.setText(entity.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "JDZDLX":
                    if ("全部".equals(entity.getBase_Name())) {
                        m_str2 = "";
                        m_tv2.setText("主导类型");
                    } else {
                        m_str2 = entity.getBase_Id();
                        m_tv2.setText(entity.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "JDRDQK":
                    if ("全部".equals(entity.getBase_Name())) {
                        m_str3 = "";
                        m_tv3.setText("认定情况");
                    } else {
                        m_str3 = entity.getBase_Id();
                        m_tv3.setText(entity.getBase_Name());
                    }
                    setRefresh();
                    break;
                case "area":
                    if ("全部".equals(entity.getBase_Name())) {
                        m_str4 = "";
                        m_tv4.setText("所属地域");
                    } else {
                        m_str4 = entity.getBase_Id();
                        m_tv4.setText(entity.getBase_Name());
                    }
                    setRefresh();
                    break;

            }
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_ji_di;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("双创基地");
        m_listView = (PullRefreshListView) findViewById(R.id.list_view);
        ImageView line0 = (ImageView) findViewById(R.id.line_head);
        m_lLHead = (LinearLayout) findViewById(R.id.ll_head);
        m_lL4 = (LinearLayout) findViewById(R.id.ll_4);
        m_tv4 = (TextView) findViewById(R.id.tv_4);
        m_lL3 = (LinearLayout) findViewById(R.id.ll_3);
        m_tv3 = (TextView) findViewById(R.id.tv_3);
        m_lL2 = (LinearLayout) findViewById(R.id.ll_2);
        m_tv2 = (TextView) findViewById(R.id.tv_2);
        m_lL1 = (LinearLayout) findViewById(R.id.ll_1);
        m_tv1 = (TextView) findViewById(R.id.tv_1);
        // The four cells share this activity's onClick, which dispatches on the view id.
        m_lL1.setOnClickListener(this);
        m_lL2.setOnClickListener(this);
        m_lL3.setOnClickListener(this);
        m_lL4.setOnClickListener(this);
        // Built on m_lists, so initVariables must already have created it.
        m_adapter = new JiDiAdapter(this, m_lists, R.layout.item_ji_di);
        m_listView.setAdapter(m_adapter);
        // Pull-down restarts from row 0; pull-up keeps the offset and clears m_isRefresh so the
        // page is appended.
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
                // Posts a HidePopEntity with id -1 on the default EventBus before leaving for the
                // detail screen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Base orgListEntity = m_lists.get(position);
                Intent intent = new Intent(m_context, JiDiDetailActivity.class);
                // The detail screen receives the base under the extras baseName and base_Id.
                intent.putExtra("baseName", orgListEntity.getBaseName());
                intent.putExtra("base_Id", orgListEntity.getBase_Id());
                jumpActivity(intent);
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
        // The four filters are sent with the current offset and page size, so a filter change
        // takes effect from the next request.
        Call<List<Base>> call = UtilHttpRequest.getIResource().FetchBaseList(m_nStartRow, m_nRowCount, m_str1, m_str2, m_str3, m_str4);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<Base> list = jsonArray;
                // Only a refresh clears the rows; the flag drops at once so later pages append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                // Ends both the pull-down and pull-up indicators before the list changes.
                onRefreshComplete();
                setMore(list);
                // Rows are appended and the offset advanced only for a non-empty page, e.g. offset
                // 20 plus a page of 3 gives 23.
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
                // disables pull-up loading and the offset is unchanged.
                List<Base> list = new ArrayList<>();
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
        // Zeroing the offset and raising the flag together makes the next response replace the
        // list from the first row.
        m_nStartRow = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        // Both header and footer states are ended because the handler does not know which gesture
        // started the fetch.
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * 是否需要加载更多
     */


    private void setMore(List mResult) {
        // A null page keeps the more-data flag on and leaves the pull-load setting as it was.
        if (mResult == null) {
            m_listView.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            // A full page (10 of 10) keeps pull-up loading on; a short page such as 6 marks the
            // end and turns it off, so a total that is an exact multiple of 10 needs one more
            // empty fetch to stop.
            if (pageTotal >= m_nRowCount) {
                m_listView.setHasMoreData(true);
                m_listView.setPullLoadEnabled(true);
            } else {
                m_listView.setHasMoreData(false);
                m_listView.setPullLoadEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_1:
                showPopupWindow1();
                break;
            case R.id.ll_2:
                showPopupWindow2();
                break;
            case R.id.ll_3:
                showPopupWindow3();
                break;
            case R.id.ll_4:
                showPopupWindow4();
                break;

        }
    }

    private void showPopupWindow4() {
        // Region uses PopupString with key area, which the listener maps to m_str4 and the fourth
        // cell.
        PopupString popupArea = new PopupString(m_context, listener, m_str4, "area");
        popupArea.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupArea, m_lL4);
    }

    private void showPopupWindow3() {
        // Key JDRDQK routes the recognition-status choice to m_str3.
        PopupType popupWindowServerType = new PopupType(m_context, listener, m_str3, "JDRDQK", "");
        popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupWindowServerType, m_lL3);
    }

    private void showPopupWindow1() {
        // Key JDLX routes the base-type choice to m_str1.
        PopupType popupWindowServerType = new PopupType(m_context, listener, m_str1, "JDLX", "");
        popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupWindowServerType, m_lL1);
    }

    private void showPopupWindow2() {
        // Key JDZDLX routes the leading-type choice to m_str2.
        PopupType popupWindowServerSort = new PopupType(m_context, listener, m_str2, "JDZDLX", "");
        popupWindowServerSort.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupWindowServerSort.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        CMTool.showPopupdown(popupWindowServerSort, m_lL2);
    }
}
