/*
 * Shows a full-width list of region titles read from the asset file tlg_region.txt, with "全部"
 * inserted first, and highlights the row matching type. The constructor reads the JSON text
 * through getString and parses it with Gson into RegionListEntity objects. It keeps only each
 * title in m_list and binds that list to a PopupwindowTypeListAdapter. A tap closes the popup and
 * passes the title to SelectType as place. setData sets the content view and window attributes at
 * the end.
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
import cn.galvorix.adapter.PopupwindowTypeListAdapter;
import cn.galvorix.model.RegionListEntity;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PopupWindowRegionRequrie extends PopupWindow {

	private ListView m_listView;
	private Activity m_Context;
	private View m_View;
	private List<String> m_list = new ArrayList<String>();

	public PopupWindowRegionRequrie(final Activity context, View parent,
			float scale, OnItemClickListener listener, String type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);
		m_Context = context;
		// If reading the asset fails, getString returns "[]", which leaves listTemp empty and the
		// list showing only "全部".
		String json = getString(m_Context);
		// The anonymous TypeToken subclass carries the generic List<RegionListEntity> type, so
		// Gson can build typed entries.
		List<RegionListEntity> listTemp = JsonUtil.convertJsonToList(json,
				new TypeToken<List<RegionListEntity>>() {
				}.getType());
		// Only titles are kept; any other entity fields are dropped here.
		for (int i = 0; i < listTemp.size(); i++) {
			m_list.add(listTemp.get(i).getTitle());
		}
		// Inserted after the parsed titles so it always sits at position 0. Three regions in the
		// file give four rows, with the file's first title at position 1.
		m_list.add(0, "全部");
		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(
				context, m_list, R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(adapter);
		m_listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses, then reports the tapped title as the place argument with all other
				// arguments empty.
				dismiss();
				SelectType("", "", m_list.get(position), "", "", "");
			}
		});

		// A null or empty type is treated as "全部", which matches row 0.
		if (StringUtils.isEmpty(type)) {
			type = "全部";
		}
		// Selects the first title equal to type. If no title matches, this code sets no selection.
		for (int i = 0; i < m_list.size(); i++) {
			if (m_list.get(i).equals(type)) {
				adapter.setSelectItem(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();

		setData();
	}

	private void setData() {
		this.setContentView(m_View);
		this.setWidth(-1);
		this.setHeight(-2);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Public and non-final, so a subclass can override it to receive the selected place.
	 */
	public void SelectType(String type, String department, String place,
			String province, String city, String city_son) {
	}

	// Reads the region list JSON from the assets; falls back to an empty array on error
	private String getString(Context context) {
		// Default returned whenever opening, reading or decoding the asset throws.
		String json = "[]";
		try {
			InputStream in = context.getAssets().open("tlg_region.txt");
			// The whole file is read in one call into a buffer sized from available().
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			// Decoded as UTF-8 so the Chinese titles in the file come through intact.
			json = new String(buffer, "UTF-8");
		} catch (Exception e) {
		}
		return json;
	}
}
