/*
 * Shows a paged list of service orders, either bought (type "1") or received (type "2"), filtered
 * by a level that maps to order, pay and comment status codes. onResume and pull-to-refresh call
 * setRefresh, which resets the offset and calls FetchService; load-more calls FetchService with
 * m_isRefresh false. The response callback clears m_lists on refresh, appends the page, advances
 * m_index and notifies the adapter chosen by type. Row actions come back through listener; the
 * status changes confirm with a dialog and then call PutStatus, which refreshes the list on an
 * "ok" reply.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyServerOrderServerListAdapter;
import cn.galvorix.adapter.MyServerReceiveServerListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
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

public class MyServerOrderServerListFragment extends BaseFragment {
	private PullRefreshListView m_listview;
	private Activity m_Context;
	/**
	 * Start offset sent with each page request: setRefresh resets it to 0, and each non-empty page
	 * adds its size, so after two full pages of 10 it is 20.
	 */
	private int m_index = 0;
	/**
	 * While true, the next successful response replaces the list instead of appending; the first
	 * success sets it back to false.
	 */
	private boolean m_isRefresh = true;
	private ArrayList<ServerListEntity> m_lists;
	private MyServerOrderServerListAdapter m_adapterOrder;
	/**
	 * Both adapters wrap the same m_lists, so any change to the list shows in whichever one is
	 * attached.
	 */
	private MyServerReceiveServerListAdapter m_adapterReceive;
	private String m_type = "";
	private String m_level = "";
	private MyApplication m_application;
	/**
	 * Row position of the last listener action; only action 8 reads it, as the index to remove.
	 */
	private int positionTemp = -1;

	@Override
	public void onResume() {
		super.onResume();
		// Refetches the first page each time the fragment resumes, so status changes made on pay,
		// detail or evaluate screens show on return.
		setRefresh();
	}

	@Override
	protected void initVariables() {
		// The fragment must be created with an arguments Bundle; a missing one makes
		// getArguments() return null and this line throw.
		m_type = getArguments().getString("type");
		m_level = getArguments().getString("level");
		m_Context = getActivity();
		m_lists = new ArrayList<ServerListEntity>();
		m_application = (MyApplication) getActivity().getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_adapterOrder = new MyServerOrderServerListAdapter(m_Context, m_lists, R.layout.myserver_order_server_item, listener, m_type, m_level);
		m_adapterReceive = new MyServerReceiveServerListAdapter(m_Context, m_lists, R.layout.myserver_receive_server_item, listener, m_type, m_level);
		// A type other than "1" or "2" leaves the list without an adapter.
		if ("1".equals(m_type)) {
			m_listview.setAdapter(m_adapterOrder);
		} else if ("2".equals(m_type)) {
			m_listview.setAdapter(m_adapterReceive);
		}
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Keeps m_index and the current rows, so the next response is appended after them.
				m_isRefresh = false;
				FetchService();
			}
		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				if ("1".equals(m_type)) {
					Intent intent = new Intent(m_Context, MyServerBuyOrderDetailActivity.class);
					// The entity is cast to Parcelable; if ServerListEntity does not implement it,
					// this throws ClassCastException.
					intent.putExtra("item", (Parcelable) m_lists.get(position));
					jumpActivity(intent);
				} else if ("2".equals(m_type)) {
					Intent intent = new Intent(m_Context, MyServerReceiveOrderDetailActivity.class);
					intent.putExtra("item", (Parcelable) m_lists.get(position));
					jumpActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData() {


	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	/**
	 * Requests one page of 10 rows starting at m_index, using status filters derived from m_level
	 * and the endpoint chosen by m_type.
	 */
	public void FetchService() {
		String orderStatus = "";
		String payStatus = "";
		String commentStatus = "";
		// Maps level to an (order, pay, comment) filter; for example level "4" sends ("3", "5",
		// "0"), while level "1" or an unknown level sends three empty strings.
		if ("1".equals(m_level)) {
			orderStatus = "";
			payStatus = "";
			commentStatus = "";
		} else if ("2".equals(m_level)) {
			orderStatus = "1";
			payStatus = "1";
			commentStatus = "0";
		} else if ("3".equals(m_level)) {
			orderStatus = "2";
			payStatus = "2";
			commentStatus = "0";
		} else if ("4".equals(m_level)) {
			orderStatus = "3";
			payStatus = "5";
			commentStatus = "0";
		} else if ("5".equals(m_level)) {
			orderStatus = "2";
			payStatus = "3";
			commentStatus = "0";
		}
		Call<List<ServerListEntity>> call = null;
		if ("1".equals(m_type)) {
			IServerResource iServerResource = UtilHttpRequest.getIServerResource();
			call = iServerResource.FetchOrderService(m_application.m_szSessionId, m_index, 10, "", orderStatus, payStatus, commentStatus);
		} else if ("2".equals(m_type)) {
			IServerResource iServerResource = UtilHttpRequest.getIServerResource();
			call = iServerResource.FetchReceiveService(m_application.m_szSessionId, m_index, 10, "", "", "", orderStatus, payStatus, commentStatus, "");
		}
		UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ServerListEntity> list = jsonArray;
				// The list is cleared here, not when the refresh starts, so old rows stay visible
				// until new data arrives.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list);

				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					// For example, a first page of 10 gives m_index 10 and the next request starts
					// at 10; a following page of 4 gives 14, and setMore turns load-more off.
					m_index = m_index + list.size();
				}
                if ("1".equals(m_type)) {
                    m_adapterOrder.notifyDataSetChanged();
                } else if ("2".equals(m_type)) {
                    m_adapterReceive.notifyDataSetChanged();
                }
				updateSuccessView();
			}

			@Override
			public void onFailure(String string) {
				onRefreshComplete();
				updateSuccessView();
				if (string != null) {
					// The server reported no results: on the first page (m_index 0) the list is
					// emptied, while on later pages the earlier rows are kept; in both cases
					// load-more is switched off.
					if (string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
						if (m_index == 0) {
							m_lists.clear();
							if ("1".equals(m_type)) {
								m_adapterOrder.notifyDataSetChanged();
							} else if ("2".equals(m_type)) {
								m_adapterReceive.notifyDataSetChanged();
							}
						}
						m_listview.setHasMoreData(false);
						m_listview.setPullLoadEnabled(false);
					}
				}
			}
		});

	}

	public void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchService();
	}

	// 下拉上拉完成时回调方法
	private void onRefreshComplete() {
		// Ends the refresh and the load-more indicator together, because one callback serves both
		// kinds of request.
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * Decides load-more from the page size sent in FetchService: 10 or more rows enables it, fewer
	 * marks the last page (7 rows disables it), and null only flags more data without changing
	 * pull-load.
	 */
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

	/**
	 * Receives row actions from both adapters as an action code, the row's entity and its
	 * position.
	 */
	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int action, Object item, int position) {
			positionTemp = position;
			final ServerListEntity result = (ServerListEntity) item;
			switch (action) {
			case 0:
				if ("1".equals(m_type)) {
					// On the buy side the contact id is parsed from id_Creator with Long.valueOf,
					// which throws NumberFormatException if the value is not numeric; the receive
					// side passes m_ulDemanduserid directly.
					CMTool.jumpContact(m_Context, Long.valueOf(result.id_Creator));
				} else {
					CMTool.jumpContact(m_Context, result.m_ulDemanduserid);
				}
				break;
			case 1:
				positionTemp = position;
				Intent intent = new Intent(getActivity(), MyServerPayTypeActivity.class);
				intent.putExtra("item", result);
				jumpActivity(intent);
				break;
			case 2:
				positionTemp = position;
				// Cases 2 to 5 each confirm with a dialog and then send a fixed status triple:
				// cancel payment (4,1,0), confirm service received (3,5,0), request refund (2,3,0)
				// and confirm refund received (4,4,0). PutStatus matches the same triples to
				// choose its toast text.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("确定取消付款？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PutStatus(result.base_Id, "4", "1", "0");
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
				break;
			case 3:
				positionTemp = position;
				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setTitle("确认已收到服务？");
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PutStatus(result.base_Id, "3", "5", "0");
					}
				});
				builder1.setNegativeButton("取消", null);
				builder1.show();
				break;
			case 4:
				positionTemp = position;
				AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
				builder2.setTitle("确定申请退款？");
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PutStatus(result.base_Id, "2", "3", "0");
					}
				});
				builder2.setNegativeButton("取消", null);
				builder2.show();
				break;
			case 5:
				positionTemp = position;
				AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
				builder3.setTitle("确认已收到退款？");
				builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PutStatus(result.base_Id, "4", "4", "0");
					}
				});
				builder3.setNegativeButton("取消", null);
				builder3.show();
				break;
			case 6:
				Intent intent2 = new Intent(getActivity(), EvaluateServerActivity.class);
				intent2.putExtra("item", result);
				jumpActivity(intent2);
				break;
			case 7:
				Intent intent3 = new Intent(getActivity(), ServerSeeEvaluate.class);
				intent3.putExtra("item", result);
				jumpActivity(intent3);
				break;
			case 8:
				positionTemp = position;
				// Removes the row from m_lists locally, with no request to the server, and
				// notifies only the order adapter.
				m_lists.remove(positionTemp);
				m_adapterOrder.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Shows a non-cancelable progress dialog, sends the status triple with the session id, and
	 * dismisses the dialog when a response map arrives or the call fails.
	 */
	private void PutStatus(String id, final String orderStatus, final String payStatus, final String commentStatus) {
		CMTool.progressDialogShow(getActivity(), "请稍候...", false);
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		Call<Object> call = iServerResource.PutStatus(id, orderStatus, payStatus, commentStatus, m_application.m_szSessionId);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
			
			@Override
			public void onSuccess(Map<String, String> map) {
				if (map != null) {
					String result = map.get("ret");
					CMTool.progressDialogDismiss();
					// Only the four triples sent by the listener have toast texts; any other
					// combination refreshes the list without a message.
					if ("ok".equals(result)) {
						if (orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus)) {
							toast("取消成功");
						} else if (orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus)) {
							toast("申请成功");
						} else if (orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus)) {
							toast("确认成功");
						} else if (orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus)) {
							toast("确认成功");
						}
						setRefresh();
						// On the all-orders level "1", the fragment at index 1 of the buy
						// activity's fragment list is cast to this class and refreshed as well, so
						// that tab reflects the change.
						if (m_level.equals("1")) {
							((MyServerOrderServerListFragment) MyServerOrderBuyActivity.m_myServerOrderActivity.m_listFragment.get(1)).setVisible();
						}
					} else {
						if (orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus)) {
							toast("取消失败");
						} else if (orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus)) {
							toast("申请失败");
						} else if (orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus)) {
							toast("确认失败");
						} else if (orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus)) {
							toast("确认失败");
						}
					}
				}
			}
			
			@Override
			public void onFailure(String string) {
				CMTool.progressDialogDismiss();
			}
		});
	}

	/**
	 * Lets another fragment of this class force a first-page reload, as PutStatus does for the
	 * fragment at index 1.
	 */
	public void setVisible() {
		setRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both adapters are built with the view and register on the event bus, so both are
		// unregistered with it, attached or not.
		m_adapterReceive.unregistEventBus();
		EventBus.getDefault().unregister(m_adapterOrder);
	}

}
