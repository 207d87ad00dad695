/*
 * Displays a collection list that mixes four entity types (area, finance, investment organisation
 * and course) in rows that are reused. getView picks the binding by each item's exact class,
 * writes that type's texts and image, and shows that type's delete checkbox when the matching
 * ImsShowDel flag is set. Checkbox changes are stored in the item's m_bSelected. The "more" icon
 * calls showMore, which adds a sliding panel to the row and passes its contact and cancel actions
 * to the ICustomListener as codes 3 and 4. The adapter registers on the default EventBus when
 * built, and any HidePopEntity post closes the open panel, so the owner must call
 * unregisterEventBus.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;
import cn.galvorix.model.EntrepreneurMoocsListEntity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 内容列表适配器
 */
public class MyEntrepreneurCollectAdapter extends BaseAdapter
{
    private Context m_Context = null;
    private LayoutInflater m_listContainer = null;
    private MyApplication m_application = null;
    private int m_itemViewResource = 0;
    /**
     * Holds items of any of the four entity types; an item whose class is none of them gets no new
     * binding and keeps whatever a reused row last showed.
     */
    private List<?> m_listItems = null;
    private ICustomListener m_listener = null;
    /**
     * Compared against "4" in showMore, so it must not be null when a panel opens.
     */
    private String m_type;
    /**
     * Flags 1 to 4 switch delete mode on per entity type. When this is null, checkbox visibility
     * and state are left as the layout or the reused row had them.
     */
    private ImsShowDel m_show = null;
    /**
     * Refers only to the last panel opened, which is the one a hide event closes.
     */
    private View m_content = null;;

    /**
     * 初始化
     */
    public MyEntrepreneurCollectAdapter(Context context, List<?> data, int resource,
                                        ICustomListener listener, String kind, ImsShowDel show)
    {
        this.m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        // The context must be a BaseActivity at runtime, or this cast throws.
        m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
        m_itemViewResource = resource;
        m_listItems = data;
        m_listener = listener;
        m_type = kind;
        m_show = show;

        // EventBus rejects a second registration of the same object, so registration happens only
        // once.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    // Hides the open "more" panel when a HidePopEntity is posted
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
    	// Acts only on a panel that is attached to a row; an id of "-1" hides it without the
    	// normal animation.
    	if (m_content != null && m_content.getParent() != null)
		{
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
        // Until this runs, the EventBus keeps this adapter and its context reachable and keeps
        // delivering hide events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        // Both getItem and getItemId return fixed values, so consumers must go through the
        // listener or m_listItems for data.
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
        // Rows are reused, so every branch below must reset each view it uses; the ViewHolder
        // lookups fetch the child views of this row.
        if (convertView == null)
        {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
        ImageView m_image = ViewHolder.get(convertView, R.id.image);
        ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
        ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
        RelativeLayout layout = ViewHolder.get(convertView, R.id.layout_nopic);
        final CheckBox m_cbDelete = ViewHolder.get(convertView, R.id.cb_delete);

        // Price is hidden for every type and no branch shows it again.
        m_textPrice.setVisibility(View.GONE);

        // getClass().equals needs an exact match, so a subclass of these entities falls through
        // every branch.
        if (m_listItems.get(position).getClass().equals(EntrepreneurAreaListEntity.class)) {

            final EntrepreneurAreaListEntity result = (EntrepreneurAreaListEntity) m_listItems.get(position);
            // The listener is replaced before setChecked runs, so a reused row's old listener
            // cannot write this item's state into the previous item.
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b == true)
                       result.m_bSelected = true;
                     else
                    		 result.m_bSelected = false;
                }
            });
            // In delete mode the box shows the stored selection. Otherwise setChecked(false) fires
            // the new listener, which clears this item's m_bSelected before the box is hidden, so
            // leaving delete mode drops earlier selections as rows are bound.
            if (m_show != null)
            {
	            if (m_show.m_bIs1Visible == true)
				{
					m_cbDelete.setVisibility(View.VISIBLE);
					m_cbDelete.setChecked(result.m_bSelected);
				} else
				{
					m_cbDelete.setChecked(false);
					m_cbDelete.setVisibility(View.GONE);
				}
            }

