/*
 * Shows a list of news items with title and release time; the first m_ulNewsNum rows get a
 * highlighted background unless their id is in m_clickOnList. Each row's more button opens an
 * action panel with a single favourite action whose meaning depends on m_flag: with m_flag set it
 * removes the favourite, otherwise it adds one after a login check. Requests go through
 * PolicyViewModel and, on success, update the item's m_ulIsCollection and refresh the list. The
 * constructor registers on the default EventBus; each HidePopEntity hides the open panel, and
 * unregistEventBus releases the adapter.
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

public class MySubscribeNewsListAdapter extends BaseAdapter {

    // 上下文
    private Context m_Context;

    private LayoutInflater m_listContainer;

    private List<ImsNews> m_listItems;

    private MyApplication m_application;

    private int m_itemViewResource;// 显示的方式（有图）

    /**
     * True when the list shows the user's favourites; the panel action then deletes instead of
     * adding.
     */
    private boolean m_flag;

    private View m_content;

    // 新闻个数
    private long m_ulNewsNum;

    /**
     * Ids of news the user has already opened; a listed id loses the new highlight even within the
     * first m_ulNewsNum rows.
     */
    private List<String> m_clickOnList;


    public MySubscribeNewsListAdapter(BaseActivity context, List<ImsNews> datas,
                                      int resource, boolean flag, long ulNewsSunm, List<String> clickOnList) {

        m_clickOnList = clickOnList;

        m_ulNewsNum = ulNewsSunm;

        // 初始化参数
        this.m_Context = context;

        m_flag = flag;
        // 获得当前上下文的LayoutInflater
        // 创建视图容器并设置上下文
        this.m_listContainer = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取新闻数据
        m_listItems = datas;

        // 获取application
        m_application = (MyApplication) context.getApplication();

        m_itemViewResource = resource;
        // Registering only when absent avoids the exception EventBus throws if the same object
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().register(this);
    }

    /**
     * No thread mode is set, so this runs on the posting thread; only an attached panel is hidden,
     * the fast way for id "-1".
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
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
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(m_Context);

        // A new row is inflated on every call and convertView is not used, so nothing from another
        // item's binding carries over.
        final View view = inflater.inflate(m_itemViewResource, null);

        final ImsNews imsNews = m_listItems.get(index);

        TextView m_textName = (TextView) ViewHolder.get(view, R.id.text_name);

        TextView m_textReleastTime = (TextView) ViewHolder.get(view, R.id.text_release_time);

        ImageView m_imgMore = (ImageView) ViewHolder.get(view, R.id.image_more);

        LinearLayout m_layoutNews = (LinearLayout) ViewHolder.get(view, R.id.layout_news);
        // With m_ulNewsNum 3, index 2 gets the new background unless its id was clicked, while
        // index 3 and later always get the normal one.
        if (m_ulNewsNum > index) {
            if (!m_clickOnList.contains(imsNews.m_szNewsID)) {
                m_layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.selector_subscribe_new));
            } else {
                m_layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.selector_news_item));
            }
        } else {
            m_layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.selector_news_item));
        }
        m_textName.setText(imsNews.m_szTitle);
        String sz = String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate));
        m_textReleastTime.setText(sz);
        // Every bind closes the open panel.
        EventBus.getDefault().post(new HidePopEntity());
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(view, imsNews, index);
            }
        });
        return view;
    }

    private void showMore(View convertView, final ImsNews result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Same sizing as the other panel: screen width minus Dp2Px of 90, e.g. 1080 minus 270
        // gives 810 pixels.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup viewGroup = (ViewGroup) convertView;
        viewGroup.addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
        TextView textAddfavorite = (TextView) ViewHolder.get(m_content, R.id.text_collect);
        // Only the favourite action is offered; its label reads cancel or favourite according to
        // m_flag.
        textContact.setVisibility(View.GONE);
        if (m_flag) {
            textAddfavorite.setText("取消");
        } else {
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
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Adding needs a logged-in user, and an item whose m_ulIsCollection is not 0 only
                // gets a notice. The notifyDataSetChanged below runs before the request answers;
                // the success callback refreshes again with the new flag.
                if (!m_flag) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            // Adding sends the string m_szNewsID, while deletion below sends the
                            // numeric m_ulNewsID.
                            AddFavorite((BaseActivity) m_Context, result.m_szNewsID, position);
                        } else {
                            CMTool.toast("已收藏");
                        }
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else {
                    // 删除收藏
                    DeleteFavourite((BaseActivity) m_Context, result.m_ulNewsID, position);
                }
            }
        });
    }

    /**
     * Repeats the login check; when logged out it opens the login screen with mark set to "login"
     * and a slide transition.
     */
    private void AddFavorite(final BaseActivity context, String m_ulNewsID, final int ItemId) {
        if (m_application.IsLogin()) {
            INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
            Call<Object> call = iNewsResources.AddFavorites(MyApplication.m_szSessionId, m_ulNewsID);
            PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // ItemId is the position captured when the panel was opened, so the flag is
                    // set on the item at that index when the response arrives.
                    m_listItems.get(ItemId).m_ulIsCollection = 1;
                    CMTool.toast("收藏成功");
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String string) {

                }
            });
        } else {
            Intent intent = new Intent(context, LoginActvity.class);
            intent.putExtra("mark", "login");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }


    private void DeleteFavourite(final BaseActivity context, long ulNewsID, final int ItemId) {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();


        // The numeric id is turned into a string; the session id comes second here but first in
        // AddFavorites.
        Call<Object> call = iNewsResources.DeleteMyFavourite(ulNewsID + "", MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                CMTool.toast("取消成功");
                // Clearing the flag lets this item be added again once the list redraws.
                m_listItems.get(ItemId).m_ulIsCollection = 0;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }
}
