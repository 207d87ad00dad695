/*
 * Binds to-do message models to rows showing the title, message text, a formatted time, a fixed
 * icon and a fixed "查看详情>>" label. Unlike the sibling adapters, getItem returns the model and
 * getItemId returns the position. The constructor casts its Context to BaseActivity to reach
 * MyApplication, so it must be created from a BaseActivity.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 待办消息
 * 
 * 
 */
public class ServerMsgListAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private List<ToDoModel> m_listItems;

	private MyApplication m_application;

	public ServerMsgListAdapter(Context mContext, List<ToDoModel> data,
			int resource, ICustomListener listener) {
		this.m_context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_itemViewResource = resource;
		m_listItems = data;
		// A ClassCastException is thrown here if the Context is not a BaseActivity or its
		// application is not a MyApplication.
		m_application = (MyApplication) ((BaseActivity) mContext)
				.getApplication();
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		ImageView m_iconImage = ViewHolder.get(convertView, R.id.image_icon);
		TextView m_textTitle = ViewHolder.get(convertView, R.id.text_title);
		TextView m_textContent = ViewHolder.get(convertView, R.id.text_content);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		TextView m_textState = ViewHolder.get(convertView, R.id.text_state);
		TextView textForward = ViewHolder.get(convertView, R.id.text_forward);
		TextView m_textMore = ViewHolder.get(convertView, R.id.text_more);
		ToDoModel model = m_listItems.get(position);
		m_textTitle.setText(model.title);
		m_textContent.setText(model.message);
		// The time value is turned into a string before CMTool.getMinutesTime formats it.
		m_textTime.setText(CMTool.getMinutesTime(String.valueOf(model.time)));
		// Every row gets the same icon source, whatever the model contains.
		ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_SERVICE_APPLY",
				R.mipmap.icon_contract);

		// The state is always hidden and the details label always shown, so reused rows look the
		// same regardless of model.
		m_textState.setVisibility(View.GONE);
		m_textMore.setVisibility(View.VISIBLE);
		m_textMore.setText("查看详情>>");
		return convertView;
	}

}
