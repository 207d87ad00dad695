/*
 * Shows the user's saved service-organisation favourites in a pull-to-refresh list, fetched ten at
 * a time with the session id and the category "agency". m_lists is the one list shared with the
 * adapter, and the fetch, delete and activity-result callbacks each change it and then call
 * notifyDataSetChanged. m_index is the paging offset: setRefresh resets it and flags the next
 * success to replace the list, while pull-up loading appends to it. Deleting goes through a bottom
 * bar opened by setVisible, and single, checked and delete-all requests remove rows only after the
 * server replies "ok".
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
import cn.galvorix.adapter.MyServerCollectListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.model.ServerOrgEntity;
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
 * 我的服务收藏列表
 */
public class MyServerCollectListOrgFragment extends BaseFragment {
	private Activity m_Context;
	private ArrayList<ServerOrgEntity> m_lists;
	private MyServerCollectListAdapter m_adapter;
	private PullRefreshListView m_listview;
	private RelativeLayout m_layoutDel;
	private TextView m_btnCancle;
	private TextView m_btnDelete;
	private TextView m_btnAllDelete;
	private ImsShowDel m_showDel;
	/**
	 * Offset of the next page, equal to the number of items received since the last refresh; for
	 * example, after two full pages it is 20.
	 */
	private int m_index = 0;
	/**
	 * True while the next successful fetch should replace the list instead of appending to it; it
	 * is cleared on that success or when loading more.
	 */
	private boolean m_isRefresh = true;
	/**
	 * Adapter callback: retcode 3 opens a contact for the row's creator, retcode 4 deletes that
	 * row's favourite, and any other code is ignored.
	 */
	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int retcode, Object result, int position) {
			switch (retcode) {
				case 3:
					ServerOrgEntity result1 = (ServerOrgEntity) result;
					CMTool.jumpContact(m_Context, result1.idCreator);
					break;
				case 4:
					// positionTemp records the row whose rel_Id is sent to DeleteFavorite. Its
					// success callback removes the row with that rel_Id.
					positionTemp = position;
					ServerOrgEntity stockPopInterfaceName = m_lists.get(positionTemp);
					DeleteFavorite(stockPopInterfaceName.rel_Id);
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Row index shared by the delete listener, the checked-delete loop and the item click;
	 * onActivityResult uses whatever value was last stored here.
	 */
	private int positionTemp = -1;

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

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
		// The adapter gets the same m_lists and m_showDel objects, so changes made here show up
		// after notifyDataSetChanged.
		m_adapter = new MyServerCollectListAdapter(m_Context, m_lists, R.layout.list_item_server_like, true, listener, m_showDel);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Clearing the flag before fetching makes the result append at the current
				// m_index.
				m_isRefresh = false;
				FetchFwtservice();
			}

		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));//隐藏弹出框
				// Stored so onActivityResult can drop this row if the detail screen reports it is
				// no longer collected.
				positionTemp = position;
				Intent intent = new Intent(m_Context, ServerOrgActivity.class);
				intent.putExtra("orgname", m_lists.get(position).baseName);
				intent.putExtra("uid", m_lists.get(position).rel_Id);
				intent.putExtra("isCollect", true);
				// Request code 1000 is matched in onActivityResult.
				startActivityForResult(intent, 1000);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_lists.size() == 0) {
					toast("没有要删除的收藏信息");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除全部收藏？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							DeleteAllFavorite();
						}
					});
					// Every row is marked checked while the confirm dialog is up, so the user sees
					// what will go; both the negative button and cancelling the dialog clear the
					// marks again.
					for (int i = 0; i < m_lists.size(); i++) {
						m_lists.get(i).isCheck = true;
						m_adapter.notifyDataSetChanged();
					}
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).isCheck = false;
								m_adapter.notifyDataSetChanged();
							}
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).isCheck = false;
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
				// Counts the checked rows; when there are none, only a toast is shown and no
				// dialog opens.
				int nNumber = 0;
				for (int i = 0; i < m_lists.size(); i++) {
					if (m_lists.get(i).isCheck) {
						nNumber++;
					}
				}
				if (nNumber == 0) {
					toast("至少选择一条收藏记录进行删除");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除所选收藏？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Each checked row triggers its own request. Each success callback
							// removes the row whose rel_Id matches that request.
							for (int i = 0; i < m_lists.size(); i++) {
								if (m_lists.get(i).isCheck) {
									positionTemp = i;
									DeleteFavorite(m_lists.get(i).rel_Id);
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
				m_showDel.m_bIs1Visible = false;
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	/**
	 * 获取服务机构收藏列表
	 */
	public void FetchFwtservice() {
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		MyApplication myApplication = (MyApplication) getActivity().getApplication();
		// Asks for a page of 10 starting at m_index in the "agency" category, using the session id
		// held statically on MyApplication.
		Call<List<ServerOrgEntity>> call = iServerResource.FetchOrgfavorite(MyApplication.m_szSessionId, m_index, 10, "agency");
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

			@Override
			public void onSuccess(ArrayList array) {
				List<ServerOrgEntity> m_Result = array;
				// On a refresh the old rows are dropped only once the new page arrives, so a
				// failed refresh leaves the list as it was.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				// 解析更多
				setMore(m_Result);
				// A null or empty page adds nothing and leaves m_index unchanged; for example,
				// offset 10 plus a page of 7 items moves it to 17.
				if (!StringUtils.isEmpty(m_Result)) {
					m_lists.addAll(m_Result);
					m_index = m_index + m_Result.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String string) {
				onRefreshComplete();
				updateSuccessView();
				// A reply equal to Cmd.HttpResultEmpty means there is no more data; on the first
				// page (m_index 0) the list is also emptied so stale rows are not shown.
				if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					if (m_index == 0) {
						m_lists.clear();
						m_adapter.notifyDataSetChanged();
					}
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}

	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchFwtservice();
	}

	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * 显示删除界面
	 */
	public void setVisible() {
		// Enters delete mode: shows the bar with cancel, delete and delete-all buttons and sets
		// the flag shared with the adapter.
		m_layoutDel.setVisibility(View.VISIBLE);
		m_showDel.m_bIs1Visible = true;
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * A full page (10 or more items) enables pull-up loading; a shorter page, such as 4 items,
	 * marks the end and disables it. A null page only sets hasMoreData and leaves the pull-load
	 * setting as it was.
	 */
	@SuppressWarnings("rawtypes")
	private void setMore(List mResult) {
		if (mResult == null) {
			m_listview.setHasMoreData(true);
		} else {
			if (mResult.size() >= 10) {
				m_listview.setHasMoreData(true);
				m_listview.setPullLoadEnabled(true);
			} else {
				m_listview.setHasMoreData(false);
				m_listview.setPullLoadEnabled(false);
			}
		}
	}

	/**
	 * 删除收藏
	 */
	private void DeleteFavorite(final String id) {
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		MyApplication myApplication = (MyApplication) getActivity().getApplication();
		Call<Object> call = iServerResource.DeleteFavorite(id, MyApplication.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> a_Hash) {
				if (a_Hash != null) {
					// The row is found by rel_Id rather than by position, so the right row is
					// removed even after earlier removals shift the indexes; only the first match
					// is removed.
					if (a_Hash.get("ret").equals("ok")) {
						for (int i = 0; i < m_lists.size(); i++) {
							if (id.equals(m_lists.get(i).rel_Id)) {
								m_lists.remove(i);
								break;
							}
						}
						// Every successful delete also hides the bar and leaves delete mode.
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapter.notifyDataSetChanged();
						toast("取消成功");
					} else {
						toast("取消失败");
					}
				}
			}

			// No action on failure; the row and its check mark stay.
			@Override
			public void onFailure(String string) {

			}
		});
	}

	/**
	 * 删除全部收藏
	 */
	private void DeleteAllFavorite() {
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		MyApplication myApplication = (MyApplication) getActivity().getApplication();
		// Deletes every favourite in the "agency" category on the server; the local list is
		// cleared only on an "ok" reply.
		Call<Object> call = iServerResource.DeleteAllFavorite("agency", MyApplication.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> a_Hash) {
				if (a_Hash != null) {
					if (a_Hash.get("ret").equals("ok")) {
						m_lists.clear();
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapter.notifyDataSetChanged();
						toast("取消成功");
					} else {
						toast("取消失败");
					}
				}
			}

			@Override
			public void onFailure(String string) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1000:
					// A missing extra defaults to true and keeps the row; only an explicit false
					// removes the row at positionTemp, the one last clicked.
					boolean isCollection = data.getBooleanExtra("m_bIsCollection", true);
					if (!isCollection) {
						m_lists.remove(positionTemp);
						m_adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's EventBus registration along with the fragment.
		m_adapter.unregisterEventBus();
	}
}
