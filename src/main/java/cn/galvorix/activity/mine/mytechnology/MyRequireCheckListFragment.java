/*
 * Lists requirement records fetched with the filter "02" in a paged, pull-to-refresh view, and
 * opens a detail screen with status "check" for a tapped row. FetchData pages through results
 * using m_ulStartRow as the offset, and its callbacks append to or replace m_list, which the
 * adapter displays. updateData and pull-to-refresh both restart paging from row zero. A posted
 * TechnologyModel either patches its row, removes it, or triggers a full reload when the record is
 * new to this list. initVariables has to run first, since FetchData reads the application it
 * stores and updateData checks the context it stores.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMyRequireCheckAdapter;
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

public class MyRequireCheckListFragment extends BaseFragment {

    private PullRefreshListView m_listview;

    /**
     * Passed to m_adapter in initViews. Every mutation below is followed by notifyDataSetChanged.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<>();
    private TechMyRequireCheckAdapter m_adapter;

    private Activity m_Context;
    /**
     * Rows loaded since the last reset, and so the offset for the next request. A value of 0 means
     * the next success replaces m_list.
     */
    private long m_ulStartRow = 0;
    /**
     * Requested page size, also used to detect the final page.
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
        // m_Context is set only in initVariables, so any earlier call is skipped. Otherwise the
        // offset and page size go back to 0 and 10, and the first page is fetched again, replacing
        // m_list on success.
        if (m_Context != null) {
            m_ulStartRow = 0;
            m_ulRowCount = 10;
            FetchData();
        }
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        // Swaps the incoming model into the slot of the row with the same m_szID. tmodel then
        // refers to that stored object, and remains null if no row matches.
        TechnologyModel tmodel = null;
        for (int i = 0; i < m_list.size(); i++) {
            TechnologyModel m = m_list.get(i);
            if (m.m_szID.equals(model.m_szID)) {
                tmodel = model;
                m_list.set(i,model);
                break;
            }
        }
        // Type "01" removes the row that was just replaced from this list.
        if(model.m_szPublishType.equals("01")){
            m_list.remove(tmodel);
            m_adapter.notifyDataSetChanged();
        }else{
            // A "02" record that matched no row cannot be patched in place, so the list reloads
            // from the first row to pick it up. A matched record of any other type keeps its
            // replaced row.
            if(tmodel==null&&model.m_szPublishType.equals("02")) {
                updateData();
            }
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        m_adapter = new TechMyRequireCheckAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new cn.galvorix.view.pulltorefreshlv.PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // A zero offset makes the success callback clear the list before adding the new
                // first page.
                m_ulStartRow = 0;
                FetchData();
            }

            @Override
            public void onLoad() {
                // Continues from the current offset. For example, after two full pages it asks for
                // rows starting at 20.
                FetchData();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Posts HidePopEntity("-1") on the default EventBus before choosing a screen, even
                // if no screen is chosen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel model = m_list.get(i);
                // m_szType decides which of three detail activities opens. Each gets requireid 0,
                // status "check" and the model as a Parcelable. An unmatched label opens nothing.
                String szName = model.m_szType;
                if (szName.equals("我找专利")) {
                    Intent intent = new Intent(getActivity(), MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","check");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找技术")) {
                    Intent intent = new Intent(getActivity(), MyRequireTechViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","check");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找服务")) {
                    Intent intent = new Intent(getActivity(), MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status","check");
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
        // Initial fetch at the current offset, which is 0 on first load.
        FetchData();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    private void FetchData() {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Same request as in the other lists, but with the filter "02", the stored session id and
        // the current offset and page size.
        Call<List<TechnologyModel>> call = iTechnologyResources.FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, m_application.m_szSessionId, "02");

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew<TechnologyModel>() {

            @Override
            public void onSuccess(ArrayList<TechnologyModel> jsonArray) {

                updateSuccessView();
                // Example: an offset of 0 with 10 rows returned leaves the offset at 10 and more
                // data enabled. The next load returning 3 rows leaves 13 rows and turns load-more
                // off.
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }
                m_list.addAll(jsonArray);
                m_adapter.notifyDataSetChanged();
                m_ulStartRow = m_ulStartRow + jsonArray.size();

                m_listview.onComplete();

                // Fewer rows than requested means the end has been reached, and load-more stays
                // off until a full page arrives again.
                if (jsonArray.size() < m_ulRowCount) {
                    m_listview.setHasMoreData(false);
                } else {
                    m_listview.setHasMoreData(true);
                }
            }

            @Override
            public void onFailure(String message) {
                // Only an empty result on page one clears the list, and the adapter is
                // notified. Other failures leave the list as it is.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_ulStartRow == 0) {
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
                // Runs on every failure, so the pull or load indicator finishes even when the list
                // is untouched.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls unregisterEventBus on the adapter once the base class has been destroyed.
        m_adapter.unregisterEventBus();
    }
}
