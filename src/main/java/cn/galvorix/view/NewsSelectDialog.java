/*
 * A filter dialog in which the user picks a place and department, a subscription type and a
 * province, city and district, then submits them together. Each popup list writes its choice into
 * the shared string fields and calls UpdateUI, which shows or hides the region rows, fills in
 * missing values from the located province, city and district in MyApplication, and derives
 * m_nTypeFlag from m_szType. The province, city and district adapters form a cascade: choosing a
 * province reloads the city and district lists, and choosing a city reloads the district list. On
 * submit the fields are checked against m_nTypeFlag and passed to SelectType.
 */
package cn.galvorix.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyNewsDepartmentAdapter;
import cn.galvorix.adapter.MyNewsPlaceAdapter;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;

import java.util.List;

public class NewsSelectDialog extends Dialog {
	private LayoutInflater factory;
	private MyApplication m_application;
	/**
	 * Region depth set by UpdateUI from m_szType: -1 hides the region rows, 0 is province only, 1
	 * adds city and 2 adds district. The submit handler uses it to decide which fields to clear
	 * and which are required.
	 */
	private int m_nTypeFlag;
	/**
	 * Each selection string uses "" for "nothing chosen", and the code compares with equals(""),
	 * so these must never be null.
	 */
	private String m_szPlace = "";
	private String m_szDepartment = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szType = "";
	private String m_szDistrict = "";
	private RelativeLayout m_layoutPlace;
	private RelativeLayout m_layoutClass;
	private RelativeLayout m_layoutProvince;
	private RelativeLayout m_layoutCity;
	private RelativeLayout m_layoutDistrict;
	private LinearLayout m_layoutTrans;
	private LinearLayout m_layoutLinearProvince;
	private LinearLayout m_layoutLinearCity;
	private LinearLayout m_layoutLinearClass;
	private LinearLayout m_layoutLinearDivider1;
	private LinearLayout m_layoutLinearDivider2;
	private LinearLayout m_layoutLinearTown;
	private LinearLayout m_layoutLinearRegion;
	/**
	 * Each popup is built on the first click of its row and then reused; Reset sets them back to
	 * null.
	 */
	private PopupWindow m_popupProvince;
	private PopupWindow m_popupCity;
	private PopupWindow m_popupDistrict;
	private PopupWindow m_popupPlace;
	private PopupWindow m_popupClass;
	private TextView m_textPlace;
	private TextView m_textProvince;
	private TextView m_textCity;
	private TextView m_textDistrict;
	private TextView m_textType;
	private TextView m_textTitle;
	private TextView m_back;
	private Button btn_submit;
	/**
	 * Shared between popups: the class and province handlers reload m_adapterCity and
	 * m_adapterDistrict, and the city and district popups display those same instances.
	 */
	private MyRegionAdapter m_adapterProvince;
	private MyRegionAdapter m_adapterCity;
	private MyRegionAdapter m_adapterDistrict;
	private MyRegionAdapter m_adapterClass;
	
	public NewsSelectDialog(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
	}
	
