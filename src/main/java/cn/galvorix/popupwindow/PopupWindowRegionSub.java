/*
 * Builds a two-column region picker from the asset file tlg_region.txt. The left list shows
 * top-level RegionListEntity entries, with a "全部" entry prepended. The right list shows the
 * children of the highlighted left entry. A left tap on an entry without children closes the popup
 * and reports its title as place. A left tap on an entry with children highlights that row,
 * remembers its title in m_szTitle and refills the right list. A right tap closes the popup and
 * reports m_szTitle as department and the child as place. m_list, m_listSub and m_szTitle are
 * shared between the two click handlers.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.adapter.PopupwindowTypeParentListAdapter;
import cn.galvorix.adapter.PopupwindowTypeSubListAdapter;
import cn.galvorix.model.RegionListEntity;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PopupWindowRegionSub extends PopupWindow {

	private ListView m_listView;
	private ListView m_listViewSub;
	private Activity m_Context;
	private View m_View;
	/**
	 * Parent entries, with a synthetic "全部" entity at index 0. This is the list the left adapter
	 * displays.
	 */
	private List<RegionListEntity> m_list = null;
	/**
	 * Children of the highlighted parent. It is refilled in place so adapterSub, which holds this
	 * same list, sees the change.
	 */
	private List<String> m_listSub = new ArrayList<String>();
	private PopupwindowTypeParentListAdapter m_adapter;
	private PopupwindowTypeSubListAdapter adapterSub;
	/**
	 * Title of the last parent whose children were shown. It stays "" until such a parent is
	 * tapped, so a right-hand tap before that reports an empty department.
	 */
	private String m_szTitle = "";

	public PopupWindowRegionSub(final Activity context, View parent,
			float scale, OnItemClickListener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace_sub, null);
		m_Context = context;
		String json = getString(m_Context);
		// Parsed through a TypeToken so Gson builds RegionListEntity objects. If the asset cannot
		// be read, getString yields "[]" and only "全部" remains.
		m_list = JsonUtil.convertJsonToList(json,
				new TypeToken<List<RegionListEntity>>() {
				}.getType());

		// The added entry has only a title set. It appears first in the left list.
		RegionListEntity entityTemp = new RegionListEntity();
		entityTemp.setTitle("全部");
		m_list.add(0, entityTemp);

		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);

		m_adapter = new PopupwindowTypeParentListAdapter(context, m_list,
				R.layout.list_item_popupwind_palace);

		m_listView.setAdapter(m_adapter);
		// Row 0, "全部", starts highlighted, and the right list below is seeded from its children.
		m_adapter.setSelectItem(0);
		m_listSub.addAll(m_list.get(0).getChild());

		adapterSub = new PopupwindowTypeSubListAdapter(context, m_listSub,
				R.layout.list_item_popupwind_palace_sub);
		m_listViewSub.setAdapter(adapterSub);
		m_listViewSub.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				// Dismisses and reports the remembered parent title as department and the tapped
				// child as place.
				SelectType("", m_szTitle, m_listSub.get(position), "", "", "");
			}
		});

		m_listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When StringUtils.isEmpty reports the entry's children as empty, the tap is
				// final: the popup closes and the parent title goes in the place slot.
				if (StringUtils.isEmpty(m_list.get(position).getChild()))
				{
					dismiss();
					SelectType("", "", m_list.get(position).getTitle(), "", "", "");
				}
				else
				{
					// The title is stored before the right list is refilled, so a later child tap
					// reports the parent it belongs to.
					m_szTitle = m_list.get(position).getTitle();
					m_adapter.setSelectItem(position);
					m_adapter.notifyDataSetChanged();
					// Cleared and refilled rather than replaced, because adapterSub keeps a
					// reference to m_listSub.
					m_listSub.clear();
					m_listSub.addAll(m_list.get(position).getChild());
					adapterSub.notifyDataSetChanged();
				}
			}
		});

		setData();
	}

	/**
	 * Called last so the content view and window size apply once both lists are bound.
	 */
	private void setData() {
		this.setContentView(m_View);
		// -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) make the popup full width and as tall as its two
		// lists.
		this.setWidth(-1);
		this.setHeight(-2);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Receives department and place after the popup closes. A subclass can override it, since it
	 * is public and non-final.
	 */
	public void SelectType(String type, String department, String place,
			String province, String city, String city_son) {
	}

	// Reads the region list JSON from the assets; falls back to an empty array on error
	private String getString(Context context) {
		// Kept as the result if opening, reading or decoding tlg_region.txt throws.
		String json = "[]";
		try {
			InputStream in = context.getAssets().open("tlg_region.txt");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			// UTF-8 decoding keeps the region titles' Chinese text intact for Gson.
			json = new String(buffer, "UTF-8");
		} catch (Exception e) {
		}
		return json;
	}
}
