/*
 * Lists TechnologyModel entries using the same row layout and EventBus-closed action panel as the
 * other adapters, but with two panel actions. 修改 opens the Post screen for the entry's type with
 * draft=false. 撤销审核 sends an update request for the entry; on an "ok" reply the entry is removed
 * from the list, the list is redrawn, and the host MySupplyActivity's fragmentDraf reloads. The
 * more button is made invisible on each bind. The constructor registers on the default EventBus
 * and unregisterEventBus must be called when the adapter is discarded.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.mine.mytechnology.MySupplyActivity;
import cn.galvorix.activity.mine.mytechnology.PostPatentActivity;
import cn.galvorix.activity.mine.mytechnology.PostServiceActivity;
import cn.galvorix.activity.mine.mytechnology.PostTechnologyActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 已提交的数据
 */
public class TechMySupplyCheckAdapter extends BaseAdapter {
	/**
	 * Cast to BaseActivity by both actions and to MySupplyActivity after a successful withdraw, so
	 * the host must be that activity.
	 */
	private Context m_Context;
	private LayoutInflater m_listContainer; // 视图容器
	/**
	 * Stored as the reference passed in, so the removal after a withdraw also changes the caller's
	 * list.
	 */
	private List<TechnologyModel> m_listItems;
	private int m_itemViewResource; // 自定义项视图源

	/**
	 * The panel most recently attached by showMore, or null; only this one can be closed by an
	 * event.
	 */
	private View m_Content;

	public TechMySupplyCheckAdapter(Context context,
			List<TechnologyModel> data, int resource) {
		m_Context = context;
		this.m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = data;

		// Register to EventBus
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Delivered during post on the posting thread. A detached or missing panel is skipped; id "-1"
	 * uses the fast hide, anything else the normal one.
	 */
	@Subscribe
	public void onEventMainThread(final HidePopEntity info) {
		if (m_Content != null && m_Content.getParent() != null) {
			if ("-1".equals(info.getId())) {
				CMTool.hideToolsFast(m_Context, m_Content);
			} else {
				CMTool.hideTools(m_Context, m_Content);
			}
		}
	}

	/**
	 * Unregister from EventBus
	 */
	public void unregisterEventBus() {
		// Until this is called, the adapter remains a default-bus subscriber and keeps reacting to
		// HidePopEntity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	/**
	 * Every position yields a null item and id 0.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses the recycled row if given; otherwise inflates the item layout without a
			// parent.
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		}

		final TechnologyModel result = m_listItems.get(position);

		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		m_textName.setText(result.m_szTitle);

		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		m_textType.setText(result.m_szTradeType);

		TextView m_textTrading = ViewHolder.get(convertView, R.id.text_trading);
		// Non-empty cooperation type shows the label; otherwise it is hidden so a recycled row
		// doesn't show stale text.
		if (!StringUtils.isEmpty(result.m_szCooperationType)
				&& result.m_szCooperationType.length() > 0) {
			m_textTrading.setText(result.m_szCooperationType);
			m_textTrading.setVisibility(View.VISIBLE);
		} else {
			m_textTrading.setVisibility(View.GONE);
		}

		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		// There is no zero check here, so a zero deadline is formatted like any other value after
		// the x1000 scaling, e.g. 60 becomes 60000.
		m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));

		ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);

		final View finalConvertView = convertView;

		// Closes any open panel each time a row is bound.
		EventBus.getDefault().post(new HidePopEntity());
		// INVISIBLE keeps the button's space in the row, and an invisible view takes no taps, so
		// the listener below only acts if the button is shown again.
		m_imgMore.setVisibility(View.INVISIBLE);
		
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	/**
	 * Builds the two-action panel on the given row, replacing the tracked panel.
	 */
	private void showMore(final View convertView,
			final TechnologyModel result, final int position) {
		// Delivered before m_Content is reassigned, so this closes the previous panel, not the one
		// created next.
		EventBus.getDefault().post(new HidePopEntity());

		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more,
				null);
		// The width is screen width minus 90dp; for example, at density 3 on 1080px that is 810px.
		// The height fills the row, whose root must be a ViewGroup.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool
				.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90),
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_Content);
		CMTool.showTools(m_Context, m_Content);

		LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
		TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCancle = ViewHolder.get(m_Content, R.id.text_collect);

		// Both actions stay visible here: 修改 to edit, 撤销审核 to withdraw the review.
		textUpdate.setText("修改");
		textCancle.setText("撤销审核");

		// none
		layoutNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		// update
		textUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());

				// m_szType must be non-null. The three branches open the matching Post screen with
				// draft=false and no approve flag, passing the model as "model"; any other type
				// only closes the panel.
				String szName = result.m_szType;
				if (szName.equals("我有专利")) {
					Intent intent = new Intent(m_Context,
							PostPatentActivity.class);
					intent.putExtra("draft", false);

					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);

					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我有技术")) {
					Intent intent = new Intent(m_Context,
							PostTechnologyActivity.class);
					intent.putExtra("draft", false);

					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);

					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我有服务")) {
					Intent intent = new Intent(m_Context,
							PostServiceActivity.class);
					intent.putExtra("draft", false);

					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);

					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		// back
		textCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel closes before the request is built.
				EventBus.getDefault().post(new HidePopEntity());

				MyApplication myApp = (MyApplication) ((BaseActivity) m_Context)
						.getApplication();

				// Each type has its own update call, and each call gets the session id, the
				// entry's m_szID, empty strings for the other fields and "01" as the last
				// argument. For an unmatched type, call is still null when passed to FetchMap.
				Call<Object> call = null;
				String szName = result.m_szType;
				if (szName.equals("我有专利")) {
					call = UtilHttpRequest.getITechnologyResources()
							.updateCGPatent(
									MyApplication.m_szSessionId,
									result.m_szID, "", "", "", "", "", "", "", "01");
				} else if (szName.equals("我有技术")) {
					call = UtilHttpRequest.getITechnologyResources()
							.updateCGProject(
									MyApplication.m_szSessionId,
									result.m_szID, "", "", "", "", "", "", "", "01");
				} else if (szName.equals("我有服务")) {
					call = UtilHttpRequest.getITechnologyResources()
							.updateCGService(
									MyApplication.m_szSessionId,
									result.m_szID, "", "", "", "01");
				}
				// The request runs with the context as BaseActivity, and its outcome arrives
				// through the callback, either as a string map or as a failure message.
				UtilModel.FetchMap((BaseActivity)m_Context, call, new ResultStringCallBack() {
					
					@Override
					public void onSuccess(Map<String, String> map) {
						// Only a ret value of "ok" changes anything; any other reply leaves the
						// list untouched with no message.
						if (map.get("ret").equals("ok")) {
							// remove(Object) drops the first element equal to result, which is
							// this row's own instance; notifyDataSetChanged then redraws the
							// shorter list.
							m_listItems.remove(result);
							notifyDataSetChanged();
							// The host's draft fragment, once created, is told to reload through
							// updateData; when it is null nothing else happens.
							MySupplyActivity fragmentSupply = (MySupplyActivity) m_Context;
							if(fragmentSupply.fragmentDraf!=null) {
								((BaseFragment) fragmentSupply.fragmentDraf).updateData();
							}
						}
					}
					
					@Override
					public void onFailure(String string) {
						// A failed request only shows a toast asking the user to retry later; the
						// list stays as it was.
						CMTool.toast("网络请求异常，请稍后重试！");
					}
				});

			}
		});
	}
}
