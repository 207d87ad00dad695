/*
 * Lists home-page columns, each with a name and a switch, so the user can choose which ones are
 * on. Switch state lives in each GridItemTool's check flag: getView copies it into the switch, and
 * the switch's listener writes user changes back into the same object. Because the data list is
 * shared by reference, the caller sees those flags directly after the user toggles a switch.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.view.SwitchButton;

import java.util.List;

/**
 * 栏目排序适配器
 */
public class MainPageSortListAdapter extends ArrayAdapter {

	private LayoutInflater m_listContainer; // 视图容器
	private int m_nItemViewResource;// 自定义项视图源
	private Context m_context;
	private List<GridItemTool> m_listItems;// 数据列表

	public MainPageSortListAdapter(Context mContext, List<GridItemTool> data, int resource) {
		// The superclass also receives the data list, so inherited methods not overridden here,
		// such as getItem, read from the same list.
		super(mContext, resource, R.id.text_name, data);
		m_context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_nItemViewResource = resource;
		m_listItems = data;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		if (convertView == null) {

			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}

		final GridItemTool result = m_listItems.get(position);

		// 获取list_item布局文件的视图
		TextView text_name = ViewHolder.get(convertView, R.id.text_name);
		final SwitchButton checkbox = ViewHolder.get(convertView, R.id.checkbox);
		// 先换成空监听，避免复用视图时setChecked触发旧条目的回调
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			}
		});
		// The switch is set from the model only after the no-op listener is in place, so this
		// setChecked never writes back into any entry.
		if (result.isM_IsCheck()) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		text_name.setText(result.getName());
		// The real listener is attached last and captures this row's entry, so a toggle updates
		// that entry and notifyDataSetChanged redraws the list from the updated flags.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				result.setM_IsCheck(isChecked);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

}
