/*
 * Shows service or organisation rows, each with an overflow button that slides an action panel
 * over the row, and routes the panel's actions to an ICustomListener. m_bIsOrg switches getCount
 * and getView to the organisation list; otherwise m_bIsMyServer picks the edit-style panel over
 * the contact/collect one. Only the latest panel is tracked in m_content; every panel open and
 * every row bind first posts a HidePopEntity on the default EventBus, which this adapter itself
 * receives and uses to hide that panel. The constructor registers the adapter, so its owner must
 * call unregistEventBus when done.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerListServerAdapter extends BaseAdapter {
	private Context m_Context;
	// 向BaseAdapter提供三函数变量：动态数组，视图容器的布局
	private List<ServerListEntity> m_listItems;
    /**
     * Organisation rows, read only when m_bIsOrg is true.
     */
    private List<ServerOrgEntity> m_orgList;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
    private ICustomListener m_listener;
    /**
     * When true, getCount and getView use m_orgList instead of m_listItems; m_bIsMyServer is
     * checked only when this is false.
     */
    private boolean m_bIsOrg;
    /**
     * Selects rows for the owner's own services, whose panel offers editing.
     */
    private boolean m_bIsMyServer;
    /**
     * The action panel most recently added by a showMore method; each new open replaces this
     * reference.
     */
    private View m_content;

	public ServerListServerAdapter(Context mContext, List<ServerListEntity> data, int resource, ICustomListener listener) {
		m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext); 
		m_itemViewResource = resource;
		m_listItems = data;
        m_listener = listener;

        // The check avoids registering the same instance twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
	}

    /**
     * Receives every HidePopEntity posted on the default bus, including the ones this adapter
     * posts itself.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model){
        // Hides the tracked panel only if one exists and is still attached to a parent; an id of
        // "-1" selects the fast hide, any other id the normal one.
        if(m_content != null && m_content.getParent() != null){
            if("-1".equals(model.getId())){
                CMTool.hideToolsFast(m_Context, m_content);
            }else{
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * The owner calls this once the list is gone, since the bus keeps a reference to this adapter
     * until it is unregistered.
     */
    public void unregistEventBus(){
        EventBus.getDefault().unregister(this);
    }

	public int getCount() {
		// Counts whichever list the org flag selects; that list must be non-null.
		return m_bIsOrg ? m_orgList.size() : m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

        ImageView imageLine = (ImageView) ViewHolder.get(convertView, R.id.imgage_line);
        ImageView m_image = (ImageView) ViewHolder.get(convertView, R.id.image);
        ImageView imageNew = (ImageView) ViewHolder.get(convertView, R.id.image_new);
        TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price);
        ImageView m_imageMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);

        if(m_bIsOrg){
            final ServerOrgEntity result = m_orgList.get(position);

            // The name is parsed as HTML, so markup in base_Name is rendered rather than shown as
            // text.
            m_textName.setText(Html.fromHtml(result.base_Name));
            if(StringUtils.isEmpty(result.org_ScopeBussiness)){
                m_textType.setText("主营：");
            }else{
                m_textType.setText("主营："+ result.org_ScopeBussiness + "等");
            }

            // The rate is scaled by 100 and truncated by the int cast, e.g. 0.956 gives 95.6 and
            // then 95%.
            m_textCompany.setText("好评率：" + (int) (result.rate_Reputation * 100.0) + "%");
            m_textPrice.setVisibility(View.GONE);

            ImageLoaderUtil.defaultImage(m_image, result.image);

            // Posting here hides any open panel whenever a row is bound, for example while the
            // list scrolls, so a panel does not stay over a row that now shows another item.
            EventBus.getDefault().post(new HidePopEntity());

            // The row view is copied to a final local so the click handler can add the panel into
            // it later.
            final View finalConvertView = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView, result, position);
                }
            });
        }else if(m_bIsMyServer){
            // Same fields and fallbacks as the default branch; only the click handler differs,
            // opening the edit-style panel.
            final ServerListEntity result = m_listItems.get(position);
            m_textName.setText(Html.fromHtml(StringUtils.checkEmpty(result.base_Name)));
            if(result.kindFirst != null){
                m_textType.setText(result.kindFirst.base_Name);
            }else{
                m_textType.setText("");
            }

            if(result.sysAuthentication != null){
                m_textCompany.setText(result.sysAuthentication.base_Name);
            }else{
                m_textCompany.setText("暂无");
            }

            m_textPrice.setText("￥ " + String.valueOf(result.price) + "起");
            ImageLoaderUtil.defaultImage(m_image, result.image);

            EventBus.getDefault().post(new HidePopEntity());

            final View finalConvertView = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMyServer(finalConvertView, result, position);
                }
            });
        }else{
            // Default branch: service fields with the same fallbacks, and the overflow button
            // opens the contact/collect panel.
            final ServerListEntity result = m_listItems.get(position);

            m_textName.setText(Html.fromHtml(StringUtils.checkEmpty(result.base_Name)));
            if(result.kindFirst != null){
                m_textType.setText(result.kindFirst.base_Name);
            }else{
                m_textType.setText("");
            }

            if(result.sysAuthentication != null){
                m_textCompany.setText(result.sysAuthentication.base_Name);
            }else{
                m_textCompany.setText("暂无");
            }
            m_textPrice.setText("￥ " + String.valueOf(result.price) + "起");
            ImageLoaderUtil.defaultImage(m_image, result.image);

            EventBus.getDefault().post(new HidePopEntity());

            final View finalConvertView = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView, result, position);
                }
            });
        }

		return convertView;
	}

    /**
     * Opens the contact/collect panel for a service row: a hide request goes out first, then a new
     * panel is inflated, sized to screen width minus 90 dp and full height, added into the row
     * view and shown by CMTool.showTools. The row view must be a ViewGroup or the cast throws. A
     * click on the empty area hides the panel; contact and collect hide it and call the listener
     * with codes 3 and 4 plus the item and position.
     */
    private void showMore(View convertView, final ServerListEntity result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());

        m_content = m_listContainer.inflate(R.layout.list_item_server_like_more, null);
        // Width example: on a 1080-pixel screen where 90 dp is 270 pixels, the panel is 810 pixels
        // wide.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);

        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
        TextView textGood = (TextView) ViewHolder.get(m_content, R.id.text_good);
        TextView textCount = (TextView) ViewHolder.get(m_content, R.id.text_count);
        TextView textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = (TextView) ViewHolder.get(m_content, R.id.text_collect);

        // getFormatDouble formats the rate as stored before the percent sign, whereas
        // showMoreMyServer uses getFormatDouble100.
        textGood.setText(StringUtils.getFormatDouble(result.rate_Reputation) + "%");
        // The exchange count is followed by 次 (times).
        textCount.setText(result.exchange + "次");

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
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, result, position);
            }
        });
    }

    /**
     * Same flow for an organisation row, with a layout that has no rating or count fields; codes 3
     * and 4 pass the ServerOrgEntity to the listener.
     */
    private void showMore(View convertView, final ServerOrgEntity result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());

        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);

        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = (TextView) ViewHolder.get(m_content, R.id.text_collect);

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
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, result, position);
            }
        });
    }

    /**
     * Variant for the owner's services: the contact button is relabelled 编辑 (edit) and still sends
     * code 3, while the collect button is relabelled 删除 (delete) and set GONE, so code 4 cannot be
     * triggered from this panel.
     */
    private void showMoreMyServer(View convertView, final ServerListEntity result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());

        m_content = m_listContainer.inflate(R.layout.list_item_server_like_more, null);
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);

        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
        TextView textGood = (TextView) ViewHolder.get(m_content, R.id.text_good);
        TextView textCount = (TextView) ViewHolder.get(m_content, R.id.text_count);
        TextView textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = (TextView) ViewHolder.get(m_content, R.id.text_collect);

        textContact.setText("编辑");
        textCollect.setText("删除");
        textCollect.setVisibility(View.GONE);

        textGood.setText(StringUtils.getFormatDouble100(result.rate_Reputation) + "%");
        textCount.setText(result.exchange + "次");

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
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, result, position);
            }
        });
    }
}
