/*
 * Shows a paged list of service demands that match a search key from the intent, with type and
 * sort filters picked from popups. The filter state lives in m_kind1, m_kind2 and m_sort. The
 * shared listener takes popup choices (cases 0 and 1), updates the labels, saves "kind1:kind2:sort
 * " under "serverNeed" through SetMgr, and restarts from offset 0. The same listener handles the
 * adapter's contact (3) and favorite (4) actions, and each of these needs a login. FetchFwtdemand
 * asks for 10 rows from offset m_index, and m_isRefresh decides whether the reply replaces m_lists
 * or extends it.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.ServerListServerNeedAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.popupwindow.PopupWindowServerSort;
import cn.galvorix.popupwindow.PopupWindowServerType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 服务需求
 * */
public class ServerSearchNeedListActivity extends BaseActivity {

	private LinearLayout m_layoutType;

	private TextView m_textType;

	private LinearLayout m_layoutSort;

	private TextView m_textSort;

	private PullRefreshListView m_listview;

	private ArrayList<ServerNeedListEntity> m_lists;

	private ServerListServerNeedAdapter m_adapter;

	private ServerTypeListEntity m_entity;

	/**
	 * A row offset, not a page number: it grows by the count of rows actually received, for
	 * example 0, then 10, then 20.
	 */
	private int m_index = 0;

	/**
	 * setRefresh sets this to true and load-more sets it to false; the success callback clears it
	 * after wiping the list, so later pages append.
	 */
	private boolean m_isRefresh = true;

	private String m_type = "";

	/**
	 * m_kind1 is the parent category id and m_kind2 the child id; an empty string means no filter
	 * at that level.
	 */
	private String m_kind1 = "";

	private String m_kind2 = "";

	/**
	 * Starts as "5" and is sent as is until a sort is picked; case 1 then maps codes 1 to 4 to
	 * labels and stores any other code as an empty string.
	 */
	private String m_sort = "5";

	private String m_key = "";

