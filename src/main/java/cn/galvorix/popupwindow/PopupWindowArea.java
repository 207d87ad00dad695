/*
 * Shows a full-width popup for choosing a region as province, city and district, with shortcuts
 * for "all regions", a central-level option and a grid of recently used regions. The constructor
 * restores a starting selection from SetMgr through getLoacal and setLevel. It then wires click
 * handlers that open three list popups, each backed by a MyRegionAdapter that is reloaded whenever
 * a higher level changes. Every handler shares the m_szProvince, m_szCity, m_szDistrict and
 * m_center fields, and UpdateUI copies them into the labels. onSubmit closes the popup, reports
 * the choice through SelectType and records it in the "often" JSON history, which updateList and
 * setRefresh read back.
 */
package cn.galvorix.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.PopupwindowAreaOftenListAdapter;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.PolicyOftenComparator;
import cn.galvorix.model.PolicyOftenListEntity;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.MyGridView;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

public class PopupWindowArea extends PopupWindow {
	private MyApplication m_application;
   
    /**
     * Root view inflated from popupwindow_area; every widget field below is looked up inside it,
     * and setData makes it the popup's content.
     */
    private View m_View;
    private Activity m_Context;

    private TextView m_textAll = null;			//全部
    private TextView m_textCenter = null;		//中央
    private TextView m_mClear = null;			//清除
    private LinearLayout m_layoutOften = null;	//最近布局
    private MyGridView m_gridView = null;		//最近
    private RelativeLayout m_layoutProvince;	//省布局
    private RelativeLayout m_layoutCity;		//市布局
    private RelativeLayout m_layoutDistrict;	//区布局
    private LinearLayout m_layoutCenter;		//中央布局
    private ImageView m_lineCenter;				//分割线
    
    private TextView m_textProvince;			//省
    private TextView m_textCity;				//市
    private TextView m_textDistrict;			//区县
    
    private TextView m_Submit;					//确定按钮

    private MyRegionAdapter m_adapterProvince;
    private MyRegionAdapter m_adapterCity;
    private MyRegionAdapter m_adapterDistrict;
    private PopupWindow m_popupProvince;
    private PopupWindow m_popupCity;
    private PopupWindow m_popupDistrict;
    
    
    /**
     * "全部" marks no restriction at that level, while an empty string marks unset, which UpdateUI
     * replaces with the located region.
     */
    private String m_szProvince = "";			//省
	private String m_szCity = "";				//市
	private String m_szDistrict = "";			//区县
	/**
	 * Used as the SetMgr key of a stored selection, and also picks the default branch in getLoacal
	 * and the locking rules in setLevel.
	 */
	private String m_type = "";					//类型
	/**
	 * Holds "中央" only after the central option is clicked; every other choice clears it before
	 * onSubmit passes it to SelectType.
	 */
	private String m_center = "";				//中心
	private boolean m_isVisibleCenter;			//是否显示中央选项
    
    /**
     * Grid positions index straight into this list, so it must always be replaced together with
     * the grid's adapter, as the constructor and setRefresh do.
     */
    private List<PolicyOftenListEntity> m_listTemp;		//最近使用的地区（最多5条）
	
    
    public PopupWindowArea(Activity context, View view, float width, ICustomListener listener, String type, boolean isVisibleCenter) {
    	super(context);
		// The cast requires the hosting application class to be MyApplication; its located and
		// government region fields drive UpdateUI, the adapters and setLevel.
		m_application = (MyApplication) context.getApplication();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.m_View=inflater.inflate(R.layout.popupwindow_area, null);
		this.m_Context=context;
		this.m_type = type;
		this.m_isVisibleCenter = isVisibleCenter;
		
		this.m_adapterProvince = new MyRegionAdapter();
		this.m_adapterCity = new MyRegionAdapter();
		this.m_adapterDistrict = new MyRegionAdapter();
		
		m_textAll = (TextView) m_View.findViewById(R.id.text_all);
		m_textCenter = (TextView) m_View.findViewById(R.id.text_center);
		m_mClear = (TextView) m_View.findViewById(R.id.m_clear);
		m_layoutOften = (LinearLayout) m_View.findViewById(R.id.layout_often);
		m_gridView = (MyGridView) m_View.findViewById(R.id.grid_view);
		m_layoutProvince = (RelativeLayout) m_View.findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout) m_View.findViewById(R.id.layout_city);
		m_layoutDistrict = (RelativeLayout) m_View.findViewById(R.id.layout_district);
		m_layoutCenter = (LinearLayout) m_View.findViewById(R.id.layout_center);
		
