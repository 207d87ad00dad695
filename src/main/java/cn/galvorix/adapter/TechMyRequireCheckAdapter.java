/*
 * Lists TechnologyModel entries that are under review and gives each row a pop-out action panel
 * with an edit action ("修改") and a withdraw-review action ("撤销审核"). getView fills a row, and a
 * click on its more image calls showMore, which inflates the panel into that row and keeps it in
 * m_Content. Panels are closed through EventBus: every HidePopEntity post reaches
 * onEventMainThread, which hides whichever panel m_Content holds. Withdrawing sends an update
 * request picked by m_szType; on an "ok" reply the item is dropped from the list and the
 * activity's m_fragmentDraf is told to reload.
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
 * The context passed in must be a MyRequireActivity, because the click handlers cast m_Context to
 * BaseActivity and the network callback casts it to MyRequireActivity.
 */
public class TechMyRequireCheckAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as is, so a successful withdraw removes the entry from the
	 * caller's list as well.
	 */
	private List<TechnologyModel> m_listItems;

	private LayoutInflater m_listContainer; // 视图容器

	private int m_itemViewResource;// 自定义项视图源

	private Context m_Context;

	/**
	 * Only the most recently opened panel is kept here; opening a panel in another row replaces
	 * it.
	 */
	private View m_Content;

	public TechMyRequireCheckAdapter(Context mContext, List<TechnologyModel> data, int resource) {
		m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		m_listItems = data;
		// EventBus throws if the same subscriber is registered twice, so registration only happens
		// when it is not already registered.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * The owner must call this when the list goes away, otherwise EventBus keeps a reference to
	 * the adapter and keeps delivering hide events to it.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity id) {
		// Nothing happens if no panel has been opened yet or if the stored panel is no longer
		// attached to a row.
		if (m_Content == null || m_Content.getParent() == null)
			return;
		// An id of "-1" selects the fast hide; any other id, including the id of a plain new
		// HidePopEntity(), uses the normal hide.
		if ("-1".equals(id.getId()))
			CMTool.hideToolsFast(m_Context, m_Content);
		else
			CMTool.hideTools(m_Context, m_Content);
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// No model is exposed through getItem, so rows must be read from m_listItems by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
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
		// The trading label is shown only when a cooperation type is present; otherwise it is
		// collapsed with GONE and takes up no space.
		if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0) {
			m_textTrading.setText(result.m_szCooperationType);
			m_textTrading.setVisibility(View.VISIBLE);
		} else
			m_textTrading.setVisibility(View.GONE);
		// The deadline is scaled by 1000 to get milliseconds (for example 86400 becomes
		// 86,400,000), and the 1000L literal makes the product a long.
		m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000L));
		// Each time a row is bound, a hide event is posted, so any panel that is open is closed
		// while the list is laid out or scrolled.
		EventBus.getDefault().post(new HidePopEntity());
		final View finalConvertView = convertView;
		m_imgMore.setVisibility(View.INVISIBLE);
		m_imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});
		return convertView;
	}

	private void showMore(View convertView, final TechnologyModel result, final int position) {
		// EventBus delivers this event synchronously to default subscribers, so the previous panel
		// is hidden before m_Content is reassigned below.
		EventBus.getDefault().post(new HidePopEntity());
		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The panel is 90dp narrower than the screen; for example, on a 1080px screen where 90dp
		// is 270px, it is 810px wide.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_Content);

		// The panel is added to the row before showTools runs, so it is already attached when it
		// is shown.
		CMTool.showTools(m_Context, m_Content);
		LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
		TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCancle = ViewHolder.get(m_Content, R.id.text_collect);
		textUpdate.setText("修改");
		textCancle.setText("撤销审核");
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
				String szName = result.m_szType;
				// Which editor opens depends on m_szType; a type that matches none of the three
				// strings just closes the panel.
				if (szName.equals("我找专利")) {
					Intent intent = new Intent(m_Context, FindPatentActivity.class);
					// The "draft" extra is false here, so the editor treats the entry as an item
					// under review rather than a draft.
					intent.putExtra("draft", false);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我找技术")) {
					Intent intent = new Intent(m_Context, FindTechnologyActivity.class);
					intent.putExtra("draft", false);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我找服务")) {
					Intent intent = new Intent(m_Context, FindServiceActivity.class);
					intent.putExtra("draft", false);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		textCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				MyApplication application = (MyApplication) ((BaseActivity) m_Context).getApplication();

				String szName = result.m_szType;
				Call<Object> call = null;
				// Each of the three types has its own update call. If none matches, call stays
				// null and is still handed to FetchMap.
				if (szName.equals("我找专利")) {
					call = UtilHttpRequest.getITechnologyResources().updateXQProject(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "01");
				} else if (szName.equals("我找技术")) {
					call = UtilHttpRequest.getITechnologyResources().updateXQTechnology(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "", "01");
				} else if (szName.equals("我找服务")) {
					call = UtilHttpRequest.getITechnologyResources().updateXQService(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "01");
				}
				UtilModel.FetchMap((BaseActivity) m_Context, call, new ResultStringCallBack() {

					@Override
					public void onSuccess(Map<String, String> map) {
						// The item is removed only when the reply's "ret" value is "ok"; any other
						// reply leaves the list unchanged.
						if (map.get("ret").equals("ok")) {
							// The entry is removed by object equality rather than by position, so
							// the removal still finds the right entry if the list has shifted
							// since the row was bound.
							m_listItems.remove(result);
							TechMyRequireCheckAdapter.this.notifyDataSetChanged();
							// The draft fragment is refreshed only if the activity has already
							// created it.
							MyRequireActivity requireActivity = (MyRequireActivity) m_Context;
							if (requireActivity.m_fragmentDraf != null)
								((BaseFragment) requireActivity.m_fragmentDraf).updateData();
						}
					}

					@Override
					public void onFailure(String string) {
						CMTool.toast("网络请求异常，请稍后重试！");
					}
				});

			}
		});

	}

}
