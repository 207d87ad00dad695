/*
 * Renders each order row of a list from a ServerListEntity: company, product image, title, order
 * number, discount, category and price, then a state label and up to two buttons chosen from the
 * order, pay and comment status strings. A button tap posts a HidePopEntity on the default
 * EventBus, then passes an action code, the entity and the row position to the ICustomListener
 * given at construction, and the caller decides what each code does. The adapter registers itself
 * on the bus when it is built, and when a HidePopEntity arrives it hides the tools around
 * m_content. Tapping the contact area opens the login screen for a logged-out user, or else a
 * contact screen for the seller's user id.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The list is kept by reference, so getCount and getView read whatever the caller's list holds at
 * that moment; the list must not be null.
 */
public class MyServerOrderServerListAdapter extends BaseAdapter {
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
	 * Action codes passed as the first argument of onCustomListener. This adapter passes 5 to 8 by
	 * name and 1 to 4 as literals, so a listener sees the literal 2 and 3 as equal to SERVER_OK
	 * and SERVER_REJECT.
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

	public MyServerOrderServerListAdapter(Context context,
			List<ServerListEntity> data, int resource, ICustomListener listener,
			String type, String level) {
		this.m_Context = context;
		this.m_listContainer = LayoutInflater.from(m_Context); // 创建视图容器并设置上下文
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_type = type;
		this.m_level = level;

		// The context must be a BaseActivity whose application is a MyApplication, or these casts
		// throw ClassCastException.
		this.m_application = (MyApplication) ((BaseActivity) context)
				.getApplication();

		// Once registered, the default bus holds a reference to this adapter and delivers every
		// HidePopEntity to it.
		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Nothing is hidden while there is no tracked view, or while that view is not attached to
		// a parent.
		if (m_content == null || m_content.getParent() == null) {
			return;
		}
		// An id of "-1" picks the fast hide; any other id, including null, picks the normal one.
		if ("-1".equals(model.getId())) {
			CMTool.hideToolsFast(m_Context, m_content);
		} else {
			CMTool.hideTools(m_Context, m_content);
		}
	}

	public int getCount() {
		return m_listItems.size();// 返回数组的长度
	}

	/**
	 * Returns null for every position, so code that needs the entity takes it from the list or
	 * from the listener callback.
	 */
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
			// A recycled row keeps the text, visibility, background and click listener from its
			// last use. The state text, button visibility and button listeners are cleared before
			// the status branches below.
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
		TextView m_textPrice = ViewHolder.get(convertView,
				R.id.text_price);
		final TextView m_textBenefit = ViewHolder.get(
				convertView, R.id.text_benefit);
		final LinearLayout m_layoutContanct = ViewHolder.get(
				convertView, R.id.layout_contanct);
		final TextView m_textPay = ViewHolder.get(convertView,
				R.id.text_pay);
		final TextView m_textCancle = ViewHolder.get(convertView,
				R.id.text_cancle);
		TextView m_textNumber = ViewHolder.get(convertView,
				R.id.text_number);
		RelativeLayout m_layoutOrg = ViewHolder.get(
				convertView, R.id.layout_org);

		// The position must be within the list, because get throws for an index out of range.
		final ServerListEntity result = m_listItems.get(position);

		/**
		 * 企业名称
		 */
		if (result.sysAuthentication != null) {
			m_textCompany.setText(result.sysAuthentication.base_Name);
		} else {
			m_textCompany.setText("暂无");
		}

		/**
		 * 头像
		 */
		ImageLoaderUtil.defaultImage(m_imageHead,
				result.product_Pic);

		/**
		 * 标题
		 */
		m_textTitle.setText(result.product_Name);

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
		if (result.fwService.kindFirst != null) {
			// fwService is read with no null check, so each entity needs it set; only a null
			// kindFirst falls back to an empty label.
			m_textType.setText(result.fwService.kindFirst.base_Name);
		} else {
			m_textType.setText("");
		}

		/**
		 * 价格
		 */
		m_textPrice.setText("￥ " + (result.amount / 100.00) + "");

		// 企业区域点击不做处理
		m_layoutOrg.setOnClickListener(new OnClickListener() {

			// The listener does nothing, but setting one makes the area clickable, so taps on it
			// are consumed and don't reach the list's item click.
			@Override
			public void onClick(View v) {
			}
		});

		/**
		 * 联系卖家
		 */
		m_layoutContanct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login, and the contact screen is not opened on that
				// tap.
				if (!m_application.IsLogin()) {
					((BaseActivity) m_Context).jumpActivity(new Intent(
							m_Context, LoginActvity.class));
					return;
				}
				long ulUserId;

