/*
 * Shows a paged, pull-to-refresh list of requirement records fetched with the filter "03", and
 * opens a detail screen when a row is tapped. FetchData asks for m_ulRowCount rows starting at
 * m_ulStartRow. Its success callback appends them to m_list, which the adapter displays, and
 * advances the offset. Refresh resets the offset to zero, so the next success replaces the list
 * instead of extending it. An EventBus handler patches or drops a row when a TechnologyModel is
 * posted. initVariables must run before initViews and FetchData, because they read the activity
 * and application it stores.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMyRequireApproveAdapter;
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

public class MyRequireApproveListFragment extends BaseFragment {

    private PullRefreshListView m_listview;

    /**
     * Handed to m_adapter at construction. Each change to it below is followed by
     * notifyDataSetChanged so the list view redraws.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<>();
    private TechMyRequireApproveAdapter m_adapter;

    private Activity m_Context;
    /**
     * Offset of the next row to request, which equals the rows loaded since the last reset. A
     * value of 0 marks a first-page load, and on success that load replaces m_list.
     */
    private long m_ulStartRow = 0;
    /**
     * Page size sent to the server; it is also the threshold for deciding whether more pages
     * exist.
     */
    private long m_ulRowCount = 10;
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();

    }

    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        // The incoming model replaces the row with the same m_szID in place. tmodel then refers to
        // the object now stored in the list, and stays null when no row matches.
        TechnologyModel tmodel = null;
        for (int i = 0; i < m_list.size(); i++) {
            TechnologyModel m = m_list.get(i);
            if (m.m_szID.equals(model.m_szID)) {
                tmodel = model;
                m_list.set(i,model);
                break;
            }
        }
        // Publish types "02" and "01" take the record out of this list by removing the row just
        // replaced. Any other type keeps the updated row where it was.
        if(model.m_szPublishType.equals("02")||model.m_szPublishType.equals("01")){
            m_list.remove(tmodel);
        }
        m_adapter.notifyDataSetChanged();
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        m_adapter = new TechMyRequireApproveAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new cn.galvorix.view.pulltorefreshlv.PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset makes onSuccess clear m_list before adding the fresh first
                // page.
                m_ulStartRow = 0;
                FetchData();
            }

            @Override
            public void onLoad() {
                // Keeps the offset, so the request continues after the rows already shown. For
                // example, after 10 rows it asks from row 10.
                FetchData();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Posts HidePopEntity("-1") on the default EventBus before any navigation, even
                // when the row's type matches no screen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel model = m_list.get(i);
                // The row's m_szType label picks one of three detail activities. Each one gets
                // requireid 0, status "approve" and the whole model as a Parcelable. A label
                // matching none of the three starts nothing.
                String szName = model.m_szType;
                if (szName.equals("我找专利")) {
                    Intent intent = new Intent(getActivity(), MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","approve");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找技术")) {
                    Intent intent = new Intent(getActivity(), MyRequireTechViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","approve");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找服务")) {
                    Intent intent = new Intent(getActivity(), MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","approve");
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
        // The first load uses the current offset, which is 0 until a page has succeeded.
        FetchData();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    private void FetchData() {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Requests m_ulRowCount rows from m_ulStartRow, using the session id kept by the
        // application and the filter "03".
        Call<List<TechnologyModel>> call = iTechnologyResources.FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, m_application.m_szSessionId, "03");

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew<TechnologyModel>() {

            @Override
            public void onSuccess(ArrayList<TechnologyModel> jsonArray) {

                updateSuccessView();
                // Worked example: with an offset of 0 and 10 rows returned, the offset becomes 10.
                // A following load-more that returns 4 appends them and moves the offset to 14.
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }
                m_list.addAll(jsonArray);
                m_adapter.notifyDataSetChanged();
                m_ulStartRow = m_ulStartRow + jsonArray.size();

                m_listview.onComplete();

                // A short page, such as 4 of 10, means the server has nothing more, so load-more
                // is turned off. A full page turns it back on.
                if (jsonArray.size() < m_ulRowCount) {
                    m_listview.setHasMoreData(false);
                } else {
                    m_listview.setHasMoreData(true);
                }
            }

            @Override
            public void onFailure(String message) {
                // An empty-result failure on page one clears stale rows and notifies the adapter.
                // Any other failure keeps the rows it already shows.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_ulStartRow == 0) {
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
                // Like onSuccess, this ends the pull or load state with onComplete, whether or not
                // the list changed.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the adapter's unregisterEventBus after the base fragment's teardown.
        m_adapter.unregisterEventBus();
    }
}
