/*
 * Builds a drop-down list of ten fixed home-screen search categories and reports which one the
 * user taps. The constructor inflates popupwindow_palace and fills m_list from m_arr. It binds the
 * list through PopupwindowHomeSearchListAdapter and marks the row whose text equals szTypeName,
 * then setData sizes and styles the window. A tap closes the window and passes the row text to
 * SelectType, which does nothing here. getTotalHeightofListView is a static helper that works on
 * any ListView and is not called by the constructor.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Type
 *
 */
public class PopupWindowHomeSearchType extends PopupWindow {
	private ListView m_listView;
	private View m_View;
	private Activity m_Context;
	private List<String> m_list = new ArrayList<String>();

	/**
	 * Row labels in display order; the first label also serves as the default mark when szTypeName
	 * is empty.
	 */
	private String[] m_arr = { "全部", "政策资讯", "众筹项目","众包服务","双创项目","创新产品","融资需求","金融产品","技术交易","服务产品" };

	public PopupWindowHomeSearchType(Activity context, View view, float fWidth,
			AdapterView.OnItemClickListener itemClickListener, String szTypeName) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);
		m_Context = context;
		for (int i = 0; i < m_arr.length; i++) {
			m_list.add(m_arr[i]);
		}

		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		final PopupwindowHomeSearchListAdapter adapter = new PopupwindowHomeSearchListAdapter(context,
				m_list, R.layout.list_item_popupwind_homesearch);

		m_listView.setAdapter(adapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// dismiss runs before SelectType, so the window is already closed when the chosen
				// text is delivered.
				dismiss();

				SelectType(m_list.get(position));
			}
		});

		// An empty name falls back to "全部". A name that equals no label leaves every row unmarked,
		// because the loop only marks on an exact equals match.
		if (StringUtils.isEmpty(szTypeName)) {
			szTypeName = "全部";
		}
		for (int i = 0; i < (m_list.size()); i++) {
			if (m_list.get(i).equals(szTypeName)) {
				adapter.setSelectItem(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();

		setData(view, fWidth);
	}

	//设置内容视图、尺寸和背景
	private void setData(View view, float fWidth) {

		setContentView(m_View);
		// PopupWindow sizes are in pixels, so the window is 320 wide and 640 tall on every screen
		// density.
		int iWidth = 320;
		setWidth(iWidth);
		setHeight(iWidth*2);

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Empty hook; the chosen label only reaches code that overrides this method.
	 */
	public void SelectType(String szType){};

	/**
	 * Measures every row with no size constraint and sums the measured heights. It then sets the
	 * list's layout height to that sum plus one divider per gap between rows. For three 40 px rows
	 * and 1 px dividers, the list is set to 120 + 2 = 122, while 120 is returned, because the
	 * return value leaves out dividers. With no adapter, the list is left alone and 0 is returned.
	 */
	public static int getTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View mView = mAdapter.getView(i, null, listView);
				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				totalHeight += mView.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
		return totalHeight;
	}

}
