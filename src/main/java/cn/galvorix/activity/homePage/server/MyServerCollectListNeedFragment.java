/*
 * Shows a paged list of the user's saved demand entries. Each page is fetched from the server by
 * offset, ten items at a time, and the list supports pull-to-refresh and pull-to-load-more. A
 * delete mode, turned on by setVisible and off by the cancel button, lets the user remove selected
 * entries or all entries. Tapping an entry opens its detail screen, and the entry is dropped from
 * the list if that screen reports it is no longer saved. positionTemp is shared by the item click,
 * the delete paths and the activity result, so it always holds the row acted on last.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyServerCollectListNeedAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 我的需求收藏列表
 */
public class MyServerCollectListNeedFragment extends BaseFragment {

	private Activity m_Context;
	private PullRefreshListView m_listview;

	private ArrayList<ServerNeedListEntity> m_lists;// 列表数据总条目
	/**
	 * Offset of the next page to request. It is the total number of items received since the last
	 * refresh: after one full page it is 10, so the next load asks the server to start at 10.
	 */
	private int m_index = 0;
	private MyServerCollectListNeedAdapter m_adapter;
	/**
	 * When true, the next successful fetch clears the list before adding items, so a refresh
	 * replaces the rows instead of appending to them.
	 */
	private boolean m_isRefresh = true;

	/**
	 * Shared with the adapter; its m_bIs3Visible flag tells the adapter whether rows are drawn in
	 * delete mode.
	 */
	private ImsShowDel m_showDel;
	private RelativeLayout m_layoutDel;
	private TextView m_btnCancle;
	private TextView m_btnDelete;
	private TextView m_btnAllDelete;


	@Override
	protected void initVariables() {
		m_Context = getActivity();
		m_showDel = new ImsShowDel();
		m_lists = new ArrayList<>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
		m_btnCancle = (TextView) getViewById(R.id.button_cancle);
		m_btnDelete = (TextView) getViewById(R.id.button_delete);
		m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);