		m_lineCenter = (ImageView) m_View.findViewById(R.id.line_center);
		// The central option and its divider are shown or hidden together, depending on the
		// constructor flag.
		if (m_isVisibleCenter) {
			m_layoutCenter.setVisibility(View.VISIBLE);
			m_lineCenter.setVisibility(View.VISIBLE);
		} else {
			m_layoutCenter.setVisibility(View.GONE);
			m_lineCenter.setVisibility(View.GONE);
		}
		
		m_textProvince = (TextView) m_View.findViewById(R.id.text_province);
		m_textCity = (TextView) m_View.findViewById(R.id.text_city);
		m_textDistrict = (TextView) m_View.findViewById(R.id.text_district);
		
		m_Submit = (TextView) m_View.findViewById(R.id.m_submit);
		
		//加载PopupWindow数据
        setData();
        
        //设置地区数据
        getLoacal();
        
        // getLoacal has already filled the three selection fields, so the labels show the restored
        // or default region before any click.
        UpdateUI();
        
        //中央
        m_layoutCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The central level overrides any region: all levels become "全部" and m_center is
				// set, then the choice is submitted at once. onSubmit returns before writing
				// history because all three levels are "全部".
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "中央";
				
				UpdateUI();
				onSubmit();
			}
		});
        
        //不限地区
        m_textAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the central option except that m_center is cleared; the choice is also
				// submitted at once and never stored in history.
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				
				UpdateUI();
				onSubmit();
			}
		});
        
        m_mClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets without submitting; setLevel then re-imposes any government region for
				// organisation types, so locked levels are not cleared.
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				
				setLevel();
				
				UpdateUI();
			}
		});
        
        //省
        m_layoutProvince.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The province popup and its list are built on the first click only, and
				// setProvince is called just here, so the province list is loaded once per
				// instance.
				if (m_popupProvince == null) {
					View lay = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupProvince = new PopupWindow(lay, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);
					
					ListView listView = (ListView) lay.findViewById(R.id.list_options);
					m_adapterProvince.setProvince();
					listView.setAdapter(m_adapterProvince);
					listView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							m_adapterProvince.setSelectedPos(position);	
							m_szProvince = (String) m_adapterProvince.getItem(position);
							
							// Choosing a specific province preloads the city adapter and a
							// district list so the lower popups have data. Because setCity inserts
							// "全部" at index 0, the first city item is that placeholder, and the
							// district list is built for the province with "全部".
							if (!"全部".equals(m_szProvince)) {
								m_adapterCity.setCity(m_szProvince);
								m_adapterCity.setSelectedPos(0);
								
								if (m_adapterCity.getItem(0) != null && !"".equals(m_adapterCity.getItem(0))) {
									m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
								} else {
									m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								}
								m_adapterDistrict.setSelectedPos(0);
							}
							
							// After any province pick, city and district fall back to "全部", so a
							// city from a previously chosen province is not carried over.
							m_szCity = "全部";
							m_szDistrict = "全部";
							m_center = "";
							
							UpdateUI();
							m_popupProvince.dismiss();
						}
					});
				}
				
				// A second click on the province row closes the open list instead of reopening it.
				if (m_popupProvince.isShowing()) {
					m_popupProvince.dismiss();
				} else {
					m_popupProvince.setFocusable(true);
					// Here view is the constructor's anchor argument, not the clicked row v; the
					// list is centred in that view's window.
					m_popupProvince.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			}
		});
        
        //市
        m_layoutCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city list's contents come from the province handler, a history click or
				// getLoacal; this popup only displays m_adapterCity.
				if (m_popupCity == null) {
					View lay = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupCity = new PopupWindow(lay, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);
					
					ListView listView = (ListView) lay.findViewById(R.id.list_options);
					listView.setAdapter(m_adapterCity);
					listView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							m_adapterCity.setSelectedPos(position);	
							m_szCity = (String) m_adapterCity.getItem(position);
							
							if (!"全部".equals(m_szCity)) {
								m_szDistrict = "";
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								if (m_adapterDistrict.getItem(0) != null) {
									m_szDistrict = m_adapterDistrict.getItem(0).toString();
								}
							}
							
							// Whatever the branch above set, the district ends as "全部" after a
							// city pick, so the district list must be opened to narrow further.
							m_szDistrict = "全部";
							m_center = "";
							
							UpdateUI();
							m_popupCity.dismiss();
						}
					});
				}
				
				// 未选择省时不弹出市列表
				if (!m_szProvince.equals("") && !m_szProvince.equals("全部")) {
					// The popup object is built even when no specific province is chosen, but in
					// that case it is not shown.
					if (m_popupCity.isShowing()) {
						m_popupCity.dismiss();
					} else {
						m_popupCity.setFocusable(true);
						m_popupCity.showAtLocation(view, Gravity.CENTER, 0, 0);
					}
				}
			}
		});
        
        //区
        m_layoutDistrict.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_popupDistrict == null) {
					View lay = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupDistrict = new PopupWindow(lay, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);
					
					ListView listView = (ListView) lay.findViewById(R.id.list_options);
					listView.setAdapter(m_adapterDistrict);
					listView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							m_adapterDistrict.setSelectedPos(position);	
							// A district pick only updates the fields and labels; nothing is
							// submitted until the confirm button is pressed.
							m_szDistrict = (String) m_adapterDistrict.getItem(position);
							m_center = "";
							
							UpdateUI();
							m_popupDistrict.dismiss();
						}
					});
				}
				
				// 未选择市时不弹出区县列表
				if (!m_szCity.equals("") && !m_szCity.equals("全部")) {
					// The district list opens only once a specific city is chosen.
					if (m_popupDistrict.isShowing()) {
						m_popupDistrict.dismiss();
					} else {
						m_popupDistrict.setFocusable(true);
						m_popupDistrict.showAtLocation(view, Gravity.CENTER, 0, 0);
					}
				}
			}
		});
        
        //提交
        m_Submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
        
        // History is a JSON array stored under "often", read as an empty array when absent. Only
        // its first five entries are shown; with seven stored entries, subList(0, 5) keeps indexes
        // 0 to 4 in the order updateList sorted them.
        String szListNew = SetMgr.GetString("often", "[]");
		List<PolicyOftenListEntity> listNew = JsonUtil.convertJsonToList(szListNew, new TypeToken<List<PolicyOftenListEntity>>() {}.getType());
		if (listNew.size() > 5) {
			listNew = listNew.subList(0, 5);
		}
		m_listTemp = listNew;
		PopupwindowAreaOftenListAdapter niAdapt = new PopupwindowAreaOftenListAdapter(m_Context, m_listTemp, R.layout.list_item_popupwind_area_often);
		m_gridView.setAdapter(niAdapt);
        
        m_gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A history entry's empty parts become "全部", and the adapters are reloaded so
				// later popups match the entry. It is then submitted at once, and onSubmit decides
				// from the filled values whether its count is raised again.
				m_szProvince = m_listTemp.get(position).getM_szProvince();
				m_szCity = m_listTemp.get(position).getM_szCity();
				m_szDistrict = m_listTemp.get(position).getM_szDistrict();
				
				m_szProvince = m_szProvince.equals("") ? "全部" : m_szProvince;
				m_szCity = m_szCity.equals("") ? "全部" : m_szCity;
				m_szDistrict = m_szDistrict.equals("") ? "全部" : m_szDistrict;
				
				if (!m_szProvince.equals("全部")) {
					m_adapterCity.setCity(m_szProvince);
				}
				if (!m_szCity.equals("全部")) {
					m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
				}

				m_center = "";
				UpdateUI();
				onSubmit();
			}
		});
        
        m_gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press asks for confirmation before deleting. On confirm, updateList
				// removes the stored entry whose three parts match, and setRefresh rebuilds the
				// grid from storage.
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				builder.setMessage("确认删除");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateList(m_listTemp.get(position), true);
								setRefresh();
							}
						});

				builder.setNegativeButton("取消", null);

				builder.create();

				builder.show();
				return true;
			}
		});
        
    }
    
    private void onSubmit() {
		// Dismisses first, then reports the choice through SelectType (its first two arguments are
		// always empty from here), then records the choice in history unless one of the checks
		// below ends the method.
		dismiss();
		
		// Any value that StringUtils.isEmpty reports as empty becomes "", so SelectType and the
		// checks below receive plain strings.
		m_szProvince = StringUtils.isEmpty(m_szProvince) ? "" : m_szProvince;
		m_szCity = StringUtils.isEmpty(m_szCity) ? "" : m_szCity;
		m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "" : m_szDistrict;
		SelectType("", "", m_center, m_szProvince, m_szCity, m_szDistrict);
		
		// Nothing is stored when all three levels are empty, when all are "全部", or when city and
		// district are both "全部". For example, province P, city C, district "全部" is stored, while
		// province P, city "全部", district "全部" is not.
		if ((StringUtils.isEmpty(m_szProvince) && StringUtils.isEmpty(m_szCity) && StringUtils.isEmpty(m_szDistrict)) || ("全部".equals(m_szProvince) && "全部".equals(m_szCity) && "全部".equals(m_szDistrict)) || ("全部".equals(m_szCity) && "全部".equals(m_szDistrict))) {
			return;
		}
		
		// The district is cleared before saving, so entries hold only province and city, and picks
		// of the same city with different districts all match one entry.
		m_szDistrict = "";
		PolicyOftenListEntity policyOften = new PolicyOftenListEntity();
		policyOften.setM_szProvince(m_szProvince);
		policyOften.setM_szCity(m_szCity);
		policyOften.setM_szDistrict(m_szDistrict);
		// A count of 1 applies only to a new entry; updateList replaces it with the stored count
		// plus one when the entry already exists.
		policyOften.setM_szCount(1);
		updateList(policyOften, false);
	}
    
    //地区
  	private void getLoacal() {
  		// The stored value is split on "-", and the fields at indexes 2, 3 and 4 give province,
  		// city and district. At least five fields are needed, or indexing throws
  		// ArrayIndexOutOfBoundsException. The province and city are resolved through PoliticalMap,
  		// and the district is used as stored.
  		String szDeclare = SetMgr.GetString(m_type, "");
  		if (!StringUtils.isEmpty(szDeclare)) {
  			String[] szDeclareZ = szDeclare.split("-");
  			m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), szDeclareZ[2].trim());
  			m_szCity = PoliticalMap.getCityName(m_Context.getResources(), m_szProvince, szDeclareZ[3].trim());
  			m_szDistrict = szDeclareZ[4].trim();
  			// setLevel runs after the stored values are read, so a government region overrides
  			// them for organisation types; any level still empty then becomes "全部".
  			setLevel();
  			
  			m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
  			m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
  			m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
  			
  			// Adapters are preloaded only for specific levels, so the city and district popups
  			// open on the restored region's lists.
  			if (!m_szProvince.equals("全部")) {
  				m_adapterCity.setCity(m_szProvince);
  			}
  			if (!m_szCity.equals("全部")) {
  				m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
  			}
  		} else {
  			// With no stored value, these three types start at fixed province and city names
  			// resolved through PoliticalMap, with the district unrestricted.
  			if ((m_type.equals("policy") || m_type.equals("declare") || m_type.equals("expert"))) {
  	  			m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), "甘肃省");
  	  			m_szCity = PoliticalMap.getCityName(m_Context.getResources(), m_szProvince, "张掖市");
  	  			m_szDistrict = "全部";
  	  			setLevel();
  	  			
  	  			if (!m_szProvince.equals("全部")) {
  	  				m_adapterCity.setCity(m_szProvince);
  	  			}
  	  			if (!m_szCity.equals("全部")) {
  	  				m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
  	  			}
  			} else {
  				// Other types start fully unrestricted. For organisation types, setLevel may
  				// replace these values with the government region, which is why that branch
  				// normalises and reloads the adapters again.
  				m_szProvince = "全部";
  	  			m_szCity = "全部";
  	  			m_szDistrict = "全部";
  	  			setLevel();
  	  			if ("OrgNotice".equals(m_type) || "OrgManager".equals(m_type)) {
  	  				m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
  	  	  			m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
  	  	  			m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
  	  	  			
  	  	  			if (!m_szProvince.equals("全部")) {
  	  	  				m_adapterCity.setCity(m_szProvince);
  	  	  			}
  	  	  			if (!m_szCity.equals("全部")) {
  	  	  				m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
  	  	  			}
  				}
  			}
  		}
  	}
  	
  	//更新省市区
  	private void UpdateUI() {
  		// Turns a missing located province into "" so the equals checks below can run; an empty
  		// province selection then takes the located province and is written back into
  		// m_szProvince.
  		m_application.m_szLocationProvince = StringUtils.isEmpty(m_application.m_szLocationProvince) ? "" : m_application.m_szLocationProvince;
  		// 省份选泽为空时，采用定位的省份
  		m_szProvince = m_szProvince.equals("") ? m_application.m_szLocationProvince : m_szProvince;
  		m_textProvince.setText(m_szProvince);
  		
  		// For a specific province other than the located one, the city and district labels show
  		// the selection exactly, even if empty. Otherwise, empty levels show the located values:
  		// with location A and selection B with an empty city, the city label is blank, but with
  		// selection A it shows the located city.
  		if (!m_szProvince.equals("") && !m_szProvince.equals(m_application.m_szLocationProvince)) {
  			m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
  			m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
  			return;
  		}
  		// 地市选泽为空时，采用定位的地市
  		m_textCity.setText(m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
  		// 区县选泽为空时，采用定位的区县
  		m_textDistrict.setText(m_szDistrict.equals("")? m_application.m_szLocationDistrict : m_szDistrict);
  	}
  	
  	//初始化内容
  	private void setData() { 
        this.setContentView(this.m_View);
        // Full width and content height; focusable so the popup receives touches and key events
        // while it is open.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Opaque light grey background behind the whole popup.
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }
    
    /**
     * Backs each of the three list popups with a list of names and one highlighted row; the set
     * methods replace the list and choose the highlight from the app's located region.
     */
    private class MyRegionAdapter extends BaseAdapter {
    	private List<String> m_listRegion;
    	/**
    	 * Starts at row 0, which every set method fills with the inserted "全部".
    	 */
    	private int m_nSelectedPos = 0;
    	
    	//添加类型
    	public void setCalss() {
    		m_listRegion = PoliticalMap.getClassList();
    		m_nSelectedPos = 0;
    	}
    	
    	//添加省
    	public void setProvince() {
    		// Inserting "全部" at index 0 moves every real province down by one. The located
    		// province is highlighted only while the current selection equals it; otherwise "全部"
    		// is. indexOf gives -1 when the name is absent, and no row then matches.
    		m_listRegion = PoliticalMap.getProvinceList(m_Context.getResources());
    		m_listRegion.add(0, "全部");
    		if (m_listRegion != null && m_szProvince.equals(m_application.m_szLocationProvince)) {
    			m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
    		} else {
    			m_nSelectedPos = 0;
    		}
    	}
    	
    	//添加市
    	public void setCity(String szProvince) {
    		// When the province is the located one but the current city is not the located city,
    		// the previous highlight is left unchanged.
    		m_listRegion = PoliticalMap.getCityList(m_Context.getResources(), szProvince);
    		m_listRegion.add(0, "全部");
    		if (m_listRegion != null && szProvince.equals(m_application.m_szLocationProvince)) {
    			if (m_szCity.equals(m_application.m_szLocationCity)) { 
            		m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
            	}
    		} else {
    			m_nSelectedPos = 0;
    		}
    	}
    	
    	//添加区
    	public void setDistrict(String szProvince, String szCity) {
    		// The located district is highlighted only when the province and city both match the
    		// location and the current district is unset or equals the located district.
    		m_listRegion = PoliticalMap.getCountyList(m_Context.getResources(), szProvince, szCity);
    		m_listRegion.add(0, "全部");
    		if (m_listRegion != null && szProvince.equals(m_application.m_szLocationProvince) && szCity.equals(m_application.m_szLocationCity)) {
    			if (m_szDistrict.equals("") || m_szDistrict.equals(m_application.m_szLocationDistrict)) {
    				m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
                }
    		} else {
    			m_nSelectedPos = 0;
    		}
    	}
    	
    	//设置选中项
    	public void setSelectedPos(int nPos) {
			m_nSelectedPos = nPos;
		}
    	
    	@Override
    	public int getCount() {
    		// Reports zero rows until one of the set methods has loaded a list.
    		return m_listRegion == null ? 0 : m_listRegion.size();
    	}
    	
    	@Override
    	public Object getItem(int position) {
    		// Callers index only after a set method has run; a null list or an out-of-range
    		// position throws here.
    		return m_listRegion.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	@SuppressLint("ResourceAsColor")
		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Reuses row views through the ViewHolder tag. Because a recycled row keeps its old
    		// colours, both branches below always reset the background and text colour.
    		ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = m_Context.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_textPlace.setText(m_listRegion.get(position));
			if (position == m_nSelectedPos) {
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.white));
			} else {
				holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
			}
			return convertView;
    	}
    	
    	public final class ViewHolder {
			public TextView m_textPlace = null;
		}
    }
    
    /**
     * onSubmit calls this with the final center flag and region names. The body is empty, so any
     * effect comes from an override.
     */
    public void SelectType(String szType, String szDepartment, String szCenter, String szProvince, String szCity, String szDistrinct) {
    }
    
    //更新list
    protected void updateList(PolicyOftenListEntity policyOfen, boolean isDel) {
		// Re-reads storage instead of using m_listTemp, so entries beyond the five shown are kept.
		// An entry matches only when province, city and district are all equal. For example, a
		// stored P, C, "" entry with count 3 and a new submission of P, C saves count 4.
		String szListNew = SetMgr.GetString("often", "[]");
		List<PolicyOftenListEntity> listNew = JsonUtil.convertJsonToList(szListNew, new TypeToken<List<PolicyOftenListEntity>>() {}.getType());

		boolean isExist = false;
		for (PolicyOftenListEntity tempInfo : listNew) {
			if (tempInfo.getM_szProvince().equals(policyOfen.getM_szProvince()) && tempInfo.getM_szCity().equals(policyOfen.getM_szCity())
					&& tempInfo.getM_szDistrict().equals(policyOfen.getM_szDistrict())) {
				// The loop breaks right after this removal, so the list is never iterated again
				// after being modified.
				listNew.remove(tempInfo);
				if (!isDel) {
					policyOfen.setM_szCount(tempInfo.getM_szCount() + 1);
					listNew.add(policyOfen);
					isExist = true;
				}
				break;
			}
		}

		// An unmatched add is appended with the count set by the caller; a delete with no match
		// leaves the list unchanged.
		if (!isDel && !isExist) {
			listNew.add(policyOfen);
		}

		PolicyOftenComparator comparator = new PolicyOftenComparator();
		// Sorting before saving means the stored order is the order the grid later shows, and the
		// first five in that order are what it keeps.
		Collections.sort(listNew, comparator);

		System.out.println("JsonUtil.getJson(list):" + JsonUtil.getJson((Object) listNew));
		SetMgr.PutString("often", JsonUtil.getJson((Object) listNew));
	}
    
    //刷新组件
    private void setRefresh() {
		// Loads the history the same way the constructor does, replacing m_listTemp and the grid
		// adapter together so positions stay aligned after a delete.
		String szListNew = SetMgr.GetString("often", "[]");
		List<PolicyOftenListEntity> listNew = JsonUtil.convertJsonToList(szListNew, new TypeToken<List<PolicyOftenListEntity>>() {}.getType());
		if (listNew.size() > 5) {
			listNew = listNew.subList(0, 5);
		}
		m_listTemp = listNew;
		PopupwindowAreaOftenListAdapter niAdapt = new PopupwindowAreaOftenListAdapter(m_Context, m_listTemp, R.layout.list_item_popupwind_area_often);
		m_gridView.setAdapter(niAdapt);
	}
    
    private void setLevel() {
    	// Applies only to OrgNotice and OrgManager. For them the history grid is hidden, and for
    	// government users each level with a non-empty government value is disabled and forced to
    	// that value. Levels whose government value is empty stay editable and keep their current
    	// selection.
    	if ("OrgNotice".equals(m_type) || "OrgManager".equals(m_type)) {
  			m_layoutOften.setVisibility(View.GONE);
			if (m_application.m_bIsGov) {
				if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {
					m_layoutProvince.setEnabled(false);
					m_szProvince = m_application.m_szGovProvince;
				}
				if (!StringUtils.isEmpty(m_application.m_szGovCity)) {
					m_layoutCity.setEnabled(false);
					m_szCity = m_application.m_szGovCity;
				}
				if (!StringUtils.isEmpty(m_application.m_szGovArea)) {
					m_layoutDistrict.setEnabled(false);
					m_szDistrict = m_application.m_szGovArea;
				}
			}
  		}
    }
}
