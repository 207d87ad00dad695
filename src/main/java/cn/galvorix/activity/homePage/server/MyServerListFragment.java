/*
 * Pages through one publish state of the user's own services in a pull-to-refresh list and handles
 * the row actions raised by the adapter. setRefresh starts from offset zero and replaces the list,
 * while a pull-up load appends the next batch of ten; both go through FetchFwtOrgService, whose
 * success handler advances m_index by the number of rows received. Row actions record their
 * position in positionTemp so that a later delete or take-down response can remove that row.
 * Returning from the edit screen with RESULT_OK triggers a fresh reload.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.mine.mymeeting.MeetingReturnReasonActivity;
import cn.galvorix.adapter.MyServerIssueServerListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerListFragment extends BaseFragment {
	private PullRefreshListView m_listview;
	private ArrayList<ServerListEntity> m_lists;
	private MyServerIssueServerListAdapter m_adapter;
	private MyApplication m_application ;
	/**
	 * Offset of the next page to request; it is zero after a refresh and grows by the size of each
	 * non-empty batch.
	 */
	private int m_index = 0;
	// 判断是否是刷新功能
	private boolean m_isRefresh = true;
	private String m_type = "";
	@Override
	protected void initVariables() {
		// Tab type "1" to "5" from the hosting activity; FetchFwtOrgService turns it into the
		// server's publish-state filter.
		m_type = getArguments().getString("type");
		m_application = (MyApplication) getActivity().getApplication();
		m_lists = new ArrayList<ServerListEntity>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		// The adapter receives m_lists and listener; every later change to m_lists is followed by
		// notifyDataSetChanged.
		m_adapter = new MyServerIssueServerListAdapter(getActivity(),m_lists,
				R.layout.list_item_server_like, listener,m_type);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// A pull-up load keeps the current offset and rows, so the response is appended
				// rather than replacing the list.
				m_isRefresh = false;
				FetchFwtOrgService();
			}
		});
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before opening the detail screen, a HidePopEntity("-1") is posted on EventBus
				// for any subscribers.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				Intent intent = new Intent(getActivity(),ServerDetailActivity.class);
				intent.putExtra("inVis", true);
				intent.putExtra("isCollect", true);
				intent.putExtra("id", m_lists.get(position).base_Id);
				jumpActivity(intent);
			}
        });
	}
	
	/**
	 * Receives row actions from the adapter: 1 edit, 2 delete, 3 open detail, 4 take down, 5 show
	 * the audit opinion. data must be a ServerListEntity for the cast to succeed.
	 */
	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int action, Object data, int position) {
			// Saved before any dialog or request so that the asynchronous delete or take-down
			// response knows which row to remove.
			positionTemp = position;
			final ServerListEntity result = (ServerListEntity) data;
			switch (action) {
			case 1:
				Intent intent = new Intent(getActivity(),MyServerIssueServerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("item", result);
				intent.putExtras(bundle);
				// Request code 1000 is matched in onActivityResult, where RESULT_OK reloads the
				// list.
				startActivityForResult(intent, 1000);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("确定删除？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DeleteMyservice(result.base_Id);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
				break;
			case 3:
				Intent intent1 = new Intent(getActivity(),ServerDetailActivity.class);
			    intent1.putExtra("inVis", true);
			    intent1.putExtra("isCollect", true);
				intent1.putExtra("id", m_lists.get(position).base_Id);
				jumpActivity(intent1);
				break;
			case 4:
				AlertDialog.Builder OffShelf= new AlertDialog.Builder(
						getActivity());
				OffShelf.setTitle("确定下架？");
				OffShelf.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Taking down sends publish state "-1" for this service; on an
								// "ok" reply the row leaves this tab's list.
								updateMyService(result.base_Id, "-1");
							}
						});
				OffShelf.setNegativeButton("取消", null);
				OffShelf.show();
				break;
			case 5:
				Intent itent = new Intent(getActivity(),MeetingReturnReasonActivity.class);
			    // Passes the audit opinion text to the return-reason screen.
			    itent.putExtra("verifyopinion", result.audit_Opinion);
				jumpActivity(itent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void loadData() {
		setRefresh();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	/**
	 * Requests up to 10 rows starting at m_index for this tab's publish state and the local user
	 * ID; the remaining filter arguments are fixed values. The callbacks merge the result into
	 * m_lists and set the list's load-more state.
	 */
	public void FetchFwtOrgService() {
		String publishtype ="";
		// Type "1" maps to publish state "-1", "2" to "0", "3" to "1", "4" to "2", and "5" also to
		// "-1"; an unknown type sends an empty string.
		if("1".equals(m_type)){
			publishtype = "-1";
		}else if("2".equals(m_type)){
			publishtype = "0";
		}else if("3".equals(m_type)){
			publishtype = "1";
		}else if("4".equals(m_type)){
			publishtype = "2";
		}else if("5".equals(m_type)){
			publishtype = "-1";
		}
		Call<List<ServerListEntity>> call = UtilHttpRequest.getIServerResource().FetchMyFwtservice( 
				m_index, 10, "0", "", "", "", "", "", "", "", publishtype, m_application.GetLocalUserID());
		UtilModel.FetchList( (BaseActivity)getActivity(),call, new ResultArrayCallBackNew(){

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ServerListEntity> list = jsonArray;
				if (m_isRefresh) {
					m_lists.clear();
				}
				// The refresh and load indicators are stopped before the list changes, on both
				// success and failure.
				onRefreshComplete();
				setMore( list );
				if (!StringUtils.isEmpty( list )) {
					m_lists.addAll( list);
					// Example: a first page of 10 rows sets m_index to 10 and keeps pull-load on;
					// a next page of 4 rows sets it to 14, and setMore turns pull-load off.
					m_index = m_index + list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String error) {
				onRefreshComplete();
				updateSuccessView();
				// A result-empty error turns off loading more; the rows are cleared only when this
				// was a request from offset zero, so rows from earlier pages stay during a
				// load-more.
				if( error!=null && error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
					if( m_index==0 ) {
						m_lists.clear();
					}
					m_adapter.notifyDataSetChanged();
				}
			}
			
		});
	}

	public void setRefresh() {
		// Returns early before initVariables has run, for example if the activity selects this
		// page before the fragment has been set up.
		if (m_application == null) return;
		m_index = 0;
		m_isRefresh = true;
		FetchFwtOrgService();
	}
	
	private void onRefreshComplete(){
		m_listview.setRefreshing( false );
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}
	
	/**
	 * A full page of 10 or more means more rows may exist, so pull-load is enabled; a shorter page
	 * turns it off. On null, more data is still reported but pull-load is left as it was.
	 */
	private void setMore( List mResult ){
		if( mResult == null ){
			m_listview.setHasMoreData(true);
		}else if( mResult.size() >= 10 ){
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		}else{
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}
	
	/**
	 * Row position saved by the action listener; -1 means no row action has happened yet.
	 */
	private int positionTemp = -1;
	private void DeleteMyservice(String id){
		Call<Object> call = UtilHttpRequest.getIServerResource().DeleteMyservice(MyApplication.m_szSessionId, id);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack(){
			@Override
			public void onSuccess(Map<String, String> map) {
				// Only "ok" removes the row at positionTemp; "exist" and any other value show the
				// same failure toast, and a null map does nothing.
				if( map != null ){
					String result = map.get("ret");
					if( result.equals("ok") ) {
						m_lists.remove(positionTemp);
						m_adapter.notifyDataSetChanged();
					}else if( result.equals("exist")) {
						toast("提交失败");
					} else {
						toast("提交失败");
					}
				}
			}
			@Override
			public void onFailure(String error) {
				
			}
		});
	}
	
	private void updateMyService(String id,String publishtype){
		Call<Object> call = UtilHttpRequest.getIServerResource().UpdateService(MyApplication.m_szSessionId, id, publishtype);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack(){
			@Override
			public void onSuccess(Map<String, String> map) {
				if( map != null ){
					String result = map.get("ret");
					if( result.equals("ok") ) {
						toast("提交成功");
						m_lists.remove(positionTemp);
						m_adapter.notifyDataSetChanged();
					}else if( result.equals("exist")) {
						toast("提交失败");
					} else {
						toast("提交失败");
					}
				}
			}
			@Override
			public void onFailure(String error) {
				
			}
		});
	}
	
	/**
	 * Only the edit screen's request code 1000 is handled, and only when it returns RESULT_OK; a
	 * cancelled edit leaves the list as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
				setRefresh();
				break;

			default:
				break;
			}
		}	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's EventBus registration is released with the fragment.
		m_adapter.unregisterEventBus();
	}
}