				// With no authentication record the contact screen gets user id 0.
				if (result.sysAuthentication == null) {
					ulUserId = 0;
				} else {
					ulUserId = result.sysAuthentication.createUser;
				}
				CMTool.jumpContact((BaseActivity) m_Context, ulUserId);
			}
		});

		/**
		 * 调用弹窗关闭filagment全局事件
		 */
		EventBus.getDefault().post(new HidePopEntity());

		// The HidePopEntity posted just above reaches every registered subscriber, this adapter
		// included, each time a row is bound. With EventBus's default thread mode it is delivered
		// on the posting thread before post returns.
		m_textState.setText("");
		m_textPay.setVisibility(View.GONE);
		m_textCancle.setVisibility(View.GONE);
		m_textPay.setOnClickListener(null);
		m_textCancle.setOnClickListener(null);

		/**
		 * 待付款
		 */
		if (result.order_Status.equals("1")
				& result.pay_Status.equals("1")
				& result.comment_Status.equals("0")) {
			// The branches match the order/pay/comment triple; "1"/"1"/"0" shows pay (code 1) and
			// cancel (code 2). The & operator evaluates all three equals calls, with the same
			// result as &&.
			m_textState.setText("待付款");
			m_textPay.setVisibility(View.VISIBLE);
			m_textPay.setBackgroundResource(R.drawable.shape_confirm_btn);
			m_textPay.setTextColor(Color.parseColor("#FFFFFFFF"));
			m_textCancle.setVisibility(View.VISIBLE);
			m_textPay.setText("立即付款");
			m_textCancle.setText("取消订单");
			m_textPay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					// Each tap passes the position captured when the row was bound, together with
					// that row's entity.
					m_listener.onCustomListener(1, result,
							position);
				}
			});
			m_textCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(2, result,
							position);
				}
			});
			/**
			 * 待确认服务
			 */
		} else if (result.order_Status.equals("2")
				& result.pay_Status.equals("2")
				& result.comment_Status.equals("0")) {
			m_textState.setText("待确认服务");
			m_textPay.setVisibility(View.VISIBLE);

			m_textPay.setBackgroundResource(R.drawable.shape_confirm_btn);
			m_textPay.setTextColor(Color.parseColor("#FFFFFFFF"));
			// For "2"/"2"/"0" only the confirm button (code 3) shows. The cancel text and its code
			// 4 listener are set, but that button stays hidden.
			m_textCancle.setVisibility(View.GONE);
			m_textPay.setText("确认服务");
			m_textCancle.setText("申请退款");

			m_textPay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(3, result,
							position);
				}
			});
			m_textCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(4, result,
							position);
				}
			});
			/**
			 * 已申请退款，等待卖家同意确认
			 */
		} else if (result.order_Status.equals("2")
				& result.pay_Status.equals("3")
				& result.comment_Status.equals("0")) {
			// For "2"/"3"/"0" the pay button takes the grey cancel style with dark text and
			// reports SERVER_SEE_COMMENT.
			m_textState.setText("已申请退款");
			m_textPay.setText("已收到退款");
			m_textPay.setVisibility(View.VISIBLE);
			m_textPay
					.setBackgroundResource(R.drawable.shape_cancel_btn);
			m_textPay.setTextColor(Color.parseColor("#3d4245"));
			m_textCancle.setVisibility(View.GONE);
			m_textPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 全局隐藏分类和排序弹窗popupwindow
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(SERVER_SEE_COMMENT,
							result, position);
				}
			});

			/**
			 * 交易成功
			 */
		} else if (result.order_Status.equals("3")) {
			// Inside order "3" the pay and comment status pick the row: 3/5/0 offers a review
			// (NEED_FINISH), 3/5/1 shows the review (NEED_OK), and any other pair, for example
			// 3/4/0, falls to the closed state.
			if (result.order_Status.equals("3")
					& result.pay_Status.equals("5")
					& result.comment_Status.equals("0")) {
				m_textState.setText("订单成功");
				m_textPay.setText("评价订单");
				m_textPay.setVisibility(View.VISIBLE);
				m_textPay
						.setBackgroundResource(R.drawable.shape_confirm_btn);
				m_textPay.setTextColor(Color.parseColor("#FFFFFFFF"));
				m_textCancle.setVisibility(View.GONE);
				m_textPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 全局隐藏分类和排序弹窗popupwindow
						EventBus.getDefault().post(new HidePopEntity());
						m_listener.onCustomListener(NEED_FINISH, result,
								position);

					}
				});
			} else if (result.order_Status.equals("3")
					& result.pay_Status.equals("5")
					& result.comment_Status.equals("1")) {
				m_textState.setText("交易完成");
				m_textPay.setText("查看评价");
				m_textPay.setVisibility(View.VISIBLE);
				m_textPay
						.setBackgroundResource(R.drawable.shape_cancel_btn);
				m_textPay.setTextColor(Color.parseColor("#3d4245"));
				m_textCancle.setVisibility(View.GONE);
				m_textPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 全局隐藏分类和排序弹窗popupwindow
						EventBus.getDefault().post(new HidePopEntity());
						m_listener.onCustomListener(NEED_OK, result,
								position);
					}
				});
			} else {
				m_textState.setText("交易关闭");
				// The pay button gets a NEED_REJECT listener and the grey style, but it is hidden
				// here, so that state shows no button.
				m_textPay.setVisibility(View.GONE);
				m_textPay
						.setBackgroundResource(R.drawable.shape_cancel_btn);
				m_textPay.setTextColor(Color.parseColor("#3d4245"));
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

			/**
			 * 交易关闭
			 */
		} else if (result.order_Status.equals("4")) {
			// Only 4/1/0 and 4/4/0 are handled. Any other status under order "4", or an order
			// status outside 1 to 4, shows an empty state with both buttons hidden.
			if (result.order_Status.equals("4")
					& result.pay_Status.equals("1")
					& result.comment_Status.equals("0")) {
				// Both order "4" cases set a button text but hide both buttons. No listener is
				// attached, so the ones cleared above stay null.
				m_textState.setText("交易关闭");
				m_textPay.setText("买家已取消订单");
				m_textPay
						.setBackgroundResource(R.drawable.shape_cancel_btn);
				m_textPay.setTextColor(Color.parseColor("#3d4245"));
				m_textPay.setVisibility(View.GONE);
				m_textCancle.setVisibility(View.GONE);

			} else if (result.order_Status.equals("4")
					& result.pay_Status.equals("4")
					& result.comment_Status.equals("0")) {
				m_textState.setText("交易关闭");
				m_textPay.setText("退款成功");
				m_textPay
						.setBackgroundResource(R.drawable.shape_cancel_btn);
				m_textPay.setTextColor(Color.parseColor("#3d4245"));
				m_textPay.setVisibility(View.GONE);
				m_textCancle.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
