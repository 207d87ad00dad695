/*
 * Shows a dialog where the user picks one entry from CMTool's technology industry list, and hands
 * the choice to SelectType. onCreate inflates the layout, finds the views and wires the listeners.
 * Tapping the industry row builds a popup list on first use and then toggles it; picking a row
 * stores its text in m_szIndustry and refreshes the label. The submit button closes the dialog and
 * passes the choice on. The adapter holds the list and the highlighted position, while
 * m_szIndustry is the only selection state the dialog keeps.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.utils.CMTool;

import java.util.List;

public class TechnologySelectDialog extends Dialog {

	private TextView m_back;
	private LayoutInflater factory;
	private RelativeLayout m_layoutIndustry;
	private Button btn_submit;
	private PopupWindow m_popupIndustry;
	private MyAdapter m_adapterIndustry;

	private TextView m_textTitle, m_textIndustry;

	/**
	 * Empty means nothing has been chosen, and the label then reads "不限".
	 */
	private String m_szIndustry = "";

	public TechnologySelectDialog(Context context) {
		super(context);
		factory = LayoutInflater.from(context); 
	}

	public TechnologySelectDialog(Context context, int theme, Application application) {
		super(context, theme);
		factory = LayoutInflater.from(context); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.activity_technology_select,
				null));
		
		m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		m_textTitle = (TextView) findViewById(R.id.m_title);

		m_back = (TextView) findViewById(R.id.m_back);
		m_back.setVisibility(View.VISIBLE);
		m_textTitle.setVisibility(View.VISIBLE);
		m_textTitle.setText("筛选");

		m_adapterIndustry = new MyAdapter();

		// Must run after the views are found, because each listener setter dereferences a field
		// filled just above.
		InitListeners();
		UpdateUI();
	}

	private void InitListeners() {
		// Reset runs first, so each onCreate starts with no popup and no selection.
		Reset();
		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup and its list are built on the first tap and reused after that.
				if (null == m_popupIndustry) {
					View view = getLayoutInflater().inflate(
							R.layout.popup_newsalert_options, null);
					m_popupIndustry = new PopupWindow(view,
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// A background drawable is set so that the outside touches enabled on the next
					// line can dismiss the popup.
					m_popupIndustry.setBackgroundDrawable(new BitmapDrawable());
					m_popupIndustry.setOutsideTouchable(true);
					m_popupIndustry.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView) view
							.findViewById(R.id.list_options);

					// Loads the list and highlights the first row; this happens only when the
					// popup is built.
					m_adapterIndustry.setIndustry();
					listOptions.setAdapter(m_adapterIndustry);
					listOptions
							.setOnItemClickListener(new ListView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									m_adapterIndustry.setSelectedPos(position);
									// The stored value is the row's text, not its index.
									m_szIndustry = (String) m_adapterIndustry
											.getItem(position);

									UpdateUI();
									m_popupIndustry.dismiss();
								}
							});
				}

				if (m_popupIndustry.isShowing()) {
					m_popupIndustry.dismiss();
				} else {
					// Focusable so the popup takes focus while it is shown, centred over the title
					// view.
					m_popupIndustry.setFocusable(true);
					m_popupIndustry.showAtLocation(m_textTitle, Gravity.CENTER,
							0, 0);
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses first, then reports; "全部" becomes an empty string, so the callback
				// gets "" when there is no filter.
				dismiss();	
				if(m_szIndustry.equals("全部")) {  // 这里重置一下
					m_szIndustry = "";
				}
				SelectType(m_szIndustry);
			}
		});

		m_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private void UpdateUI() {
		clearLinear();
		// Both the empty string and "全部" show "不限".
		if (m_szIndustry.equals("") || m_szIndustry.equals("全部")) {
			m_textIndustry.setText("不限");
		}
		else {
			m_textIndustry.setText(m_szIndustry);
		}
	}

	private void clearLinear() {
		m_textIndustry.setText("");
	}

	private void Reset() {
		// Dropping the popup reference makes the next tap build a fresh popup with the list
		// reloaded.
		m_popupIndustry = null;
		m_szIndustry = "";

		UpdateUI();
	}

	private class MyAdapter extends BaseAdapter {

		private List<String> listTechnology;
		/**
		 * Row drawn highlighted; it starts at 0 and follows each tap.
		 */
		private int nSelectedPos = 0;

		public void setIndustry() {
			listTechnology = CMTool.getTechnologyIndustryList();
			nSelectedPos = 0;
		}

		public void setSelectedPos(int nPos) {
			nSelectedPos = nPos;
		}

		public int getCount() {
			// A null list counts as empty, so no rows are requested before setIndustry.
			return listTechnology == null ? 0 : listTechnology.size();
		}

		public Object getItem(int position) {
			return listTechnology.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public final class ViewHolder {
			public TextView textIndustry;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is passed in, and its TextView
			// is cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.index_news_place_list, null);
				holder.textIndustry = (TextView) convertView
						.findViewById(R.id.text_place);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textIndustry.setText(listTechnology.get(position));

			// Each row sets both colours, because a recycled view may still carry the highlight
			// from another position.
			if (position == nSelectedPos) {
				holder.textIndustry.setBackgroundResource(R.color.red);
				holder.textIndustry.setTextColor(getContext().getResources()
						.getColor(R.color.white));
			} else {
				holder.textIndustry
						.setBackgroundResource(R.color.background_color);
				holder.textIndustry.setTextColor(getContext().getResources()
						.getColor(R.color.tvc3));
			}

			return convertView;
		}
	}
	
	/**
	 * The body is empty, so a subclass must override this to receive the chosen string.
	 */
	public void SelectType (String szIndustry) {
		
	}
}
