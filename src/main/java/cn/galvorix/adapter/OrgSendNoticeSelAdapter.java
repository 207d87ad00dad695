/*
 * Binds chosen companies to rows showing name, industry and tech field, with a call area, a delete
 * image and a pop-out panel whose only visible entry is also delete. Tapping the call area opens
 * the dialer with the company's mobile number, or its telephone number if there is no mobile. Both
 * the delete image and the panel's delete entry report code 4 to the ICustomListener. Panels are
 * closed by HidePopEntity events on the default EventBus; the constructor subscribes, and
 * unregisterEventBus must be called to remove that subscription.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import cn.galvorix.model.ImsCompany;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrgSendNoticeSelAdapter extends BaseAdapter {

	private List<ImsCompany> m_listItems;

	private LayoutInflater m_listContainer;

	private int m_itemViewResource;

	private Context m_Context;

	/**
	 * Static, so it is shared across instances; changeState records the last toggled company here.
	 */
	private static ImsCompany lastItemInfo = null;

	private ICustomListener m_listener;

	/**
	 * The panel most recently inflated by showMore, and the only one onEventMainThread hides.
	 */
	private View m_content;

	public OrgSendNoticeSelAdapter(Context context,
								   List<ImsCompany> listData, int resource, ICustomListener l) {
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = listData;
		m_listener = l;

		// Avoids EventBus's exception on duplicate registration; the bus holds this adapter until
		// unregisterEventBus is called.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Hides only an attached panel; the id "-1" chooses the fast hide, and any other id the
		// normal one.
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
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

		final ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
		final TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		final TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		final TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		final TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		final LinearLayout m_layoutCall = ViewHolder.get(convertView, R.id.layout_call);
		final ImageView m_imageMore = ViewHolder.get(convertView,R.id.image_more);
		final ImageView m_imageDel = ViewHolder.get(convertView,R.id.image_del);

		final ImsCompany result = m_listItems.get(position);

		m_textName.setText(result.m_strCorpname);
		m_textType.setText("所属行业："+result.m_strIndustry);
		m_textCompany.setText("技术领域："+result.m_strTechfield);
		// The row layout's type and company slots carry industry and tech field with Chinese
		// labels, and the price slot is hidden.
		m_textPrice.setVisibility(View.GONE);

		m_layoutCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mobile wins over telephone. If both are empty a toast is shown and no intent is
				// sent; for example, an empty mobile and a set telephone dials the telephone.
				String phone="";
				if (!StringUtils.isEmpty(result.m_strMobile)) {
					phone=result.m_strMobile;
				} else if (!StringUtils.isEmpty(result.m_strTelephone)){
					phone=result.m_strTelephone;
				} else {
					CMTool.toast("该企业未留电话");
					return;
				}

				try {
					// ACTION_DIAL only fills in the dialer without placing a call; any exception
					// from starting it is caught, and the tap then does nothing.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					m_Context.startActivity(intent);
				} catch (Exception e) {


				}
			}
		});

		m_imageDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reports the same code 4 as the panel's delete entry.
				m_listener.onCustomListener(4, result, position);
			}
		});

		// Every bind posts a hide event, so an open panel is closed whenever rows are rebound.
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


	public void changeState( ImsCompany itemInfo) {

		// Flips the flag and rebinds every row through notifyDataSetChanged.
		itemInfo.isCheck = itemInfo.isCheck ? false : true;
		lastItemInfo = itemInfo;
		notifyDataSetChanged();
	}

	private void showMore(final View convertView, final ImsCompany result,
						  final int position) {

		// Under the default thread mode this reaches onEventMainThread before m_content is
		// reassigned, so the old panel is the one hidden.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(
				R.layout.list_item_server_need_more, null);
		// Width is the screen width less 90dp, height fills the row, and the row's root must be a
		// ViewGroup for the addView cast.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90.0F),
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);

		CMTool.showTools(m_Context, m_content);

		final LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		final TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		final TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

		// Contact is hidden and the collect entry becomes delete, which reports code 4 after
		// hiding the panel.
		textContact.setVisibility(View.GONE);
		textCollect.setText("删除");

		layoutNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, result, position);
			}
		});

	}

}
