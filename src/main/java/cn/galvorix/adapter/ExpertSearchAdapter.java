/*
 * Lists search results as a header image and a name in a ListView, using item_expertsearch rows
 * whose child views are cached in a ViewHolder stored on each row's tag. The constructor
 * subscribes the adapter to the default EventBus. It stays subscribed until unregistEventbus is
 * called, so the owner must call that when it is done with the adapter. Every getView posts a
 * HidePopEntity, which this adapter also receives. onEventMainThread then hides the content view
 * through CMTool when that view exists and is attached.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExpertSearchAdapter extends BaseAdapter {
    // 数据容器
    public List<ImsNewsWebDatas> m_data;
    private Context mContext;
    // 视图容器
    private LayoutInflater listContainer;
    // XML布局
    private View content;
    private MyApplication m_application;

    /**
     * Takes a BaseActivity because getApplication is called on it.
     */
    public ExpertSearchAdapter(BaseActivity context, List<ImsNewsWebDatas> data) {
        this.mContext = context;
        listContainer = LayoutInflater.from(mContext);
        EventBus.getDefault().register(this);
        m_data = data;
        m_application = (MyApplication) context.getApplication();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 订阅消息(隐藏分类弹出)
     *
     * @param model
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // Both content and its parent are checked, so CMTool only receives a view that exists and
        // is attached to a parent.
        if (content != null) {
            if (content.getParent() != null) {
                // An id of "-1" selects the fast hide. Any other id selects the normal hide.
                if ("-1".equals(((HidePopEntity) model).getId())) {
                    CMTool.hideToolsFast(mContext, content);
                } else {
                    CMTool.hideTools(mContext, content);
                }
            }
        }
    }

    /**
     * Removes the registration made in the constructor. Until this runs, the default bus keeps a
     * reference to the adapter and keeps delivering events to it.
     */
    public void unregistEventbus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_data.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId's position-based id, this returns the actual data element for the row.
        return m_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder listItemView = null;
        // A new row inflates the layout and caches both child views in a ViewHolder on its tag. A
        // recycled row takes the holder back from the tag and skips findViewById.
        if (convertView == null) {
            listItemView = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_expertsearch,
                    null);
            listItemView.m_textName = (TextView) convertView
                    .findViewById(R.id.text_name);

            listItemView.m_headerview = (ImageView) convertView
                    .findViewById(R.id.img_expert_header);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        ImsNewsWebDatas expertInfo = m_data.get(position);

        // Posted on every bind, so each subscriber to HidePopEntity, this adapter included, runs
        // once per row drawn.
        EventBus.getDefault().post(new HidePopEntity());
        // A null or empty ImagePath calls setHeader with 0; any other value is loaded as an image
        // path.
        if (TextUtils.isEmpty(expertInfo.ImagePath)) {
            ImageLoaderUtil.setHeader(listItemView.m_headerview, 0);
        } else {
            ImageLoaderUtil.defaultImage(listItemView.m_headerview,
                    expertInfo.ImagePath);
        }
        // A null name is shown as empty; any other name is parsed as HTML.
        listItemView.m_textName.setText(Html.fromHtml(expertInfo.Name == null ? ""
                : expertInfo.Name));
        return convertView;
    }

    class ViewHolder {
        TextView m_textName;
        ImageView m_headerview;
    }
}
