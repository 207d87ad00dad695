/*
 * Shows a paged list of spaces in one of two modes, chosen by the "issearch" argument. In search
 * mode it lists results for the "key" argument, and the row action adds a favourite. In favourite
 * mode it lists the user's space favourites, and the row action, a bottom delete bar and the
 * detail screen's result all remove rows. initVariables creates the shared m_lists, initViews
 * builds one adapter over it, and loadData fetches the first page. FetchEntre fills m_lists page
 * by page from the offset m_nStartRow, while the delete replies and onActivityResult edit that
 * same list and then notify the adapter.
 */
package cn.galvorix.activity.mine.myentrepreneurship;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.entrepreneurship.SpaceActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.MyEntrepreneurCollectAdapter;
import cn.galvorix.adapter.MyEntrepreneurSerchAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IEntrepreneurResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.EntreViewModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyEntreSpaceListFragment extends BaseFragment{
	/**
	 * Backing list for whichever adapter is built; every change here must be followed by
	 * notifyDataSetChanged on that adapter.
	 */
	private ArrayList<EntrepreneurAreaListEntity> m_lists;
	private MyEntrepreneurCollectAdapter m_adapterArea;
	private MyEntrepreneurSerchAdapter m_adapter;
	private PullRefreshListView m_listview;
	private RelativeLayout m_layoutDel;
	private TextView m_btnCancle,m_btnDelete,m_btnAllDelete;
	/**
	 * Shared with the collect adapter; m_bIs1Visible is set true or false whenever the delete bar
	 * is shown or hidden.
	 */
	private ImsShowDel m_showDel;
	
	private MyApplication m_application;
	private Activity m_Context;
	
	private String m_szKey;
	/**
	 * m_nStartRow is the offset of the next page to request and grows by each page's size.
	 * m_nPositionTemp holds the index of the last row acted on, which onActivityResult uses to
	 * remove a row.
	 */
	private int m_nStartRow = 0, m_nRowCount = 10,m_nPositionTemp = -1;
	private boolean m_isSearch; 
	/**
	 * Row callbacks from the adapters. Type 3 opens a contact for the row's user, but only after
	 * login. Type 4 either adds the row as a favourite or deletes its favourite, depending on the
	 * mode.
	 */
	private ICustomListener listener = new ICustomListener(){
		@Override
		public void onCustomListener(int nType, Object object, int position) {
			switch (nType) {
			case 3:
				if(!m_application.IsLogin()){
					jumpActivity(new Intent(getActivity(), LoginActvity.class));
				}else{
					EntrepreneurAreaListEntity models = (EntrepreneurAreaListEntity) object;
					CMTool.jumpContact(getActivity(), models.m_ulUserId);
				}
				break;
			case 4:
				//2号图标收藏的方法
				m_nPositionTemp = position;
				EntrepreneurAreaListEntity model = (EntrepreneurAreaListEntity) object;
				if (m_isSearch) {
					AddFavorite(model.m_szSpaceId,model.m_szSpaceName);
				}else{
					DeleteFavorite(model.cdSpace.base_Id);
				}
				break;
			}
		}
	};
	@Override
	protected void initVariables() {
		// Without arguments m_isSearch stays false (favourite mode) and m_szKey stays null.
		if (getArguments()!=null) {
			m_isSearch = getArguments().getBoolean("issearch", false);
			m_szKey = getArguments().getString("key", "");
		}
		m_application = (MyApplication) getActivity().getApplication();
		m_Context = getActivity();
		
		// The adapter built in initViews takes this list, so it has to exist by then.
		m_lists = new ArrayList<EntrepreneurAreaListEntity>();
		
		m_showDel = new ImsShowDel();
	}
	/**
	 * Redirects to login when signed out; otherwise posts a "space" favourite. A "ret" of "ok" or
	 * "exist" gives a toast, any other value gives none, and failures are ignored.
	 */
	private void AddFavorite(String m_szSpaceId,String name) {
		if (!m_application.IsLogin()) {
			jumpActivity(new Intent(getActivity(),LoginActvity.class));
		}else{
			IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
			Call<Object> call = resource.AddFavorite(m_szSpaceId, "space", MyApplication.m_szSessionId);
			UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						if (map!=null) {
							String result = map.get("ret");
							if (result.equals("ok")) {
								toast("收藏成功");
							}else if(result.equals("exist")){
								toast("已经收藏");
							}
						}
					}
					@Override
					public void onFailure(String reason) {}
				});
		}
	}
	/**
	 * Deletes one favourite without a login check. Both the ok and the other reply paths hide the
	 * delete bar and refresh the collect adapter; only ok removes the row.
	 */
	private void DeleteFavorite(final String favoriteId) {
		IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
		Call<Object> call = resource.DelFavorite(favoriteId, MyApplication.m_szSessionId);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				if (map!=null) {
					String result = map.get("ret");
					if (result.equals("ok")) {
						toast("收藏已取消");
						// Removes the row whose favourite id matches this reply.
						for (int i = 0; i < m_lists.size(); i++) {
							if (TextUtils.equals(favoriteId, m_lists.get(i).cdSpace.base_Id)) {
								m_lists.remove(i);
								break;
							}
						}
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapterArea.notifyDataSetChanged();
					}else{
						toast("取消失败");
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapterArea.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onFailure(String reason) {}
		});
	}
	/**
	 * On "ok" it clears the local list instead of refetching, since every space favourite is gone
	 * server-side.
	 */
	private void DeleteAllFavorite() {
		IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
		Call<Object> call = resource.DelAllFavorite("space", MyApplication.m_szSessionId);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				if (map!=null) {
					String result = map.get("ret");
					if (result.equals("ok")) {
						toast("收藏已取消");
						m_lists.clear();
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapterArea.notifyDataSetChanged();
					}else{
						toast("取消失败");
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapterArea.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onFailure(String reason) {}
		});
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
		m_btnCancle = (TextView) getViewById(R.id.button_cancle);
		m_btnDelete = (TextView) getViewById(R.id.button_delete);
		m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
		// Only one of the two adapters is created; the other field stays null for the fragment's
		// life.
		if (m_isSearch) {
			m_adapter = new MyEntrepreneurSerchAdapter(getActivity(), m_lists, R.layout.list_item_server_like,listener,"1");
			m_listview.setAdapter(m_adapter);
		}else{
			m_adapterArea = new MyEntrepreneurCollectAdapter(getActivity(), m_lists, R.layout.list_item_server_like,listener,"1",m_showDel);
			m_listview.setAdapter(m_adapterArea);
		}
		
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Posted before navigating, with "-1" as its value.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				// Remembered so a "not collected" result from the detail screen can drop this row.
				m_nPositionTemp = arg2;
				EntrepreneurAreaListEntity entity = m_lists.get(arg2);
				Intent intent = new Intent(getActivity(), SpaceActivity.class);
				// A search row is the space itself (its id in m_szSpaceId, as AddFavorite reads it); a
				// favourite row holds the space in cdSpace.
				intent.putExtra("spaceid", m_isSearch ? entity.m_szSpaceId : entity.cdSpace.base_Id);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// Pull-down restarts from row 0 via refreshList; pull-up continues from the current
		// m_nStartRow.
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			
			@Override
			public void onRefresh() {
				refreshList();
			}
			@Override
			public void onLoad() {
				FetchEntre(m_nStartRow, m_nRowCount);
			}
		});
		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list gives a toast and shows no dialog.
				if (m_lists.size() == 0) {
					toast("没有要删除的收藏信息");
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除全部收藏？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							DeleteAllFavorite();
						}
					});
					// Marks every row selected while the dialog is up. Cancel and dismiss clear
					// the marks again, while confirm relies on DeleteAllFavorite clearing the
					// list.
					for (int i = 0; i < m_lists.size(); i++) {
						m_lists.get(i).m_bSelected = true;
						m_adapterArea.notifyDataSetChanged();
					}					
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).m_bSelected = false;
								m_adapterArea.notifyDataSetChanged();
							}
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).m_bSelected = false;
								m_adapterArea.notifyDataSetChanged();
							}
						}
					});
					builder.create();
					builder.show();
				}
			}
		});
		m_btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the selected rows only to decide between the toast and the dialog.
				int nNumber = 0;
				for (int i = 0; i < m_lists.size(); i++) {
					if (m_lists.get(i).m_bSelected) {
						nNumber++;
					}
				}
				if (nNumber == 0) {
					toast("至少选择一条收藏记录进行删除");
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除所选收藏？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Each selected row starts its own DeleteFavorite call.
							// m_nPositionTemp ends at the last selected index before any reply
							// arrives; each successful reply removes its own row by favourite id.
							for (int i = 0; i < m_lists.size(); i++) {
								if (m_lists.get(i).m_bSelected) {
									m_nPositionTemp = i;
									DeleteFavorite(m_lists.get(i).cdSpace.base_Id);									
								}
							}
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}
		});
		// Hides the delete bar without touching row selections.
		m_btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_layoutDel.setVisibility(View.GONE);
				m_showDel.m_bIs1Visible = false;
				m_adapterArea.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void loadData() {
		refreshList();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}
	
	/**
	 * Request code 1 comes from the row click. In favourite mode, a false m_bIsCollection removes
	 * the row at m_nPositionTemp, and a missing extra counts as true, so nothing is removed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode== Activity.RESULT_OK) 
			switch (requestCode) {
			case 1:
				if (!m_isSearch) {
					boolean is = data.getBooleanExtra("m_bIsCollection",true);
					if (!is) {
						m_lists.remove(m_nPositionTemp);
						m_adapterArea.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
	
	}
	/**
	 * Resetting the offset makes the next success clear m_lists before adding the first page.
	 */
	private void refreshList() {
		m_nStartRow = 0;
		FetchEntre(m_nStartRow, m_nRowCount);
	}
	
	/**
	 * Picks the search endpoint (all filters empty, only the key set) or the favourites endpoint,
	 * then merges the page into m_lists. With m_nRowCount 10, a first page of 10 sets hasMoreData
	 * true and m_nStartRow to 10; a next page of 4 sets it false and m_nStartRow to 14.
	 */
	private void FetchEntre(final int nStartRow, final int nRowCount) {
		Call<List<EntrepreneurAreaListEntity>> call;
		if (m_isSearch) {
			call = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurAreaList(nStartRow, nRowCount, "","", "", "", "", "", "", m_szKey);			
		}else{
			call = UtilHttpRequest.getIEntrepreneurResource().FetchFavoriteEntreSpace(MyApplication.m_szSessionId,nStartRow, nRowCount,"space");
		}
		EntreViewModel.FetchFavoriteEntre((BaseActivity) getActivity(), call,
				new ResultArrayCallBack() {
					@Override
					public void onSuccess(List list) {
						RefreshComplete();
						
						// Reads the field rather than the nStartRow parameter; both are 0 for a
						// refresh.
						if (m_nStartRow == 0) {
							m_lists.clear();
						}
						// A page shorter than the requested row count is taken as the last one.
						if (list.size() < m_nRowCount) 
							m_listview.setHasMoreData(false);
						else
							m_listview.setHasMoreData(true);
						m_lists.addAll(list);
						// Replaces each occurrence of the key in every loaded name with
						// CMTool.SetRedText's output for the key.
						if (!StringUtils.isEmpty(m_szKey)) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).m_szSpaceName = m_lists.get(i).m_szSpaceName.replace(m_szKey, CMTool.SetRedText(m_szKey));
							}
						}
						m_nStartRow += list.size();
						
						if (m_isSearch) {
							m_adapter.notifyDataSetChanged();
						}else {
							m_adapterArea.notifyDataSetChanged();							
						}
						updateSuccessView();
					}
					
					@Override
					public void onFailure(String reason) {
						RefreshComplete();
						updateSuccessView();
						// Clears the list only when the failure reason is Cmd.HttpResultEmpty, the
						// fragment is visible and this was a first-page request. Other failures
						// keep the current rows.
						if (reason != null && reason.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_bIsVisible && m_nStartRow == 0) {
							m_lists.clear();
							if (m_isSearch) {
								m_adapter.notifyDataSetChanged();
							}else {
								m_adapterArea.notifyDataSetChanged();							
							}
						}
					}
				});
	}
	/**
	 * Kept in step with setUserVisibleHint, and only read in FetchEntre's failure path.
	 */
	private boolean m_bIsVisible = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			m_bIsVisible = true;
		}else{
			m_bIsVisible = false;
		}
	}
	
	/**
	 * Ends both pull-to-refresh and load-more states so either kind of request can finish the
	 * spinner.
	 */
	private void RefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}
	/**
	 * Called from outside to show the delete bar; it uses m_adapterArea, which exists only in
	 * favourite mode.
	 */
	public void setVisible(){
		m_layoutDel.setVisibility(View.VISIBLE);
		m_showDel.m_bIs1Visible = true;
		m_adapterArea.notifyDataSetChanged();
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks are needed because only one adapter was ever created.
        if (m_adapterArea!=null) 
        	m_adapterArea.unregisterEventBus();
        if (m_adapter!=null)
        	m_adapter.unregisterEventBus();
    }
}