            m_textName.setText(result.baseName);
            m_textType.setText(result.spaceType);
            m_textCompany.setText(result.spaceSize + "　" + result.province + "·" + result.city);
            m_image.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(m_image, result.image);
            // Binding any row closes the open panel, for example when rows scroll or the list
            // redraws.
            EventBus.getDefault().post(new HidePopEntity());
            // The row view is captured so that the panel is added to the row that was clicked.
            final View finalConvertView1 = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore(finalConvertView1, result, position);
                }
            });
        } else if (m_listItems.get(position).getClass().equals(EntrepreneurFinanceListEntity.class)) {
            final EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity) m_listItems.get(position);
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b == true)
                        result.m_bSelected = true;
                    else
                        result.m_bSelected = false;
                }
            });
           // Same checkbox rules as the area branch, driven by flag 2 for finance items.
           if (m_show != null)
           {
	            if (m_show.m_bIs2Visible == true)
				{
					m_cbDelete.setVisibility(View.VISIBLE);
					m_cbDelete.setChecked(result.m_bSelected);
				} else
				{
					m_cbDelete.setChecked(false);
					m_cbDelete.setVisibility(View.GONE);
				}
           }
            m_textName.setText(result.baseName);
            m_textType.setText(result.projectField);
            m_textCompany.setText(result.city);
            m_image.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(m_image, result.image);
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView1 = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore(finalConvertView1, result, position);
                }
            });

        } else if (m_listItems.get(position).getClass().equals(EntrepreneurInvestOrgListEntity.class)) {
            final EntrepreneurInvestOrgListEntity result = (EntrepreneurInvestOrgListEntity) m_listItems.get(position);
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b == true)
                        result.m_bSelected = true;
                    else
                        result.m_bSelected = false;
                }
            });
            // Flag 3 controls investment organisation rows, which show the industry and a brief
            // description.
            if (m_show != null)
            {
	            if (m_show.m_bIs3Visible == true)
				{
					m_cbDelete.setVisibility(View.VISIBLE);
					m_cbDelete.setChecked(result.m_bSelected);
				} else
				{
					m_cbDelete.setChecked(false);
					m_cbDelete.setVisibility(View.GONE);
				}
            }

            m_textName.setText(result.baseName);
            m_textType.setText(result.industry);
            m_textCompany.setText(result.m_szBriefDescription);
            m_image.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(m_image, result.image);
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView1 = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore(finalConvertView1, result, position);
                }
            });
        } else if (m_listItems.get(position).getClass().equals(EntrepreneurMoocsListEntity.class)) {
            final EntrepreneurMoocsListEntity result = (EntrepreneurMoocsListEntity) m_listItems.get(position);
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b == true)
                        result.m_bSelected = true;
                    else
                        result.m_bSelected = false;
                }
            });
            // Flag 4 controls course rows.
            if (m_show != null)
            {
	            if (m_show.m_bIs4Visible == true)
				{
					m_cbDelete.setVisibility(View.VISIBLE);
					m_cbDelete.setChecked(result.m_bSelected);
				} else
				{
					m_cbDelete.setChecked(false);
					m_cbDelete.setVisibility(View.GONE);
				}
            }
            
            m_textName.setText(result.baseName);
            m_textType.setText(result.typeCost);
            m_image.setVisibility(View.VISIBLE);
            m_textCompany.setText(result.collectionNum + "人收藏　" + result.studentNum + "人已学");
            ImageLoaderUtil.defaultImage(m_image, result.image);
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView1 = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener()
			{
                @Override
                public void onClick(View view) 
                {
                    showMore(finalConvertView1, result, position);
                }
            });
        }

        return convertView;
    }

    /**
     * Closes any open panel, then inflates a new panel on every call and adds it to the row. A row
     * that is reused or opened again can therefore hold several panels, and only the newest is
     * tracked in m_content.
     */
    private void showMore(View convertView, final Object result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_entrepreneur_more, null);
        // The width is the screen width minus Dp2Px(90): for example 1080 px minus 270 gives 810
        // px, as tall as the row.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);

        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        TextView textOther = ViewHolder.get(m_content, R.id.text_other);

        // The button always reads "取消", since every row here is already collected; m_type alone
        // decides whether contact is shown.
        textCollect.setText("取消");

        // A kind of "4" hides the contact action; any other value leaves it as the layout defines
        // it.
        if (m_type.equals("4"))
        	textContact.setVisibility(View.GONE);

        textOther.setVisibility(View.GONE);

        // Tapping the blank area only posts a hide, which closes this panel.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
                // Code 3 asks the listener to contact this item; the panel is closed first, and
                // m_listener must be non-null.
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
                // Code 4 asks the listener to remove this item from the collection, along with its
                // row position.
                m_listener.onCustomListener(4, result, position);
            }
        });
    }
}
