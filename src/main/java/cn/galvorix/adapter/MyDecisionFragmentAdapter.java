/*
 * Binds a list of ImsNews items to rows showing a title and formatted date, and lets each row
 * slide open a "more" panel whose button adds or removes a favourite through the news web service.
 * The adapter registers itself on the default EventBus when it is built, and any HidePopEntity
 * post, from this adapter or elsewhere, closes whichever panel is open. showMore opens the panel
 * and wires its buttons; AddFavorite and DeleteFavourite send the request and, on success, update
 * the item's m_ulIsCollection and redraw the list. The owner must call unregisterEventBus when
 * done with the adapter.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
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
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyDecisionFragmentAdapter extends BaseAdapter
{
	private Context m_Context = null;
	private LayoutInflater m_listContainer = null;
	private List<ImsNews> m_listItems = null;
	private MyApplication m_application = null;
	private int m_itemViewResource = 0;
	/**
	 * Chooses the panel button's role: true makes it read "取消" and call DeleteFavourite, false
	 * makes it read "收藏" and go through the login check and AddFavorite.
	 */
	private boolean m_flag;
	/**
	 * Only the most recently opened panel is kept here, so a hide event can close just that one;
	 * showMore posts a hide before it replaces this reference.
	 */
	private View m_content = null;

	public MyDecisionFragmentAdapter(BaseActivity context, List<ImsNews> data, int resource, boolean flag)
	{
		this.m_Context = context;
		this.m_flag = flag;
		m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_listItems = data;
		m_application = (MyApplication) context.getApplication();
		m_itemViewResource = resource;

		// EventBus throws if the same subscriber registers twice, so the check makes construction
		// safe to repeat on this instance.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

    // Hides the open "more" panel when a HidePopEntity is posted
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // A panel that was never opened, or is not attached to a row, has nothing to animate. An
        // id of "-1" selects the fast hide; any other id uses the normal hide.
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(model.getId()))
                CMTool.hideToolsFast(m_Context, m_content);
            else
                CMTool.hideTools(m_Context, m_content);
        }
    }


    /**
     * 注销事件总线
     */
    public void unregisterEventBus() {
        // EventBus keeps a reference to each registered subscriber, so this adapter goes on
        // receiving events until this is called.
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
		// Both getItem and getItemId return fixed values, so callers must read the data from
		// m_listItems rather than through these methods.
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// A new row is inflated on every call and convertView is ignored, so a panel added to an
		// old row never shows up on a reused one.
		View view = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
		final ImsNews imsNews = m_listItems.get(position);
		final TextView m_textName = ViewHolder.get(view, R.id.text_name);
		final TextView m_textReleastTime = ViewHolder.get(view, R.id.text_release_time);
		final ImageView m_imgMore = ViewHolder.get(view, R.id.image_more);

		m_textName.setText(imsNews.m_szTitle);
		// If the formatter returns null, the %s format writes the text "null" instead of throwing.
		String sz = String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate));
		m_textReleastTime.setText(sz);
        // Binding any row closes the open panel, for example while the list scrolls.
        EventBus.getDefault().post(new HidePopEntity());
        final View finalConvertView = view;
        // The "more" icon is hidden here, so showMore runs only if something else makes the icon
        // visible again.
        m_imgMore.setVisibility(View.GONE);
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showMore(finalConvertView, imsNews, position);
            }
        });
		return view;
	}

	private void showMore(View convertView, final ImsNews result, final int ItemId) {
        // Closes the previous panel before m_content is pointed at the new one; otherwise the old
        // panel could no longer be reached to hide it.
        EventBus.getDefault().post(new HidePopEntity());
			m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
			// The panel width is the screen width minus Dp2Px(90). For example, a 1080 px screen
			// with Dp2Px returning 270 gives a panel 810 px wide, as tall as the row.
			m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup) convertView).addView(m_content);

			CMTool.showTools(m_Context, m_content);

			LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
			TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
			TextView textAddfavorite = ViewHolder.get(m_content, R.id.text_collect);

			textContact.setVisibility(View.GONE);
			if (m_flag == true)
			{
				textAddfavorite.setText("取消");;
			} else
			{
				textAddfavorite.setText("收藏");
			}

			layoutNone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    EventBus.getDefault().post(new HidePopEntity());
				}
			});

			textAddfavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EventBus.getDefault().post(new HidePopEntity());

					// Adding needs a logged-in user and an item not yet collected
					// (m_ulIsCollection == 0). A logged-out user is sent to the login screen
					// instead.
					if (m_flag == false)
					{
						if (m_application.IsLogin())
						{
							if (result.m_ulIsCollection == 0)
							{
								AddFavorite((BaseActivity) m_Context, result.m_szNewsID, ItemId);
							} else
							{
								CMTool.toast("已收藏");
							}
							// Redraws straight away; the collected flag itself changes only later,
							// in AddFavorite's success callback.
							notifyDataSetChanged();

						} else
						{
							Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
							((BaseActivity) m_Context).jumpActivity(intent);
						}
					} else
					{
						// Deleting skips the login check and goes by the numeric m_ulNewsID, while
						// adding uses the string m_szNewsID.
						DeleteFavourite((BaseActivity) m_Context, result.m_ulNewsID, ItemId);
					}

				}
			});

	}
    //收藏功能
    private void AddFavorite(final BaseActivity context, String m_szNewsID, final int ItemId) {
        // This checks login again, so a direct call while logged out opens the login screen with
        // the extra "mark" = "login" and a slide-in animation.
        if (m_application.IsLogin()) {
            INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
            Call<Object> call = iNewsResource.AddFavorite(m_application.m_szSessionId, m_szNewsID);
            PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map)
                {
                	// ItemId is the row position captured when the panel opened; it indexes
                	// m_listItems as it stands when the response arrives. Failures are ignored and
                	// leave the flag unchanged.
                	m_listItems.get(ItemId).m_ulIsCollection = 1;
                    CMTool.toast("收藏成功");
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String string)
                {
                }
            });

        } else {
            Intent intent = new Intent(context, LoginActvity.class);
            intent.putExtra("mark", "login");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void DeleteFavourite(final BaseActivity context, long ulNewsID, final int ItemId)
    {
    	INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        // The id is turned into a string and passed before the session id, the reverse of
        // AddFavorite's argument order.
        Call<Object> call = iNewsResource.DeleteMyFavourite(ulNewsID + "", m_application.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call, new ResultMapCallBack()
        {
            @Override
            public void onSuccess(Map<String, Object> map) 
            {
            	CMTool.toast("取消成功");
            	m_listItems.get(ItemId).m_ulIsCollection = 0;
            	notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string)
            {
            }
        });
    }
}
