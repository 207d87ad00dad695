/*
 * Binds a list of TechnologyModel records into rows showing title, info type, an optional
 * cooperation type and a deadline, with a button that inserts an action panel into the row. The
 * panel reuses the favourites panel layout with a single edit button. That button opens one of
 * three editing activities, chosen by the record's m_szType, and hands the record over as a
 * Parcelable. Open panels are closed through EventBus: HidePopEntity is posted on every row bind
 * and panel action, and the adapter's subscriber hides the panel held in m_Content.
 * unregisterEventBus must be called when the adapter is discarded, since the constructor registers
 * it.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.mine.mytechnology.FindPatentActivity;
import cn.galvorix.activity.mine.mytechnology.FindServiceActivity;
import cn.galvorix.activity.mine.mytechnology.FindTechnologyActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMyRequireApproveAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private List<TechnologyModel> m_listItems;
	private Context m_Context;
	/**
	 * Only the latest panel is held; showMore posts the hide event before replacing it, so the
	 * older one is closed first.
	 */
	private View m_Content;

	public TechMyRequireApproveAdapter(Context mContext, List<TechnologyModel> data, int resource) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems=data;
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Skips when no panel was opened or it is detached; an id of "-1" picks hideToolsFast over
		// hideTools.
		if (m_Content != null && m_Content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_Content);
			} else {
				CMTool.hideTools(m_Context, m_Content);
			}
		}
	}

	public void unregisterEventBus() {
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

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final View finalConvertView = convertView;
		final TechnologyModel result = m_listItems.get(position);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textTrading = ViewHolder.get(convertView, R.id.text_trading);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		ImageView m_imgMore=ViewHolder.get(convertView, R.id.image_more);
		
		m_textName.setText(result.m_szTitle);
		m_textType.setText(result.m_szInfoType);
		// The cooperation label is hidden when the type is empty, so a recycled row never keeps
		// the previous item's label.
		if(!StringUtils.isEmpty(result.m_szCooperationType)&&result.m_szCooperationType.length()>0){
			m_textTrading.setText(result.m_szCooperationType);
			m_textTrading.setVisibility(View.VISIBLE);
		}else{
			m_textTrading.setVisibility(View.GONE);
		}
		// The 1000L literal makes the product a long: 3,000,000 times 1000 is 3,000,000,000, which
		// is past int's limit of 2,147,483,647.
		m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate*1000L));
		
		// Binding any row closes an open panel, so scrolling or a data refresh dismisses it.
		EventBus.getDefault().post(new HidePopEntity());
		
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMore(finalConvertView,result, position);
			}
		});
		
		return convertView;
	}

	/**
	 * 查看更多
	 * @param convertView
	 * @param result
	 * @param position
	 */
	private void showMore(View convertView,TechnologyModel result,int position) {
		EventBus.getDefault().post(new HidePopEntity());
		
		m_Content=m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// Same geometry as the favourites list: the row's height and the screen width less Dp2Px
		// of 90; convertView must be a ViewGroup.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_Content);
		CMTool.showTools(m_Context, m_Content);
		
		LinearLayout layoutNone=ViewHolder.get(m_Content, R.id.layout_none);
		// The shared layout's contact view becomes the edit button, and its collect view is hidden
		// just below.
		TextView textUpdate=ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCommit=ViewHolder.get(m_Content, R.id.text_collect);
		
		textUpdate.setText("修改");
		textCommit.setVisibility(View.GONE);
		
		layoutNone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		
		textUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new HidePopEntity());
				
				//按类型打开对应的修改页面
				String szName=result.m_szType;
				// Exact string match on m_szType; a type matching none of the three branches only
				// closes the panel. Each target activity receives draft=false, approve=true and
				// the record under "model".
				if (szName.equals("我找专利")) {
					Intent intent =new Intent(m_Context,FindPatentActivity.class);
					intent.putExtra("draft", false);
					intent.putExtra("approve", true);
					Bundle bundle=new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if (szName.equals("我找技术")) {
					Intent intent =new Intent(m_Context,FindTechnologyActivity.class);
					intent.putExtra("draft", false);
					intent.putExtra("approve", true);
					Bundle bundle=new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if (szName.equals("我找服务")) {
					Intent intent =new Intent(m_Context,FindServiceActivity.class);
					intent.putExtra("draft", false);
					intent.putExtra("approve", true);
					Bundle bundle=new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
}
