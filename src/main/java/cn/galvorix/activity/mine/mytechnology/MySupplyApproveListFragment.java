/*
 * Shows a paged list of the user's technology supply entries fetched with the "03" filter, and
 * keeps it in step with edited entries posted on EventBus. The first load, pull-to-refresh and
 * load-more all go through FetchData. FetchData asks for m_ulRowCount rows starting at
 * m_ulStartRow and appends them, clearing the old rows only when the offset is zero. Tapping a row
 * opens the patent, technology or service detail screen in "approve" mode, with the row's model
 * attached.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMySupplyApproveAdapter;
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

public class MySupplyApproveListFragment extends BaseFragment{
    private MyApplication m_application;
    private Activity m_Context;

    /**
     * Backing list shared with the adapter. It is changed in place and the adapter is then
     * notified, so replacing the object would leave the adapter showing a stale list.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<>();
    private PullRefreshListView m_listview;
    private TechMySupplyApproveAdapter m_adapter;

    /**
     * Offset of the next page to request, equal to the number of rows received since the last
     * reset to zero. m_ulRowCount below is the page size.
     */
    private long m_ulStartRow  = 0;
    private long m_ulRowCount  = 10;

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getActivity().getApplication();
        m_Context=getActivity();
    }

    /**
     * Finds the row whose m_szID matches the posted model and replaces only the first match, so
     * the row shows the new fields. If the posted publish type is "01" or "02", that replaced row
     * is taken out of this list. Otherwise it stays in place. The adapter is notified in every
     * case.
     */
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
        if (model.m_szPublishType.equals("02") || model.m_szPublishType.equals("01")){
            m_list.remove(tmodel);
        }
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(Bundle savedInstanceState){
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new TechMySupplyApproveAdapter(m_Context,m_list,R.layout.list_item_technology) ;
        m_listview.setAdapter(m_adapter);

        // Refresh resets the offset to 0 so the success callback clears the old rows. Load-more
        // keeps the offset where the last page ended, so the next page is appended.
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
                // A HidePopEntity is posted before navigating. The row's m_szType picks the
                // patent, technology or service activity. A type that matches none of the three
                // strings posts the event and opens nothing.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel model=m_list.get(position);
                String szName=model.m_szType;

                if (szName.equals("我有专利")){
                    Intent intent = new Intent(getActivity(), MySupplyPatentViewActivity.class);
                    // Each branch passes supplyid 0, status "approve" and the whole model as a
                    // Parcelable under "model".
                    intent.putExtra("supplyid",0);
                    intent.putExtra("status","approve");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if (szName.equals("我有技术")){
                    Intent intent = new Intent(getActivity(), MySupplyTechViewActivity.class);
                    intent.putExtra("supplyid",0);
                    intent.putExtra("status","approve");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if (szName.equals("我有服务")){
                    Intent intent = new Intent(getActivity(), MySupplyServiceViewActivity.class);
                    intent.putExtra("supplyid",0);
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
    protected void loadData(){
        FetchData();
    }

    @Override
    public int getMainLayout(){
        return R.layout.activity_listview;
    }

    /**
     * Requests one page using the current offset, the page size, the session id and the "03"
     * filter. The host activity is cast to BaseActivity, so this fragment must be attached to one
     * or the cast throws. Example: the first page returns 10 rows, so the offset becomes 10 and
     * load-more stays on. The next page returns 4, so the offset becomes 14 and load-more is
     * turned off.
     */
    private void FetchData(){
        ITechnologyResource iTechnologyResources= UtilHttpRequest.getITechnologyResources();
        Call<List<TechnologyModel>> call=iTechnologyResources.FetchTechnologyCG(m_ulStartRow,m_ulRowCount, MyApplication.m_szSessionId,"03");
        UtilModel.FetchList((BaseActivity)getActivity(),call,new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList in) {
                updateSuccessView();
                // Offset zero means a first load or a refresh, so the previous rows are dropped
                // before the new page is appended.
                if (m_ulStartRow == 0){
                    m_list.clear();
                }
                m_list.addAll(in);
                m_adapter.notifyDataSetChanged();

                // The offset advances by the rows actually received, not by the page size, so a
                // short page does not skip rows.
                m_ulStartRow += in.size();
                m_listview.onComplete();

                //没有更多数据
                if (in.size() < m_ulRowCount) {
                    // A page with fewer than m_ulRowCount rows, including zero, is treated as the
                    // end of the data.
                    m_listview.setHasMoreData(false);
                } else {
                    m_listview.setHasMoreData(true);
                }
            }

            @Override
            public void onFailure(String message) {
                if (message!=null){
                    // An empty result for the first page clears any stale rows. An empty result on
                    // a later page keeps the rows already shown. The adapter is notified of the clear.
                    if (message.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_ulStartRow==0) {
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }

                // On any failure the content view is shown and the pull indicator is stopped, so
                // the list is not left in a loading state.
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
