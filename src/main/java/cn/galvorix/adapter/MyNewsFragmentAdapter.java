/*
 * Binds a list of ImsNews items to row views that show the HTML-rendered title, a formatted
 * release time, up to three comma-separated policy tags and a "more" button that adds an action
 * panel to the row. The open panel is tracked in m_content. Each bind and each panel action posts
 * a HidePopEntity on EventBus, and the adapter receives these itself in onEventMainThread to hide
 * that panel. Depending on m_flag, the panel's button either adds the item to favourites or
 * removes it through INewsResource calls handed to PolicyViewModel, and success callbacks update
 * m_ulIsCollection and refresh the list. The constructor registers with EventBus, so owners must
 * call unregistEventBus when they are done with the adapter.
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
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyNewsFragmentAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;// 视图容器
    private int m_itemViewResource;// 自定义项视图源
    private List<ImsNews> m_listItems;// 数据集合
    private Context m_Context;
    private MyApplication m_application;
    /**
     * Holds only the most recently opened action panel, because each showMore overwrites it; an
     * earlier panel is hidden through the HidePopEntity posted before the overwrite.
     */
    private View m_content;
    /**
     * When true, the panel button reads "取消" and removes the item from favourites; when false, it
     * reads "收藏" and adds it.
     */
    private boolean m_flag;

    public MyNewsFragmentAdapter(BaseActivity context, List<ImsNews> data,
                                 int resource, boolean flag) {
        m_Context = context;
        m_flag = flag;
        m_listContainer = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 创建视图容器并设置上下文
        m_listItems = data;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;
        // The check stops a second register call for the same instance from throwing, and the
        // registration lasts until unregistEventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, which here is the UI
     * thread of getView and the click handlers. The getParent check skips a panel that was never
     * attached or has been removed. An id of "-1" chooses hideToolsFast, and any other id chooses
     * hideTools.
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

    /**
     * Undoes the constructor's registration; until this runs, EventBus keeps a reference to this
     * adapter and through it to its Context.
     */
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call rather than reusing the view passed in, so a panel
        // added to an earlier row view does not carry over.
        convertView = LayoutInflater.from(m_Context).inflate(
                m_itemViewResource, null);
        final ImsNews imsNews = m_listItems.get(position);
        // 获取组内控件
        ImageView imgLine = (ImageView) ViewHolder.get(convertView,
                R.id.imgage_line);
        TextView m_textName = (TextView) ViewHolder.get(convertView,
                R.id.text_name);
        TextView m_textReleastTime = (TextView) ViewHolder.get(convertView,
                R.id.text_release_time);
        LinearLayout layout = (LinearLayout) ViewHolder.get(convertView,
                R.id.linear_add_comment);
        ImageView imgFavorite = (ImageView) ViewHolder.get(convertView,
                R.id.image_favorite);
        TextView textFavorite = (TextView) ViewHolder.get(convertView,
                R.id.text_favorite);
        ImageView m_imgMore = (ImageView) ViewHolder.get(convertView,
                R.id.image_more);
        TextView m_textTag1 = (TextView) ViewHolder.get(convertView,
                R.id.tag1);
        TextView m_textTag2 = (TextView) ViewHolder.get(convertView,
                R.id.tag2);
        TextView m_textTag3 = (TextView) ViewHolder.get(convertView,
                R.id.tag3);

        // 设置文字
        m_textName.setText(Html.fromHtml(imsNews.m_szTitle));
        String sz = String.format("%s",
                CMTool.getNewsFormatedTime(imsNews.m_ulDate));
        m_textReleastTime.setText(sz);
        // Shows the first three comma-separated tags in order; for "A,B", tag1 shows A, tag2 shows
        // B and tag3 keeps its layout visibility. When StringUtils.isEmpty reports the tag string
        // empty, all three tags are hidden.
        if (!StringUtils.isEmpty(imsNews.m_szPolicyTags)) {
            String[] tag = imsNews.m_szPolicyTags.split(",");
            int length = tag.length;
            if (length > 0) {
                m_textTag1.setVisibility(View.VISIBLE);
                if (length >= 1) {
                    m_textTag1.setText(tag[0]);
                    if (length >= 2) {
                        m_textTag2.setVisibility(View.VISIBLE);
                        m_textTag2.setText(tag[1]);
                        if (length >= 3) {
                            m_textTag3.setVisibility(View.VISIBLE);
                            m_textTag3.setText(tag[2]);
                        }
                    }
                }
            } else {
                m_textTag1.setVisibility(View.GONE);
                m_textTag2.setVisibility(View.GONE);
                m_textTag3.setVisibility(View.GONE);
            }
        } else {
            m_textTag1.setVisibility(View.GONE);
            m_textTag2.setVisibility(View.GONE);
            m_textTag3.setVisibility(View.GONE);
        }

        // Closes any panel left open on another row whenever a row is bound, for example while
        // scrolling.
        EventBus.getDefault().post(new HidePopEntity());
        // The final copy lets the click listener attach the panel to this row's root.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMore(finalConvertView, imsNews, position);

            }
        });

        return convertView;
    }

    /**
     * Hides any open panel first, then adds a new one to the row's root view, which must be a
     * ViewGroup for the cast to succeed.
     */
    private void showMore(View convertView, final ImsNews result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(
                R.layout.list_item_server_need_more, null);
        // The panel width is the screen width less 90dp; if Dp2Px turns 90dp into 270px on a
        // 1080px-wide screen, the panel is 810px wide.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool
                .getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content,
                R.id.layout_none);
        TextView textContact = (TextView) ViewHolder.get(m_content,
                R.id.text_contact);
        TextView textAddfavorite = (TextView) ViewHolder.get(m_content,
                R.id.text_collect);

        // The contact action is hidden for this list.
        textContact.setVisibility(View.GONE);
        if (m_flag) {
            textAddfavorite.setText("取消");
        } else {
            textAddfavorite.setText("收藏");
        }

        // Tapping the panel's empty area closes the panel.
        layoutNone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textAddfavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel closes before the action runs. In add mode, a logged-out user is sent
                // to the login screen. A logged-in user adds the item, unless m_ulIsCollection
                // already marks it, in which case only the toast "已收藏" appears.
                EventBus.getDefault().post(new HidePopEntity());
                if (!m_flag) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            AddFavorite((BaseActivity) m_Context,
                                    result.m_szNewsID, position);
                        } else {
                            CMTool.toast("已收藏");
                        }
                        // This refresh runs at once; the AddFavorite success callback refreshes
                        // again after setting m_ulIsCollection to 1.
                        MyNewsFragmentAdapter.this.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context,
                                LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else {
                    // Remove mode passes the numeric m_ulNewsID, while add mode passes the string
                    // m_szNewsID.
                    DeleteFavourite((BaseActivity) m_Context,
                            result.m_ulNewsID, position);
                }
            }
        });
    }

    /**
     * Login is checked again here. When logged out, this path opens LoginActvity with a "mark"
     * extra of "login" and a slide transition, instead of calling jumpActivity.
     */
    private void AddFavorite(BaseActivity context, String m_ulNewsID, final int ItemId) {
        if (m_application.IsLogin()) {
            INewsResource iNewsResources = UtilHttpRequest
                    .getINewsResources();
            Call<Object> call = iNewsResources.AddFavorites(
                    MyApplication.m_szSessionId, m_ulNewsID);

            PolicyViewModel.AddFavorite(context, call,
                    new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {

                            // ItemId is the row position captured when the panel opened, so the
                            // list must keep the same order until the response arrives.
                            m_listItems.get(ItemId).m_ulIsCollection = 1;
                            CMTool.toast("收藏成功");
                            MyNewsFragmentAdapter.this.notifyDataSetChanged();


                        }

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

    /***
     * 取消收藏
     */
    private void DeleteFavourite(BaseActivity context, long ulNewsID, final int ItemId) {
        INewsResource iNewsResources = UtilHttpRequest
                .getINewsResources();
        // The long id becomes a string by concatenation and is passed before the session id, which
        // is the reverse of the AddFavorites argument order.
        Call<Object> call = iNewsResources.DeleteMyFavouriteInterpretation(
                ulNewsID + "", MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call,
                new ResultMapCallBack() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        CMTool.toast("取消成功");
                        // Clearing m_ulIsCollection lets a later add from this adapter pass the ==
                        // 0 check.
                        m_listItems.get(ItemId).m_ulIsCollection = 0;
                        MyNewsFragmentAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String string) {

                    }
                });

    }

}
