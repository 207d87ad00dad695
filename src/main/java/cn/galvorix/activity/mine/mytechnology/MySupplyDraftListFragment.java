/*
 * Shows a paged list of the user's technology supply entries fetched with the "01" filter, and
 * reacts to edited entries posted on EventBus. Loading, refresh, load-more and updateData all go
 * through FetchData. FetchData asks for m_ulRowCount rows from m_ulStartRow, appends them, and
 * clears old rows only when the offset is zero. A posted model with type "02" removes its row. A
 * posted "01" model that is not yet listed triggers a full reload. Tapping a row opens the
 * matching detail screen in "draft" mode.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMySupplyDraftAdapter;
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

public class MySupplyDraftListFragment extends BaseFragment{
    private MyApplication m_application;
    private Activity m_Context;

    /**
     * Backing list shared with the adapter. It is edited in place and the adapter is then
     * notified, so the object must not be swapped.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<>();
    private PullRefreshListView m_listview;
    private TechMySupplyDraftAdapter m_adapter;

    /**
     * Offset of the next page, equal to the rows received since the last reset to zero.
     * m_ulRowCount is the page size.
     */
    private long m_ulStartRow  = 0;
    private long m_ulRowCount  = 10;

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getActivity().getApplication();
        m_Context=getActivity();
    }

    @Override
    public void updateData(){
        if (m_Context!=null) {
            m_ulStartRow = 0;
            m_ulRowCount = 10;

            FetchData();
        }
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel model){
        TechnologyModel tmodel=null;
        for (int i = 0; i < m_list.size(); i++) {
            TechnologyModel m=m_list.get(i);
            if (m.m_szID.equals(model.m_szID)){
                tmodel=model;
                m_list.set(i,model);
                break;
            }
        }
        if (model.m_szPublishType.equals("02")){
            m_list.remove(tmodel);
            m_adapter.notifyDataSetChanged();
        }else{
            if (tmodel==null && model.m_szPublishType.equals("01"))
                updateData();

            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState){
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new TechMySupplyDraftAdapter(m_Context,m_list,R.layout.list_item_technology) ;
        m_listview.setAdapter(m_adapter);

        // Refresh sets the offset back to 0 so the success callback clears the old rows. Load-more
        // keeps the offset to append the next page.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                //刷新要进行的操作
                m_ulStartRow = 0;
                FetchData();
            }

            @Override
            public void onLoad() {
                //加载要进行的操作
                FetchData();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A HidePopEntity is posted before navigation. m_szType chooses the patent,
                // technology or service activity. A type matching none of the three strings leads
                // nowhere.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel model=m_list.get(position);
                String szName=model.m_szType;

                if (szName.equals("我有专利")){
                    Intent intent = new Intent(getActivity(), MySupplyPatentViewActivity.class);
                    intent.putExtra("supplyid",0);
                    // Each branch passes supplyid 0, status "draft" and the row model as a
                    // Parcelable under "model".
                    intent.putExtra("status","draft");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if (szName.equals("我有技术")){
                    Intent intent = new Intent(getActivity(), MySupplyTechViewActivity.class);
                    intent.putExtra("supplyid",0);
                    intent.putExtra("status","draft");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if (szName.equals("我有服务")){
                    Intent intent = new Intent(getActivity(), MySupplyServiceViewActivity.class);
                    intent.putExtra("supplyid",0);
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
    protected void loadData(){
        FetchData();
    }

    @Override
    public int getMainLayout(){
        return R.layout.activity_listview;
    }

    private void FetchData(){
        ITechnologyResource iTechnologyResources= UtilHttpRequest.getITechnologyResources();
        // Fetches one page with the offset, page size, session id and "01" filter. The host
        // activity must be a BaseActivity or the cast throws. Example: 10 rows at offset 0 give
        // offset 10 with load-more on. 7 rows then give offset 17 with load-more off.
        Call<List<TechnologyModel>> call=iTechnologyResources.FetchTechnologyCG(m_ulStartRow,m_ulRowCount, MyApplication.m_szSessionId,"01");
        UtilModel.FetchList((BaseActivity)getActivity(),call,new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList in) {
                updateSuccessView();
                // A zero offset means a first load or refresh, so the earlier rows are removed
                // before appending.
                if (m_ulStartRow == 0){
                    m_list.clear();
                }
                m_list.addAll(in);
                m_adapter.notifyDataSetChanged();

                // The offset grows by the rows really returned, so a short page leaves it pointing
                // at the true next row.
                m_ulStartRow += in.size();
                m_listview.onComplete();

                //没有更多数据
                if (in.size() < m_ulRowCount) {
                    // A page shorter than m_ulRowCount, an empty one included, is taken as the
                    // last page.
                    m_listview.setHasMoreData(false);
                } else {
                    m_listview.setHasMoreData(true);
                }
            }

            @Override
            public void onFailure(String message) {
                if (message!=null){
                    // A first-page empty result wipes rows from a previous load. An empty later
                    // page leaves the shown rows alone.
                    if (message.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_ulStartRow==0) {
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }

                // After any failure the content view is shown and the pull indicator is stopped.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's EventBus registration when the fragment is destroyed.
        m_adapter.unregisterEventBus();
    }
}
