/*
 * Renders each order row of a list from a ServerListEntity: service image, title, creation time,
 * order number, discount, category and price, plus a state label picked from the order, pay and
 * comment status strings. In every status branch both buttons are hidden, even though a text and
 * an action-code listener are still set, each of which would post a HidePopEntity and call the
 * ICustomListener with the entity and position. The adapter registers on the default EventBus when
 * it is built and stays registered until unregistEventBus is called. When a HidePopEntity arrives,
 * it hides the tools around m_content. Tapping the contact area opens login for a logged-out user,
 * or else a contact screen for the entity's create_id.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * getCount and getView read the list passed in by reference, so it must not be null and the
 * caller's changes show on the next bind.
 */
public class MyServerReceiveServerListAdapter extends BaseAdapter {
	private Context m_Context;
	private MyApplication m_application;

	private LayoutInflater m_listContainer;
	private int m_itemViewResource;// 自定义项视图源
	private List<ServerListEntity> m_listItems;// 数据集合

	private ICustomListener m_listener;

	private String m_type;
	private String m_level;

	private View m_content;// 当前弹窗的item view

	/**
	 * Action codes for onCustomListener. This adapter also passes the literals 12 to 16, which
	 * have no named constant.
	 */
	public final static int SERVER_OK = 2;
	public final static int SERVER_REJECT = 3;
	public final static int SERVER_FINISH = 4;
	public final static int SERVER_SEE_COMMENT = 5;
	public final static int NEED_FINISH = 6;
	public final static int NEED_OK = 7;
	public final static int NEED_REJECT = 8;
	public final static int SERVER_COMMENT = 9;
	public final static int NEED_CANCEL = 10;
	public final static int SERVER_CANCEL = 11;

	public MyServerReceiveServerListAdapter(Context context,
			List<ServerListEntity> data, int resource, ICustomListener listener,
			String type, String level) {
		this.m_Context = context;
		this.m_listContainer = LayoutInflater.from(m_Context); // 创建视图容器并设置上下文
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_type = type;
		this.m_level = level;

		// The context must be a BaseActivity backed by a MyApplication, or these casts throw
		// ClassCastException.
		this.m_application = (MyApplication) ((BaseActivity) context)
				.getApplication();

		EventBus.getDefault().register(this);
	}

