/*
 * Binds a mixed list of search results to one shared row layout, choosing the fields to show from
 * the exact runtime class of each item, which is one of four entity classes. Each row's more
 * button calls showMore, which adds an action panel on top of that row and keeps only the latest
 * panel in m_content. Any HidePopEntity posted on the default EventBus reaches onEventMainThread,
 * which hides that panel. The constructor registers the adapter with EventBus, so the owner has to
 * call unregisterEventBus when it is finished with the adapter. Contact and collect taps go to the
 * ICustomListener with codes 3 and 4, the item and its position.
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
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***
 * 创业苑搜索
 */
public class MyEntrepreneurSerchAdapter extends BaseAdapter{
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private List<?> m_listItems;
	private Context m_Context;
	private MyApplication m_application;
	private ICustomListener m_listener;
	/**
	 * The most recently inflated more-panel. Each showMore call replaces it, so events can only
	 * hide the latest panel.
	 */
	private View m_content;
	/**
	 * Compared with "4" in showMore, where that value hides the contact action. It must not be
	 * null, because equals is called on it.
	 */
	private String m_type;

	public MyEntrepreneurSerchAdapter(Context mContext, List<?> listItems, int itemViewResource, ICustomListener listener, String tpye) {
		m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		// The context must be a BaseActivity, or this cast throws ClassCastException during
		// construction.
		m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
		m_itemViewResource = itemViewResource;
		m_listItems = listItems;
		m_listener = listener;
		m_type = tpye;
		// EventBus throws if the same subscriber is registered twice, so registration is skipped
		// when it has already happened.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Does nothing unless a panel exists and is still attached to a row. An id of "-1" takes
		// the fast hide. Any other id, including a null one, takes the normal hide.
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}

	/**
	 * The owner must call this once it is done with the adapter, or the default EventBus keeps a
	 * reference to the adapter.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	public int getCount() {
		return m_listItems.size();
	}

	/**
	 * Items are not exposed here, so callers have to read them from their own copy of the list.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		//自定义视图
		if(convertView==null){
			// The row is inflated with no parent, so layout parameters on the root of the XML are
			// not applied.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		final View finalConvertView = convertView;
		ImageView m_imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		ImageView m_imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
		RelativeLayout m_layoutNopic = ViewHolder.get(convertView, R.id.layout_nopic);
		// Price is hidden for every item type, and resetting it here covers recycled rows.
		m_textPrice.setVisibility(View.GONE);
		// The class is matched exactly with equals, so a subclass of these entities matches no
		// branch. The recycled row then keeps whatever it showed before.
		if(m_listItems.get(position).getClass().equals(EntrepreneurAreaListEntity.class)){
			final EntrepreneurAreaListEntity result = (EntrepreneurAreaListEntity)m_listItems.get(position);
			m_textName.setText(Html.fromHtml(result.m_szSpaceName));
			m_textType.setText(result.m_szSpaceType);
			// A full-width space separates the size from the province and city, which are joined
			// by a middle dot.
			m_textCompany.setText(result.m_szSpaceSize + "　" + result.m_szProvince + "·" + result.m_szCity);
			m_image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(m_image, result.m_szSpacePicture);
			// Binding any row posts a hide event, so scrolling closes whichever panel is open.
			EventBus.getDefault().post(new HidePopEntity());
			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});
		}else if(m_listItems.get(position).getClass().equals(EntrepreneurFinanceListEntity.class)){
			final EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity)m_listItems.get(position);
			m_textName.setText(Html.fromHtml(StringUtils.checkEmpty(result.title)));
			m_textType.setText(result.industry);
			m_textCompany.setText(result.city);
			m_image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(m_image, result.image);
			EventBus.getDefault().post(new HidePopEntity());
			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});
		}else if(m_listItems.get(position).getClass().equals(EntrepreneurInvestOrgListEntity.class)){
			final EntrepreneurInvestOrgListEntity result = (EntrepreneurInvestOrgListEntity)m_listItems.get(position);
			m_textName.setText(Html.fromHtml(result.baseName));
			m_textType.setText(result.industry);
			// Province, city and district are joined with no separator.
			m_textCompany.setText(result.province + result.city + result.district);
			m_image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(m_image, result.pic);
			EventBus.getDefault().post(new HidePopEntity());
			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});
		}else if(m_listItems.get(position).getClass().equals(EntrepreneurMoocsListEntity.class)){
			final EntrepreneurMoocsListEntity result = (EntrepreneurMoocsListEntity)m_listItems.get(position);
			m_textName.setText(Html.fromHtml(result.title));
			m_textType.setText(result.typeCost);
			m_image.setVisibility(View.VISIBLE);
			// Shows the favourite count and the learner count in one line.
			m_textCompany.setText(result.favorited_Count + "人收藏　" + result.user_Count + "人已学");
			ImageLoaderUtil.defaultImage(m_image, result.pics);
			EventBus.getDefault().post(new HidePopEntity());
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
	 * 显示更多按钮
	 */
	private void showMore(View convertView, final Object result, final int position) {
		// Closes any open panel before a new one is created, so at most one panel is on screen at
		// a time.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_entrepreneur_more, null);
		// The panel width is the screen width minus 90 dp, converted by CMTool.Dp2Px. The next
		// line casts the row root to ViewGroup, so the item layout's root has to be a ViewGroup.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);
		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
		TextView textOther = ViewHolder.get(m_content, R.id.text_other);
		// When the type passed in is "4", the contact action is removed and only collect stays
		// available.
		if(m_type.equals("4")){
			textContact.setVisibility(View.GONE);
		}
		// The third action is hidden for every type.
		textOther.setVisibility(View.GONE);
		// Tapping the empty area of the panel closes it through the same event path.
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
				// The panel is hidden before the listener is called. Code 3 means contact and
				// carries the bound item and position.
				m_listener.onCustomListener(3, result, position);
			}
		});
		textCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// Code 4 means collect.
				m_listener.onCustomListener(4, result, position);
			}
		});
	}
}
