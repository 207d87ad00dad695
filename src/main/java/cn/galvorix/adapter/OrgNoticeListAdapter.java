/*
 * Binds ImsCompany records to rows showing name, location, industry and tech field, plus a text
 * toggle labelled add or cancel. A company counts as checked when its corp id appears in
 * listSelect or its isCheck flag is already set. Tapping the toggle flips isCheck through
 * changeState, which rebinds all rows, and then reports code 5 with the company and position to
 * the ICustomListener. No EventBus subscription or pop-out panel is used here.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class OrgNoticeListAdapter extends BaseAdapter {

	private List<ImsCompany> m_listItems;

	private LayoutInflater m_listContainer;

	private int m_itemViewResource;

	private Context m_Context;

	/**
	 * Static, so it is shared by every instance; changeState records the last toggled company in
	 * it.
	 */
	private static ImsCompany lastItemInfo = null;

	private ICustomListener m_listener;

	private MyApplication m_application;

	private List<ImsCompany> listSelect;

	public OrgNoticeListAdapter(Context context,
								List<ImsCompany> listData, int resource, boolean marker,
								ICustomListener l, List<ImsCompany> listSelect) {
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = listData;
		m_listener = l;
		this.listSelect = listSelect;
		m_application = (MyApplication) context.getApplicationContext();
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
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
		final LinearLayout layout = ViewHolder.get(convertView, R.id.layout_allView);
		// In this row layout image_check is a TextView, so the toggle shows a text label and
		// colour.
		final TextView m_imageCheck = ViewHolder.get(convertView,R.id.image_check);
		final TextView m_textName = ViewHolder.get(convertView,R.id.text_name);
		final TextView m_textAddr = ViewHolder.get(convertView,R.id.text_addr);
		final TextView m_textIndustry = ViewHolder.get(convertView,R.id.text_industry);
		final TextView m_textProduct = ViewHolder.get(convertView,R.id.text_product);

		final ImsCompany result = m_listItems.get(position);

		m_textName.setText(result.m_strCorpname);
		m_textAddr.setText(result.m_strProvince);
		m_textIndustry.setText(result.m_strIndustry);
		m_textProduct.setText(result.m_strTechfield);

		// Government users see a narrower address: the city when a province is configured, and the
		// region when a city or area is configured, with later checks overriding earlier ones.
		if (m_application.m_bIsGov) {
			if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {
				m_textAddr.setText(result.m_strCity);
			}
			if (!StringUtils.isEmpty(m_application.m_szGovCity)) {
				m_textAddr.setText(result.m_strRegion);
			}
			if (!StringUtils.isEmpty(m_application.m_szGovArea)) {
				m_textAddr.setText(result.m_strRegion);
			}

		}

		// Any listSelect entry with the same m_ulCorpid marks the row checked, and this runs on
		// every bind, so clearing the flag lasts only once the company is out of listSelect.
		for (int i=0;i<listSelect.size();i++){
			if (result.m_ulCorpid==listSelect.get(i).m_ulCorpid){
				result.isCheck=true;
				break;
			}
		}

		// Checked rows read "取消" in opaque ARGB 0xfffd5b35, and unchecked rows read "添加" in opaque
		// white.
		if (result.isCheck) {
			m_imageCheck.setText("取消");
			m_imageCheck.setTextColor(0xfffd5b35);
			m_imageCheck.setSelected(result.isCheck);
		} else {
			m_imageCheck.setText("添加");
			m_imageCheck.setTextColor(0xffffffff);
			m_imageCheck.setSelected(result.isCheck);
		}

		m_imageCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before the listener runs, so code 5 arrives with the new
				// state.
				changeState(result);
				m_listener.onCustomListener(5, result, position);
			}
		});

		return convertView;
	}


	public void changeState( ImsCompany itemInfo) {

		// Rebinds every row; listSelect is not changed here.
		itemInfo.isCheck = itemInfo.isCheck ? false : true;
		lastItemInfo = itemInfo;
		notifyDataSetChanged();
	}
}