	/**
	 * Until this runs, the bus keeps a reference to the adapter and keeps delivering HidePopEntity
	 * events to it.
	 */
	public void unregistEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// An untracked view, or one detached from its parent, means there is nothing to hide.
		if (m_content == null || m_content.getParent() == null) {
			return;
		}
		// "-1" chooses the fast hide; any other id uses the normal one.
		if ("-1".equals(model.getId())) {
			CMTool.hideToolsFast(m_Context, m_content);
		} else {
			CMTool.hideTools(m_Context, m_content);
		}
	}

	public int getCount() {
		return m_listItems.size();// 返回数组的长度
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 每个Item的显示
	 */
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// 获取ListView对应的Item
		if (convertView == null) {
			// A recycled row keeps its earlier text, visibility and listeners. Nothing is cleared
			// before the status branches, so a triple no branch matches, such as "1"/"2"/"0",
			// keeps what the row showed before.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		TextView m_textCompany = ViewHolder.get(convertView,
				R.id.text_company);
		final TextView m_textState = ViewHolder.get(convertView,
				R.id.text_state);
		ImageView m_imageHead = ViewHolder.get(convertView,
				R.id.image_head);
		final TextView m_textTitle = ViewHolder.get(convertView,
				R.id.text_title);
		final TextView m_textType = ViewHolder.get(convertView,
				R.id.text_type);
		final TextView m_textNumber = ViewHolder.get(convertView,
				R.id.text_number);
		TextView m_textPrice = ViewHolder.get(convertView,
				R.id.text_price);
		TextView m_textBenefit = ViewHolder.get(convertView,
				R.id.text_benefit);
		LinearLayout m_layoutContanct = ViewHolder.get(convertView,
				R.id.layout_contanct);
		final TextView m_textPay = ViewHolder
				.get(convertView, R.id.text_pay);
		final TextView m_textCancle = ViewHolder.get(convertView,
				R.id.text_cancle);

		// The position must lie within the list, because get throws for an index out of range.
		final ServerListEntity result = m_listItems.get(position);

		/**
		 * 头像
		 */
		ImageLoaderUtil.defaultImage(m_imageHead,
				result.fwService.image);

		/**
		 * 标题
		 */
		m_textTitle.setText(result.product_Name);

		/**
		 * 时间
		 */
		m_textCompany.setText(CMTool.getAllTime(CMTool
				.getFormatedTimes(result.create_Date) / 1000L));

		/**
		 * 订单号
		 */
		m_textNumber.setText("订单号：" + result.order_No);

		/**
		 * 优惠
		 */
		m_textBenefit.setText("优惠：" + result.prefer_Info);

		/**
		 * 分类
		 */
		if (!StringUtils.isEmpty(result.kind1)) {
			// A null or empty kind1 gives an empty category label, so no stale text is carried
			// over.
			m_textType.setText(result.kind1);
		} else {
			m_textType.setText("");
		}

		/**
		 * 价格
		 */
		m_textPrice.setText("￥ " + (result.amount / 100.00) + "");

		/**
		 * 联系买家
		 */
		m_layoutContanct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-out users go to login, and the contact screen is not opened on that tap.
				if (!m_application.IsLogin()) {
					((BaseActivity) m_Context).jumpActivity(new Intent(
							m_Context, LoginActvity.class));
					return;
				}
				// create_id is passed without the sysAuthentication fallback used for sellers in
				// the other list.
				CMTool.jumpContact((BaseActivity) m_Context,
						result.create_id);
			}
		});

		/**
		 * 调用弹窗关闭filagment全局事件
		 */
		EventBus.getDefault().post(new HidePopEntity());

		/**
		 * 等待买家付款
		 */
		if (result.order_Status.equals("1")
				& result.pay_Status.equals("1")
				& result.comment_Status.equals("0")) {
			// "1"/"1"/"0" attaches SERVER_CANCEL to a hidden pay button; the cancel button gets
			// neither text nor listener here.
			m_textState.setText("等待买家付款");
			m_textPay.setText("提醒买家付款");
			m_textPay.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);
			m_textPay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(SERVER_CANCEL,
							result, position);
				}
			});

		} else if (result.order_Status.equals("2")
				& result.pay_Status.equals("2")
				& result.comment_Status.equals("0")) {
			/**
			 * 等待买家确认
			 */
			m_textState.setText("等待买家确认");
			m_textPay.setText("提醒确认服务");
			m_textPay.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);
			m_textPay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					// Codes 12 to 16 in this method are literals that the listener must recognise
					// by value.
					m_listener.onCustomListener(12,
							result, position);
				}
			});

			/**
			 * 待退款
			 */
		} else if (result.order_Status.equals("2")
				& result.pay_Status.equals("3")
				& result.comment_Status.equals("0")) {
			// "2"/"3"/"0" prepares reject (13) on the pay button and agree (14) on the cancel
			// button, and both stay hidden.
			m_textState.setText("待退款");
			m_textPay.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);
			m_textPay.setText("拒绝退款");
			m_textCancle.setText("同意退款");
			m_textPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(13, result,
							position);
				}
			});
			m_textCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(14, result,
							position);
				}
			});

			/**
			 * 交易成功
			 */
		} else if (result.order_Status.equals("3")) {
			// Inside order "3", 3/5/0 waits for a review (code 15) and 3/5/1 shows one (code 16);
			// any other pair still shows "交易完成", with NEED_REJECT attached.
			if (result.order_Status.equals("3")
					& result.pay_Status.equals("5")
					& result.comment_Status.equals("0")) {
				m_textState.setText("等待买家评价");
				m_textPay.setText("提醒买家评价");
				m_textPay.setVisibility(View.GONE);
				m_textCancle.setVisibility(View.GONE);
				m_textPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 全局隐藏分类和排序弹窗popupwindow
						EventBus.getDefault().post(new HidePopEntity());
						m_listener.onCustomListener(15,
								result, position);
					}
				});
			} else if (result.order_Status.equals("3")
					& result.pay_Status.equals("5")
					& result.comment_Status.equals("1")) {
				m_textState.setText("交易完成");
				m_textPay.setText("查看评价");
				m_textPay.setVisibility(View.GONE);
				m_textCancle.setVisibility(View.GONE);
				m_textPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 全局隐藏分类和排序弹窗popupwindow
						EventBus.getDefault().post(new HidePopEntity());
						m_listener.onCustomListener(16, result,
								position);
					}
				});
			} else {
				m_textState.setText("交易完成");
				m_textPay.setVisibility(View.GONE);
				m_textCancle.setVisibility(View.GONE);
				m_textPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 全局隐藏分类和排序弹窗popupwindow
						EventBus.getDefault().post(new HidePopEntity());
						m_listener.onCustomListener(NEED_REJECT,
								result, position);
					}
				});
			}

			/**
			 * 交易关闭
			 */
		} else if (result.order_Status.equals("4")) {
			// Every order "4" combination shares one closed label, whatever its pay and comment
			// status.
			m_textState.setText("交易关闭");
			m_textPay.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);
			m_textPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(NEED_REJECT, result,
							position);
				}
			});
		}
		return convertView;
	}
}