	@Override
	protected void initVariables() {
		m_entity = getIntent().getParcelableExtra("item");
		m_key = getIntent().getStringExtra("key");

		m_lists = new ArrayList<ServerNeedListEntity>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("需求");
		m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
		m_textType = (TextView) getViewById(R.id.text_type);
		m_layoutSort = (LinearLayout) getViewById(R.id.layout_sort);
		m_textSort = (TextView) getViewById(R.id.text_sort);
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		// listener is an instance field set at construction, so it is already non-null when handed
		// to the adapter here.
		m_adapter = new ServerListServerNeedAdapter(this, m_lists, R.layout.list_item_server_need, listener);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Keeps m_index as it is, so the request continues after the rows already shown.
				m_isRefresh = false;
				FetchFwtdemand();
			}
		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				Intent intent = new Intent(ServerSearchNeedListActivity.this, ServerNeedDetailActivity.class);
				intent.putExtra("item", (Parcelable) m_lists.get(position));
				jumpActivity(intent);
			}
		});

		m_layoutType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowServerType popupWindowServerType = new PopupWindowServerType(ServerSearchNeedListActivity.this, v, v.getWidth(), listener, m_kind1, m_kind2);
				popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

					}
				});
				CMTool.showPopupdown(popupWindowServerType, m_layoutType);
			}
		});
		m_layoutSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowServerSort popupWindowServerSort = new PopupWindowServerSort(ServerSearchNeedListActivity.this, v, v.getWidth(), listener, m_sort, "need");
				popupWindowServerSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindowServerSort.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

					}
				});
				CMTool.showPopupdown(popupWindowServerSort, m_layoutSort);
			}
		});

		// A category passed in with a non-empty name becomes the parent filter, and its name
		// becomes the type label.
		if (m_entity != null && !StringUtils.isEmpty(m_entity.base_Name)) {
			m_kind1 = m_entity.base_Id;
			m_textType.setText(m_entity.base_Name);
		}
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_server_list;
	}

	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int typeData, Object object, int value2) {
			switch (typeData) {
			case 0:// 类型
				ServerTypeListEntity serverListEntity = (ServerTypeListEntity) object;
				// Choosing "全部" with an empty parent clears both levels. Choosing "全部" under a
				// parent filters by the parent alone and labels it with m_szUseridTemp. Any other
				// choice filters by both parent and child.
				if ("全部".equals(serverListEntity.base_Name) && "".equals(serverListEntity.base_ParentId)) {
					m_kind1 = "";
					m_kind2 = "";
					m_type = "全部";
					m_textType.setText("全部分类");
				} else if ("全部".equals(serverListEntity.base_Name)) {
					m_kind1 = serverListEntity.base_ParentId;
					m_kind2 = "";
					m_type = serverListEntity.m_szUseridTemp;
					m_textType.setText(m_type);
				} else {
					m_kind1 = serverListEntity.base_ParentId;
					m_kind2 = serverListEntity.base_Id;
					m_type = serverListEntity.base_Name;
					m_textType.setText(m_type);
				}

				// Example: kind1 "12", kind2 "" and sort "5" are saved as "12::5 ", with the
				// trailing space.
				String type = m_kind1 + ":" + m_kind2 + ":" + m_sort + " ";
				SetMgr.PutString("serverNeed", type);

				setRefresh();
				break;
			case 1:// 排序
				m_sort = object.toString();
				String content = "综合排序";
				if ("2".equals(m_sort)) {
					content = "发布时间从低到高";
				} else if ("1".equals(m_sort)) {
					content = "发布时间从高到低";
				} else if ("4".equals(m_sort)) {
					content = "剩余时间从低到高";
				} else if ("3".equals(m_sort)) {
					content = "剩余时间从高到低";
				}
				m_textSort.setText(content);
				// The default label means an unmapped code; for example, picking "5" ends with
				// m_sort "" so the request sends an empty sort.
				if ("综合排序".equals(content)) {
					m_sort = "";
					m_textSort.setText("综合排序");
				}
				String str = m_kind1 + ":" + m_kind2 + ":" + m_sort + " ";
				SetMgr.PutString("serverNeed", str);
				setRefresh();
				break;
			case 3:// 立即联系
				// Without a login the user is sent to the login screen instead of contacting the
				// item's user id.
				if (!((MyApplication) getApplication()).IsLogin()) {
					jumpActivity(new Intent(ServerSearchNeedListActivity.this, LoginActvity.class));
				} else {
					ServerNeedListEntity item1 = (ServerNeedListEntity) object;
					CMTool.jumpContact(ServerSearchNeedListActivity.this, item1.m_ulUserid);
				}
				break;
			case 4:// 收藏
				ServerNeedListEntity item2 = (ServerNeedListEntity) object;
				AddFavorite(item2.m_szUid);
				break;
			}
		}
	};

	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchFwtdemand();
	}

	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * A null result leaves load-more on; 10 or more rows, matching the page size in
	 * FetchFwtdemand, enable pull-up loading, and fewer disable both the flag and pull-up loading.
	 */
	private void setMore(List mResult) {
		if (mResult == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		if (mResult.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	/**
	 * 服务需求
	 */
	public void FetchFwtdemand() {
		Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtdemand(m_index, 10, m_sort, "", m_kind1, m_kind2, m_key);
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ServerNeedListEntity> lists = ServerNeedListEntity.parse(jsonArray);
				// Only the first reply after a refresh clears the list; replies to load-more keep
				// the rows already there.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(lists);
				if (!StringUtils.isEmpty(lists)) {

					// Highlighting is applied only to the new page's titles before they are
					// appended, so earlier rows are not processed again.
					if (!StringUtils.isEmpty(m_key)) {
						for (int i = 0; i < lists.size(); i++)
							lists.get(i).m_szTitle = lists.get(i).m_szTitle.replace(m_key, CMTool.SetRedText(m_key));
					}

					m_lists.addAll(lists);
					// The offset moves by the received count, so a short page of 4 after 10 rows
					// gives 14.
					m_index += lists.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String errorString) {
				onRefreshComplete();
				updateSuccessView();
				// The Cmd.HttpResultEmpty code means no rows. On the first page it clears stale
				// rows from an earlier filter, and in every case it stops further loading.
				if (errorString != null && errorString.equals(String.valueOf(Cmd.HttpResultEmpty))) {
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

	/**
	 * Sends the uid with kind "demand" and the session id; a reply of "ok" or "exist" shows a
	 * toast, while other replies and failures show nothing.
	 */
	private void AddFavorite(String szUid) {
		if (!((MyApplication) getApplication()).IsLogin()) {
			jumpActivity(new Intent(this, LoginActvity.class));
		} else {
			IServerResource iServerResource = UtilHttpRequest.getIServerResource();
			MyApplication curMyApplication = (MyApplication) getApplication();
			Call<Object> call = iServerResource.AddFavorite(szUid, "demand", curMyApplication.m_szSessionId);
			UtilModel.FetchMap(this, call, new ResultStringCallBack() {

				@Override
				public void onSuccess(Map<String, String> value) {
					if (value != null) {
						String ret = value.get("ret");
						if (ret.equals("ok")) {
							toast("收藏成功");
						} else if (ret.equals("exist")) {
							toast("已经收藏");
						}
					}
				}

				@Override
				public void onFailure(String strMsg) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_adapter.unregisterEventBus();
	}
}
