/*
 * Lists technology search results, each with an HTML-formatted name and a release time, and gives
 * each row an overlay whose one action adds or cancels a favorite. Two modes are fixed at
 * construction: m_flag chooses cancel over add, and isSupplu chooses between the supply and
 * non-supply favorite endpoints. A tap goes through showMore, which checks login. AddFavorite or
 * DeleteFavorite then sends the request and, on success, sets m_ulIsCollection on the row's item
 * and redraws the list. As in the other list adapters, HidePopEntity posts on the default EventBus
 * close the overlay held in m_content, and the owner must call unregistEventBus to detach.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechnologySearchAdapter extends BaseAdapter
{
	private LayoutInflater m_listContainer;
	private List<ImsNewsWebDatas> m_listItems;
	private Context m_Context;
	private int m_itemViewResource;
	private MyApplication m_application;
	/**
	 * m_flag makes the overlay action cancel the favorite instead of adding it; isSupplu chooses
	 * which favorite endpoint is called.
	 */
	private boolean m_flag;
	private boolean isSupplu;
	/**
	 * Holds the overlay most recently attached by showMore; it is the only one the subscriber can
	 * hide.
	 */
	private View m_content;

	/**
	 * The BaseActivity supplies the application for login checks. It is also used later to start
	 * the login screen and to run the requests.
	 */
	public TechnologySearchAdapter(BaseActivity context, List<ImsNewsWebDatas> data, int resource, boolean flag, boolean isSupplu)
	{
		this.m_Context = context;
		this.m_flag = flag;
		m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_listItems = data;
		m_application = (MyApplication) context.getApplication();
		m_itemViewResource = resource;
		this.isSupplu = isSupplu;
		
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Only an overlay still attached to a row is hidden. An id of "-1" takes the fast path;
		// any other id takes the normal hide.
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}
	
	public void unregistEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is not reused, so an overlay added
		// to an earlier row view does not come back on scroll.
		View view = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
		final ImsNewsWebDatas imsNews = m_listItems.get(index);
		ImageView imgLine = (ImageView) ViewHolder.get(view, R.id.imgage_line);
		TextView m_textName = (TextView) ViewHolder.get(view, R.id.text_name);
		TextView m_textReleastTime = (TextView) ViewHolder.get(view, R.id.text_release_time);
		LinearLayout layoutComment = (LinearLayout) ViewHolder.get(view, R.id.linear_add_comment);
		ImageView imgFavorite = (ImageView) ViewHolder.get(view, R.id.image_favorite);
		TextView textFavorite = (TextView) ViewHolder.get(view, R.id.text_favorite);
		final ImageView m_imgMore = (ImageView) ViewHolder.get(view, R.id.image_more);
		TextView textTag1 = (TextView) ViewHolder.get(view, R.id.tag1);
		TextView textTag2 = (TextView) ViewHolder.get(view, R.id.tag2);
		TextView textTag3 = (TextView) ViewHolder.get(view, R.id.tag3);

		// The name goes through Html.fromHtml, so tags in it are rendered instead of shown as
		// text.
		m_textName.setText(Html.fromHtml(imsNews.Name));
		final int position = index;
		final View finalConvertView = view;

		//正则表达式：去掉非数字字符，取出时间戳
		String regEx = "[^0-9]";
		// Every non-digit is stripped and all remaining digits are joined; for example,
		// "/Date(1500000000000)/" gives 1500000000000. A value with no digits leaves an empty
		// string, and parseLong then throws NumberFormatException.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(imsNews.UpdateTime);
		String s = m.replaceAll("").trim();
		long l = Long.parseLong(s);

		String sz = String.format("%s", CMTool.getNewsFormatedTimeNo(l));
		m_textReleastTime.setText(sz);
		// Binding a row asks any open overlay to close.
		EventBus.getDefault().post(new HidePopEntity());
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//收藏功能
				showMore(finalConvertView, imsNews, position);
			}
		});
		return view;
	}

	/**
	 * 收藏功能
	 */
	private void showMore(View convertView, final ImsNewsWebDatas result, final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup viewGroup = (ViewGroup) convertView;
		viewGroup.addView(m_content);
		CMTool.showTools(m_Context, m_content);
		LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
		TextView textAddfavorite = (TextView) ViewHolder.get(m_content, R.id.text_collect);
		// The contact slot is hidden. The collect slot reads either cancel or favorite, depending
		// on m_flag.
		textContact.setVisibility(View.GONE);

		if (m_flag) {
			textAddfavorite.setText("取消");
		} else {
			textAddfavorite.setText("收藏");
		}

		layoutNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		textAddfavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// When the user is logged out, the tap opens the login screen and sends nothing.
				if (m_application.IsLogin()) {
					// With the flag set the action cancels the favorite; otherwise a favorite
					// request is sent only when the item is not already collected.
					if (m_flag) {
						DeleteFavorite((BaseActivity) m_Context, result.BaseId, position);
					} else if (result.m_ulIsCollection == 0L) {
						AddFavorite((BaseActivity) m_Context, result.BaseId, position);
					} else CMTool.toast("已收藏");
					// This redraw runs right after the request is queued. The success callbacks
					// redraw again once m_ulIsCollection has changed.
					notifyDataSetChanged();
				}  else {
					Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
					((BaseActivity) m_Context).jumpActivity(intent);
				}
			}
		});
	}

	/**
	 * Login is checked again here. When logged out, this opens the login screen with mark="login"
	 * and a slide transition instead of calling the server.
	 */
	private void AddFavorite(BaseActivity context, String m_ulNewsID, final int ItemId) {
		if (m_application.IsLogin()) {
			// Both endpoints take the session id, the item's BaseId and a fixed type code. On
			// success the item at ItemId is marked collected; a failure leaves it unchanged and
			// shows no message.
			if (isSupplu) {
				ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
				Call<Object> call = iTechnologyResources.AddFavoriteTechnologySupply(MyApplication.m_szSessionId, m_ulNewsID, "cg");
				TechnologyViewModel.AddFavorite((BaseActivity) m_Context, call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						(m_listItems.get(ItemId)).m_ulIsCollection = 1;
						CMTool.toast("收藏成功");
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(String string) {
					}
				});
			} else {
				ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
				Call<Object> call = iTechnologyResources.AddFavoriteTechnology(MyApplication.m_szSessionId, m_ulNewsID, "xq");
				TechnologyViewModel.AddFavorite((BaseActivity) m_Context, call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						(m_listItems.get(ItemId)).m_ulIsCollection = 1;
						CMTool.toast("收藏成功");
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(String string) {
					}
				});
			}
		} else {
			Intent intent = new Intent(context, LoginActvity.class);
			intent.putExtra("mark", "login");
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Chooses the endpoint by isSupplu as AddFavorite does, but passes the id before the session
	 * id. It does not check login itself and relies on the check in showMore.
	 */
	private void DeleteFavorite(BaseActivity context, String m_ulNewsID, final int ItemId) {
		ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
		Call<Object> call = isSupplu ? iTechnologyResources.DeleteFavoriteTechnologySupply(m_ulNewsID, MyApplication.m_szSessionId)
				: iTechnologyResources.DeleteFavoriteTechnology(m_ulNewsID, MyApplication.m_szSessionId);
		TechnologyViewModel.DeleteFavorite(context, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				(m_listItems.get(ItemId)).m_ulIsCollection = 0;
				CMTool.toast("收藏已取消");
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(String string) {
			}
		});
	}
}
