/*
 * Shows a paged, pull-to-refresh list of service organizations from the server, filtered by
 * category, sort order, search keyword and the city held in ServerActivity.m_City. initVariables
 * reads the intent extras, initViews wires up the list, the type and sort popups and the send
 * button, and loadData starts the first fetch through setRefresh. m_index and m_isRefresh carry
 * the paging state: a refresh restarts at offset 0 and replaces the rows, while a load-more
 * appends rows and advances the offset. The shared listener receives choices from both popups and
 * row actions from the adapter, and checked rows can be passed on to SendNoticeServerOrgActivity.
 */
package cn.galvorix.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.toDo.SendNoticeServerOrgActivity;
import cn.galvorix.adapter.ServerListServerOrgAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.popupwindow.PopupWindowServerSort;
import cn.galvorix.popupwindow.PopupWindowServerTypeSingle;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ServerSearchOrgListActivity extends BaseActivity{

	private PullRefreshListView m_listview;
	private ServerListServerOrgAdapter m_adapter;
	private ArrayList<ServerOrgEntity> m_lists;
	/**
	 * Offset sent as the first argument of FetchFwtagency; it grows by the size of each non-empty
	 * page and returns to 0 in setRefresh.
	 */
	private int m_index=0;
	/**
	 * When true, the next response, success or failure, clears m_lists before appending and then
	 * resets the flag; starting true makes the first load replace the list.
	 */
	private boolean m_isRefresh=true;

	private LinearLayout m_layoutType;
	private TextView m_textType;
	private LinearLayout m_layoutSort;
	private TextView m_textSort;
	private ServerTypeListEntity m_entity;

	private String m_type="";
	/**
	 * m_kind1 is the category id sent to the server; m_kind2 is always set to "" but is still
	 * written to the "serverOrg" setting.
	 */
	private String m_kind1="";
	private String m_kind2="";
	/**
	 * "" means default order; the sort popup can set it to "1" or "2".
	 */
	private String m_sort="";
	/**
	 * Keyword sent with every request and highlighted in returned names.
	 */
	private String m_szKey="";

	private ImageView m_imageSend;

	/**
	 * Rebuilt on each send tap; the ID and name lists share indexes, so entry i of each describes
	 * the same organization.
	 */
	private ArrayList<String> m_listSelectID;
	private ArrayList<String> m_listSelectName;
	private ArrayList<ServerOrgEntity> m_listSel;

	@Override
	protected void initVariables() {
		// Optional preselected category, applied at the end of initViews.
		m_entity=(ServerTypeListEntity)this.getIntent().getParcelableExtra("item");
		m_szKey=this.getIntent().getStringExtra("key");
		m_lists=new ArrayList<ServerOrgEntity>();
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("服务机构");
		m_layoutType=(LinearLayout)getViewById(R.id.layout_type);
		m_textType=(TextView)getViewById(R.id.text_type);
		m_layoutSort=(LinearLayout)getViewById(R.id.layout_sort);
		m_textSort=(TextView)getViewById(R.id.text_sort);

		m_imageSend=(ImageView)findViewById(R.id.image_send);

		m_listview=(PullRefreshListView)getViewById(R.id.list_view);
		// The adapter gets the shared listener, so row actions come back as listener types 3, 4
		// and 5.
		m_adapter=new ServerListServerOrgAdapter(this,m_lists, R.layout.list_item_server_org, true,listener);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load-more leaves m_index as it is, so the request continues after the rows
				// already shown.
				m_isRefresh=false;
				FetchFwtservice();
			}
		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Posts HidePopEntity("-1") before leaving; isCollect is true only when
				// m_nIsCollection is "1".
				EventBus.getDefault().post(new HidePopEntity("-1"));
				ServerOrgEntity orgListEntity=m_lists.get(position);
				Intent intent=new Intent(ServerSearchOrgListActivity.this,ServerOrgActivity.class);
				intent.putExtra("orgname", orgListEntity.base_Name);
				intent.putExtra("uid", orgListEntity.base_Id);
				intent.putExtra("isCollect","1".equals(orgListEntity.m_nIsCollection));
				jumpActivity(intent);
			}
		});
		m_layoutType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets the current m_kind1 and m_kind2 to mark the current selection,
				// and reports the choice as listener type 0.
				PopupWindowServerTypeSingle popupWindowServerType=new PopupWindowServerTypeSingle(ServerSearchOrgListActivity.this,v,v.getWidth(), listener,m_kind1,m_kind2);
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
				// The sort popup gets the current m_sort and the "org" tag, and reports the choice
				// as listener type 1.
				PopupWindowServerSort popupWindowServerSort=new PopupWindowServerSort(ServerSearchOrgListActivity.this,v,v.getWidth(), listener,m_sort,"org");
				popupWindowServerSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindowServerSort.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});
				CMTool.showPopupdown(popupWindowServerSort, m_layoutSort);
			}
		});

		m_imageSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in goes to the login screen and nothing is sent.
				if (!((MyApplication) getApplication()).IsLogin()) {
					jumpActivity(new Intent(ServerSearchOrgListActivity.this,LoginActvity.class));
				}else{
					// Collects checked rows in list order, filling all three lists in step so that
					// each id stays paired with its name.
					m_listSel=new ArrayList<ServerOrgEntity>();
					m_listSelectID=new ArrayList<String>();
					m_listSelectName=new ArrayList<String>();

					for (int i = 0; i < m_lists.size(); i++) {
						if (m_lists.get(i).isCheck) {
							m_listSel.add(m_lists.get(i));
							m_listSelectID.add(m_lists.get(i).base_Id);
							m_listSelectName.add(m_lists.get(i).base_Name);
						}
					}
					if(StringUtils.isEmpty(m_listSelectID)){
						toast("请选择要发送的服务机构");
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(ServerSearchOrgListActivity.this);
						builder.setTitle("选择服务机构");
						builder.setMessage("您选择了" + m_listSelectID.size() + "个服务机构");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each selection becomes {"userid": base_Id, "username":
								// base_Name}; the send screen gets it with an empty title, intro
								// and url, and isPost set to true.
								JSONArray jsonArray = new JSONArray();
								if (m_listSelectID != null) {
									for (int i = 0; i < m_listSelectID.size(); i++) {
										try {
											JSONObject person = new JSONObject();
											person.put("userid", m_listSelectID.get(i));
											person.put("username", m_listSelectName.get(i));
											jsonArray.put(person);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								Intent intent=new Intent(ServerSearchOrgListActivity.this,SendNoticeServerOrgActivity.class);
								intent.putExtra("list",m_listSel);
								intent.putExtra("member",jsonArray.toString());
								intent.putExtra("msgtitle","");
								intent.putExtra("msgintro","");
								intent.putExtra("url", "");
								intent.putExtra("isPost",true);
								jumpActivity(intent);
							}
						});
						builder.setNegativeButton("取消", null);
						builder.create();
						builder.show();
					}
				}
			}
		});

		// Applies the intent's category to the request filter and the label, so later fetches are
		// filtered by it.
		if(m_entity!=null && !StringUtils.isEmpty(m_entity.base_Name)){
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
		return R.layout.activity_server_server_list_org;
	}


	/**
	 * Starts over from the first page; the old rows are cleared only when the response arrives.
	 */
	private void setRefresh(){
		m_index=0;
		m_isRefresh=true;
		FetchFwtservice();
	}

	/**
	 * Ends the pull-down and pull-up indicators together, whichever one started the request.
	 */
	private void onRefreshComplete(){
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * The page size is 10. A full page, such as 10 rows, keeps load-more enabled. A shorter page,
	 * such as 7 rows, or the empty list passed on failure disables it. A null list keeps
	 * hasMoreData true and does not change pull-load.
	 */
	private void setMore(List mResult){
		if (mResult==null) {
			m_listview.setHasMoreData(true);
		}else if(mResult.size() >= 10){
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		}else{
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	/**
	 * Stops counting at the first checked row; the send button shows only when at least one row is
	 * checked.
	 */
	private void setSendVis(){
		int count=0;
		for (int i = 0; i < m_lists.size(); i++) {
			if (m_lists.get(i).isCheck) {
				count++;
				break;
			}
		}
		if(count>0){
			m_imageSend.setVisibility(View.VISIBLE);
		}else{
			m_imageSend.setVisibility(View.GONE);
		}
	}

	public void FetchFwtservice(){
		String cityTemp;
		// An empty city falls back to 济南市, while 全国 sends "" so that no city is applied; any other
		// value is sent as it is.
		if(StringUtils.isEmpty(ServerActivity.m_City)){
			cityTemp = "济南市";
		}else if("全国".equals(ServerActivity.m_City)){
			cityTemp = "";
		}else{
			cityTemp = ServerActivity.m_City;
		}
		// Arguments are the offset, page size 10 (the threshold setMore checks), sort code, city,
		// category and keyword.
		Call<List<ServerOrgEntity>> call= UtilHttpRequest.getIServerResource().FetchFwtagency(m_index, 10, m_sort, "", cityTemp, "", m_kind1, m_szKey);
		UtilModel.FetchList(ServerSearchOrgListActivity.this, call, new ResultArrayCallBackNew() {
			public void onSuccess(ArrayList mResult) {
				List<ServerOrgEntity> list=mResult;
				// The list is cleared here and not in setRefresh, so the old rows stay visible
				// while the request is in flight.
				if(m_isRefresh){
					m_isRefresh=false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list);

				if (!StringUtils.isEmpty(list)) {
					if(!StringUtils.isEmpty(m_szKey)){
						for (int i = 0; i < list.size(); i++) {
							// Wraps each occurrence of the keyword in CMTool.SetRedText markup.
							// This changes base_Name in the stored entity, so the marked-up name
							// is later sent as "orgname" and as "username".
							list.get(i).base_Name=list.get(i).base_Name.replace(m_szKey,CMTool.SetRedText(m_szKey));
						}
					}
					m_lists.addAll(list);
					// Example: after pages of 10 and 10 rows, the next request starts at 20.
					m_index+=list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}
			public void onFailure(String errMsg) {
				// A failure is handled as an empty page: a refresh still clears the list,
				// load-more is disabled and the error message is not shown.
				List<ServerOrgEntity> list=new ArrayList<ServerOrgEntity>();
				if(m_isRefresh){
					m_isRefresh=false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					m_index+=list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}
		});
	}

	/**
	 * Requires login, then posts the favorite with type "agency" and the session id. "ok" and
	 * "exist" each show a toast; any other ret value or a failure shows nothing.
	 */
	private void AddFavorite(String id) {
		if (!((MyApplication) getApplication()).IsLogin()) {
			jumpActivity(new Intent(ServerSearchOrgListActivity.this,LoginActvity.class));
			return;
		}
		IServerResource iServerResource= UtilHttpRequest.getIServerResource();
		MyApplication application=(MyApplication)getApplication();
		Call<Object> call=iServerResource.AddFavorite(id,"agency",MyApplication.m_szSessionId);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String,String> mResult) {
				if (mResult!=null) {
					String ret=mResult.get("ret");
					if ("ok".equals(ret)) {
						toast("收藏成功");
					}else if ("exist".equals(ret)) {
						toast("已经收藏");
					}
				}
			}

			@Override
			public void onFailure(String errMsg) {

			}
		});
	}

	@Subscribe
	public void onEventMainThread(String model) {
		// After a successful send reported over EventBus, unchecks every row and hides the send
		// button.
		if(EventBusKey.SENDMSGSUCCESS.equals(model)){
			if (!StringUtils.isEmpty(m_lists)) {
				for (int i = 0; i < m_lists.size(); i++) {
					m_lists.get(i).isCheck = false;
				}
				m_adapter.notifyDataSetChanged();
				setSendVis();
			}
		}
	}

	private ICustomListener listener = new ICustomListener() {
		public void onCustomListener(int type, Object obj, int flag) {
			switch (type) {
				case 0:
					ServerTypeListEntity serverTypeListEntity=(ServerTypeListEntity) obj;
					// 全部 with an empty parent id clears the category filter; any other pick
					// filters by that category's id.
					if("全部".equals(serverTypeListEntity.base_Name) && "".equals(serverTypeListEntity.base_ParentId)){
						m_kind1 = "";
						m_kind2 = "";
						m_type = "全部";
						m_textType.setText("全部分类");
					}else{
						m_kind1=serverTypeListEntity.base_Id;
						m_kind2="";
						m_type=serverTypeListEntity.base_Name;
						m_textType.setText(m_type);
					}
					// Saves "kind1:kind2:sort " (with a trailing space) under "serverOrg", then
					// reloads from the first page.
					SetMgr.PutString("serverOrg",m_kind1+":"+m_kind2+":"+m_sort+" ");
					setRefresh();
					break;
				case 1:
					// Sort code "1" means rating high to low and "2" means low to high; any other
					// value shows 综合排序 and is stored as "".
					m_sort=obj.toString();
					String temp = "综合排序";
					if ("2".equals(m_sort)) {
						temp = "好评率从低到高";
					}else if ("1".equals(m_sort)) {
						temp = "好评率从高到低";
					}
					m_textSort.setText(temp);
					if("综合排序".equals(temp)){
						m_sort="";
						m_textSort.setText("综合排序");
					}
					// Saves the same "serverOrg" value as for a category change, then reloads from
					// the first page.
					SetMgr.PutString("serverOrg",m_kind1+":"+m_kind2+":"+m_sort+" ");
					setRefresh();
					break;
				case 3:
					// Contacting an organization's creator by idCreator requires login.
					if (!((MyApplication) getApplication()).IsLogin()) {
						jumpActivity(new Intent(ServerSearchOrgListActivity.this,LoginActvity.class));
						return;
					}
					ServerOrgEntity result1=(ServerOrgEntity)obj;
					long ulUserID=0;
					try {
						ulUserID=result1.idCreator;
					} catch (Exception e) {
						return;
					}
					CMTool.jumpContact(ServerSearchOrgListActivity.this,ulUserID);
					break;
				case 4:
					// Adds the tapped row's organization to favorites.
					ServerOrgEntity result=(ServerOrgEntity)obj;
					AddFavorite(result.base_Id);
					break;
				case 5:
					// A row's check state changed, so the send button's visibility is recomputed.
					setSendVis();
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the adapter from EventBus when the activity is destroyed.
		m_adapter.unregisterEventBus();
	}
}