	/**
	 * The Application argument is cast to MyApplication, so it must be that type or the cast
	 * throws.
	 */
	public NewsSelectDialog(Context context, int theme, Application app) {
		super(context, theme);
		factory = LayoutInflater.from(context);
		m_application = (MyApplication)app;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this layout being set first.
		setContentView(factory.inflate(R.layout.activity_news_select, null));
		//UI
		m_layoutPlace = (RelativeLayout)findViewById(R.id.layout_place);
		m_layoutProvince = (RelativeLayout)findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout)findViewById(R.id.layout_city);
		m_layoutDistrict = (RelativeLayout)findViewById(R.id.layout_district);
		m_layoutClass = (RelativeLayout)findViewById(R.id.layout_class);
		m_layoutLinearRegion = (LinearLayout)findViewById(R.id.layout_region);
		m_layoutLinearProvince = (LinearLayout)findViewById(R.id.linear_province);
		m_layoutLinearCity = (LinearLayout)findViewById(R.id.linear_city);
		m_layoutLinearClass = (LinearLayout)findViewById(R.id.linear_class);
		m_layoutLinearDivider1 = (LinearLayout)findViewById(R.id.layout_divider1);
		m_layoutLinearDivider2 = (LinearLayout)findViewById(R.id.layout_divider2);
		m_layoutLinearTown = (LinearLayout)findViewById(R.id.layout_town);
		m_layoutTrans = (LinearLayout)findViewById(R.id.layout_trans);
		m_textPlace = (TextView)findViewById(R.id.text_place);
		m_textProvince = (TextView)findViewById(R.id.text_province);
		m_textCity = (TextView)findViewById(R.id.text_city);
		m_textDistrict = (TextView)findViewById(R.id.text_district);
		m_textType = (TextView)findViewById(R.id.text_class);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		m_textTitle = (TextView)findViewById(R.id.m_title);
		m_back = (TextView)findViewById(R.id.m_back);
		m_back.setVisibility(View.VISIBLE);
		m_textTitle.setText("筛选");
		// The adapters must exist before any listener runs, because the class and province
		// handlers call into the city and district adapters.
		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();
		m_adapterClass = new MyRegionAdapter();
		// InitListeners starts with Reset, which calls UpdateUI and reads the view fields, so it
		// must come after all the lookups above.
		InitListeners();
		UpdateUI();
	}

	/**
	 * Calls Reset first, then attaches the click handlers for the place, class, province, city and
	 * district rows and for the submit and back buttons.
	 */
	private void InitListeners(){
		Reset();
		m_layoutPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The place popup holds two linked lists: a place list and a department list that
				// depends on the chosen place.
				if(m_popupPlace == null){
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_place, null);
					m_popupPlace = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// With a background set and outside touch enabled, a touch outside the popup
					// dismisses it.
					m_popupPlace.setBackgroundDrawable(new BitmapDrawable());
					m_popupPlace.setOutsideTouchable(true);
					m_popupPlace.setAnimationStyle(R.style.popup_style);
					final ListView listPlace = (ListView)view.findViewById(R.id.list_place);
					final MyNewsPlaceAdapter adapterPlace = new MyNewsPlaceAdapter(NewsSelectDialog.this.getContext());
					listPlace.setAdapter(adapterPlace);
					final ListView listDepartment = (ListView)view.findViewById(R.id.list_department);
					final MyNewsDepartmentAdapter adapterDepartment = new MyNewsDepartmentAdapter(NewsSelectDialog.this.getContext());
					listDepartment.setAdapter(adapterDepartment);
					listPlace.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// notifyDataSetInvalidated makes the lists redraw, so the new
							// highlight shows; the department list goes back to row 0 after each
							// place change.
							adapterPlace.setSelectedPos(arg2);
							adapterPlace.notifyDataSetInvalidated();
							adapterDepartment.setCentralOrLocal(arg2);
							adapterDepartment.notifyDataSetInvalidated();
							adapterDepartment.setSelectedPos(0);
							// Row 0 clears every field and sets the flag to -1, so UpdateUI hides
							// the region rows, and the popup closes at once with no department
							// step.
							if(arg2 == 0){
								m_szPlace = "";
								m_szProvince = "";
								m_szCity = "";
								m_szDepartment = "";
								m_szDistrict = "";
								m_szType = "";
								m_nTypeFlag = -1;
								m_popupPlace.dismiss();
								UpdateUI();
							}else if(arg2 == 1){
								m_szPlace = "";
								m_szProvince = "";
								m_szCity = "";
								m_szDepartment = "";
								m_szDistrict = "";
								m_szType = "";
								m_szPlace = "中央";
								m_nTypeFlag = -1;
							}else if(arg2 == 2){
								m_szPlace = "地方";
								m_nTypeFlag = 0;
							}
						}
					});
					listDepartment.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							adapterDepartment.setSelectedPos(arg2);
							// When place row 1 is selected, choosing a department drops any
							// province and city. With the flag at -1, UpdateUI then skips the
							// region block.
							if(adapterPlace.getSelectedPos() == 1){
								m_szProvince = "";
								m_szCity = "";
							}
							// Department row 0 stores "", so the place label reads as the place
							// plus the unrestricted suffix rather than a department name.
							if(arg2 == 0){
								m_szDepartment = "";
							}else{
								m_szDepartment = adapterDepartment.getItem(arg2).toString();
							}
							UpdateUI();
							m_popupPlace.dismiss();
						}
					});
				}
				// Clicking the row again while its popup is open closes it; otherwise the popup is
				// made focusable and shown.
				if(m_popupPlace.isShowing()){
					m_popupPlace.dismiss();
				}else{
					m_popupPlace.setFocusable(true);
					// Only the place popup drops down under its row; the other popups are centred
					// over the title view.
					m_popupPlace.showAsDropDown(m_layoutPlace);
				}
			}
		});
		m_layoutClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_popupClass == null){
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupClass = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupClass.setBackgroundDrawable(new BitmapDrawable());
					m_popupClass.setOutsideTouchable(true);
					m_popupClass.setAnimationStyle(R.style.popup_style);
					final ListView listOptions = (ListView)view.findViewById(R.id.list_options);
					// setCalss loads the class list and resets the highlight to row 0 once, when
					// the popup is first built.
					m_adapterClass.setCalss();
					listOptions.setAdapter(m_adapterClass);
					listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							m_adapterClass.setSelectedPos(arg2);
							m_szType = (String) m_adapterClass.getItem(arg2);
							// Rows 1, 4 and 7 reload only the city list and rows 2 and 5 reload
							// both the city and district lists. Any other row leaves the lists
							// unchanged, and UpdateUI then derives the depth from the chosen
							// label.
							if(arg2 == 1 || arg2 == 4 || arg2 == 7){
								//设置为当前定位省
								if(m_szProvince.equals("")){
									m_adapterCity.setCity(MyApplication.m_szLocationProvince);
								}else{
									m_adapterCity.setCity(m_szProvince);
								}
							}else if(arg2 == 2 || arg2 == 5){
								//市地区
								if(m_szProvince.equals("") && m_szCity.equals("")){
									m_adapterCity.setCity(MyApplication.m_szLocationProvince);
									m_adapterDistrict.setDistrict(MyApplication.m_szLocationProvince, MyApplication.m_szLocationCity);
								}else if(!m_szProvince.equals("") && m_szCity.equals("")){
									m_adapterCity.setCity(m_szProvince);
									m_adapterDistrict.setDistrict(m_szProvince, MyApplication.m_szLocationCity);
								}else if(m_szProvince.equals("") && !m_szCity.equals("")){
									m_adapterCity.setCity(MyApplication.m_szLocationProvince);
									m_adapterDistrict.setDistrict(MyApplication.m_szLocationProvince, m_szCity);
								}else{
									m_adapterCity.setCity(m_szProvince);
									m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								}
							}
							UpdateUI();
							m_popupClass.dismiss();
						}
					});
				}
				if(m_popupClass.isShowing()){
					m_popupClass.dismiss();
				}else{
					m_popupClass.setFocusable(true);
					m_popupClass.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
				}
			}
		});
		m_layoutProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_popupProvince == null){
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupProvince = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);
					ListView listOptions = (ListView)view.findViewById(R.id.list_options);
					// setProvince also decides which row is highlighted; see the adapter.
					m_adapterProvince.setProvince();
					listOptions.setAdapter(m_adapterProvince);
					listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							m_adapterProvince.setSelectedPos(arg2);
							m_szProvince = (String) m_adapterProvince.getItem(arg2);
							// Choosing a province resets the cascade: the city list is reloaded,
							// its first row becomes the city, and the district list for that city
							// supplies the first district.
							m_adapterCity.setCity(m_szProvince);
							m_adapterCity.setSelectedPos(0);
							// If the first city entry is null or empty, districts are looked up
							// with the current m_szCity instead.
							if(m_adapterCity.getItem(0) == null || "".equals(m_adapterCity.getItem(0))){
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
							}else{
								m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
							}
							m_adapterDistrict.setSelectedPos(0);
							// The selection fields are overwritten from row 0 of each reloaded
							// list, so any earlier city or district is dropped.
							m_szCity = m_adapterCity.getItem(0).toString();
							m_szDistrict = m_adapterDistrict.getItem(0).toString();
							UpdateUI();
							m_popupProvince.dismiss();
						}
					});
				}
				if(m_popupProvince.isShowing()){
					m_popupProvince.dismiss();
				}else{
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
				}
			}
		});
		m_layoutCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_popupCity == null){
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupCity = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);
					ListView listOptions = (ListView)view.findViewById(R.id.list_options);
					listOptions.setAdapter(m_adapterCity);
					listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							m_adapterCity.setSelectedPos(arg2);
							m_szCity = (String) m_adapterCity.getItem(arg2);
							// The district is cleared first, so it stays "" when the new city's
							// district list has nothing at row 0.
							m_szDistrict = "";
							m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
							if(m_adapterDistrict.getItem(0) != null){
								m_szDistrict = m_adapterDistrict.getItem(0).toString();
							}
							UpdateUI();
							m_popupCity.dismiss();
						}
					});
				}
				// The city popup is created regardless, but it only appears once a province is
				// set; otherwise the click does nothing visible.
				if(!m_szProvince.equals("")){
					if(m_popupCity.isShowing()){
						m_popupCity.dismiss();
					}else{
						m_popupCity.setFocusable(true);
						m_popupCity.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
					}
				}
			}
		});
		m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_popupDistrict == null){
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupDistrict = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);
					ListView listOptions = (ListView)view.findViewById(R.id.list_options);
					listOptions.setAdapter(m_adapterDistrict);
					listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							m_adapterDistrict.setSelectedPos(arg2);
							m_szDistrict = (String) m_adapterDistrict.getItem(arg2);
							UpdateUI();
							m_popupDistrict.dismiss();
						}
					});
				}
				// The district popup likewise opens only after a city has been chosen.
				if(!m_szCity.equals("")){
					if(m_popupDistrict.isShowing()){
						m_popupDistrict.dismiss();
					}else{
						m_popupDistrict.setFocusable(true);
						m_popupDistrict.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
					}
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no place chosen, every field is cleared and the flag is set to 0, so the
				// checks below always pass and empty values are submitted.
				if(m_szPlace.equals("")){
					m_nTypeFlag = 0;
					m_szType = "";
					m_szDepartment = "";
					m_szPlace = "";
					m_szProvince = "";
					m_szCity = "";
					m_szDistrict = "";
				}
				// Values deeper than the current depth are dropped. For example, at flag 0 a
				// leftover city and district become "".
				if(m_nTypeFlag == 0){
					m_szCity = "";
					m_szDistrict = "";
				}
				if(m_nTypeFlag == 1){
					m_szDistrict = "";
				}
				// At depth 1 or 2 a city is required, and at depth 2 a district as well. A missing
				// value shows a toast and returns with the dialog still open.
				if((m_nTypeFlag == 1 || m_nTypeFlag == 2) && m_szCity.equals("")){
					CMTool.toast("请选择地市");
					return;
				}
				if(m_nTypeFlag == 2 && m_szDistrict.equals("")){
					CMTool.toast("请选择区县");
					return;
				}
				// The dialog closes before the values are handed on.
				dismiss();
				SelectType(m_szType, m_szDepartment, m_szPlace, m_szProvince, m_szCity, m_szDistrict);
			}
		});
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Recomputes visibility, labels and depth from the selection fields and also writes back to
	 * them. It can set m_nTypeFlag and m_szType, fill m_szProvince, m_szCity and m_szDistrict from
	 * the located values, and normalise MyApplication.m_szLocationProvince. It ends by setting the
	 * place label to the place and department, the place with an unrestricted suffix, or the
	 * unrestricted text alone.
	 */
	private void UpdateUI(){
		//判断中央地方
		if(m_szPlace.equals("地方")){
			// The class and region rows appear only for one place value; in every other case the
			// alternative layout is shown instead.
			m_layoutLinearClass.setVisibility(View.VISIBLE);
			m_layoutLinearRegion.setVisibility(View.VISIBLE);
			m_layoutTrans.setVisibility(View.GONE);
		}else{
			m_layoutLinearRegion.setVisibility(View.GONE);
			m_layoutLinearClass.setVisibility(View.GONE);
			m_layoutTrans.setVisibility(View.VISIBLE);
		}
		//更新分类
		clearLinear();
		// At -1 the whole region block is skipped and the rows stay as clearLinear left them.
		// Otherwise the type label picks depth 0, 1 or 2, and an empty type counts as depth 0. A
		// label that matches none of the three groups keeps the previous flag.
		if(m_nTypeFlag != -1){
			if(m_szType.equals("") || (m_szType.equals("\u8ba2\u9605\u7701\u7ea7\u53ca\u4e2d\u592e\u8d44\u8baf") || 
					m_szType.equals("\u53ea\u8ba2\u9605\u7701\u7ea7\u8d44\u8baf") || m_szType.equals("\u8ba2\u9605\u7701\u7ea7\u53ca\u6240\u8f96\u5730\u5e02\u3001\u533a\u53bf\u7ea7\u8d44\u8baf"))){
				m_layoutLinearProvince.setVisibility(View.VISIBLE);
				m_nTypeFlag = 0;
			}else if(m_szType.equals("\u8ba2\u9605\u5e02\u7ea7\u53ca\u7701\u7ea7\u3001\u4e2d\u592e\u8d44\u8baf") || 
					m_szType.equals("\u8ba2\u9605\u5e02\u7ea7\u53ca\u6240\u8f96\u533a\u53bf\u7ea7\u8d44\u8baf") || 
					m_szType.equals("\u53ea\u8ba2\u9605\u5e02\u7ea7\u8d44\u8baf")){
				m_layoutLinearProvince.setVisibility(View.VISIBLE);
				m_layoutLinearDivider1.setVisibility(View.VISIBLE);
				m_layoutLinearCity.setVisibility(View.VISIBLE);
				m_nTypeFlag = 1;
			}else if(m_szType.equals("\u8ba2\u9605\u533a\u53bf\u53ca\u5e02\u7ea7\u3001\u7701\u7ea7\u3001\u4e2d\u592e\u8d44\u8baf") || 
					m_szType.equals("\u53ea\u8ba2\u9605\u533a\u53bf\u7ea7\u8d44\u8baf")){
				m_layoutLinearProvince.setVisibility(View.VISIBLE);
				m_layoutLinearDivider1.setVisibility(View.VISIBLE);
				m_layoutLinearCity.setVisibility(View.VISIBLE);
				m_layoutLinearTown.setVisibility(View.VISIBLE);
				m_layoutLinearDivider2.setVisibility(View.VISIBLE);
				m_nTypeFlag = 2;
			}
			//设置分类
			m_szType = m_szType.equals("") ? "\u8ba2\u9605\u7701\u7ea7\u53ca\u4e2d\u592e\u8d44\u8baf" : m_szType;
			// An empty type is first replaced by the first depth-0 label, so the label never shows
			// blank and m_szType is left non-empty.
			m_textType.setText(m_szType);
			//省
			MyApplication.m_szLocationProvince = StringUtils.isEmpty(MyApplication.m_szLocationProvince) ? "" : MyApplication.m_szLocationProvince;
			// The located province is normalised to "" when StringUtils reports it empty, and then
			// used when no province is chosen. So on a fresh dialog the province row shows the
			// located province.
			m_szProvince = m_szProvince.equals("") ? MyApplication.m_szLocationProvince : m_szProvince;
			m_textProvince.setText(m_szProvince);
			//市
			if(m_szProvince.equals("") || m_szProvince.equals(MyApplication.m_szLocationProvince)){
				// When the shown province is the located one, an empty city or district shows the
				// located value. Only at depth 1 or 2 is that value also stored into the fields
				// that get submitted.
				m_textCity.setText(m_szCity.equals("") ? MyApplication.m_szLocationCity : m_szCity);
				m_textDistrict.setText(m_szDistrict.equals("") ? MyApplication.m_szLocationDistrict : m_szDistrict);
				if(m_nTypeFlag == 1){
					m_szCity = m_szCity.equals("") ? MyApplication.m_szLocationCity : m_szCity;
				}else if(m_nTypeFlag == 2){
					m_szCity = m_szCity.equals("") ? MyApplication.m_szLocationCity : m_szCity;
					m_szDistrict = m_szDistrict.equals("") ? MyApplication.m_szLocationDistrict : m_szDistrict;
				}
			}else{
				// For any other province, empty city and district fields simply show blank.
				m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
				m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
			}
		}
		//地区及部门
		if(!m_szPlace.equals("") && !m_szDepartment.equals(""))
			m_textPlace.setText(m_szPlace + "-" + m_szDepartment);
		else if(!m_szPlace.equals(""))
			m_textPlace.setText(m_szPlace + "-不限");
		else
			m_textPlace.setText("不限");
	}
	
	//清理
	private void clearLinear(){
		// Hides every region row and clears the four region labels, so UpdateUI only needs to turn
		// on the rows the current depth needs.
		m_layoutLinearProvince.setVisibility(View.GONE);
		m_layoutLinearDivider1.setVisibility(View.GONE);
		m_layoutLinearDivider2.setVisibility(View.GONE);
		m_layoutLinearCity.setVisibility(View.GONE);
		m_layoutLinearTown.setVisibility(View.GONE);
		m_textType.setText("");
		m_textProvince.setText("");
		m_textCity.setText("");
		m_textDistrict.setText("");
	}
	
	/**
	 * Drops the popups so they are rebuilt on the next click, and clears every selection before
	 * redrawing. m_nTypeFlag is not changed here.
	 */
	private void Reset(){
		m_popupPlace = null;
		m_popupProvince = null;
		m_popupCity = null;
		m_popupDistrict = null;
		m_popupClass = null;
		m_szPlace = "";
		m_szDepartment = "";
		m_szProvince = "";
		m_szCity = "";
		m_szDistrict = "";
		m_szType = "";
		UpdateUI();
	}
	
	/**
	 * Empty here. Submit calls it with the final values after dismissing, so callers receive the
	 * result by overriding it.
	 */
	public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct){};
	
	/**
	 * One list adapter type serves the class, province, city and district popups. The set methods
	 * replace the list and choose which row is highlighted.
	 */
	private class MyRegionAdapter extends BaseAdapter{
		private List<String> m_listRegion;
		
		/**
		 * Index of the highlighted row. It is set both by user clicks and by the set methods that
		 * match located values.
		 */
		private int m_nSelectedPos;
		
		public MyRegionAdapter(){
			m_nSelectedPos = 0;
		}
		
		public void setCalss(){
			m_listRegion = PoliticalMap.getClassList();
			m_nSelectedPos = 0;
		}
		
		/**
		 * The located province is highlighted only when the current choice is that province; in
		 * every other case row 0 is highlighted.
		 */
		public void setProvince(){
			m_listRegion = PoliticalMap.getProvinceList(getContext().getResources());
			if(m_listRegion == null || !m_szProvince.equals(MyApplication.m_szLocationProvince)){
				m_nSelectedPos = 0;
			}else{
				m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationProvince);
			}
		}
		
		/**
		 * The highlight moves to 0 for another province. For the located province it moves to the
		 * located city's index only when the chosen city is that city; otherwise the previous
		 * highlight is kept.
		 */
		public void setCity(String szProvince){
			m_listRegion = PoliticalMap.getCityList(getContext().getResources(), szProvince);
			if(m_listRegion == null){
				m_nSelectedPos = 0;
			}else{
				if(!szProvince.equals(MyApplication.m_szLocationProvince)){
					m_nSelectedPos = 0;
				}else{
					if(m_szCity.equals(MyApplication.m_szLocationCity)){
						m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationCity);
					}
				}
			}
		}
		
		/**
		 * Uses the same pattern one level down: the located district is highlighted only when both
		 * the province and the city match the located ones and the chosen district is empty or
		 * equal to the located district.
		 */
		public void setDistrict(String szProvince, String szCity){
			m_listRegion = PoliticalMap.getCountyList(getContext().getResources(), szProvince, szCity);
			if(m_listRegion == null){
				m_nSelectedPos = 0;
			}else{
				if(!szProvince.equals(MyApplication.m_szLocationProvince) 
						|| !szCity.equals(MyApplication.m_szLocationCity)){
					m_nSelectedPos = 0;
				}else{
					if(m_szDistrict.equals("") || m_szDistrict.equals(MyApplication.m_szLocationDistrict))
						m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationDistrict);
				}
			}
		}
		
		public void setSelectedPos(int nPos){
			m_nSelectedPos = nPos;
		}

		@Override
		public int getCount() {
			// A list that failed to load counts as empty, so the ListView shows no rows.
			return m_listRegion == null ? 0 : m_listRegion.size();
		}

		@Override
		public Object getItem(int position) {
			// Reads the list directly; callers rely on the position being within the loaded list.
			return m_listRegion.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its cached TextView when there is one; otherwise inflates
			// a new row and stores its holder in the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.m_textPlace.setText(m_listRegion.get(position));
			// The highlight is reapplied on every bind, so recycled rows never keep a stale
			// colour.
			if(position == m_nSelectedPos){
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(getContext().getResources().getColor(R.color.white));
			}else{
				holder.m_textPlace.setBackgroundResource(R.color.background_color);
				holder.m_textPlace.setTextColor(getContext().getResources().getColor(R.color.tvc3));
			}
			return convertView;
		}
		
		/**
		 * Caches the row's text view so recycled rows skip the findViewById call.
		 */
		public final class ViewHolder{
			public TextView m_textPlace;
		}
		
	}
}
