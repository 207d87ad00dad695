/*
 * Drives a benchmarking analysis screen where the user picks a category, a current area, one or
 * more contrast areas, a comparison year and at least one keyword, then opens the result screen
 * with those choices. The category list is fetched once in loadData and offered in a dropdown
 * popup. Choosing a category fetches that category's entries, which are split into an area list
 * and a keyword list, and the keyword list backs the ListView. Area and time choices come back
 * from child screens through onActivityResult, matched by request codes 0, 1 and 2. The toolbar
 * popup lets a logged-in user submit a new keyword.
 */
package cn.galvorix.activity.homePage.org;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IOrgResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.BenchmarkingTypeModel;
import cn.galvorix.popupwindow.PopupWindowBenchmarkingType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.viewModel.UtilModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 
 * @概述：对标分析界面
 */

public class OrgBenchmarkingAnalysisActivity extends BaseActivity {

	/**
	 * Category list filled by loadData's fetch. The category popup receives it, so it stays empty
	 * until that request succeeds.
	 */
	private List<BenchmarkingTypeModel> m_listBenchmarkingType = new ArrayList<BenchmarkingTypeModel>();
	private LinearLayout m_layoutBenchmarkingType;// 对标类别选项布局
	private TextView m_textBenchmarkingType;// 对标类别选项
	private TextView m_textCurrentArea;// 当前区域选项
	private TextView m_textContrastArea;// 对比区域选项
	private TextView m_textContrastTime;// 对比时间选项
	private ListView m_listview;
	/**
	 * Area entries of the chosen category. GetRegionAndKeys replaces this list with a new one
	 * rather than clearing it, and it is sent to the current-area screen.
	 */
	private ArrayList<BenchmarkingTypeModel> m_listArea = new ArrayList<BenchmarkingTypeModel>();// 区域列表
	/**
	 * Keyword entries of the chosen category, read directly by MyAdapter. Each model's isCheck
	 * flag records whether the user has ticked it.
	 */
	private ArrayList<BenchmarkingTypeModel> m_listKeyWord = new ArrayList<BenchmarkingTypeModel>();// 关键字列表
	private ArrayList<BenchmarkingTypeModel> m_selectAreaList = new ArrayList<BenchmarkingTypeModel>();// 选择的对比区域列表
	/**
	 * Areas offered on the contrast screen: the area list minus the current area, rebuilt on every
	 * contrast click.
	 */
	private ArrayList<BenchmarkingTypeModel> m_listContrast;
	private MyApplication m_application;
	/**
	 * An empty value means no category is chosen yet, and the current-area click checks for that.
	 */
	private String m_szType = "";// 当前类别名称
	/**
	 * Sent to FetchInfo and as the "category" extra. The analysis click treats an empty value as
	 * no category.
	 */
	private String m_szID = "";// 当前类别id
	/**
	 * Set from the category popup and sent with AddKeyword.
	 */
	private long m_IsDistrict = 0;// 是否行政区
	private String m_szContrastArea = "";// 选中的对比区域信息
	/**
	 * Stays -1 until the time screen returns a value. It is passed back to that screen so it can
	 * show the earlier choice.
	 */
	private short m_sSetTime = -1;//对比时间值
	private int m_nowYear;//当前年
	/**
	 * Null until the current-area screen returns, and reset to null when the category changes.
	 */
	private BenchmarkingTypeModel m_selectArea = null;// 选中需要分析的区域
	private MyAdapter m_adapter;
	/**
	 * Zero means no time has been chosen. The analysis click refuses to continue until
	 * onActivityResult sets it.
	 */
	private int m_nYear = 0;// 分析年份
	private RelativeLayout m_layoutBenchmarkingAnalysis;// 对标分析布局

	@Override
	public int getMainLayout() {
		return R.layout.activity_org_benchmarking_analysis;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// The current year is taken in the GMT+8 zone and used as the base when m_nYear is derived
		// from the chosen time offset.
		Time time=new Time("GMT+8");
		time.setToNow();
		m_nowYear=time.year;
		m_adapter = new MyAdapter();
	}

