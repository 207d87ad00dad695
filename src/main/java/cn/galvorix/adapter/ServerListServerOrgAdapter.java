/*
 * Binds service-organisation entries to list rows with a check toggle and the same pop-out
 * contact/collect panel used for service demands. getView fills in the name, main business and
 * reputation percentage and loads the image. It wires the check icon to changeState followed by
 * listener code 5, and the more icon to showMore. The panel is opened, dismissed and tracked
 * through HidePopEntity posts on the default EventBus, handled by onEventMainThread against the
 * single m_content field. The constructor registers with EventBus, so the owner must call
 * unregisterEventBus.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 服务机构
 * 
 * 
 */
public class ServerListServerOrgAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every instance of this adapter. changeState stores the last
	 * toggled entity here.
	 */
	private static ServerOrgEntity lastItemInfo = null;

	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private List<ServerOrgEntity> m_listItems;
	private ICustomListener m_listener;
	/**
	 * The most recently shown panel. onEventMainThread hides only this one, and each showMore call
	 * replaces it.
	 */
	private View m_content;

	public ServerListServerOrgAdapter(Context mContext,
			List<ServerOrgEntity> data, int resource, boolean isOrg,
			ICustomListener listener) {
		this.m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_itemViewResource = resource;
		m_listItems = data;
		this.m_listener = listener;

		// The isRegistered guard avoids a duplicate registration, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Until this is called, the default bus holds the adapter and its Context.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// "-1" selects CMTool.hideToolsFast and any other id uses hideTools. A panel that was
		// never opened or is no longer attached is left alone.
		if (null != m_content && null != m_content.getParent()) {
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
		if (null == convertView) {
			// Rows are reused when convertView is not null, so every field set below must be set
			// on each bind.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		ImageView m_imageCheck = ViewHolder.get(convertView, R.id.image_check);
		ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		// 图片
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		// 最新
		ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
		// 标题
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		// 类型
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		// 公司
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		// 价格
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		// 更多
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);

		final ServerOrgEntity result = m_listItems.get(position);
		// The name is parsed with Html.fromHtml, so markup in base_Name is rendered rather than
		// shown as text.
		m_textName.setText(Html.fromHtml(result.base_Name));
		// A business scope of "设计" becomes "主营：设计等"; when the scope is empty only the "主营：" label
		// remains.
		if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
			m_textType.setText("主营：");
		} else {
			m_textType.setText("主营：" + result.org_ScopeBussiness + "等");
		}
		// The rate is scaled by 100 and truncated by the int cast. For example, 0.956 gives 95.6,
		// which becomes 95 and "好评率：95%".
		m_textCompany.setText("好评率：" + (int) (100 * result.rate_Reputation)
				+ "%");

		// Organisations have no price, so the price view is removed from the row layout.
		m_textPrice.setVisibility(View.GONE);

		m_imageCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先记录到最后一个
				changeState(result);
				// changeState runs first, so the listener receives the entity with isCheck already
				// flipped, followed by code 5 and the row position.
				m_listener.onCustomListener(5, result, position);
			}
		});

		// 读取选中状态
		if (result.isCheck) {
			// The selection is set from isCheck on every bind, so a reused row does not keep the
			// previous item's check state.
			m_imageCheck.setSelected(result.isCheck);
		} else {
			m_imageCheck.setSelected(result.isCheck);
		}
		ImageLoaderUtil.defaultImage(m_image, result.image);
		// As in the demand list, binding any row posts a hide event that closes an open panel.
		EventBus.getDefault().post(new HidePopEntity());

		final View finalConvertView = convertView;
		m_imageMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});
		return convertView;
	}

	/**
	 * 更多操作：联系、收藏
	 */
	private void showMore(final View convertView,
			final ServerOrgEntity result, final int position) {
		// The event is handled synchronously before m_content is reassigned, so the panel that was
		// open is hidden rather than the new one.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more,
				null);
		// The panel is the screen width minus CMTool.Dp2Px of 90 and matches the row height; it is
		// added into the row, which therefore must be a ViewGroup.
		int width = CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);

		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

		// Tapping the empty part of the panel just closes it.
		layoutNone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		// 联系
		textContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// Code 3 means contact and code 4 means collect. Each closes the panel first, then
				// hands the entity and position to the listener.
				m_listener.onCustomListener(3, result, position);
			}
		});

		// 收藏
		textCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, result, position);
			}
		});
	}

	/**
	 * Flips the check flag on the entity itself, so the state lives in the data list and survives
	 * row reuse. notifyDataSetChanged then rebinds the visible rows, and because each bind posts
	 * HidePopEntity, any open panel closes as well.
	 */
	public void changeState(ServerOrgEntity itemInfo) {
		itemInfo.isCheck = !itemInfo.isCheck;
		lastItemInfo = itemInfo;
		this.notifyDataSetChanged();
	}
}
