/*
 * Lists the user's returned supply records in pages of ten and opens the matching detail screen on
 * tap. FetchData asks for rows starting at m_ulStartRow with list code "04", appends the result
 * and advances the offset. Pull-to-refresh resets the offset to zero, so the next success replaces
 * the list. A TechnologyModel arriving on EventBus updates the entry with the same id. That entry
 * is dropped when its publish type is "01" or "02", the values the detail screens set before
 * posting.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMySupplyReturnAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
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

/**
 * 我有专利、服务、技术 已退回
 *
 */
public class MySupplyReturnListFragment extends BaseFragment {
	private Activity m_Context;
	
	private MyApplication m_application;
	
	private PullRefreshListView m_listview;
	private TechMySupplyReturnAdapter m_adapter;
	private ArrayList<TechnologyModel> m_list = new ArrayList<TechnologyModel>();
	
	/**
	 * Paging offset: the number of rows loaded so far, reset to 0 by refresh. m_ulRowCount is both
	 * the page size and the threshold for more data.
	 */
	private long m_ulStartRow = 0;
	private long m_ulRowCount = 10;
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();

		// Kept for initViews, which builds the adapter with it, so initVariables must run first.
		m_Context = getActivity();
	}

	@Subscribe
    public void onEventMainThread(TechnologyModel model) {
		// tmodel stays null when no listed id matches, so the removal below only targets an entry
		// that was just replaced.
		TechnologyModel tmodel = null;
		for(int i=0; i<m_list.size(); i++){
			TechnologyModel m = m_list.get(i);
			if(m.m_szID.equals(model.m_szID)){
				tmodel = model;
				m_list.set(i, model);
				break;
			}
		}
		// The entry is replaced first and then removed. A model whose publish type became "01" or
		// "02" leaves this list; any other matching entry stays, updated in place.
		if(model.m_szPublishType.equals("02") || model.m_szPublishType.equals("01")){
			m_list.remove(tmodel);
		}
        
        m_adapter.notifyDataSetChanged();   
    }

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = this.getViewById(R.id.list_view);
		m_adapter = new TechMySupplyReturnAdapter(m_Context, m_list, R.layout.list_item_technology);
		m_listview.setAdapter(m_adapter);
		
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from row 0, so the next successful fetch clears the list before
				// adding. Load-more keeps the current offset and appends.
				m_ulStartRow = 0;
				FetchData();
			}

			@Override
			public void onLoad() {
				
				FetchData();
			}
		});
		
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The HidePopEntity is posted before the type check, so it goes out even when no
				// detail screen opens.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				TechnologyModel model = m_list.get(position);
				// The type string is matched against the titles the three detail activities set.
				// Each screen opens with status "return", which hides its commit bar and makes its
				// update bar open the editor with draft=true. An unmatched type opens nothing.
				String szName = model.m_szType;
				if(szName.equals("我有专利")){
					Intent intent = new Intent(getActivity(), MySupplyPatentViewActivity.class);
					intent.putExtra("supplyid", 0);
			        intent.putExtra("status", "return");
			        Bundle bundle = new Bundle();
			        bundle.putParcelable("model", model);
			        intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if(szName.equals("我有技术")){
					Intent intent = new Intent(getActivity(), MySupplyTechViewActivity.class);
					intent.putExtra("supplyid", 0);
			        intent.putExtra("status", "return");
			        Bundle bundle = new Bundle();
			        bundle.putParcelable("model", model);
			        intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if(szName.equals("我有服务")){
					Intent intent = new Intent(getActivity(), MySupplyServiceViewActivity.class);
					intent.putExtra("supplyid", 0);
			        intent.putExtra("status", "return");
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
		FetchData();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}
	
	private void FetchData() {
        Call<List<TechnologyModel>> call = UtilHttpRequest.getITechnologyResources().FetchTechnologyCG(m_ulStartRow, m_ulRowCount, MyApplication.m_szSessionId, "04");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

        @SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ArrayList jsonArray) {
            updateSuccessView();
            
            // Example: at offset 0 the list is cleared, 10 rows arrive, the offset becomes 10 and
            // more data stays on. A next page of 4 rows makes it 14 and turns more data off.
            if(m_ulStartRow == 0){
     			m_list.clear();
     		}
     		m_list.addAll(jsonArray);
     		m_adapter.notifyDataSetChanged();
     		m_ulStartRow += jsonArray.size();
     		
     		m_listview.onComplete();
     		if(jsonArray.size() < m_ulRowCount){
     			m_listview.setHasMoreData(false);
     		}else{
     			m_listview.setHasMoreData(true);
     		}
	    }

	    @Override
	    public void onFailure(String error) {
	    	if(error != null){
     	   		// An empty-result error on the first page clears stale rows. On later pages, or
     	   		// for other errors, the list is kept, and the spinner is stopped in every case.
     	   		if(error.equals(String.valueOf(Cmd.HttpResultEmpty))){
     	   			if(m_ulStartRow == 0){
     	   				m_list.clear();
     	   				m_adapter.notifyDataSetChanged();
	        		}
	        	}
			}
 	   		updateSuccessView();
     	   	m_listview.onComplete();
        	}
        });
    }
    
	@Override
    public void onDestroy() {
		super.onDestroy();
		
		// Unregisters the adapter's EventBus subscription when the fragment is destroyed.
		m_adapter.unregisterEventBus();
    }
}
