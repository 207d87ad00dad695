/*
 * Lists news search results, each with its title rendered as HTML and a release time taken from
 * the digits in UpdateTime. Tapping the "more" icon adds a popup to that row that lets the user
 * collect the item or cancel the collection. The adapter registers itself on the default EventBus
 * when it is built, and it treats any HidePopEntity event as a signal to hide the popup it
 * attached last (m_content). unregistEventBus has to be called once the adapter is no longer used.
 * Favorite requests go through PolicyViewModel with the static session id. On success they update
 * m_ulIsCollection in the list and refresh it.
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
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 新闻搜索界面新闻
 */
public class NewsSearchWebAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<ImsNewsWebDatas> m_listItems;
    private MyApplication m_application;
    /**
     * When true the popup's collect button reads "取消" instead of "收藏" and cancels the favorite.
     */
    private boolean m_flag;
    /**
     * The one popup view tracked at a time. Each showMore replaces it, and only this view is
     * hidden by HidePopEntity events.
     */
    private View m_content;

    /**
     * This takes a BaseActivity because later code calls getApplication and jumpActivity on it and
     * casts m_Context back to it.
     */
    public NewsSearchWebAdapter(
            BaseActivity context,
            List<ImsNewsWebDatas> data,
            int resource,
            boolean m_flag) {
        this.m_Context = context;
        this.m_flag = m_flag;
        this.m_listContainer = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.m_listItems = data;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * No threadMode is set, so this runs on the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // Nothing happens unless a popup exists and is still attached to a row. An id of "-1"
        // selects hideToolsFast and any other id selects hideTools.
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(model.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * This stops event delivery. Without the call, the default EventBus keeps a reference to the
     * adapter.
     */
    public void unregistEventBus() {
        EventBus.getDefault().unregister(this);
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
    public  View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(
                    m_itemViewResource, null);
        }
        // A final copy so the click listener below can pass the row to showMore.
        final View finalConvertView = convertView;
        final ImsNewsWebDatas imsNews = m_listItems.get(position);
        ImageView m_imgageLine = ViewHolder.get(convertView, R.id.imgage_line);

        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textReleastTime = ViewHolder.get(convertView,
                R.id.text_release_time);
        LinearLayout m_linearAddFavorite = ViewHolder.get(convertView,
                R.id.linear_add_comment);
        ImageView m_imageFavorite = ViewHolder.get(convertView,
                R.id.image_favorite);
        TextView m_textFavorite = ViewHolder.get(convertView,
                R.id.text_favorite);
        ImageView m_imgMore = ViewHolder.get(convertView,
                R.id.image_more);
        TextView m_tag1=ViewHolder.get(convertView,R.id.tag1);
        TextView m_tag2=ViewHolder.get(convertView,R.id.tag2);
        TextView m_tag3=ViewHolder.get(convertView,R.id.tag3);

        m_textName.setText(Html.fromHtml(imsNews.Name));

        // Every non-digit is stripped before parsing, so "t=123 ms" becomes "123". A value with no
        // digits leaves "" and Long.parseLong throws NumberFormatException, as it also does for a
        // digit string too large for a long.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(imsNews.UpdateTime);
        String s = m.replaceAll("").trim();
        long l = Long.parseLong(s);
        String sz = String.format("%s",CMTool.getNewsFormatedTimeNo(l));
        m_textReleastTime.setText(sz);
        // Every bind posts a hide event, so an open popup is dismissed whenever rows are rebound,
        // for example while scrolling.
        EventBus.getDefault().post(new HidePopEntity());
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, imsNews, position);
            }
        });
        return convertView;
    }

    private void showMore(View convertView, final ImsNewsWebDatas result, final int position) {
        // The previous popup is hidden first, because m_content is about to be replaced and would
        // no longer be reachable by the event handler.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The width is getScreenWidth minus Dp2Px(90), and the height matches the row.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textAddfavorite = ViewHolder.get(m_content, R.id.text_collect);
        // Only the collect or cancel action and the empty area are offered in this popup.
        textContact.setVisibility(View.GONE);
        if (m_flag)
            textAddfavorite.setText("取消");
        else
            textAddfavorite.setText("收藏");
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty part of the popup only dismisses it.
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                if (m_application.IsLogin()) {
                    // With the flag set the action cancels the favorite; otherwise only a
                    // non-collected item starts a request and the user is told it is already collected.
                    if (m_flag) {
                        DeleteFavourite((BaseActivity) m_Context, result.BaseId, position);
                    } else if (result.m_ulIsCollection == 0) {
                        AddFavorite((BaseActivity) m_Context, result.BaseId, position);
                    } else {
                        CMTool.toast("已收藏");
                    }
                    // This refresh runs right away, before any request returns. The success
                    // callbacks refresh again once m_ulIsCollection has changed.
                    notifyDataSetChanged();
                } else {
                    // A logged-out user is sent to the login screen through the activity's
                    // jumpActivity helper.
                    Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                    ((BaseActivity) m_Context).jumpActivity(intent);
                }
            }
        });
    }

    /**
     * Login is checked again here. This path opens the login screen with the extra "mark" =
     * "login" and slide animations instead of using jumpActivity.
     */
    private void AddFavorite(final BaseActivity context, String m_ulNewsID, final int ItemId) {
        if (m_application.IsLogin()) {
            INewsResource iNewsResources = UtilHttpRequest
                    .getINewsResources();
            Call<Object> call = iNewsResources.AddFavorites(MyApplication.m_szSessionId, m_ulNewsID);
            PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // The item is looked up by the position captured when the popup was opened, so
                    // this assumes the list has not been reordered since.
                    m_listItems.get(ItemId).m_ulIsCollection = 1;
                    CMTool.toast("收藏成功");
                    notifyDataSetChanged();
                }

                // A failed request leaves the collection flag and the list unchanged and shows no
                // message.
                @Override
                public void onFailure(String string) {

                }
            });

        } else {
            Intent intent = new Intent(context, LoginActvity.class);
            intent.putExtra("mark", "login");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
    }

    private void DeleteFavourite(final BaseActivity context, String m_ulNewsID, final int ItemId) {
        // DeleteMyFavourite takes the news id before the session id, which is the reverse of the
        // order AddFavorites uses. This path does not check login itself.
        Call<Object> call = UtilHttpRequest.getINewsResources().DeleteMyFavourite(m_ulNewsID, MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                m_listItems.get(ItemId).m_ulIsCollection = 0;
                CMTool.toast("取消成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

}
