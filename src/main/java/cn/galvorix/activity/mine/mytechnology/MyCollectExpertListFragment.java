/*
 * Shows the signed-in user's favourite experts in a pull-to-refresh list that pages through a
 * network call, and lets the user remove favourites one at a time or all at once. Refresh,
 * pull-down and load-more all go through FetchExpertist, which sends the session id with a row
 * offset and count; its callback fills the list and moves the shared offset m_nStartRow forward.
 * The host calls setVisible to show a bottom delete bar and the cancel button hides it. The delete
 * buttons read each item's m_bSelected flag and call DeleteFavourite, whose success handler
 * updates the list in place without a reload. Coming back from an expert's detail screen reloads
 * the first page.
 */
package cn.galvorix.activity.mine.mytechnology;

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
import cn.galvorix.activity.homePage.technology.ExpertViewActivity;
import cn.galvorix.adapter.TechMyCollectExpertAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyCollectExpertListFragment extends BaseFragment{
	// 控件
	private PullRefreshListView m_listview;

	// 变量
	private Activity m_Context;
	/**
	 * The adapter is built on this same list instance, so every change here must be followed by
	 * notifyDataSetChanged to show up.
	 */
	private ArrayList<ImsExpertInfo> m_lists;
	/**
	 * Offset of the next page to request. It is reset to 0 on refresh, grows by the size of each
	 * page received, and drops by one for each single deletion. For example, after two full pages
	 * it is 20, and after one deletion it is 19.
	 */
	private int m_nStartRow = 0;// 搜索开始行
	/**
	 * Page size sent to the server, and also the threshold used to decide whether more data may
	 * exist.
	 */
	private int m_nRowCount = 10;// 搜索的行个数
	/**
	 * The adapter is given this same object, and m_bIs3Visible is flipped here before notifying it
	 * whenever delete mode turns on or off.
	 */
	private ImsShowDel m_showDel;
	private TechMyCollectExpertAdapter m_adapter;
	private boolean m_bIsVisible = false;
	// 底部删除栏；
	private RelativeLayout m_layoutDel;
	private TextView m_btnCancle;
	private TextView m_btnDelete;
	private TextView m_btnAllDelete;
	private MyApplication m_application;

	@Override
	protected void initVariables() {
		m_Context = getActivity();
		m_lists = new ArrayList<ImsExpertInfo>();
		// The application object holds the session id that every request below sends.
		m_application = (MyApplication) getActivity().getApplication();
		m_showDel = new ImsShowDel();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
		m_btnCancle = (TextView) getViewById(R.id.button_cancle);
		m_btnDelete = (TextView) getViewById(R.id.button_delete);
		m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
		m_adapter = new TechMyCollectExpertAdapter(m_Context, m_lists,
				R.layout.list_item_experts, true, m_showDel);
		m_listview.setAdapter(m_adapter);

		/* 专家列表点击事件 */
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 通知隐藏弹出框
				EventBus.getDefault().post(new HidePopEntity("-1"));
				// 找到对应条目数据
				ImsExpertInfo servInfo = m_lists.get(arg2);
				Intent intent = new Intent(getActivity(),
						ExpertViewActivity.class);
				// 传入userid
				intent.putExtra("userid", servInfo.m_ulUserID);
				// onActivityResult refreshes no matter the request code or result, so returning
				// from the detail screen always reloads from offset 0.
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				// Pull-down restarts at offset 0, while onLoad continues from the current
				// m_nStartRow.
				refreshList();
			}

			@Override
			public void onLoad() {
				FetchExpertist(m_nStartRow, m_nRowCount);
			}
		});

		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 删除全部收藏
				if (m_lists.size() == 0) {
					toast("没有要删除的收藏信息");
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("删除收藏");
				builder.setMessage("删除全部收藏？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 清空所有的明细
								DeleteFavourite(0);
							}
						});

				// Every row is ticked before the dialog appears so the user can see what "all"
				// covers; the negative button and the cancel listener untick them again.
				for (int i = 0; i < m_lists.size(); i++) {
					m_lists.get(i).m_bSelected = true;
					m_adapter.notifyDataSetChanged();
				}

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消勾选
								for (int i = 0; i < m_lists.size(); i++) {
									m_lists.get(i).m_bSelected = false;
									m_adapter.notifyDataSetChanged();
								}
							}
						});
				//取消监听
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						//取消项目的勾选
						for (int i = 0; i < m_lists.size(); i++) {
							m_lists.get(i).m_bSelected = false;
							m_adapter.notifyDataSetChanged();
						}
					}
				});
				builder.create();
				builder.show();
			}
		});

		m_btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 删除所选收藏
				int nNumber = 0;
				for (int i = 0; i < m_lists.size(); i++) {
					if (m_lists.get(i).m_bSelected) {
						nNumber++;
					}
				}

				if (nNumber == 0) {
					toast("至少选择一条收藏记录进行删除");
					return;
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("删除收藏");
				builder.setMessage("删除所选收藏？");

				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// Sends one request for each selected expert; each success removes
								// only its own matching item.
								for (int i = 0; i < m_lists.size(); i++) {
									if (m_lists.get(i).m_bSelected) {
										DeleteFavourite(m_lists
												.get(i).m_ulExpertID);
									}
								}
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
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

	// 加载数据
	@Override
	protected void loadData() {
		refreshList();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	/**
	 * 刷新数据 自动处理了刷新状态
	 */
	private void refreshList() {
		// A refresh reuses the paging call with the offset forced back to 0.
		m_nStartRow = 0;
		FetchExpertist(m_nStartRow, m_nRowCount);
	}

	/**
	 * 调用网络接口 去获取 收藏的专家列表数据
	 * 
	 * @param nStartRow
	 * @param nRowCount
	 */
	private void FetchExpertist(final int nStartRow, int nRowCount) {
		ITechnologyResource iTechnologyResource = UtilHttpRequest
				.getITechnologyResource();
		Call<Object> call = iTechnologyResource.FetchFavoriteExpert(
				m_application.m_szSessionId, nStartRow, nRowCount);
		TechnologyViewModel.FetchFavoriteExpert((BaseActivity) getActivity(),
				call, new ResultArrayCallBack() {

					@Override
					public void onSuccess(List list) {
						// 通知刷新完成
						RefreshComplete();

						// Checks the captured request offset, not m_nStartRow, so the reply to a
						// first-page request replaces the list instead of being appended to it.
						if (nStartRow == 0) {
							m_lists.clear();
						}

						// 判断是否有加载更多
						if (list.size() >= m_nRowCount) {
							m_listview.setHasMoreData(true);
						} else {
							m_listview.setHasMoreData(false);
						}

						// 装置数据
						m_lists.addAll(list);
						// Moves the cursor past the rows just added so the next onLoad asks for
						// the following page.
						m_nStartRow += list.size();

						m_adapter.notifyDataSetChanged();

						// 更新视图
						updateSuccessView();
					}

					@Override
					public void onFailure(String string) {
						// 通知刷新完成
						RefreshComplete();
						
						// The Cmd.HttpResultEmpty code means no rows were found, so the success
						// view is still shown; any other failure only stops the spinners.
						if(string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))){
							updateSuccessView();
							
							// The shown list is cleared whenever the request was a first page.
							if(nStartRow == 0){
								// The list is cleared only when the current cursor is also still
								// 0, so rows from a page that has already moved the cursor are
								// kept.
								if(m_nStartRow == 0){
									m_lists.clear();
									m_adapter.notifyDataSetChanged();
								}
							}
							RefreshComplete();
						}
					}
				});
	}

	/**
	 * 刷新完成
	 */
	private void RefreshComplete() {
		// Ends both the pull header and the load footer, because the same callback serves refresh
		// and load-more.
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			m_bIsVisible = true;
		}else {
			m_bIsVisible = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshList();
	}

	/**
	 * Lets the host turn on delete mode; the shared flag change plus the notify makes the adapter
	 * redraw its rows.
	 */
	public void setVisible() {
		m_layoutDel.setVisibility(View.VISIBLE);
		m_showDel.m_bIs3Visible = true;
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * 删除收藏
	 */
	// 取消收藏
	private void DeleteFavourite(final long szExpertID) {

		// A non-zero ID removes one favourite; 0 goes with the delete-all path.
		ITechnologyResource iTechnologyResource = UtilHttpRequest
				.getITechnologyResource();
		Call<Object> call = iTechnologyResource.DeleteFavoriteExpert(szExpertID,
				m_application.m_szSessionId);
		TechnologyViewModel.DeleteFavorite((BaseActivity) getActivity(), call,
				new ResultStringCallBack() {

					@Override
					public void onSuccess(Map<String, String> value) {
						// Removes the matching row, steps the paging cursor back so the next page
						// does not skip a server row, and leaves delete mode.
						if (szExpertID != 0) {
							for (int i = 0; i < m_lists.size(); i++) {
								if (szExpertID == m_lists.get(i).m_ulExpertID) {
									m_lists.remove(i);
									m_nStartRow--;
									m_layoutDel.setVisibility(View.GONE);
									m_showDel.m_bIs3Visible = false;
									m_adapter.notifyDataSetChanged();
								}
							}
						} else {
							// Delete-all success empties the list and hides the delete bar.
							m_lists.clear();
							m_layoutDel.setVisibility(View.GONE);
							m_adapter.notifyDataSetChanged();
						}
						toast("取消成功");
					}

					@Override
					public void onFailure(String string) {

					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//解除EventBus的注册
		m_adapter.unregisterEventBus();
	}

}
