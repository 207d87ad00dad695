/*
 * A full-width popup that lets the user pick a province, city and district filter from three
 * linked option lists, each shown in its own nested PopupWindow that is built on first use. The
 * constructor restores the last choice saved under the given type key and then wires the click
 * handlers. Picking a province reloads the city and district adapters, picking a city reloads the
 * district adapter, and each pick resets the lower levels to "全部" (all) before UpdateUI refreshes
 * the three labels. Submitting dismisses the popup and passes the selection to SelectType. When a
 * specific city or district was chosen, it also records the area in a JSON list of frequently used
 * areas stored under "often", sorted by PolicyOftenComparator.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.PolicyOftenComparator;
import cn.galvorix.model.PolicyOftenListEntity;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

public class PopupWindowEntrepreneurArea extends PopupWindow {

	private TextView m_textAll, m_mClear;
	private RelativeLayout m_layoutProvince, m_layoutCity, m_layoutDistrict;
	private TextView m_textProvince, m_textCity, m_textDistrict;
	private TextView  m_Submit;
	private MyRegionAdapter m_adapterProvince, m_adapterCity, m_adapterDistrict;
	/**
	 * The nested option popups, each created on the first tap of its row and reused afterwards;
	 * all three use the same list layout, each with its own adapter.
	 */
	private PopupWindow m_popupProvince, m_popupCity, m_popupDistrict;
	private View m_View;

	private Activity m_Context;
	private MyApplication m_application;

	private boolean m_isVisibleCenter;


	/**
	 * The current selection: "全部" means no filter at that level, and "" means nothing chosen yet,
	 * which UpdateUI shows as the located region.
	 */
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	/**
	 * The preferences key that getLoacal reads the last selection from, as a
	 * "province-city-district" string.
	 */
	private String m_type = "";
	/**
	 * Every handler sets this to "", and onSubmit forwards it to SelectType.
	 */
	private String m_center = "";

	/**
	 * At most the first five entries of the saved frequently used list, loaded by the constructor
	 * and by setRefresh.
	 */
	private List<PolicyOftenListEntity> m_listTemp;


	public PopupWindowEntrepreneurArea(Activity context, final View view, float width, final ICustomListener listener, String type, boolean isVisibleCenter) {
		super(context);

		m_application = (MyApplication) context.getApplication();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_org_area, null);

		m_Context = context;
		m_type = type;
		m_isVisibleCenter = isVisibleCenter;

		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();

		m_textAll = (TextView)m_View.findViewById(R.id.text_all);
		m_mClear = (TextView)m_View.findViewById(R.id.m_clear);
		m_layoutProvince = (RelativeLayout)m_View.findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout)m_View.findViewById(R.id.layout_city);
		m_layoutDistrict = (RelativeLayout)m_View.findViewById(R.id.layout_district);
		m_textProvince = (TextView)m_View.findViewById(R.id.text_province);
		m_textCity = (TextView)m_View.findViewById(R.id.text_city);
		m_textDistrict = (TextView)m_View.findViewById(R.id.text_district);

		m_Submit = (TextView)m_View.findViewById(R.id.m_submit);


		// Order matters: setData attaches m_View, getLoacal fills the selection strings and the
		// city and district adapters, and UpdateUI needs both the views found above and the
		// restored strings.
		setData();
		getLoacal();
		UpdateUI();

		m_textAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resets every level to "全部" and submits at once; the clear handler below does the
				// same reset but leaves the popup open.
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
			public void onClick(View arg0) {
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				UpdateUI();
			}
		});

		m_layoutProvince.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View parent) {

				// The province list is loaded only once, when the popup is built, so later taps
				// reuse the same adapter contents and selected row.
				if (m_popupProvince == null) {
					View optionsView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupProvince = new PopupWindow(optionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView)optionsView.findViewById(R.id.list_options);
					m_adapterProvince.setProvince();
					listOptions.setAdapter(m_adapterProvince);
					listOptions.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							m_adapterProvince.setSelectedPos(pos);
							m_szProvince = (String)m_adapterProvince.getItem(pos);
							// For a real province, reload the city list and load the district list
							// for that province; choosing "全部" leaves the lower adapters as they
							// were.
							if (!"全部".equals(m_szProvince)) {
								m_adapterCity.setCity(m_szProvince);
								m_adapterCity.setSelectedPos(0);

								// setCity puts "全部" at index 0, so the district list is normally
								// loaded with that entry as the city; the m_szCity branch runs
								// only if index 0 is null or empty.
								if (m_adapterCity.getItem(0) == null || "".equals(m_adapterCity.getItem(0))) {
									m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								} else {
									m_adapterDistrict.setDistrict(m_szProvince, (String)m_adapterCity.getItem(0));
								}
								m_adapterDistrict.setSelectedPos(0);
							}

							// The lower levels are reset after every province pick, so the city
							// and district labels start unfiltered.
							m_szCity = "全部";
							m_szDistrict = "全部";
							m_center = "";
							UpdateUI();
							m_popupProvince.dismiss();


						}
					});
				}

				// A tap toggles the popup, which is centred against the view passed to the
				// constructor rather than the tapped row.
				if (m_popupProvince.isShowing()) {
					m_popupProvince.dismiss();
				} else {

					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(view, Gravity.CENTER, 0, 0);	
				}


			}
		});

		m_layoutCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View parent) {

				if (m_popupCity == null) {
					View optionsView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupCity = new PopupWindow(optionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView)optionsView.findViewById(R.id.list_options);
					listOptions.setAdapter(m_adapterCity);
					listOptions.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							m_adapterCity.setSelectedPos(pos);
							m_szCity = (String)m_adapterCity.getItem(pos);

							// For a concrete city, the district adapter is reloaded for the
							// current province and city; m_szDistrict is then set to "全部" in every
							// case, so only the adapter contents carry over.
							if (!"全部".equals(m_szCity)) {
								m_szDistrict = "";
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								if (m_adapterDistrict.getItem(0) != null ) {
									m_szDistrict = m_adapterDistrict.getItem(0).toString();
								}
							}

							m_szDistrict = "全部";
							m_center = "";
							UpdateUI();
							m_popupCity.dismiss();

						}
					});
				}

				// The city list opens only once a real province is chosen, because its contents
				// come from that province.
				if (!m_szProvince.equals("") && !m_szProvince.equals("全部")) {
					if (m_popupCity.isShowing()) {
						m_popupCity.dismiss();
					} else {

						m_popupCity.setFocusable(true);
						m_popupCity.showAtLocation(view, Gravity.CENTER, 0, 0);	
					}
				}


			}
		});

		m_layoutDistrict.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View parent) {

				if (m_popupDistrict == null) {
					View optionsView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupDistrict = new PopupWindow(optionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView)optionsView.findViewById(R.id.list_options);

					listOptions.setAdapter(m_adapterDistrict);
					listOptions.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							m_adapterDistrict.setSelectedPos(pos);
							m_szDistrict = (String)m_adapterDistrict.getItem(pos);

							m_center = "";
							UpdateUI();
							m_popupDistrict.dismiss();

						}
					});
				}

				// Likewise, the district list opens only after a real city is chosen.
				if (!m_szCity.equals("") && !m_szCity.equals("全部")) {
					if (m_popupDistrict.isShowing()) {
						m_popupDistrict.dismiss();
					} else {
						m_popupDistrict.setFocusable(true);
						m_popupDistrict.showAtLocation(view, Gravity.CENTER, 0, 0);	
					}
				}

			}
		});



		m_Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSubmit();
			}
		});


		// A missing key yields "[]" and so an empty list; anything longer than five entries is cut
		// to the first five with subList.
		String json = SetMgr.GetString("often", "[]");
		List<PolicyOftenListEntity> listtemp = JsonUtil
				.convertJsonToList(
						json,
						new TypeToken<List<PolicyOftenListEntity>>() {
						}.getType());
		if (listtemp.size() > 5) {
			listtemp = listtemp.subList(0, 5);
		}
		m_listTemp = listtemp;

	}

	/**
	 * Dismisses first, then turns empty selections into "" before handing the selection to
	 * SelectType, a public no-op method that a subclass can override.
	 */
	private void onSubmit() {
		dismiss();
		if(StringUtils.isEmpty(m_szProvince)){
			m_szProvince = "";
		}
		if(StringUtils.isEmpty(m_szCity)){
			m_szCity = "";
		}
		if(StringUtils.isEmpty(m_szDistrict)){
			m_szDistrict = "";
		}

		SelectType("", "", m_center, m_szProvince, m_szCity, m_szDistrict);

		// Nothing is recorded for an empty selection, an all-"全部" selection, or one whose city and
		// district are both "全部". For example, X/Y/全部 is recorded as X/Y with the district cleared
		// to "", so entries are grouped by province and city only.
		if((StringUtils.isEmpty(m_szProvince) && StringUtils.isEmpty(m_szCity) && StringUtils.isEmpty(m_szDistrict))
				|| ("全部".equals(m_szProvince) && "全部".equals(m_szCity) && "全部".equals(m_szDistrict))
				|| ("全部".equals(m_szCity) && "全部".equals(m_szDistrict))){

		} else {
			m_szDistrict = "";
			PolicyOftenListEntity item = new PolicyOftenListEntity();
			item.setM_szProvince(m_szProvince);
			item.setM_szCity(m_szCity);
			item.setM_szDistrict(m_szDistrict);
			item.setM_szCount(1);
			// The count starts at 1; updateList replaces it with the stored count plus one when
			// the same area already exists.
			updateList(item, false);
		}

	}
	
	/**
	 * Splits the stored value on "-" into three parts: the first two are resolved through
	 * PoliticalMap, and the third is used as it is. An empty value means all levels are "全部". The
	 * value must have at least three parts, or the indexing throws ArrayIndexOutOfBoundsException.
	 */
	private void getLoacal(){
		String szDeclare = SetMgr.GetString(m_type, "");
		if(szDeclare == null || szDeclare.equals("")){
			m_szProvince = "全部";
			m_szCity = "全部";
			m_szDistrict = "全部";
		} else {
			String sz[] = szDeclare.split("-");
			m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), sz[0].trim());
			m_szCity = PoliticalMap.getCityName(m_Context.getResources(), m_szProvince, sz[1].trim());
			m_szDistrict = sz[2].trim();		
			
			m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
			m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
			m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
			
			// Preloads the lower adapters so the city and district popups show the restored
			// province's cities and the restored city's districts the first time they open.
			if (!m_szProvince.equals("全部")) {
				m_adapterCity.setCity(m_szProvince);
			} 
			if (!m_szCity.equals("全部")) {
				m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
			}
		}
	}

	/**
	 * Turns an empty located province into "" and shows it when no province is chosen; this also
	 * writes it into m_szProvince. When the province is empty or equals the located one, an empty
	 * city or district falls back to the located one; otherwise an empty city or district shows as
	 * blank.
	 */
	private void UpdateUI() {
		MyApplication.m_szLocationProvince =  StringUtils.isEmpty(MyApplication.m_szLocationProvince) ? "" : MyApplication.m_szLocationProvince;
		m_szProvince = m_szProvince.equals("") ? MyApplication.m_szLocationProvince : m_szProvince;
		m_textProvince.setText(m_szProvince);
		if (m_szProvince.equals("") || m_szProvince.equals(MyApplication.m_szLocationProvince) ) {
			m_textCity.setText(m_szCity.equals("") ? MyApplication.m_szLocationCity : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? MyApplication.m_szLocationDistrict : m_szDistrict);
		} else {
			m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);

		}


	}

	/**
	 * Backs each option list. It holds one level of region names with "全部" inserted at index 0,
	 * and shows the row at m_nSelectedPos in red with white text.
	 */
	private class MyRegionAdapter extends BaseAdapter {

		private List<String> m_listRegion;
		private int m_nSelectedPos = 0;

		public final class ViewHolder {

			public TextView m_textPlace;

		}

		/**
		 * Loads the class list from PoliticalMap and selects the first row.
		 */
		public void setCalss() {

			m_listRegion = PoliticalMap.getClassList();
			m_nSelectedPos = 0;
		}

		/**
		 * Selects the located province's row when the current selection is that province, and
		 * otherwise the "全部" row at 0. If the located province is absent from the list, indexOf
		 * returns -1 and no row is highlighted.
		 */
		public void setProvince() {

			m_listRegion = PoliticalMap.getProvinceList(m_Context.getResources());
			m_listRegion.add(0, "全部");
			if (m_listRegion != null) {
				if (m_szProvince.equals(MyApplication.m_szLocationProvince)) {
					m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationProvince);
				} else {
					m_nSelectedPos = 0;
				}
			} else {
				m_nSelectedPos = 0;
			}

		}

		/**
		 * Selects the located city only when both the province and the current city match the
		 * location; for the located province with a different city, the previous selected position
		 * is kept.
		 */
		public void setCity(String szProvince) {

			m_listRegion = PoliticalMap.getCityList(m_Context.getResources(), szProvince);
			m_listRegion.add(0, "全部");
			if (m_listRegion != null) {
				if (szProvince.equals(MyApplication.m_szLocationProvince)) {
					if (m_szCity.equals(MyApplication.m_szLocationCity)) {
						m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationCity);
					}
				} else {
					m_nSelectedPos = 0;
				}
			} else {
				m_nSelectedPos = 0;
			}

		}

		/**
		 * Selects the located district when the province and city match the location and the
		 * current district is unset or the located one; in other cases for the located city, the
		 * previous position is kept.
		 */
		public void setDistrict(String szProvince, String szCity) {

			m_listRegion = PoliticalMap.getCountyList(m_Context.getResources(), szProvince, szCity);
			m_listRegion.add(0, "全部");
			if (m_listRegion != null) {
				if (szProvince.equals(MyApplication.m_szLocationProvince) && szCity.equals(MyApplication.m_szLocationCity) ) {
					if (m_szDistrict.equals("") || m_szDistrict.equals(MyApplication.m_szLocationDistrict)) {
						m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationDistrict);
					}
				} else {
					m_nSelectedPos = 0;
				}
			} else {
				m_nSelectedPos = 0;
			}

		}

		public void setSelectedPos(int nPos) {

			m_nSelectedPos = nPos;
		}

		@Override
		public int getCount() {
			if (m_listRegion == null) {
				return 0;
			}
			return m_listRegion.size();
		}

		/**
		 * Reads straight from the list, so it may only be called after a set method has loaded it;
		 * getCount reports 0 before then.
		 */
		@Override
		public Object getItem(int position) {
			return m_listRegion.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through the ViewHolder tag. It sets both background and text colour on
		 * every bind, so a reused row never keeps another position's highlight.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder=new ViewHolder();

				convertView = m_Context.getLayoutInflater().inflate(R.layout.index_news_place_list, null);

				holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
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

	}

	/**
	 * Sets up the outer popup: full width, height that wraps its content, focusable, and a solid
	 * colour background.
	 */
	private void setData(){

		this.setContentView(m_View);
		// 设置弹出窗体的宽和高 
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);


	}

	/**
	 * An empty hook that receives the submitted selection; onSubmit always passes "" for type and
	 * department.
	 */
	public void SelectType(String szType, String szDepartment, String szCenter, String szProvince, String szCity, String szDistrinct) {

	}
	
	/**
	 * 数据格式
	 * List<PolicyOftenListEntity>
	 * 更新常用地区列表：已存在则移除（非删除时计数加一后重新加入），否则加入，然后排序保存。
	 */
	protected void updateList(PolicyOftenListEntity item, boolean isDel) {

		// Reparses the stored list instead of using m_listTemp, so it works on the full list
		// rather than the five-entry cut.
		String json = SetMgr.GetString("often", "[]");
		List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(
				json,
				new TypeToken<List<PolicyOftenListEntity>>() {
				}.getType());// 解析

		boolean isExist = false;
		// Matches on province, city and district. The first match is removed and, unless deleting,
		// item is added back with the stored count plus one. Breaking right after the remove stops
		// the for-each loop from going on over the changed list.
		for (PolicyOftenListEntity entity : list) {
			if (entity.getM_szProvince().equals(item.getM_szProvince()) && entity.getM_szCity().equals(item.getM_szCity()) && entity.getM_szDistrict().equals(item.getM_szDistrict())) {
				list.remove(entity);
				if (!isDel) {
					item.setM_szCount(entity.getM_szCount() + 1);
					list.add(item);

					isExist = true;
				}
				break;
			}
		}
		// A delete only removes; a new area is appended with the count it already has.
		if (isDel) {

		} else {
			if (!isExist) {
				list.add(item);
			}
		}

		// 对list进行排序
		PolicyOftenComparator comparator = new PolicyOftenComparator();
		// Sorting before saving decides which entries the five-entry cut in the constructor and in
		// setRefresh keeps.
		Collections.sort(list, comparator);//list工具类的排序

		System.out.println("JsonUtil.getJson(list):" + JsonUtil.getJson((Object) list));
		SetMgr.PutString("often", JsonUtil.getJson((Object) list));
	}
	
	/**
	 * Repeats the constructor's load, so m_listTemp can be brought back in line with the stored
	 * list after updateList writes it.
	 */
	private void setRefresh() {
		String json = SetMgr.GetString("often", "[]");
		List<PolicyOftenListEntity> listtemp = JsonUtil
				.convertJsonToList(
						json,
						new TypeToken<List<PolicyOftenListEntity>>() {
						}.getType());
		if (listtemp.size() > 5) {
			listtemp = listtemp.subList(0, 5);
		}
		m_listTemp = listtemp;
	}
	


}
