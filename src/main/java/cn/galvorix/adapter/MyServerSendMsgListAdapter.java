package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerSendMsgListAdapter extends BaseAdapter
{

	private Context m_Context;

	private LayoutInflater m_listContainer;

	// 显示的方式（有图）
	private int m_itemViewResource;

	private List<ToDoModel> m_listItems;

	private ICustomListener m_listener;

	/**
	 * The action panel most recently created by showMore; the event handler only ever hides this
	 * one view.
	 */
	private View m_content;

	public MyServerSendMsgListAdapter(Context mContext,
			List<ToDoModel> datas, int resource, ICustomListener listener)
	{
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = datas;
		this.m_listener = listener;
		//注册EventBus
		if (!EventBus.getDefault().isRegistered(this))
		EventBus.getDefault().register(this);
	}

	public void unregisterEventBus()
	{
		// The default bus keeps a reference to each registered subscriber, so without this call
		// the adapter and its Context stay reachable after the list is gone.
		EventBus.getDefault().unregister(this);
	}


	/**
	 * No thread mode is given, so this runs on the thread that posted the event. The getParent
	 * check skips a panel that is not attached; an id of "-1" picks the fast hide, any other id
	 * the normal hide.
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity model)
	{
		if (m_content != null && m_content.getParent() != null)
		{
			if ("-1".equals(model.getId()))
			{
				CMTool.hideToolsFast(m_Context, m_content);
			}
			else
			{
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}

	@Override
	public int getCount()
	{
		return this.m_listItems.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = this.m_listContainer.inflate(this.m_itemViewResource, null);
		}
		final ToDoModel result = m_listItems.get(position);
		ImageView imageLine = (ImageView) ViewHolder.get(convertView, R.id.imgage_line);
		ImageView image = (ImageView) ViewHolder.get(convertView, R.id.image);
		ImageView imageNew = (ImageView) ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
		TextView textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company);
		TextView textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);
		LinearLayout layoutTag = (LinearLayout) ViewHolder.get(convertView, R.id.layout_tag);
		TextView textTag = (TextView) ViewHolder.get(convertView, R.id.text_tag);
		TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
		// The more button is shown only when a listener exists, since the panel's action handlers
		// call m_listener directly.
		if (this.m_listener == null)
		{
			m_imageMore.setVisibility(View.GONE);
		}
		else
		{
			m_imageMore.setVisibility(View.VISIBLE);
		}
		// The tag area is made invisible on every bind but keeps its space in the layout.
		layoutTag.setVisibility(View.INVISIBLE);
		m_textName.setText(result.title);
		m_textType.setText(result.message);
		m_textTime.setText(CMTool.getFormatedTime(result.time));
		// Every bind posts a hide event, so scrolling the list closes the open action panel.
		EventBus.getDefault().post(new HidePopEntity());
		// A final copy lets the click listener capture the row it was bound to.
		final View finalConvertView = convertView;
		m_imageMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMore(finalConvertView, result, position);
			}
		});
		return convertView;
	}

	private void showMore(View convertView, final ToDoModel result, final int position)
	{
		// The hide event goes out before m_content is replaced, so the previous panel is closed
		// while the field still points to it.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// Width is the screen width minus the pixel value Dp2Px gives for 90; for example a
		// 1080-pixel screen with Dp2Px returning 270 gives 810. Height matches the row.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup viewGroup = (ViewGroup) convertView;
		viewGroup.addView(m_content);
		CMTool.showTools(m_Context, m_content);
		LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = (TextView) ViewHolder.get(m_content, R.id.text_collect);
		textContact.setText("联系");
		textCollect.setText("电话");
		layoutNone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		textContact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(new HidePopEntity());
				// The owner tells the two actions apart by code: 3 for this one, 4 for the
				// textCollect handler below, each with the item and its position.
				m_listener.onCustomListener(3, result, position);
			}
		});
		textCollect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, result, position);
			}
		});
	}
}