		// The adapter holds this same m_lists instance, so every later change to the list only
		// needs notifyDataSetChanged to redraw.
		m_adapter = new MyServerCollectListNeedAdapter(m_Context, m_lists, R.layout.list_item_server_need, listener, m_showDel);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load-more keeps m_index and clears m_isRefresh, so the new page is appended
				// after the loaded rows.
				m_isRefresh = false;
				FetchFwtservice();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Posts a hide request with "-1" to EventBus subscribers before leaving the
				// screen.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				// Remembered so onActivityResult can remove this row if the detail screen reports
				// it is no longer saved.
				positionTemp = position;
				Intent intent = new Intent(m_Context,ServerNeedDetailActivity.class);
				intent.putExtra("isCollect", true);
				intent.putExtra("id", m_lists.get(position).m_szDemandid);
				startActivityForResult(intent,1000);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_lists.size()==0) {
					toast("没有要删除的收藏信息");
				} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除全部收藏？");
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,int arg1) {
							// The id "0" asks the server to delete all saved entries, and
							// DeleteFavorite then clears the whole list.
							DeleteFavorite("0");
						}
					});

					// Every row is marked selected before the confirm dialog opens, so the user
					// sees what will be removed. Both the cancel button and dismissing the dialog
					// clear the marks again.
					for (int i = 0; i < m_lists.size(); i++) {
						m_lists.get(i).m_bSelected = true;
						m_adapter.notifyDataSetChanged();
					}

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).m_bSelected = false;
								m_adapter.notifyDataSetChanged();
							}
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).m_bSelected = false;
								m_adapter.notifyDataSetChanged();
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
				// Counts the selected rows only to refuse an empty delete. The requests themselves
				// are sent in the confirm handler below.
				int nNumber = 0;
				for (int i = 0; i < m_lists.size(); i++) {
					if (m_lists.get(i).m_bSelected) {
						nNumber++;
					}
				}
				if (nNumber == 0) {
					toast("至少选择一条收藏记录进行删除");
				} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除所选收藏？");
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,int arg1) {
							// Sends one request per selected row. positionTemp is set before each
							// call so that DeleteFavorite captures that row's entity.
							for (int i = 0; i < m_lists.size(); i++) {
								if(m_lists.get(i).m_bSelected) {
									positionTemp = i;
									DeleteFavorite(m_lists.get(i).m_szDemandid);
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

		m_btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_layoutDel.setVisibility(View.GONE);
				m_showDel.m_bIs3Visible = false;
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	// 服务收藏
	public void FetchFwtservice(){
		IServerResource iserver = UtilHttpRequest.getIServerResource();
		MyApplication application = (MyApplication)getActivity().getApplication();
		// Asks for ten items starting at offset m_index, limited to the "demand" type.
		Call<List<ServerListEntity>> call = iserver.FetchFwtfavorite(MyApplication.m_szSessionId, m_index, 10,"demand");
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ServerNeedListEntity> list = (List<ServerNeedListEntity>) jsonArray;
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				// setMore runs before the items are added. It only looks at this page's size to
				// decide whether more pages may exist.
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					m_index += list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String string) {

				onRefreshComplete();
				updateSuccessView();

				// An empty-result code clears the list only when it answers the first page
				// (m_index 0). In every case it turns off further loading.
				if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty)))
				{
					if(m_index == 0) {
						m_lists.clear();
						m_adapter.notifyDataSetChanged();
					}
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}

	// 刷新数据
	private void setRefresh() {
		// Resets the offset and flags the next success to replace the list. This is used both for
		// the first load and for pull-to-refresh.
		m_index = 0;
		m_isRefresh = true;
		FetchFwtservice();
	}

	// 恢复源状态
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	// 显示删除布局
	public void setVisible()
	{
		m_layoutDel.setVisibility(View.VISIBLE);
		m_showDel.m_bIs3Visible = true;
		m_adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	private void setMore(List mResult) {
		if (mResult == null) {
			m_listview.setHasMoreData(true);
		} else if (mResult.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	private void DeleteFavorite(final String id){
		// 记下本次请求对应的条目，回调时按条目删除
		final ServerNeedListEntity target = (positionTemp >= 0 && positionTemp < m_lists.size()) ? m_lists.get(positionTemp) : null;
		IServerResource iserver = UtilHttpRequest.getIServerResource();
		MyApplication application = (MyApplication) getActivity().getApplication();
		Call<Object> call= iserver.DeleteFavorite(id, MyApplication.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				if(map != null){
					String result = map.get("ret");
					if (result.equals("ok")) {
						if(id.equals("0")){
							m_lists.clear();
						} else {
							// Removal uses the entity captured when the request was sent, not an
							// index. When several requests finish in any order, earlier removals
							// would otherwise shift the positions of later ones.
							m_lists.remove(target);
						}
						// A successful delete always leaves delete mode, hiding the bar and the
						// row controls.
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs3Visible = false;
						toast("取消成功");
						m_adapter.notifyDataSetChanged();
					} else if (result.equals("exist")) {
						toast("取消失败");
					} else {
						toast("取消失败");
					}
				}
			}

			@Override
			public void onFailure(String string) {
				toast("取消失败");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case 1000:
						// The default of true means a result without the extra keeps the row. Only
						// an explicit false removes it, at the position saved when the row was
						// tapped.
						if (!data.getBooleanExtra("m_bIsCollection", true)) {
							m_lists.remove(positionTemp);
							m_adapter.notifyDataSetChanged();
						}
						break;
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter registers itself with EventBus, so it must be unregistered when the fragment
		// is destroyed.
		m_adapter.unregisterEventBus();
	}

	/**
	 * Index of the row last acted on, with -1 meaning none yet. DeleteFavorite treats any index
	 * outside the list as no target.
	 */
	private int positionTemp = -1;
	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int obj0, Object obj1, int position) {
			switch (obj0) {
				// Action code 3 from the adapter opens contact for the entry's user id.
				case 3: {// 打电话
					ServerNeedListEntity result = (ServerNeedListEntity) obj1;
					CMTool.jumpContact(m_Context,result.m_ulUserid);
				}
					break;
				// Action code 4 removes one entry. The position is stored first because
				// DeleteFavorite reads positionTemp to capture the row it will remove.
				case 4: {// 取消收藏
					positionTemp = position;
					ServerNeedListEntity result = m_lists.get(positionTemp);
					DeleteFavorite(result.m_szDemandid);
				}
					break;
				default:
					break;
			}
		}
	};
}
