/*
 * Displays requirement records fetched with the filter "01" as a paged list with pull-to-refresh
 * and load-more, opening a "draft" detail screen on tap. FetchData requests a page at
 * m_ulStartRow, and its callbacks add rows to m_list, which the adapter shows, then move the
 * offset forward. Refresh and updateData restart from row zero so the next success replaces the
 * list. When a TechnologyModel is posted, its row is patched, dropped, or the list is reloaded if
 * the record is not yet shown. initVariables must precede FetchData and updateData, which depend
 * on the application and context it stores.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMyRequireDraftAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyRequireDraftListFragment extends BaseFragment {

    private PullRefreshListView m_listview;

    /**
     * Given to m_adapter in initViews. Each mutation below is paired with notifyDataSetChanged.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<>();
    private TechMyRequireDraftAdapter m_adapter;

    private Activity m_Context;
    /**
     * Offset of the next page, and the count of rows loaded since the last reset. At 0 the next
     * success replaces m_list rather than appending.
     */
    private long m_ulStartRow = 0;
    /**
     * Rows requested per page; a reply shorter than this ends paging.
     */
    private long m_ulRowCount = 10;
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();

    }


    @Override
    public void updateData() {
        // Skipped until initVariables has set m_Context. Otherwise paging restarts at offset 0
        // with a page of 10, and the reply replaces the list.
        if (m_Context != null) {
            m_ulStartRow = 0;
            m_ulRowCount = 10;
            FetchData();
        }
    }


    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        // Replaces the row whose m_szID matches the incoming model with that model. tmodel then
        // refers to the stored object, and stays null if nothing matched.
        TechnologyModel tmodel = null;
        for (int i = 0; i < m_list.size(); i++) {
            TechnologyModel m = m_list.get(i);
            if (m.m_szID.equals(model.m_szID)) {
                tmodel = model;
                m_list.set(i,model);
                break;
            }
        }
        // Type "02" removes the just-replaced row from this list.
        if(model.m_szPublishType.equals("02")){
            m_list.remove(tmodel);
            m_adapter.notifyDataSetChanged();
        }else{
            // An "01" record not already listed cannot be updated in place, so the list reloads
            // from the first row. Any other matched record keeps its replaced row.
            if(tmodel==null&&model.m_szPublishType.equals("01")) {
                updateData();
            }
            m_adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        m_adapter = new TechMyRequireDraftAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // A zero offset makes onSuccess clear m_list before adding the first page again.
                m_ulStartRow = 0;
                FetchData();
            }

            @Override
            public void onLoad() {
                // Requests from the current offset. For example, with 10 rows shown the next page
                // starts at row 10.
                FetchData();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Posts HidePopEntity("-1") on the default EventBus before any screen is opened,
                // even for an unmatched type.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel model = m_list.get(i);
                // The m_szType label selects one of three detail activities. Each receives
                // requireid 0, status "draft" and the model as a Parcelable. Other labels start
                // nothing.
                String szName = model.m_szType;
                if (szName.equals("我找专利")) {
                    Intent intent = new Intent(getActivity(), MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","draft");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找技术")) {
                    Intent intent = new Intent(getActivity(), MyRequireTechViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","draft");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找服务")) {
                    Intent intent = new Intent(getActivity(), MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","draft");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The first fetch runs at the current offset, which starts at 0.
        FetchData();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    private void FetchData() {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Asks for m_ulRowCount rows from m_ulStartRow with the application's session id and the
        // filter "01".
        Call<List<TechnologyModel>> call = iTechnologyResources.FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, m_application.m_szSessionId, "01");

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew<TechnologyModel>() {

            @Override
            public void onSuccess(ArrayList<TechnologyModel> jsonArray) {

                updateSuccessView();
                // Example: a first page of 10 sets the offset to 10. A load-more that returns 7
                // appends them, sets the offset to 17 and disables further loads.
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }
                m_list.addAll(jsonArray);
                m_adapter.notifyDataSetChanged();
                m_ulStartRow = m_ulStartRow + jsonArray.size();

                m_listview.onComplete();

                // A page shorter than m_ulRowCount ends paging; a full page turns it back on.
                if (jsonArray.size() < m_ulRowCount) {
                    m_listview.setHasMoreData(false);
                } else {
                    m_listview.setHasMoreData(true);
                }
            }

            @Override
            public void onFailure(String message) {
                // An empty first page clears old rows and notifies the adapter. Other errors
                // keep the current rows.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_ulStartRow == 0) {
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
                // Every failure path reaches these calls, so the pull or load indicator is closed
                // even when the rows are kept.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the adapter's unregisterEventBus after the base fragment's onDestroy.
        m_adapter.unregisterEventBus();
    }
}
