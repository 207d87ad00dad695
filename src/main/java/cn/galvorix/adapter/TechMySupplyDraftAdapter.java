/*
 * Binds a list of supply drafts into rows that show the title, trade type, an optional cooperation
 * type and a deadline, and gives each row a slide-in overlay with edit and submit actions. The
 * overlays are coordinated through the default EventBus: each bind and each overlay tap posts a
 * HidePopEntity, and the adapter's own subscriber hides whichever overlay m_Content holds, so only
 * one stays open. Edit opens one of three posting screens in draft mode with the row's model.
 * Submit sends the draft id to the server; on an "ok" reply it drops the row and asks the hosting
 * activity's fragment to reload. The adapter registers itself on the bus when it is built, so its
 * owner has to call unregisterEventBus when done.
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
 * The Context passed in is cast to BaseActivity for transitions and requests. After a successful
 * submit it is also cast to MySupplyActivity, so it must be that activity.
 */
public class TechMySupplyDraftAdapter extends BaseAdapter
{
	private List<TechnologyModel> m_listItems;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private Context m_Context;
	/**
	 * Holds the overlay most recently inflated by showMore. All rows share this one field, so the
	 * subscriber can only ever hide the latest overlay.
	 */
	private View m_Content;

	public TechMySupplyDraftAdapter(Context context, List<TechnologyModel> data, int resource)
	{
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = data;

		// The guard is needed because greenrobot EventBus throws when the same subscriber is
		// registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * Receives every HidePopEntity posted on the default bus, including this adapter's own posts.
	 * It acts only while the overlay is still attached to a row: an id of "-1" selects the fast
	 * hide, and any other id uses the normal hide.
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		if (m_Content != null && m_Content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_Content);
			} else {
				CMTool.hideTools(m_Context, m_Content);
			}
		}
	}
	
	/**
	 * The owner must call this when the list goes away, because the bus otherwise keeps references
	 * to the adapter and its Context.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount()
	{
		return m_listItems.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so the ViewHolder lookups below run on either a fresh view or a
		// reused one.
		if (convertView == null)
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		final TechnologyModel result = m_listItems.get(position);
		TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
		TextView m_textTrading = (TextView) ViewHolder.get(convertView, R.id.text_trading);
		TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
		ImageView m_imgMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);

		//数据的传递进行组装
		m_textName.setText(result.m_szTitle);
		m_textType.setText(result.m_szTradeType);

		// A null or empty cooperation type hides the tag, so a reused row never shows the previous
		// item's value.
		if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0) {
			m_textTrading.setText(result.m_szCooperationType);
			m_textTrading.setVisibility(View.VISIBLE);
		} else {
			m_textTrading.setVisibility(View.GONE);
		}
		// The deadline is multiplied by 1000 before formatting; for example, 1700000000 becomes
		// 1700000000000.
		m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));

		// Binding any row asks any open overlay to close, so an overlay does not stay visible over
		// a row that has been rebound.
		EventBus.getDefault().post(new HidePopEntity());
		final View finalConvertView = convertView;
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示更多操作
				showMore(finalConvertView, result, position);
			}
		});
		return convertView;
	}

	/**
	 * 显示更多操作（修改、提交）
	 */
	private void showMore(final View convertView, final TechnologyModel result, final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		// A new overlay is inflated on every tap and added on top of the row's children. The
		// earlier overlay was asked to hide by the post above, and m_Content now refers only to
		// the new one.
		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The overlay is the screen width less 90dp. For example, if Dp2Px turns 90dp into 270px,
		// a 1080px-wide screen gives an 810px overlay.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup viewGroup = (ViewGroup) convertView;
		viewGroup.addView(m_Content);
		CMTool.showTools(m_Context, m_Content);
		LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_Content, R.id.layout_none);
		// The shared overlay layout's contact and collect slots are relabelled here as the edit
		// and submit actions.
		TextView textUpdate = (TextView) ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCommit = (TextView) ViewHolder.get(m_Content, R.id.text_collect);
		textUpdate.setText("修改");
		textCommit.setText("提交");

		layoutNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		textUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// The draft's type label picks the posting screen. Any label other than these
				// three does nothing beyond closing the overlay. Each screen receives draft=true
				// and the model as the "model" parcelable.
				String szName = result.m_szType;
				if (szName.equals("我有专利"))
				{
					Intent intent = new Intent(m_Context, PostPatentActivity.class);
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我有技术")) {
					Intent intent = new Intent(m_Context, PostTechnologyActivity.class);
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我有服务")) {
					Intent intent = new Intent(m_Context, PostServiceActivity.class);
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		textCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				MyApplication application = (MyApplication) ((BaseActivity) m_Context).getApplication();
				String m_szType = result.m_szType;
				// Only the draft's id is sent. The overlay has already been asked to close before
				// the reply arrives.
				Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftSupply(result.m_szID);
				UtilModel.FetchMap((BaseActivity) m_Context, call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						// Only an "ok" reply removes the row, and remove matches the item by
						// equals. The fragment is reloaded only when the activity holds one.
						if (map.get("ret").equals("ok")) {
							m_listItems.remove(result);
							notifyDataSetChanged();
							//刷新数据
							MySupplyActivity activity = (MySupplyActivity) m_Context;
							if (activity.fragmentCheck != null) {
								((BaseFragment) activity.fragmentCheck).updateData();
								return;
							}
						}
					}

					@Override
					public void onFailure(String string) {
						// Every request failure shows the same retry toast and leaves the list
						// unchanged.
						CMTool.toast("网络请求异常，请稍后重试！");
					}
				});
			}
		});
	}
}
