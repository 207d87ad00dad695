/*
 * Binds organisation entries for a selection list. Each row shows the name, main business and
 * either the reputation rate or the address, plus a check toggle and a call button. Tapping the
 * check icon or the row content both go through changeState and then report listener code 0 with
 * the entity and position. The call area opens the phone dialer, using the mobile number first and
 * the landline second. There is no EventBus or pop-out panel here, so no teardown call is needed.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 服务机构选择
 * 
 * 
 */
public class ServerListServerOrgSelAdapter extends BaseAdapter {
	/**
	 * Static and shared across instances; changeState stores the last toggled entity here.
	 */
	private static ServerOrgEntity lastItemInfo = null;

	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private List<ServerOrgEntity> m_listItems;
	private ICustomListener m_listener;

	public ServerListServerOrgSelAdapter(Context mContext,
			List<ServerOrgEntity> data, int resource, ICustomListener listener) {
		this.m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_itemViewResource = resource;
		m_listItems = data;
		this.m_listener = listener;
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
			// Reused rows keep their old views, so each bind resets the texts, the check state and
			// the listeners.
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
		LinearLayout m_layoutCall = ViewHolder.get(convertView,
				R.id.layout_call);
		LinearLayout m_layoutContent = ViewHolder.get(convertView,
				R.id.layout_content);

		final ServerOrgEntity result = m_listItems.get(position);
		// The name is set as plain text, so any markup in base_Name appears literally.
		m_textName.setText(result.base_Name);
		if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
			m_textType.setText("主营：");
		} else {
			m_textType.setText("主营：" + result.org_ScopeBussiness + "等");
		}

		m_textCompany.setText("好评率：" + (int) (100 * result.rate_Reputation)
				+ "%");
		m_textPrice.setVisibility(View.GONE);
		// 有地址时改为显示地址
		if (!TextUtils.isEmpty(result.org_LegalAdress)) {
			m_textCompany.setText("地址：" + result.org_LegalAdress);
		}
		// The check icon and the content area below run the same toggle and code 0, so a tap
		// anywhere on the row selects it.
		m_imageCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先记录到最后一个
				changeState(result);
				m_listener.onCustomListener(0, result, position);
			}
		});
		m_layoutContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(result);
				m_listener.onCustomListener(0, result, position);
			}
		});
		// 电话拨打
		m_layoutCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mobile number is preferred over the landline. If both are empty, a toast is
				// shown and nothing is dialed.
				String phone = "";
				if (!StringUtils.isEmpty(result.m_szMobile)) {
					phone = result.m_szMobile;
				} else if (!StringUtils.isEmpty(result.m_szTelephone)) {
					phone = result.m_szTelephone;
				} else {
					CMTool.toast("该服务机构未留电话");
					return;
				}
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phone));
					m_Context.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		// 读取选中状态
		if (result.isCheck) {
			// The selection is reapplied from isCheck on every bind, so reused rows show the right
			// state.
			m_imageCheck.setSelected(result.isCheck);
		} else {
			m_imageCheck.setSelected(result.isCheck);
		}
		ImageLoaderUtil.defaultImage(m_image, result.image);
		return convertView;
	}

	/**
	 * Flips isCheck on the shared entity and refreshes every visible row so the check icons
	 * redraw.
	 */
	public void changeState(ServerOrgEntity itemInfo) {
		itemInfo.isCheck = !itemInfo.isCheck;
		lastItemInfo = itemInfo;
		this.notifyDataSetChanged();
	}
}
