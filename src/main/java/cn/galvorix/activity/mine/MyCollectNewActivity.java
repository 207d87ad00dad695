/*
 * Shows the signed-in user's saved items in a pull-to-refresh list. It loads them from the server
 * one page at a time, lets the user pick items and delete them, and opens the matching detail
 * screen when a row is tapped. getCollectList requests a page starting at m_nStartRow, appends it
 * to m_data, and moves the offset forward. onRefresh resets the offset to 0, so the next
 * successful fetch replaces the list instead of adding to it. Edit mode is marked by m_layoutDel
 * being visible, and the adapter reads that to show row checkboxes. Each item keeps its own
 * selection in m_bSelected, and every successful delete calls onRefresh to reload.
 */
package cn.galvorix.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.entrepreneurship.EIProjectDetailActivity;
import cn.galvorix.activity.homePage.entrepreneurship.InnovativeDetailActivity;
import cn.galvorix.activity.homePage.jr.JrProductDetailActivity;
import cn.galvorix.activity.homePage.jr.XMFinancingActivity;
import cn.galvorix.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.homePage.server.ServerDetailActivity;
import cn.galvorix.activity.homePage.technology.TechnologyViewActivity;
import cn.galvorix.activity.server.detail.JRJGDetailActivity;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.activity.server.detail.ZBFWDetailActivity;
import cn.galvorix.activity.server.detail.ZCXMDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.model.ImsCollect;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyCollectNewActivity extends BaseActivity {
	private CheckBox m_cbAll;
	private TextView m_textDelete;
	private PullRefreshListView m_listView;
	private MyAdapter m_adapter;
	private RelativeLayout m_layoutDel;
	private List<ImsCollect> m_data;
	/**
	 * Offset of the next page to request. It equals the number of rows loaded since the last
	 * refresh.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size. A page with fewer rows than this is treated as the last page, and load-more is
	 * turned off.
	 */
	private int m_nRowCount = 8;
	private BaseActivity m_context;
	private MyApplication m_application;
	/**
	 * Snapshot of the selected items, taken at the start of each fetch. After the reload, the
	 * adapter re-checks rows whose base_Id matches an entry in it.
	 */
	private List<ImsCollect> m_listSelected = new ArrayList<>();
	
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_my_collect_new;
	}

	@Override
	protected void initVariables() {
		m_context = this;
		// Creates the list only when it is absent, so a list that already exists is kept.
		if(m_data == null)
			m_data = new ArrayList<>();
		m_application = (MyApplication) getApplication();
		m_adapter = new MyAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我的收藏");
		setTvRight1("编辑");
		setShowRight1(true);
		m_listView = (PullRefreshListView)findViewById(R.id.list_collect);
		m_layoutDel = (RelativeLayout)getViewById(R.id.layout_del);
		m_cbAll = (CheckBox)getViewById(R.id.cb_all);
        m_textDelete = (TextView)getViewById(R.id.text_delete);
        // Pull-down calls onRefresh, which restarts at offset 0. Pull-up calls getCollectList
        // directly, so it continues from the current m_nStartRow.
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				MyCollectNewActivity.this.onRefresh();
			}
			@Override
			public void onLoad() {
				getCollectList();
			}
		});
        m_listView.setAdapter(m_adapter);
        m_cbAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all only sets the flag on rows already in m_data. Rows on pages not yet
				// loaded are not touched here.
				if (m_cbAll.isChecked()) {
					for (int i = 0; i < m_data.size(); i++) {
						m_data.get(i).m_bSelected = true;
					}
				} else {
					for (int i = 0; i < m_data.size(); i++) {
						m_data.get(i).m_bSelected = false;
					}
				}
				m_adapter.notifyDataSetChanged();
			}
		});
        m_textDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the selected rows so the dialog only opens when at least one is selected.
				// This also means the ids string built below always has at least one entry before
				// its trailing comma is removed.
				int nNumber = 0;
				for (int i = 0; i < m_data.size(); i++) {
					if (m_data.get(i).m_bSelected) {
						nNumber++;
					}
				}
				if (nNumber == 0) {
					toast("请先选择要删除的内容！");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
					builder.setTitle("删除收藏");
					builder.setMessage("删除所选收藏？");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// The progress dialog is dismissed by the failure handler of
									// the delete call. On success it is dismissed by the
									// getCollectList callbacks that run after onRefresh.
									CMTool.progressDialogShow(m_context, "请稍后...", false);
									// Leaves edit mode right away, while the request is still
									// running, by hiding the bar and restoring the button label.
									m_layoutDel.setVisibility(View.GONE);
									setTvRight1("编辑");
									// Without select-all, only the chosen relIds are sent. With
									// select-all, a single delete-all request is sent, which also
									// covers rows on pages that have not been loaded.
									if (!m_cbAll.isChecked()) {
										String ids = "";
										if (m_data.size() > 0) {
											for (int i = 0; i < m_data.size(); i++) {
												if (m_data.get(i).m_bSelected) {
													ids += m_data.get(i).relId + ",";
												}
											}
											// Removes the trailing comma. For example, selected
											// relIds 12 and 30 build "12,30," and this step turns
											// it into "12,30".
											ids = ids.substring(0, ids.length() - 1);
										}
										deleteCollect(ids);
									} else {
										deleteCollectAll();
									}
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}
		});
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is used as the index into m_data without any adjustment.
				ImsCollect ImsCollect2 = m_data.get(arg2);
				/**
				 * 根据收藏的类别判断(即根据它的跳转来判断)
				 */
				if ("政策".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this,NewsViewActivity.class);
		        	intent.putExtra("newsid",ImsCollect2.value.m_szNewsID);
		        	intent.putExtra("type",ImsCollect2.category);
		        	// The collected flag is sent as the long 1L. The service-product branch below
		        	// sends a boolean true under "isCollect" instead, so each receiver must read
		        	// the type it is given.
		        	intent.putExtra("isCollection",1L);				
					jumpActivity(intent);
				}else if ("解读".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this,NewsInterpretationViewActivity.class);
		        	intent.putExtra("newsid",ImsCollect2.value.m_szNewsID);
		        	// Sends a fixed type label rather than the item's category.
		        	intent.putExtra("type","政策解读");
		        	intent.putExtra("isCollection",1L);				
					jumpActivity(intent);
				}else if ("项目孵化-企业资源库".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, QYDetailActivity.class);
					intent.putExtra("orgname", ImsCollect2.value.base_Name);
					intent.putExtra("uid", ImsCollect2.value.base_Id);
					intent.putExtra("isCollect", 1L);
					jumpActivity(intent);
				}else if ("众创空间-众包服务".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this,ZBFWDetailActivity.class);
					intent.putExtra("base_Id", ImsCollect2.value.base_Id);
					jumpActivity(intent);
				}else if ("众创空间-众筹项目".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, ZCXMDetailActivity.class);
					intent.putExtra("base_Id", ImsCollect2.value.base_Id);
					jumpActivity(intent);
				}else if ("双创成果-双创项目".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, EIProjectDetailActivity.class);
					intent.putExtra("uid",ImsCollect2.value.base_Id);
					jumpActivity(intent);
				}else if ("双创成果-创新产品".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, InnovativeDetailActivity.class);
					intent.putExtra("uid",ImsCollect2.value.base_Id);
					jumpActivity(intent);
				}else if ("金融服务-融资需求".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, XMFinancingActivity.class);
					intent.putExtra("uid",ImsCollect2.value.base_Id);
					jumpActivity(intent);
				}else if ("金融服务-金融产品".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, JrProductDetailActivity.class);
					intent.putExtra("uid",ImsCollect2.value.base_Id);
					jumpActivity(intent);
				}else if ("金融服务-金融机构".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, JRJGDetailActivity.class);
					// This branch reads baseId, not base_Id like the branches above, and sends it
					// under the key "id".
					intent.putExtra("id",ImsCollect2.value.baseId);
					jumpActivity(intent);
				}else if ("服务市场-技术需求".equals(ImsCollect2.category)) {
					// The two technology categories open the same screen. They differ only in the
					// technologytype extra, "require" or "supply".
					Intent intent = new Intent(MyCollectNewActivity.this, TechnologyViewActivity.class);
					String type = "require";
					intent.putExtra("technologyid", ImsCollect2.value.m_szTechnologyID);
					intent.putExtra("isCollection", 1L);
					intent.putExtra("technologytype", type);
					jumpActivity(intent);
				}else if ("服务市场-技术供应".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this,TechnologyViewActivity.class);
					String type = "supply";
					intent.putExtra("technologyid", ImsCollect2.value.m_szTechnologyID);
					intent.putExtra("isCollection", 1L);
					intent.putExtra("technologytype", type);
					jumpActivity(intent);
				}else if ("服务市场-服务产品".equals(ImsCollect2.category)) {
					Intent intent = new Intent(MyCollectNewActivity.this, ServerDetailActivity.class);
					intent.putExtra("id", ImsCollect2.value.base_Id);
					intent.putExtra("isCollect", true);
					jumpActivity(intent);
				}
			}
		});
        
	}

	@Override
	public void action_Right1(View v) {
		// The button label also records the mode: "编辑" means the screen is browsing, and "取消"
		// means it is editing. Changing these strings elsewhere breaks the toggle.
		if (m_textRight1.getText().toString().equals("编辑")) {
			setTvRight1("取消");
			m_layoutDel.setVisibility(View.VISIBLE);
			// Entering edit mode clears every selection, the saved snapshot and select-all, so
			// each edit session starts empty.
			m_listSelected.clear();
			m_cbAll.setChecked(false);
			for (int i = 0; i < m_data.size(); i++) {
				m_data.get(i).m_bSelected = false;
			}
		} else if (m_textRight1.getText().toString().equals("取消")) {
			setTvRight1("编辑");
			m_layoutDel.setVisibility(View.GONE);
		}
		// Redraws the list so getView shows or hides the row checkboxes to match the new
		// visibility of m_layoutDel.
		m_adapter.notifyDataSetChanged();
	}

	@Override
	protected void loadData() {
		// The first load uses m_nStartRow, which starts at 0, so it fetches the first page.
		getCollectList();
	}
	
	public void onRefresh() {
		m_nStartRow = 0;
		getCollectList();
	}
	
	/**
	 * 获取收藏列表
	 */
	private void getCollectList() {
		// Saves the current selections before the request, so they can be restored once m_data is
		// replaced or extended.
		m_listSelected.clear();
		for (int i = 0; i < m_data.size(); i++) {
			if (m_data.get(i).m_bSelected) {
				m_listSelected.add(m_data.get(i));
			}
		}
		String szSSID = m_application.m_szSessionId;
		// The request is built from the current offset, the page size and the session id from the
		// application object.
		Call<List<ImsCollect>> call = UtilHttpRequest.getIResource().FetchCollect(m_nStartRow,m_nRowCount,szSSID);
		UtilModel.FetchList(MyCollectNewActivity.this, call,new ResultArrayCallBackNew() {				
			@Override
			public void onSuccess(ArrayList jsonArray) {
				CMTool.progressDialogDismiss();
				List<ImsCollect> list = jsonArray;
				// An offset of 0 means this is a refresh, so the old rows are cleared before the
				// new page is appended.
				if(m_nStartRow ==0){
					m_data.clear();
				}
				m_data.addAll(list);
				// Example: the first page returns 8 rows, so the offset becomes 8. The next page
				// returns 5, so the offset becomes 13, and because 5 is less than 8 load-more is
				// turned off.
				m_nStartRow = m_nStartRow + list.size();
				if (list.size() < m_nRowCount) {
					m_listView.setHasMoreData(false);
					m_listView.setPullLoadEnabled(false);
				} else {
					m_listView.setHasMoreData(true);
					m_listView.setPullLoadEnabled(true);
				}
				// Ends the pull-to-refresh or load-more animation, whichever one started the call.
				m_listView.onComplete(); //刷新/加载完成
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String string) {
				// On failure, m_data and m_nStartRow stay as they were, so another pull repeats
				// the same page request.
				CMTool.progressDialogDismiss();
				 updateSuccessView();
				 m_listView.onComplete(); //刷新/加载完成
			}
		});	
	}
	/**
	 * 删除所选收藏
	 * @param ids
	 */
	private void deleteCollect(String ids) {
		String szSSID = m_application.m_szSessionId;
		Call<Object> call = UtilHttpRequest.getIResource().DeleteCollect(ids, szSSID);
		UtilModel.FetchMapObject(MyCollectNewActivity.this, call,new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> JsonMap) {
				// Reloads from the first page, which clears the list and fetches the server's
				// current contents.
				onRefresh();
				toast("删除成功");
			}
			@Override
			public void onFailure(String string) {
				CMTool.progressDialogDismiss();
			}
		});
	}
	/**
	 * 删除全部
	 */
	private void deleteCollectAll() {
		String szSSID = m_application.m_szSessionId;
		Call<Object> call = UtilHttpRequest.getIResource().DeleteCollectAll(szSSID);
		UtilModel.FetchMapObject(MyCollectNewActivity.this, call,new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> JsonMap) {
				onRefresh();
				toast("删除成功");
			}
			@Override
			public void onFailure(String string) {
				// Only the progress dialog is dismissed here. The list was not changed, although
				// edit mode was already left when the delete was confirmed.
				CMTool.progressDialogDismiss();
			}
		});
	}
	//判断是否已全部选中
	private boolean isCheckAll() {
		// Counts the loaded rows that are not selected. It returns true when there are none, which
		// includes an empty list.
		int nNumber = 0;
		for (int i = 0; i < m_data.size(); i++) {
			if (!m_data.get(i).m_bSelected) {
				nNumber++;
			}
		}
		if (nNumber > 0) {
			return false;
		} else {
			return true;
		}
	}
	//收到刷新事件时重新加载列表
	@Subscribe
    public void onEventMainThread(String strTag) {
        // Other screens can post the string "refreshCollect" to make this list reload from the
        // first page. Any other string is ignored.
        if (strTag != null && strTag.equals("refreshCollect")) {
            onRefresh();
        }
    }
	
	/**
	 * Reads m_data, m_layoutDel, m_cbAll, m_listView and m_listSelected directly from the
	 * activity, so it depends on their state when each row is drawn.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows m_data, so notifyDataSetChanged must be called after every
			// change to that list.
			return m_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final  ImsCollect model;
			// A new row view is created only when no recycled view is offered. Otherwise the
			// recycled view is filled with this position's data.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_personal_center_collect, null);
			}
			TextView m_textMeetingName = (TextView)ViewHolder.get(convertView, R.id.text_meeting_title);
			CheckBox m_cbDelete = (CheckBox)ViewHolder.get(convertView, R.id.cb_delete);
			ImageView m_imageMeeting = (ImageView)ViewHolder.get(convertView, R.id.image_meeting);
			TextView m_textCategory = (TextView)ViewHolder.get(convertView, R.id.text_category);
			TextView m_textTime = (TextView)ViewHolder.get(convertView, R.id.text_time);
			model = m_data.get(position);
			// The listener is attached before any setChecked call below. This replaces a recycled
			// view's old listener, so every later setChecked writes into this row's model, and
			// hiding the checkbox outside edit mode also clears the row's flag.
			m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						model.m_bSelected = true;
						// Select-all is turned on automatically only when load-more is disabled,
						// meaning every page has been loaded, so that rows not yet fetched are
						// never counted as selected.
						if (!m_listView.getPullLoadEnabled()) {
							if (isCheckAll()) {
							m_cbAll.setChecked(true);
							}
						}
					} else {
						model.m_bSelected = false;
						// Unchecking any row also unchecks select-all. Because m_cbAll reacts to
						// clicks and not to check changes, this programmatic change does not loop
						// over m_data.
						m_cbAll.setChecked(false);
					}
				}
			});
			// Checkboxes appear only in edit mode. Outside it, setChecked(false) goes through the
			// listener and resets the row's flag.
			if (m_layoutDel.getVisibility() == View.VISIBLE) {
				m_cbDelete.setVisibility(View.VISIBLE);
				m_cbDelete.setChecked(model.m_bSelected);
			} else {
				m_cbDelete.setChecked(false);
				m_cbDelete.setVisibility(View.GONE);
			}
			// Re-checks rows whose base_Id matches an entry in the snapshot taken before the last
			// fetch. Entries with an empty base_Id are skipped and never match.
			for (int i = 0; i < m_listSelected.size(); i++) {
				if(!StringUtils.isEmpty(m_listSelected.get(i).value.base_Id)){
					if (m_listSelected.get(i).value.base_Id.equals(model.value.base_Id)) {
						m_cbDelete.setChecked(true);
					}
				}
			}
			// While select-all is checked, every row that is drawn is forced checked, and its flag
			// is set through the listener.
			if (m_cbAll.isChecked()) {
				m_cbDelete.setChecked(true);
			}
			// The time and the raw category are filled in first. Some branches below replace the
			// category text with a display label.
			m_textTime.setText(CMTool.getFormatDateTime(model.createtime)); //收藏时间
			m_textCategory.setText(model.category);  //类别
			//不同的categroy赋值不同
			if("政策".equals(model.category)){
				m_textCategory.setText("双创政策");
				m_textMeetingName.setText(model.value.m_szTitle);
				
				// Policy rows show no image. Image visibility is set again per category, because a
				// recycled view may still have the previous row's setting.
				m_imageMeeting.setVisibility(View.GONE);
			}else 	if("解读".equals(model.category)){
				m_textCategory.setText("双创政策-政策解读");
				m_textMeetingName.setText(model.value.m_szTitle);
				m_imageMeeting.setVisibility(View.VISIBLE);
				// The picture path is compared with "" below. A picture is loaded only when the
				// path is not empty.
				String szPic = StringUtils.checkEmpty(model.value.m_szPolicypic);
				// The placeholder is set before loading, so a recycled row does not keep showing
				// the previous row's picture while the new one loads.
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					// Asks the application for an image URL sized to a 120 by 80 dp slot,
					// converted to pixels.
					String szSrcPic = m_application.GetUrlImage(szPic,CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}
			else if ("项目孵化-企业资源库".equals(model.category)) {
				m_textMeetingName.setText(model.value.base_Name);
				String szPic = "";
				if (model.value.image != null)
					szPic = model.value.image.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}else if ("众创空间-众包服务".equals(model.category)) {
				m_textMeetingName.setText(model.value.base_Name);
				m_imageMeeting.setVisibility(View.GONE);
			}else if ("众创空间-众筹项目".equals(model.category)) {
				m_textMeetingName.setText(model.value.base_Name);
				m_imageMeeting.setVisibility(View.VISIBLE);
				String szPic = "";
				if (model.value.logo != null)
					szPic = model.value.logo.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}else if ("双创成果-双创项目".equals(model.category)) {
				m_textMeetingName.setText(model.value.title);
				m_imageMeeting.setVisibility(View.VISIBLE);
				String szPic = "";
				if (model.value.image != null)
					szPic = model.value.image.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}
			else if ("双创成果-创新产品".equals(model.category)) {
				m_textMeetingName.setText(model.value.title);
				m_imageMeeting.setVisibility(View.VISIBLE);
				String szPic = "";
				if (model.value.logo != null)
					szPic = model.value.logo.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}else if ("金融服务-融资需求".equals(model.category)) {
				m_textMeetingName.setText(model.value.title);
				m_imageMeeting.setVisibility(View.VISIBLE);
				String szPic = "";
				if (model.value.logo != null)
					szPic = model.value.logo.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}
			else if ("金融服务-金融产品".equals(model.category)) {
				m_textMeetingName.setText(model.value.base_Name);
				m_imageMeeting.setVisibility(View.VISIBLE); 
				String szPic = "";
				if (model.value.logo != null)
					szPic = model.value.logo.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}
			else if ("金融服务-金融机构".equals(model.category)) {
				// Financial institutions use baseName and pic, unlike the base_Name and image
				// fields used by the other branches.
				m_textMeetingName.setText(model.value.baseName);
				m_imageMeeting.setVisibility(View.VISIBLE);
				String szPic = "";
				if (model.value.pic != null)
					szPic = model.value.pic.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}
			else if("服务市场-技术需求".equals(model.category) || "服务市场-技术供应".equals(model.category)){
				m_textMeetingName.setText(model.value.m_szTitle);
				m_imageMeeting.setVisibility(View.GONE);
			}else if("服务市场-服务产品".equals(model.category)){
				m_textMeetingName.setText(model.value.base_Name);
				m_imageMeeting.setVisibility(View.VISIBLE);
				String szPic = "";
				if (model.value.image != null)
					szPic = model.value.image.trim();
				m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				if (!"".equals(szPic)) {
					String szSrcPic = m_application.GetUrlImage(szPic,
							CMTool.dip2px(120), CMTool.dip2px(80));
					m_imageMeeting.setTag(szSrcPic);
					if (!TextUtils.isEmpty(szSrcPic))
						ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
				} else {
					m_imageMeeting.setImageResource(R.mipmap.image_load_personal_center_collect);
				}
			}
			// Categories that match no branch keep the raw category text, and the title and image
			// are left unchanged from any earlier use of the view.
			return convertView;
		}
		
	}
	
}
