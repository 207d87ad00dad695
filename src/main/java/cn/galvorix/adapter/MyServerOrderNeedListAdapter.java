/*
 * Shows ServerOrderNeedListEntity rows with a name, submit time and a counterpart line, and gives
 * each row an action panel whose buttons depend on both m_type and m_level. As in the other list
 * adapters, showMore adds the panel into the tapped row and stores it in m_content. Any
 * HidePopEntity posted on the default EventBus makes onEventMainThread hide it. Binding, opening
 * and every panel tap post that event, so at most one panel stays open. The result of the row
 * entity's m_szStatus also changes the level "1" panels. Panel choices reach ICustomListener as an
 * action code with the entity and position.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerOrderNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerOrderNeedListAdapter extends BaseAdapter {
	private Context m_Context;
	private int m_itemViewResource;
	private LayoutInflater m_listContainer;
	private List<ServerOrderNeedListEntity> m_listItems;
	private ICustomListener m_listener;
	/**
	 * Only "3" and "4" give the row a counterpart line and give the panel its accept, reject,
	 * cancel or complete buttons. Other values keep only the contact button.
	 */
	private String m_type;
	// level：1：待接受需求单；2：进行中需求单；3：历史需求单
	private String m_level;
	/**
	 * The latest panel only, replaced on each showMore call.
	 */
	private View m_content;

	public MyServerOrderNeedListAdapter(Context mContext, List<ServerOrderNeedListEntity> data, int resource, ICustomListener listener, String type, String level) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(m_Context);
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_type = type;
		this.m_level = level;

		// Avoids the exception from registering twice. Delivery continues until
		// unregisterEventBus.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Acts only when the panel is attached; "-1" picks the fast hide.
		if (this.m_content != null) {
			if (this.m_content.getParent() != null) {
				if ("-1".equals(model.getId())) {
					CMTool.hideToolsFast(m_Context, m_content);
				} else {
					CMTool.hideTools(m_Context, m_content);
				}
			}
		}
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final View finalConvertView = convertView;
		final ServerOrderNeedListEntity result = m_listItems.get(position);

		ImageView imgageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView m_imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);

		m_textName.setText(result.m_szDemandName);
		m_textTime.setText("时间：" + CMTool.getNewsFormatedTime(result.m_ulSubmittime));
		// Type and price are blanked on each bind so a recycled row shows nothing stale.
		m_textType.setText("");
		// Type "3" names the demand side (the user name) and type "4" names the service agency.
		// Any other type clears the line.
		if ("3".equals(m_type)) {
			m_textCompany.setText("需求方：" + result.m_szUsername);
		} else if ("4".equals(m_type)) {
			m_textCompany.setText("服务机构：" + result.m_szAgencyname);
		} else {
			m_textCompany.setText("");
		}

		m_textPrice.setText("");

		// Closes any open panel whenever rows are rebound.
		EventBus.getDefault().post(new HidePopEntity());
		m_imageMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	private void showMore(final View convertView, final ServerOrderNeedListEntity result, final int position) {
		// This is posted before m_content is replaced, so the old panel is the one hidden.
		EventBus.getDefault().post(new HidePopEntity());
		// This uses a different panel layout from the issue lists, with tip, work and contact
		// buttons.
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_order_more, null);
		m_content.setLayoutParams(new LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);

		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textTip = ViewHolder.get(m_content, R.id.text_tip);
		TextView textWork = ViewHolder.get(m_content, R.id.text_work);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);

		// These dismiss-only handlers are set first. Branches below that wire a real action
		// replace them with setOnClickListener. Where no branch does, as for a closed or cancelled
		// order, tapping just closes the panel.
		layoutNone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		textTip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		textWork.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		// Type "3" codes: cancel sends 10 at level "1", and complete sends 6 at level "2". Level
		// "3" keeps only contact.
		if ("3".equals(m_type)) {
			if ("1".equals(m_level)) {
				textWork.setText("已拒绝");
				textContact.setText("联系");

				textTip.setVisibility(View.GONE);
				textWork.setVisibility(View.GONE);
				textContact.setVisibility(View.VISIBLE);

				// On a closed order the work button shows the refused text set above. A cancelled
				// order shows the cancelled text. Both keep only the dismiss handler. Any other
				// status turns the button into cancel.
				if ("close".equals(result.m_szStatus)) {
					// 已关闭
					textWork.setVisibility(View.VISIBLE);
				} else if ("cancel".equals(result.m_szStatus)) {
					// 已取消
					textWork.setVisibility(View.VISIBLE);
					textWork.setText("已取消");
				} else {
					textWork.setVisibility(View.VISIBLE);
					textWork.setText("取消");

					textWork.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							EventBus.getDefault().post(new HidePopEntity());
							m_listener.onCustomListener(10, result, position);
						}
					});
				}
			} else if ("2".equals(m_level)) {
				textWork.setText("完成");
				textContact.setText("联系");

				textTip.setVisibility(View.GONE);
				textWork.setVisibility(View.VISIBLE);
				textContact.setVisibility(View.VISIBLE);

				textWork.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						EventBus.getDefault().post(new HidePopEntity());
						m_listener.onCustomListener(6, result, position);
					}
				});
			} else if ("3".equals(m_level)) {
				textContact.setText("联系");

				textTip.setVisibility(View.GONE);
				textWork.setVisibility(View.GONE);
				textContact.setVisibility(View.VISIBLE);
			}
		} else if ("4".equals(m_type)) {
			// Type "4" at level "1" offers accept, sending 7, and reject, sending 8. Levels "2"
			// and "3" keep only contact.
			if ("1".equals(m_level)) {
				textTip.setText("接受");
				textWork.setText("拒绝");
				textContact.setText("联系");

				textTip.setVisibility(View.VISIBLE);
				textWork.setVisibility(View.VISIBLE);
				textContact.setVisibility(View.VISIBLE);

				textTip.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						EventBus.getDefault().post(new HidePopEntity());
						m_listener.onCustomListener(7, result, position);
					}
				});

				// A closed or cancelled order hides accept. Its accept handler is still set, but
				// the view is gone and cannot be tapped. The work button then shows a status label
				// with the dismiss-only handler.
				if ("close".equals(result.m_szStatus)) {
					// 已关闭
					textWork.setText("已拒绝");
					textTip.setVisibility(View.GONE);
				} else if ("cancel".equals(result.m_szStatus)) {
					// 已取消
					textWork.setText("已取消");
					textTip.setVisibility(View.GONE);
				} else {
					textWork.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							EventBus.getDefault().post(new HidePopEntity());
							m_listener.onCustomListener(8, result, position);
						}
					});
				}
			} else if ("2".equals(m_level)) {
				textContact.setText("联系");

				textTip.setVisibility(View.GONE);
				textWork.setVisibility(View.GONE);
				textContact.setVisibility(View.VISIBLE);
			} else if ("3".equals(m_level)) {
				textContact.setText("联系");

				textTip.setVisibility(View.GONE);
				textWork.setVisibility(View.GONE);
				textContact.setVisibility(View.VISIBLE);
			}
		}

		// Contact sends code 1 for every type and level, after the panel is hidden.
		textContact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(1, result, position);
			}
		});
	}
}
