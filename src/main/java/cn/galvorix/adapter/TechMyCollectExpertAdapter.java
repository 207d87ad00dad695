/*
 * Binds a list of expert records into rows that show an avatar, a name, a type and one or two
 * fields of expertise, plus a delete checkbox whose visibility follows a shared flag object.
 * Tapping the more icon inflates a popup panel into that row and keeps it in m_content, so that a
 * HidePopEntity posted on the EventBus can hide it. getView, showMore and each panel action post
 * that event first, which closes any open panel. From the panel the user can contact the expert,
 * or add or remove a favorite through a network call whose success callback updates the shared
 * list and refreshes the rows. The constructor registers the adapter on the default EventBus, so
 * the owner must call unregisterEventBus when the list is discarded.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import cn.galvorix.activity.homePage.technology.ExpertViewActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechMyCollectExpertAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;// 视图容器
    private MyApplication m_application;
    private List<ImsExpertInfo> m_listItems;// 数据集合
    private int m_itemViewResource;// 自定义项视图源
    /**
     * When true, the panel's collect button reads "取消" and removes the favorite; when false it
     * reads "收藏" and adds one.
     */
    private boolean m_isMyFavorate;
    /**
     * Shared visibility flags; only m_bIs3Visible is read here. When it is null, the checkbox
     * keeps whatever visibility and state the row already had.
     */
    private ImsShowDel m_showDel;
    /**
     * Only the most recently opened panel is held, so a hide event acts on that panel alone.
     */
    private View m_content;

    public TechMyCollectExpertAdapter(Activity mContext, List<ImsExpertInfo> data, int itemViewResource, boolean isMyFavorate, ImsShowDel show) {
        m_isMyFavorate = isMyFavorate;
        m_Context = mContext;
        // The context must be a BaseActivity; any other Activity makes this cast throw
        // ClassCastException.
        m_application = (MyApplication) ((BaseActivity) mContext).getApplication();
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = itemViewResource;
        m_listItems = data;
        m_showDel = show;
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * EventBus keeps a reference to every registered subscriber, so without this call the adapter
     * and its context stay reachable after the list is gone.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread, whatever the method name
     * suggests. The handler acts only when a panel exists and is still attached to a row; an id of
     * "-1" takes hideToolsFast, and any other id takes hideTools.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        if (m_content != null && m_content.getParent() != null)
            if ("-1".equals(model.getId()))
                CMTool.hideToolsFast(m_Context, m_content);
            else
                CMTool.hideTools(m_Context, m_content);
    }

    @Override
    public int getCount() {
        // The count follows the shared list, so a removal in deleteFavorite shrinks the list on
        // the next refresh.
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
        // The row is inflated without a parent. A recycled row is reused as it is, and
        // ViewHolder.get finds its child views by id.
        if (convertView == null)
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
        ImsExpertInfo expertInfo = m_listItems.get(position);
        final TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        final TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        final TextView m_textProduct = ViewHolder.get(convertView, R.id.text_product);
        final ImageView m_headerview = ViewHolder.get(convertView, R.id.img_expert_header);
        final ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);
        final CheckBox m_cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
        // The listener is replaced on each bind, so a recycled checkbox writes to the current
        // position. Because it is attached before setChecked below, setChecked(false) in the
        // hidden branch also clears m_bSelected on the item whenever the checked state changes. As
        // a result, leaving delete mode drops earlier selections.
        m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    m_listItems.get(position).m_bSelected = true;
                else
                    m_listItems.get(position).m_bSelected = false;
            }
        });

        if (m_showDel != null) {
            if (m_showDel.m_bIs3Visible) {
                m_cbDelete.setVisibility(View.VISIBLE);
                m_cbDelete.setChecked(m_listItems.get(position).m_bSelected);
            } else {
                m_cbDelete.setChecked(false);
                m_cbDelete.setVisibility(View.GONE);
            }
        }
        ImageLoaderUtil.setHeader(m_headerview, expertInfo.m_ulUserHeader);
        m_textName.setText(expertInfo.m_strExpertName);
        // The tabs and spaces pad the two-character label so that its colon lines up with the
        // four-character label below it.
        m_textType.setText("类\t\t   型：" + expertInfo.m_strExpertType);
        m_textProduct.setEllipsize(TextUtils.TruncateAt.END);
        m_textProduct.setSingleLine();
        String strField2 = expertInfo.m_strField2;
        // An empty or null second field shows only the first; for example, "A" with null gives
        // "擅长领域：A", while "A" with "B" gives "擅长领域：A、B".
        if (strField2 == null || strField2.equals(""))
            m_textProduct.setText("擅长领域：" + expertInfo.m_strField1);
        else
            m_textProduct.setText("擅长领域：" + expertInfo.m_strField1 + "、" + expertInfo.m_strField2);

        // Every rebind, including the one after notifyDataSetChanged, closes whatever panel is
        // open.
        EventBus.getDefault().post(new HidePopEntity());
        // convertView is reassigned above, so the anonymous listener needs this final copy.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, expertInfo, position);
            }
        });
        m_headerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ExpertViewActivity.class);
                // The expert screen receives the user id, not the expert id, under the "userid"
                // key.
                intent.putExtra("userid", expertInfo.m_ulUserID);
                m_Context.startActivity(intent);
                ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        return convertView;
    }

    private void showMore(View convertView,
                          final ImsExpertInfo result, final int position) {
        // The open panel is hidden before m_content is replaced, because the hide handler can
        // reach only the panel held in that field.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The panel is as wide as the screen minus Dp2Px(90) and as tall as the row.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)convertView).addView(m_content);
        // The row's root view must be a ViewGroup, or the cast on the line above throws.
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textAddfavorite = ViewHolder.get(m_content, R.id.text_collect);
        textContact.setText("联系我");
        if (m_isMyFavorate) {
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
                // A logged-in user is sent to the contact screen only for someone else's entry;
                // tapping one's own entry does nothing.
                if (m_application.IsLogin()) {
                    long biduserid = result.m_ulUserID;
                    if (biduserid != m_application.GetLocalUserID())
                        CMTool.jumpContact((Activity) m_Context, biduserid);
                } else {
                    Intent intent = new Intent(m_Context, LoginActvity.class);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        textAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());

                // An item that is already collected (m_ulIsCollection not 0) only gets a toast.
                // notifyDataSetChanged runs right away, before the network reply, and closes the
                // panel through the rebind.
                if (!m_isMyFavorate) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            addFavorite((BaseActivity) m_Context, result.m_ulExpertID, position);
                        } else
                            CMTool.toast("已收藏");
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context,
                                LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else
                    deleteFavorite((BaseActivity) m_Context, result.m_ulExpertID, position);
            }
        });
    }

    private void addFavorite(final BaseActivity m_context, final long m_ulExpertID, final int position) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        // The request carries the session id and the expert id; the result is handled by
        // TechnologyViewModel.AddFavorite through the callback.
        Call<Object> call = iTechnologyResource.AddFavoriteExpert(m_application.m_szSessionId, m_ulExpertID);
        TechnologyViewModel.AddFavorite(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // The position was captured when the panel opened. Marking the item collected
                // makes a later tap show only the "已收藏" toast.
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
     * On success the row holding that expert id is removed from the shared list. Setting the
     * flag first has an effect only if other code still holds that item.
     */
    private void deleteFavorite(final BaseActivity m_context, final long m_ulExpertID, final int position) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = iTechnologyResource.DeleteFavoriteExpert(m_ulExpertID, m_application.m_szSessionId);
        TechnologyViewModel.DeleteFavorite(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                //已成功删除服务器上的收藏数据
                CMTool.toast("取消成功");
                // The loop stops at the first matching id, so only one row goes even if the id
                // appears twice.
                for (int i = 0; i < m_listItems.size(); i++) {
                    if (m_listItems.get(i).m_ulExpertID == m_ulExpertID) {
                        m_listItems.get(i).m_ulIsCollection = 0;
                        m_listItems.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }
}
