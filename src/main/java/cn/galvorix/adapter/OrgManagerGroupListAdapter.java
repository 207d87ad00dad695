/*
 * Binds ImsCompany records, shown here as groups, to rows with a name, a registration time and a
 * fixed placeholder intro, plus a check toggle and a pop-out action panel. getView wires the check
 * image to changeState followed by listener code 5, and wires the more image to showMore. The
 * panel's entries report notify as 3, edit as 4 and delete as 33 to the ICustomListener. Panels
 * are closed by HidePopEntity events on the default EventBus; the constructor subscribes, and
 * unregisterEventBus must be called to remove that subscription.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrgManagerGroupListAdapter extends BaseAdapter {

	private List<ImsCompany> m_listItems;

	private LayoutInflater m_listContainer;

	private int m_itemViewResource;

	private Context m_Context;

	/**
	 * Holds the panel most recently inflated by showMore; onEventMainThread can hide only this
	 * one.
	 */
	private View m_content;

	/**
	 * Static, so this field is shared across all instances; changeState writes the last toggled
	 * item here.
	 */
	private static ImsCompany lastItemInfo = null;

	private ICustomListener m_listener;

	private MyApplication m_application;

	public OrgManagerGroupListAdapter(Context context,
									  List<ImsCompany> listData, int resource, boolean marker,
									  ICustomListener l) {
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = listData;
		m_listener = l;
		m_application = (MyApplication) context.getApplicationContext();

		// The check avoids EventBus's exception on a second registration; the bus keeps this
		// adapter referenced until unregisterEventBus runs.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Acts only while the panel is attached to a row; the id "-1" selects the fast hide, and
		// any other id selects the normal one.
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final LinearLayout layout = ViewHolder.get(convertView,
				R.id.layout_allView);
		final ImageView m_imageCheck = ViewHolder
				.get(convertView, R.id.image_check);
		final TextView m_textName = ViewHolder
				.get(convertView, R.id.text_group_name);
		final TextView m_textTime = ViewHolder
				.get(convertView, R.id.text_time);
		final TextView m_textGroupInfo = ViewHolder.get(convertView,
				R.id.text_group_info);
		final ImageView m_imageMore = ViewHolder.get(convertView,
				R.id.image_more);

		final ImsCompany result = m_listItems.get(position);

		m_textName.setText(result.m_strCorpname);
		// m_ulRegtime is formatted by CMTool.getDateTime, while the intro text is the same
		// constant for every row.
		m_textTime.setText(CMTool.getDateTime(result.m_ulRegtime));
		m_textGroupInfo.setText("群组简介。。。。。");

		m_imageCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipping comes first, so the listener receives the item with its new isCheck
				// value.
				changeState(result);
				m_listener.onCustomListener(5, result, position);
			}
		});

		// The checked state comes only from the item's own isCheck, with no outside selection list
		// to match against.
		if (result.isCheck) {
			m_imageCheck.setSelected(result.isCheck);
		} else {
			m_imageCheck.setSelected(result.isCheck);
		}

		// Posting on every bind closes any open panel whenever rows are rebound, including the
		// rebind that changeState triggers.
		EventBus.getDefault().post(new HidePopEntity());

		final View finalConvertView = convertView;
		m_imageMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	private void showMore(final View convertView, final ImsCompany result,
						  final int position) {

		// Delivered right away under the default thread mode, so the previous m_content is hidden
		// before it is replaced.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(
				R.layout.list_item_my_meeting_more, null);
		// The panel is the screen width less 90dp and as tall as the row; convertView must be a
		// ViewGroup to accept it.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90.0F),
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);

		CMTool.showTools(m_Context, m_content);

		final LinearLayout layoutNone = ViewHolder.get(m_content,
				R.id.layout_none);
		// The layout's text_contact, text_collect and text_check views are relabelled as notify,
		// edit and delete; the variable names follow those new roles rather than the ids.
		final TextView textNotify = ViewHolder.get(m_content,
				R.id.text_contact);
		final TextView textEdit = ViewHolder.get(m_content,
				R.id.text_collect);
		final TextView textDelete = ViewHolder.get(m_content,
				R.id.text_check);

		textNotify.setText("通知");
		textEdit.setText("编辑");
		textDelete.setText("删除");
		// Only the delete entry gets the gray background.
		textDelete.setBackgroundResource(R.color.gray);

		layoutNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		textNotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(3, result, position);
			}
		});

		textEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, result, position);
			}
		});

		textDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// Code 33 asks the listener to delete; the panel is hidden before the callback.
				m_listener.onCustomListener(33, result, position);
			}
		});

	}


	public void changeState( ImsCompany itemInfo) {

		// Flips the flag and rebinds all rows through notifyDataSetChanged.
		itemInfo.isCheck = itemInfo.isCheck ? false : true;
		lastItemInfo = itemInfo;
		notifyDataSetChanged();
	}
}
