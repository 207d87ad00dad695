/*
 * Lists draft TechnologyModel entries and gives each row a pop-out action panel with an edit
 * action ("修改") and a submit action ("提交"). getView binds a row, and a click on its more image
 * calls showMore, which inflates the panel into that row and stores it in m_Content. Any
 * HidePopEntity posted to EventBus reaches onEventMainThread, which hides that stored panel, so
 * every action first posts one. Submitting sends updateDraftProject with the item's id; on an "ok"
 * reply the item leaves the list and the activity's m_fragmentCheck is told to reload.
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
import cn.galvorix.activity.mine.mytechnology.FindPatentActivity;
import cn.galvorix.activity.mine.mytechnology.FindServiceActivity;
import cn.galvorix.activity.mine.mytechnology.FindTechnologyActivity;
import cn.galvorix.activity.mine.mytechnology.MyRequireActivity;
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
 * m_Context has to be a MyRequireActivity, because it is cast to BaseActivity for navigation and
 * to MyRequireActivity after a successful submit.
 */
public class TechMyRequireDraftAdapter extends BaseAdapter
{

	/**
	 * The list belongs to the caller and is changed in place when a submit succeeds.
	 */
	private List<TechnologyModel>		m_listItems;

	private LayoutInflater				m_listContainer;	// 视图容器

	private int							m_itemViewResource;	// 自定义项视图源

	private Context						m_Context;

	/**
	 * This holds only the panel opened last; it is overwritten each time a row's panel is opened.
	 */
	private View						m_Content;

	public TechMyRequireDraftAdapter(Context mContext, List<TechnologyModel> data, int resource)
	{
		m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		m_listItems = data;
		// Registering an already registered subscriber throws in EventBus, and this check avoids
		// that.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	public void unregisterEventBus()
	{
		// The owner should call this when the adapter is discarded so that EventBus releases its
		// reference.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity id)
	{
		// The event is ignored until a panel exists and while that panel is detached from any row.
		if (m_Content == null || m_Content.getParent() == null)
			return;
		// "-1" triggers the fast hide; every other id goes through the animated hideTools path.
		if ("-1".equals(id.getId()))
			CMTool.hideToolsFast(m_Context, m_Content);
		else
			CMTool.hideTools(m_Context, m_Content);
	}

	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		// getItem always returns null and getItemId always returns 0, so row data comes from
		// m_listItems by position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		}
		ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
		final TechnologyModel result = m_listItems.get(position);

		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textTrading = ViewHolder.get(convertView, R.id.text_trading);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		final ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);

		m_textName.setText(result.m_szTitle);
		m_textType.setText(result.m_szInfoType);
		// When there is no cooperation type, the trading label is collapsed instead of showing
		// empty text.
		if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0)
		{
			m_textTrading.setText(result.m_szCooperationType);
			m_textTrading.setVisibility(View.VISIBLE);
		} else
			m_textTrading.setVisibility(View.GONE);
		// Seconds are converted to milliseconds through a long product; for example 3600 becomes
		// 3,600,000.
		m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000L));
		// Binding any row closes an open panel, so a panel does not stay open on a recycled row.
		EventBus.getDefault().post(new HidePopEntity());

		final View finalConvertView = convertView;
		// Unlike the review list, the more image stays visible here, so every draft row can open
		// its panel.
		m_imgMore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showMore(finalConvertView, result, position);
			}
		});
		return convertView;
	}

	private void showMore(View convertView, final TechnologyModel result, final int position)
	{
		// This post is handled synchronously and hides the old m_Content before it is replaced.
		EventBus.getDefault().post(new HidePopEntity());
		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The panel width is the screen width minus 90dp, for example 810px on a 1080px screen
		// where 90dp equals 270px.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_Content);

		CMTool.showTools(m_Context, m_Content);
		LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
		TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCommit = ViewHolder.get(m_Content, R.id.text_collect);
		textUpdate.setText("修改");
		textCommit.setText("提交");
		layoutNone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		textUpdate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(new HidePopEntity());
				String szName = result.m_szType;
				// The editor is picked from m_szType; an unmatched type opens nothing after the
				// panel is closed.
				if (szName.equals("我找专利"))
				{
					Intent intent = new Intent(m_Context, FindPatentActivity.class);
					// Setting "draft" to true tells the editor that it is editing a draft entry.
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我找技术"))
				{
					Intent intent = new Intent(m_Context, FindTechnologyActivity.class);
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我找服务"))
				{
					Intent intent = new Intent(m_Context, FindServiceActivity.class);
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		textCommit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(new HidePopEntity());
				MyApplication application = (MyApplication) ((BaseActivity) m_Context).getApplication();

				String szName = result.m_szType;
				// Submitting needs only the entry's id, whatever its type.
				Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftProject(result.m_szID);
				UtilModel.FetchMap((BaseActivity) m_Context, call, new ResultStringCallBack()
				{

					@Override
					public void onSuccess(Map<String, String> map)
					{
						// Only an "ok" value for "ret" removes the entry; other replies change
						// nothing.
						if (map.get("ret").equals("ok"))
						{
							m_listItems.remove(result);
							TechMyRequireDraftAdapter.this.notifyDataSetChanged();
							MyRequireActivity requireActivity = (MyRequireActivity) m_Context;
							// The under-review fragment is refreshed only when the activity has
							// created it.
							if (requireActivity.m_fragmentCheck != null)
								((BaseFragment) requireActivity.m_fragmentCheck).updateData();
						}
					}

					@Override
					public void onFailure(String string)
					{
						// On a failed request the entry stays in the list and only a toast is
						// shown.
						CMTool.toast("网络请求异常，请稍后重试！");
					}
				});

			}
		});

	}

}