	@Override
	public void action_Right1Image(View v) {
		List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
		BasePopUpWindowModel model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon_pop_release;
		model.m_szName = "申请添加新参数";
		list.add(model);
		// Position 0 is the only entry in the popup list, so the switch below handles just that
		// item.
		ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (position) {
				case 0:
					// A user who is not logged in is sent to the login screen instead of getting
					// the input dialog.
					if (m_application.IsLogin()) {
						final EditText Keyword = new EditText(OrgBenchmarkingAnalysisActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(OrgBenchmarkingAnalysisActivity.this);
						builder.setTitle("提示");
						builder.setView(Keyword);
						builder.setMessage("请输入申请添加的参数关键词，输入框不能为空");
						builder.setPositiveButton("保存", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								if (Keyword.getText().toString().equals("")) 
								{
									// 输入为空时让对话框保持显示
									try {
										// The save button normally closes the dialog after onClick
										// returns. Setting the Dialog superclass's private
										// mShowing flag to false makes that automatic dismiss do
										// nothing, so the dialog stays open for another try.
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
									toast("输入框不能为空");
								} 
								else 
								{
									IOrgResource iOrgResource=UtilHttpRequest.getIOrgResource();
									// Sends the session id, the category's district flag and the
									// trimmed keyword. The reply is handled asynchronously while
									// the dialog closes at once.
									Call<Object> call = iOrgResource.AddKeyword(MyApplication.m_szSessionId, m_IsDistrict, Keyword.getText().toString().trim());
									UtilModel.FetchMap(null, call, new ResultStringCallBack() {
										@Override
										public void onSuccess(Map<String, String> map) {
											try {
												// A reply with no "ret" entry throws here and is
												// caught below, so it also shows the failure
												// message.
												if(map.get("ret").equals("ok"))
													toast("提交成功，客服将在5个工作日内处理，通过后新增参数将直接显示到已有对标参数中");
												else
													toast("添加失败");
											} catch (Exception e) {
												toast("添加失败");
											}
										}
										@Override
										public void onFailure(String statusCode) {
											toast("添加失败");
										}
									});
									try {
										// mShowing is set back to true first. Otherwise dismiss
										// would see the dialog as already hidden after an earlier
										// empty save and leave it on screen.
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int which) {
									try {
										// Cancel needs the same reset, because an earlier empty
										// save may have left mShowing false, which would stop the
										// dismiss below.
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
						});
						builder.create();
						builder.show();
					} else {
						jumpActivity(new Intent(OrgBenchmarkingAnalysisActivity.this,LoginActvity.class));
					}
					break;
				}

			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setShowRight1Image(true);
		setTitle("对标分析");
		m_layoutBenchmarkingType = (LinearLayout) this.findViewById(R.id.layout_benchmarking_type);
		m_textBenchmarkingType = (TextView) this.findViewById(R.id.text_benchmarking_type);
		m_textCurrentArea = (TextView) this.findViewById(R.id.text_current_area);
		m_textContrastArea = (TextView) this.findViewById(R.id.text_contrast_area);
		m_textContrastTime = (TextView) this.findViewById(R.id.text_contrast_time);
		m_listview = (ListView) this.findViewById(R.id.listview);
		m_layoutBenchmarkingAnalysis = (RelativeLayout) this.findViewById(R.id.layout_benchmarking_analysis);
		m_listview.setAdapter(m_adapter);

		// 给对标类别控件设置监听事件
		m_layoutBenchmarkingType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets the current category name and the fetched category list.
				// SelectType is overridden so this screen learns which category was chosen.
				PopupWindowBenchmarkingType popupWindowBenchmarkingType = new PopupWindowBenchmarkingType(OrgBenchmarkingAnalysisActivity.this, v,v.getWidth(), m_szType, m_listBenchmarkingType) {
					@Override
					public void SelectType(String szType, String szID,long IsDistrict) {
						// 赋值当前类别名称
						m_szType = szType;

						// 赋值当前类别id
						m_szID = szID;
						m_IsDistrict = IsDistrict;

						// 显示对标类别选项信息
						m_textBenchmarkingType.setText(m_szType);

						super.SelectType(szType, szID,IsDistrict);

						// 请求获取当前区域列表和所有关键字
						GetRegionAndKeys();
						// Changing the category fetches a new area list, so both area labels are
						// reset to their placeholders. m_selectArea and m_selectAreaList are
						// reset as well, since the analysis click checks those objects, not the
						// labels.
						m_selectArea = null;
						m_selectAreaList = new ArrayList<BenchmarkingTypeModel>();
						m_textCurrentArea.setText("当前区域");
						m_textContrastArea.setText("对比区域");
					}

				};
				// 使得点击popupWindow外部时消失
				popupWindowBenchmarkingType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindowBenchmarkingType.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popupWindowBenchmarkingType,
						m_layoutBenchmarkingType);
				updateSuccessView();
			}
		});

		// 给当前区域设置监听事件
		m_textCurrentArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 没有选择对标类别无法进入选择当前区域界面
				if (m_szType.equals("")) {
					toast("请选择对标类别");
				} else {
					// Request code 0 marks the reply as a current-area choice in onActivityResult.
					// The earlier choice is passed as "ids" so the screen can show it.
					Intent intent= new Intent(OrgBenchmarkingAnalysisActivity.this,SetBenchmarkingAreaActivity.class);
					intent.putParcelableArrayListExtra("list", m_listArea);
					intent.putExtra("ids", m_selectArea);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		});

