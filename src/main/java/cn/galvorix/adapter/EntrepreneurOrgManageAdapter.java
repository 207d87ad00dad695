/*
 * Binds organisation-join records into rows showing name, incubated-project count,
 * joined-organisation count and a picture, with a placeholder when no image is set. The adapter
 * registers on the default EventBus and listens for HidePopEntity, hiding the view held in
 * m_content when it is still attached. Each row bind also posts that event.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.EntrepreneurOrgJoinListEntity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EntrepreneurOrgManageAdapter extends BaseAdapter {
	private LayoutInflater m_listContainer;
	private Context m_Context;
	private MyApplication m_application;
	private List<?> m_listItems;
	private int m_itemViewResource;

	/**
	 * The context must be a BaseActivity, since the constructor casts it to get MyApplication, or
	 * a ClassCastException is thrown. The bus registration is guarded against duplicates and
	 * should be released through unregisterEventBus.
	 */
	public EntrepreneurOrgManageAdapter(Context mContext, List<?> data, int resource) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
		this.m_itemViewResource = resource;
		this.m_listItems = data;

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId()))//快速隐藏
				CMTool.hideToolsFast(m_Context,m_content);
			else
				CMTool.hideTools(m_Context,m_content);
		}
	}

	/**
	 * 释放事件总线
	 */
	public void unregisterEventBus(){
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for every position; the backing list is the only way to reach the
		// records.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textFHNum = ViewHolder.get(convertView, R.id.text_fh_num);
		TextView m_textJoinNum = ViewHolder.get(convertView, R.id.text_join_num);

		// Every element of the list must be an EntrepreneurOrgJoinListEntity, or the cast throws
		// ClassCastException.
		final EntrepreneurOrgJoinListEntity result = (EntrepreneurOrgJoinListEntity) m_listItems.get(position);

		m_textName.setText(result.m_szSpaceName);
		m_textFHNum.setText("项目孵化个数：" + result.m_ulFhNum);
		m_textJoinNum.setText("入驻机构个数：" + result.m_ulJoinNum);
		// An empty image value shows the placeholder instead of loading one, so a recycled row
		// never keeps an old picture.
		if (StringUtils.isEmpty(result.m_img)) {
			m_image.setImageResource(R.mipmap.image_load);
		} else {
			ImageLoaderUtil.defaultImage(m_image, result.m_img);
		}

		// Binding any row posts a hide event to every subscriber on the default bus, not only this
		// adapter.
		EventBus.getDefault().post(new HidePopEntity());

		return convertView;
	}

	private View m_content;
}
