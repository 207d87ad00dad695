/*
 * Builds a popup that lets the user pick a region filter: a province, city and district, an "all"
 * choice, or an optional "中央" center row. The constructor inflates the layout, restores the last
 * saved choice from SetMgr under the key m_type, and wires the clicks. Three child popups share
 * three MyRegionAdapter lists that cascade, so picking a province refills the city list and
 * picking a city refills the district list. The choice lives in the m_sz* fields and m_center,
 * UpdateUI writes it to the labels, and onSubmit passes it to SelectType and counts it in a
 * frequency list saved under "often".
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class PopupWindowEntrepreneurPolicyArea extends PopupWindow
{
	private View m_View;
	private Activity m_Context;
	private PopupWindow m_popupProvince, m_popupCity, m_popupDistrict;
	private MyRegionAdapter m_adapterProvince, m_adapterCity, m_adapterDistrict;
	private TextView m_textAll,m_textCenter, m_textProvince, m_textCity, m_textDistrict, m_mClear, m_Submit;
	/**
	 * "全部" marks a level with no restriction. An empty string marks a level as unset, and UpdateUI
	 * swaps an empty province for the device's located province.
	 */
	private String m_szProvince = "", m_szCity = "", m_szDistrict = "", m_type = "",m_center="";
	private boolean m_isVisibleCenter = false;
	private MyApplication m_application;
	private RelativeLayout m_layoutProvince, m_layoutCity, m_layoutDistrict;
	private LinearLayout m_layoutCenter;
	
    
  
	/**
	 * The order of steps matters here. The adapters must exist before getLoacal, which calls
	 * setCity and setDistrict on them. setData must run before any showing. getLoacal must run
	 * before UpdateUI so the labels show the restored choice. The view parameter is the anchor
	 * every child popup is shown over.
	 */
	public PopupWindowEntrepreneurPolicyArea(Activity context, View view, float width, ICustomListener listener, String type,boolean isVisibleCenter)
	{
		super(context);
		m_application = (MyApplication)context.getApplication();
		LayoutInflater pLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = pLayoutInflater.inflate(R.layout.popupwindow_entrepreneur_area, null);
		m_Context = context;
		m_type = type;
		m_isVisibleCenter = isVisibleCenter;
		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();
		
		m_textAll = (TextView)m_View.findViewById(R.id.text_all);
		m_textCenter = (TextView)m_View.findViewById(R.id.text_center);
		m_mClear = (TextView)m_View.findViewById(R.id.m_clear);
		
		m_layoutProvince = (RelativeLayout)m_View.findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout)m_View.findViewById(R.id.layout_city);
		m_layoutDistrict = (RelativeLayout)m_View.findViewById(R.id.layout_district);
		m_layoutCenter = (LinearLayout)m_View.findViewById(R.id.layout_center);
		// The center row is shown only when the caller asks for it, since its click submits
		// straight away with m_center set to "中央".
		if(m_isVisibleCenter)
		{
			m_layoutCenter.setVisibility(View.VISIBLE);
		}
		else
		{
			m_layoutCenter.setVisibility(View.GONE);
		}

		m_textProvince = (TextView)m_View.findViewById(R.id.text_province);
		m_textCity = (TextView)m_View.findViewById(R.id.text_city);
		m_textDistrict = (TextView)m_View.findViewById(R.id.text_district);
		m_Submit = (TextView)m_View.findViewById(R.id.m_submit);

		setData();
		getLoacal();

		UpdateUI();
		m_layoutCenter.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
					// Every level is reset to "全部" and the center marker is set, then the choice
					// is submitted at once. Every other handler clears m_center again.
					m_szProvince = "全部";
					m_szCity = "全部";
					m_szDistrict = "全部";
					m_center="中央";
					UpdateUI();
					onSubmit();
					
			
			}
		});
		m_textAll.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// "All" resets every level and the center marker, then submits and closes the
				// popup.
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center="";
				UpdateUI();
				onSubmit();
			}
		});
		
		
		
		
		m_mClear.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clear resets the choice and refreshes the labels, but does not submit and leaves
				// the popup open.
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center="";
				UpdateUI();
			}
		});
		
		m_layoutProvince.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The child popup is built on the first click only and reused after that. The
				// adapter object survives, so the highlighted row is kept between openings.
				if (m_popupProvince == null)
				{
					View popuView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupProvince = new PopupWindow(popuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// PopupWindow needs a background drawable before a touch outside it will
					// dismiss it.
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);

					ListView lvTemp = (ListView)popuView.findViewById(R.id.list_options);
					// The province list is loaded once, when this popup is created, so it is not
					// reloaded on later openings.
					m_adapterProvince.setProvince();
					lvTemp.setAdapter(m_adapterProvince);
					lvTemp.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							m_adapterProvince.setSelectedPos(position);
							m_szProvince = (String)m_adapterProvince.getItem(position);
							// A concrete province reloads the city list. setCity puts "全部" at
							// index 0, so getItem(0) returns that entry, and the district list is
							// filled for the province with "全部" as its city.
							if (!"全部".equals(m_szProvince))
							{
								m_adapterCity.setCity(m_szProvince);
								m_adapterCity.setSelectedPos(0);
								
								if(m_adapterCity.getItem(0) != null && !"".equals(m_adapterCity.getItem(0)))
								{
									m_adapterDistrict.setDistrict(m_szProvince, (String)m_adapterCity.getItem(0));
								}
								else
								{
									m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								}
								
								
								
								
								m_adapterDistrict.setSelectedPos(0);
								
							}
							// Any province pick, even "全部", resets city and district to "全部", so a
							// narrower choice must be made again each time.
							m_szCity = "全部";
							m_szDistrict = "全部";
							m_center="";
							UpdateUI();

							m_popupProvince.dismiss();
						}
					});
				}

				// Clicking the row while its list is open acts as a toggle and closes the list.
				if (m_popupProvince.isShowing())
				{
					m_popupProvince.dismiss();
				}
				else
				{
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_layoutCity.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_popupCity == null)
				{
					View popuView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupCity = new PopupWindow(popuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);

					ListView lvTemp = (ListView)popuView.findViewById(R.id.list_options);
					lvTemp.setAdapter(m_adapterCity);
					lvTemp.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							m_adapterCity.setSelectedPos(position);
							m_szCity = (String)m_adapterCity.getItem(position);
							// Picking a concrete city reloads the district list so the district
							// popup lists that city's entries. m_szDistrict still ends as "全部" in
							// every case, because of the assignment after this block.
							if (!"全部".equals(m_szCity))
							{
								m_szDistrict = "";
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								if (m_adapterDistrict.getItem(0) != null)
								{
									m_szDistrict = (String)m_adapterDistrict.getItem(0);
								}
							}

							m_szDistrict = "全部";
							m_center="";
							UpdateUI();

							m_popupCity.dismiss();
						}
					});
				}

				// The popup is built first, but it only opens once a concrete province is chosen.
				// With no province or "全部", the click does nothing.
				if (m_szProvince.equals("") || m_szProvince.equals("全部"))
				{
					return;
				}

				if (m_popupCity.isShowing())
				{
					m_popupCity.dismiss();
				}
				else
				{
					m_popupCity.setFocusable(true);
					m_popupCity.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_layoutDistrict.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_popupDistrict == null)
				{
					View popuView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupDistrict = new PopupWindow(popuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);

					ListView lvTemp = (ListView)popuView.findViewById(R.id.list_options);
					lvTemp.setAdapter(m_adapterDistrict);
					lvTemp.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							m_adapterDistrict.setSelectedPos(position);
							m_szDistrict = (String)m_adapterDistrict.getItem(position);
							m_center="";
							UpdateUI();

							m_popupDistrict.dismiss();
						}
					});
				}

				// The district list opens only after a concrete city is chosen, for the same
				// reason as the city check.
				if (m_szCity.equals("") || m_szCity.equals("全部"))
				{
					return;
				}

				if (m_popupDistrict.isShowing())
				{
					m_popupDistrict.dismiss();
				}
				else
				{
					m_popupDistrict.setFocusable(true);
					m_popupDistrict.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_Submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSubmit();
			}
		});
	}

	/**
	 * onSubmit closes this popup before anything else. It then turns empty levels into "", passes
	 * the choice to SelectType with empty type and department, and records it as frequently used
	 * when the condition below holds.
	 */
	private void onSubmit()
	{
		dismiss();

		if (StringUtils.isEmpty(m_szProvince))
		{
			m_szProvince = "";
		}
		if (StringUtils.isEmpty(m_szCity))
		{
			m_szCity = "";
		}
		if (StringUtils.isEmpty(m_szDistrict))
		{
			m_szDistrict = "";
		}
		SelectType("", "", m_center, m_szProvince, m_szCity, m_szDistrict);

		// A choice is recorded only if a level is non-empty, a level is not "全部", and the city or
		// district is not "全部". Trace: a province "X" with city "全部" and district "全部" fails the
		// last test. A province "X" with city "Y" and district "全部" is recorded.
		if ((!StringUtils.isEmpty(m_szProvince) || !StringUtils.isEmpty(m_szCity) || !StringUtils.isEmpty(m_szDistrict)) && (!"全部".equals(m_szProvince) || !"全部".equals(m_szCity) || !"全部".equals(m_szDistrict)) && (!"全部".equals(m_szCity) || !"全部".equals(m_szDistrict)))
		{
			// The district field itself is cleared, so the record and any later UpdateUI see an
			// empty district.
			m_szDistrict = "";
			PolicyOftenListEntity policyOftenListEntity = new PolicyOftenListEntity();
			policyOftenListEntity.setM_szProvince(m_szProvince);
			policyOftenListEntity.setM_szCity(m_szCity);
			policyOftenListEntity.setM_szDistrict(m_szDistrict);
			policyOftenListEntity.setM_szCount(1);
			updateList(policyOftenListEntity, false);
		}
	}

	/**
	 * The saved value must split on "-" into at least four fields. Fields 1 and 2 go through
	 * PoliticalMap lookups, and the city lookup depends on the province already resolved.
	 */
	private void getLoacal()
	{
		String szDeclare = "";
		szDeclare = SetMgr.GetString(m_type, "");
		if (!StringUtils.isEmpty(szDeclare))
		{
			// dash-separated value; fields 1 to 3 hold province, city and district
			String[] array = szDeclare.split("-");
			m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), array[1].trim());
			m_szCity = PoliticalMap.getCityName(m_Context.getResources(), m_szProvince, array[2].trim());
			m_szDistrict = array[3].trim();

			// A level with nothing saved or resolved becomes "全部", so UpdateUI never receives an
			// empty string from a restored choice.
			m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
			m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
			m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;

			// The child adapters are preloaded so the city and district popups open with lists
			// that match the restored choice.
			if (!m_szProvince.equals("全部"))
			{
				m_adapterCity.setCity(m_szProvince);
			}
			if (!m_szCity.equals("全部"))
			{
				m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
			}
		}
		else
		{
			m_szProvince = "全部";
			m_szCity = "全部";
			m_szDistrict = "全部";
		}
	}

	@SuppressWarnings("unused")
	private void UpdateUI()
	{

		// A missing located province becomes "" so that the equals calls below cannot see a null.
		// An empty province is then replaced by the located one.
		m_application.m_szLocationProvince = StringUtils.isEmpty(m_application.m_szLocationProvince) ? "" : m_application.m_szLocationProvince;
		m_szProvince = m_szProvince.equals("") ? m_application.m_szLocationProvince : m_szProvince;
		m_textProvince.setText(m_szProvince);

		// City and district fall back to the located values only while the province is the located
		// one. Trace: with location P/C/D and a province of "", the province becomes P, and an
		// empty city shows C.
		if (!m_szProvince.equals("") && !m_szProvince.equals(m_application.m_szLocationProvince))
		{
			m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
		}
		else
		{
			m_textCity.setText(m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict);
		}
	}

	/**
	 * This sets up the outer popup: it shows the inflated layout at full width with its content
	 * height, and it can take focus and key input.
	 */
	private void setData()
	{
		setContentView(m_View);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * SelectType has no body here. onSubmit calls it with the final choice, so a subclass that
	 * overrides it receives each submitted selection.
	 */
	public void SelectType(String szType, String szDepartment,String szCenter, String szProvince, String szCity, String szDistrinct)
	{
	}

	/**
	 * updateList reads the JSON list under "often", with "[]" as the default. An entry whose
	 * province, city and district all match is removed. When isDel is false the new item goes back
	 * with the old count plus one, so a count of 3 becomes 4. The list is then sorted with
	 * PolicyOftenComparator and written back.
	 */
	protected void updateList(PolicyOftenListEntity item, boolean isDel)
	{
		String szOften = SetMgr.GetString("often", "[]");
		java.lang.reflect.Type type = new TypeToken<List<PolicyOftenListEntity>>()
		{
		}.getType();
		List<PolicyOftenListEntity> policyOftenListEntities = JsonUtil.convertJsonToList(szOften, type);
		boolean isExist = false;
		for (PolicyOftenListEntity entity : policyOftenListEntities)
		{
			if (entity.getM_szProvince().equals(item.getM_szProvince()) && entity.getM_szCity().equals(item.getM_szCity()) && entity.getM_szDistrict().equals(item.getM_szDistrict()))
			{
				// The loop breaks right after removing the entry, so it never goes on over a list
				// it has changed, which would throw ConcurrentModificationException.
				policyOftenListEntities.remove(entity);
				if (!isDel)
				{
					item.setM_szCount(entity.getM_szCount() + 1);
					policyOftenListEntities.add(item);
					isExist = true;
				}
				break;
			}
		}
		// A choice not seen before joins the list with the count of 1 that onSubmit gave it.
		if (!isDel && !isExist)
		{
			policyOftenListEntities.add(item);
		}
		PolicyOftenComparator comparator = new PolicyOftenComparator();
		Collections.sort(policyOftenListEntities, comparator);
		System.out.println("JsonUtil.getJson(list):" + JsonUtil.getJson((Object)policyOftenListEntities));
		SetMgr.PutString("often", JsonUtil.getJson((Object)policyOftenListEntities));
	}

	/**
	 * The adapter holds one region list and the index of the row shown as selected. The selecting
	 * methods below replace the list and pick that index from the device's location.
	 */
	private class MyRegionAdapter extends BaseAdapter
	{
		private int m_nSelectedPos = 0;
		private List<String> m_listRegion;

		public void setCalss()
		{
			m_listRegion = PoliticalMap.getClassList();
			m_nSelectedPos = 0;
		}
		
		public void setProvince()
		{
			m_listRegion = PoliticalMap.getProvinceList(m_Context.getResources());
			// "全部" is put in front, so each real entry sits one index higher than in the list
			// PoliticalMap returned.
			m_listRegion.add(0, "全部");

			if (m_listRegion != null)
			{
				// The located province is highlighted only when it is also the current choice. If
				// it is missing from the list, indexOf returns -1 and no row is highlighted.
				if (m_szProvince.equals(m_application.m_szLocationProvince))
				{
					m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
					return;
				}
			}
			m_nSelectedPos = 0;
		}

		public void setCity(String szProvince)
		{
			m_listRegion = PoliticalMap.getCityList(m_Context.getResources(), szProvince);
			m_listRegion.add(0, "全部");

			if (m_listRegion != null)
			{
				// If the province is the located one but the current city is not the located city,
				// the method returns without resetting, so the earlier highlighted index is kept.
				if (szProvince.equals(m_application.m_szLocationProvince))
				{
					if (m_szCity.equals(m_application.m_szLocationCity))
					{
						m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
					}
					return;
				}
			}
			m_nSelectedPos = 0;
		}

		public void setDistrict(String szProvince, String szCity)
		{
			m_listRegion = PoliticalMap.getCountyList(m_Context.getResources(), szProvince, szCity);
			m_listRegion.add(0, "全部");

			if (m_listRegion != null)
			{
				// For the located province and city, a district chosen earlier that differs from
				// the located one keeps its highlight. Otherwise the located district is
				// highlighted.
				if (szProvince.equals(m_application.m_szLocationProvince) && szCity.equals(m_application.m_szLocationCity))
				{
					if (!m_szDistrict.equals("") && !m_szDistrict.equals(m_application.m_szLocationDistrict))
					{
						return;
					}
					m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
					return;
				}
			}
			m_nSelectedPos = 0;
		}

		public void setSelectedPos(int nPos)
		{
			m_nSelectedPos = nPos;
		}

		public int getCount()
		{
			return m_listRegion == null ? 0 : m_listRegion.size();
		}

		/**
		 * getItem reads the list directly, so a set* method must have loaded it before any rows
		 * are requested.
		 */
		public Object getItem(int position)
		{
			return m_listRegion.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view's tag, so findViewById runs once
			// per row view.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = m_Context.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.m_textPlace.setText(m_listRegion.get(position));
			// Only the row at m_nSelectedPos is drawn red with white text. Every other row has its
			// normal background restored, because a recycled view may have been the highlighted
			// row before.
			if (position == m_nSelectedPos)
			{
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.white));
			}
			else
			{
				holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
			}

			return convertView;
		}

		public final class ViewHolder
		{
			public TextView m_textPlace;
		}
	};
}
