/*
 * Binds a list of technology requirement records into rows that show an HTML-formatted title and a
 * view count, plus a delete checkbox whose visibility follows m_bIs1Visible on a shared flag
 * object. The more icon inflates a popup panel into the row and keeps it in m_content; any
 * HidePopEntity posted on the EventBus hides it, and binding, opening and each panel action post
 * one. The panel offers contact with the record's user and, depending on m_flag, adding or
 * removing a favorite through a network call that updates the shared list on success. The
 * constructor registers with the default EventBus, and unregistEventbus must be called when the
 * list is discarded.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.model.ImsTechnologyInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechMyCollectRequireAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;// 视图容器
    private List<ImsTechnologyInfo> m_listItems;// 数据集合
    private MyApplication m_application;
    private int m_itemViewResource;// 自定义项视图源
    /**
     * When true, the collect button reads "取消" and deletes the favorite; when false it reads "收藏"
     * and adds one.
     */
    private boolean m_flag;
    /**
     * Only m_bIs1Visible is read; when this is null, the checkbox is left as the row already had
     * it.
     */
    private ImsShowDel m_show;
    /**
     * Holds only the latest panel, so a hide event reaches only that one.
     */
    private View m_content;

    public TechMyCollectRequireAdapter(Context mContext, List<ImsTechnologyInfo> data, int resource, boolean flag, ImsShowDel show) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = data;
        m_flag = flag;
        m_show = show;
        // The parameter is typed Context, but it must be a BaseActivity or this cast throws.
        m_application = (MyApplication) ((BaseActivity) mContext).getApplication();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // Runs on the posting thread because no threadMode is set. It acts only on an attached
        // panel: an id of "-1" takes the fast hide, and any other id takes hideTools.
        if (m_content != null && m_content.getParent() != null)
            if ("-1".equals(model.getId()))
                CMTool.hideToolsFast(m_Context, m_content);
            else
                CMTool.hideTools(m_Context, m_content);
    }

    public void unregistEventbus() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
        LinearLayout m_layoutNews = ViewHolder.get(convertView, R.id.layout_news);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        ImageView imageRecommend = ViewHolder.get(convertView, R.id.image_recommend);
        TextView textRelease = ViewHolder.get(convertView, R.id.text_release);
        final CheckBox m_cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
        final ImageView m_imageTchenologyHelp = ViewHolder.get(convertView, R.id.image_technology_help);
        final ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);
        final TextView m_textViewcount = ViewHolder.get(convertView, R.id.text_viewcount);
        // Replaced on each bind. Being attached before setChecked, it also clears m_bSelected on
        // the item when the hidden branch unchecks a checked box.
        m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    m_listItems.get(position).m_bSelected = true;
                else
                    m_listItems.get(position).m_bSelected = false;
            }
        });
        if (m_show != null) {
            if (m_show.m_bIs1Visible) {
                m_cbDelete.setVisibility(View.VISIBLE);
                m_cbDelete.setChecked(m_listItems.get(position).m_bSelected);
            } else {
                m_cbDelete.setChecked(false);
                m_cbDelete.setVisibility(View.GONE);
            }
        }

        // Recycled rows may carry an image from an earlier bind, so the help image is cleared and
        // hidden and the news layout is shown each time.
        m_imageTchenologyHelp.setImageBitmap(null);
        m_layoutNews.setVisibility(View.VISIBLE);
        m_imageTchenologyHelp.setVisibility(View.GONE);
        final ImsTechnologyInfo result = m_listItems.get(position);
        m_textViewcount.setText("浏览量：" + result.m_ulViewCount);
        // The title is parsed as HTML, so its markup is rendered rather than shown as text.
        m_textName.setText(Html.fromHtml(result.m_szTitle));
        // Closes any open panel whenever rows are rebound.
        EventBus.getDefault().post(new HidePopEntity());
        // convertView is reassigned above, so the listener needs this final copy.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });
        return convertView;
    }

    private void showMore(View convertView,
                          final ImsTechnologyInfo result, final int position) {
        // The current panel is hidden before m_content is overwritten, after which it can no
        // longer be reached.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The panel width is the screen width minus Dp2Px(90), and it fills the row's height.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textAddfavorite = ViewHolder.get(m_content, R.id.text_collect);
        textContact.setText("联系我");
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
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // A logged-in user is sent to contact only when the record's user is not the local
                // user. Otherwise the login screen opens through jumpActivity.
                if (m_application.IsLogin()) {
                    long biduserid = result.m_ulUserID;
                    if (biduserid != m_application.GetLocalUserID())
                        CMTool.jumpContact((Activity) m_Context, biduserid);
                } else {
                    Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                    ((BaseActivity) m_Context).jumpActivity(intent);
                }
            }
        });
        textAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // An item with a non-zero m_ulIsCollection gets only the "已收藏" toast. The
                // immediate notifyDataSetChanged rebinds the rows and so closes the panel before
                // any reply arrives.
                if (!m_flag) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            addFavorite((BaseActivity) m_Context, result.m_szTechnologyID, position);
                        } else
                            CMTool.toast("已收藏");
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context,
                                LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else
                    deleteFavorite((BaseActivity) m_Context, result.m_szTechnologyID, position);
            }
        });
    }

    private void addFavorite(final BaseActivity m_context, String m_szTechnologyID, final int position) {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Uses the getITechnologyResources getter and passes the session id, the technology id and
        // the fixed string "xq".
        Call<Object> call = iTechnologyResources.AddFavoriteTechnology(m_application.m_szSessionId, m_szTechnologyID, "xq");
        TechnologyViewModel.AddFavorite(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Marks the item at the captured position as collected, so a repeat tap only
                // toasts.
                m_listItems.get(position).m_ulIsCollection = 1 ;
                CMTool.toast("收藏成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    /**
     * On success the item that was at the captured position when the request was made is removed
     * from the shared list, even if the list changed in the meantime.
     */
    private void deleteFavorite(final BaseActivity m_context, String szTechnologyID, final int position) {
        final ImsTechnologyInfo item = m_listItems.get(position);
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        Call<Object> call = iTechnologyResources.DeleteFavoriteTechnology(szTechnologyID, m_application.m_szSessionId);
        TechnologyViewModel.DeleteFavorite(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                CMTool.toast("取消成功");
                //已成功删除服务器上的收藏数据
                item.m_ulIsCollection = 0;
                // remove(Object) deletes the first element equal to item; if it is no longer in
                // the list, nothing is removed, but the refresh still runs.
                m_listItems.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

}