		// 给对比区域设置监听事件
		m_textContrastArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当对标区域为当前区域时无法选择对比区域
				if (m_textCurrentArea.getText().toString().trim().equals("当前区域")) {
					toast("请选择当前区域");
				} else {
					m_listContrast = new ArrayList<BenchmarkingTypeModel>();
					// While the label still shows its placeholder, the contrast screen is given an
					// empty preselection.
					if(m_textContrastArea.getText().equals("对比区域"))
					{
						m_selectAreaList=new ArrayList<BenchmarkingTypeModel>();
					}

					for (int i = 0; i < m_listArea.size(); i++) {
						// The current area is left out by id, so it cannot also be chosen as a
						// contrast area.
						if (!m_listArea.get(i).getM_szID().equals(m_selectArea.getM_szID()))
							m_listContrast.add(m_listArea.get(i));
					}
					
					Intent intent = new Intent(OrgBenchmarkingAnalysisActivity.this, SetContrastAreaActivity.class);
					intent.putParcelableArrayListExtra("list", m_listContrast);
					intent.putParcelableArrayListExtra("ids", m_selectAreaList);
					// Request code 1 routes the returned contrast list to the second branch of
					// onActivityResult.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		// 给对比时间设置监听事件
		m_textContrastTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrgBenchmarkingAnalysisActivity.this,SetContrastTimeActivity.class);
				intent.putExtra("set_time", m_sSetTime);
				// Request code 2 routes the returned time offset to the last branch of
				// onActivityResult.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		//给对标分析布局设置监听事件
		m_layoutBenchmarkingAnalysis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in screen order: category, current area, contrast areas, time,
				// then at least one ticked keyword. Only the first missing choice is reported.
				if (m_szID == null || m_szID.length() == 0)
					toast("请选择对标类别！");
				else if (m_selectArea == null) 
					toast("请选择当前区域!");
				else if(m_selectAreaList == null || m_selectAreaList.size()==0)
					toast("请选择对比区域!");
				else if(m_nYear==0)
					toast("请选择对比时间!");
				else
				{
					ArrayList<BenchmarkingTypeModel> list=new ArrayList<BenchmarkingTypeModel>();
					// Keyword ticks live on the models themselves. A new category fetch builds new
					// models, so earlier ticks are not carried over.
					for (BenchmarkingTypeModel model : m_listKeyWord) {
						if (model.isCheck) 
						{
							list.add(model);
						}
					}
					if(list.size()==0)
						toast("请选择对标参数!");
					else
					{
						Intent intent=new Intent(OrgBenchmarkingAnalysisActivity.this,AnalysisResultActivity.class);
						intent.putExtra("category", m_szID);
						intent.putExtra("area", m_selectArea);
						intent.putParcelableArrayListExtra("areas", m_selectAreaList);
						intent.putExtra("time", m_nYear);
						intent.putParcelableArrayListExtra("keys", list);
						jumpActivity(intent);
					}
				}
			}
		});
		
	}

	@Override
	protected void loadData() {
		// The category fetch is asynchronous, so updateSuccessView below runs before its reply
		// arrives. A failed fetch leaves the category list empty.
		Call<Object> call = UtilHttpRequest.getIOrgResource().FetchCategory();
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				m_listBenchmarkingType = BenchmarkingTypeModel.parse(jsonArray);
			}

			@Override
			public void onFailure(String statusCode) {
			}
		});
		updateSuccessView();

	}

	/**
	 * 请求获取当前类别的区域列表和关键字列表
	 */
	private void GetRegionAndKeys() {
		// Entries whose type is "FETCH_MARK_AREA_LIST" go to the area list. Every other entry is
		// treated as a keyword.
		Call<Object> call = UtilHttpRequest.getIOrgResource().FetchInfo(m_szID);
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<BenchmarkingTypeModel> list = BenchmarkingTypeModel.parse(jsonArray);
				m_listArea = new ArrayList<BenchmarkingTypeModel>();
				m_listKeyWord = new ArrayList<BenchmarkingTypeModel>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getM_szType().equals("FETCH_MARK_AREA_LIST")) {
						m_listArea.add(list.get(i));
					} else {
						m_listKeyWord.add(list.get(i));
					}
				}
				// The adapter reads m_listKeyWord on each call, so it picks up the new list once
				// notified. A failed request leaves both lists unchanged.
				m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String statusCode) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from any child screen sends the user to the login screen and closes this
		// one, whatever the request code.
		if(resultCode==100)
		{
			startActivity(new Intent(this,LoginActvity.class));
			this.finish();
		}
		else
		{
			// A cancelled child screen leaves the current selections unchanged.
			if (requestCode == 0 && resultCode == RESULT_OK ) {
				if (data != null) {
					m_selectArea = data.getParcelableExtra("ids");
					// The contrast choices are always cleared, because they were picked against
					// the previous current area.
					m_selectAreaList = new ArrayList<BenchmarkingTypeModel>();
					// The contrast list is always reset. The current-area label is updated, and
					// the contrast label reset, only when the new area's name differs from the
					// contrast label text. Choosing an area whose name matches that text leaves
					// both labels as they were.
					if(!m_textContrastArea.getText().toString().equals(m_selectArea.getM_szName()))
					{
						m_textCurrentArea.setText(m_selectArea.getM_szName());
						m_textContrastArea.setText("对比区域");
					}
				}
				
			}  
			else if (requestCode == 1 && resultCode == RESULT_OK) {
				if (data != null) {
					// The child screen's list replaces the previous selection entirely rather than
					// being merged with it.
					m_selectAreaList = data.getParcelableArrayListExtra("ids");
					m_szContrastArea = "";
					if(m_selectAreaList.size()==0)
						m_textContrastArea.setText("对比区域");
					else
					{
						for (int i = 0; i < m_selectAreaList.size(); i++) 
						{
							m_szContrastArea += m_selectAreaList.get(i).getM_szName() + ",";
						}
						// The trailing comma left by the loop is dropped. Names "A" and "B" give
						// "A,B," and then "A,B".
						m_szContrastArea = m_szContrastArea.substring(0, m_szContrastArea.length() - 1);
						m_textContrastArea.setText(m_szContrastArea);
					}
	
				}
				
			} 
			else if (requestCode == 2 && resultCode == RESULT_OK) {
				if (data != null) {
					m_sSetTime=data.getShortExtra("set_time", (short) -1);
					// An offset of 1 gives the current year, and each step higher goes one year
					// back. With current year Y, an offset of 3 gives Y minus 2.
					m_nYear = m_nowYear - (m_sSetTime -1);
					m_textContrastTime.setText(m_nYear+"年");
				}
			}
		}
	}

	/**
	 * Lists the current keyword list. Each row toggles its model's isCheck flag, which the
	 * analysis click later reads.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds only the row being bound and is overwritten on every getView call.
		 */
		private ViewHolder holder = null;

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return m_listKeyWord.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listKeyWord.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. Rows are always looked up by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			final BenchmarkingTypeModel result = m_listKeyWord.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				// New rows get their holder stored as a tag, and recycled rows reuse it, so each
				// row's child views are looked up only once.
				convertView = LayoutInflater.from(OrgBenchmarkingAnalysisActivity.this).inflate(R.layout.org_benchmarking_attention_list_item, null);
				holder.m_setName = (TextView) convertView.findViewById(R.id.text_org_text);
				holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
				holder.m_setLayout = (LinearLayout) convertView.findViewById(R.id.layout_org);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_setName.setText(result.getM_szName());
			// The image's selected state mirrors the tick, so its look follows whatever the
			// drawable does for the selected state.
			holder.m_setImage.setSelected(result.isCheck);

			// 给item设置点击事件
			holder.m_setLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (result.isCheck) {
						result.isCheck = false;
					} else {
						result.isCheck = true;
					}
					// Redraws the list so the image reflects the new tick state.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public TextView m_setName;
			public ImageView m_setImage;
			public LinearLayout m_setLayout;
		}
	}
}
