/*
 * Binds a list of ImsCompany records to rows that show name, location, industry and tech field,
 * with a check toggle and a pop-out action panel on each row. getView fills each row and marks a
 * company as checked when its corp id appears in listSelect. Tapping the check image flips isCheck
 * through changeState and then reports code 5 to the ICustomListener. The more image opens the
 * panel through showMore, and the panel's notify entry reports code 3. Open panels are closed by
 * HidePopEntity events on the default EventBus; the constructor subscribes, and unregistEventBus
 * removes that subscription.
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
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrgManagerCompanyListAdapter extends BaseAdapter {

	private List<ImsCompany> m_listItems;

	private LayoutInflater m_listContainer;

	private int m_itemViewResource;

	private Context m_Context;

	/**
	 * The panel most recently inflated by showMore; it is the only panel onEventMainThread can
	 * hide.
	 */
	private View m_content;

	/**
	 * Static, so one value is shared by every instance of this class; changeState stores the last
	 * toggled company here.
	 */
	private static ImsCompany lastItemInfo = null;

	private ICustomListener m_listener;

	private MyApplication m_application;

	/**
	 * Companies that count as selected; rows are matched against them by m_ulCorpid, not by object
	 * identity.
	 */
	private List<ImsCompany> listSelect;

	public OrgManagerCompanyListAdapter(Context context,
			List<ImsCompany> listData, int resource, boolean marker,
			ICustomListener l,List<ImsCompany> listSelect) {
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = listData;
		m_listener = l;
		this.listSelect = listSelect;
		m_application = (MyApplication) context.getApplicationContext();

		// EventBus throws if the same subscriber registers twice, so the check guards against
		// that; the registration keeps a reference to this adapter until unregistEventBus runs.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Hides the panel only while it is still attached to a row; an id of "-1" picks the fast
		// hide, and any other id the normal one.
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}

	/**
	 * The owner must call this when the list goes away, because nothing else removes the
	 * subscription made in the constructor.
	 */
	public void unregistEventBus() {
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
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
		final LinearLayout layout = ViewHolder.get(convertView, R.id.layout_allView);
		final ImageView m_imageCheck = ViewHolder.get(convertView,R.id.image_check);
		final TextView m_textName = ViewHolder.get(convertView,R.id.text_name);
		final TextView m_textAddr = ViewHolder.get(convertView,R.id.text_addr);
		final TextView m_textIndustry = ViewHolder.get(convertView,R.id.text_industry);
		final TextView m_textProduct = ViewHolder.get(convertView,R.id.text_product);
		final ImageView m_imageMore = ViewHolder.get(convertView,R.id.image_more);


		final ImsCompany result = m_listItems.get(position);

		m_textName.setText(result.m_strCorpname);
		m_textAddr.setText(result.m_strProvince);
		m_textIndustry.setText(result.m_strIndustry);
		m_textProduct.setText(result.m_strTechfield);

		// For government users the address narrows to the configured scope: a set province shows
		// the company's city, and a set city or area shows its region. Later checks win, so with
		// both province and city set the row shows m_strRegion.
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

		m_imageCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// changeState runs before the listener, so the listener sees the already flipped
				// isCheck.
				changeState(result);
				m_listener.onCustomListener(5, result, position);
			}
		});

		// The first entry with an equal m_ulCorpid ends the search. This loop only ever sets the
		// flag, so a row stays unchecked only while its company is absent from listSelect.
		for (int i=0;i<listSelect.size();i++){
			if (result.m_ulCorpid==listSelect.get(i).m_ulCorpid){
				result.isCheck=true;
				break;
			}
		}

		if (result.isCheck) {
			m_imageCheck.setSelected(result.isCheck);
		} else {
			m_imageCheck.setSelected(result.isCheck);
		}

		// Every bind posts a hide event, so an open panel is closed whenever rows are rebound, for
		// example after changeState calls notifyDataSetChanged.
		EventBus.getDefault().post(new HidePopEntity());

		final View finalConvertView = convertView;
		m_imageMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	private void showMore(final View convertView, final ImsCompany result,
						  final int position) {

		// With EventBus's default thread mode the event is delivered before m_content is replaced,
		// so the panel that was open until now is the one hidden.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(
				R.layout.list_item_server_need_more, null);
		// Width is the screen width minus 90dp, and height fills the row; the row's root view must
		// be a ViewGroup for this cast.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90.0F),
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);

		CMTool.showTools(m_Context, m_content);

		final LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		final TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		final TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

		// The shared panel layout is trimmed here: contact is hidden, and the collect entry
		// becomes notify, which reports code 3.
		textContact.setVisibility(View.GONE);
		textCollect.setText("通知");

		layoutNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(3, result, position);
			}
		});

	}

	public void changeState(ImsCompany itemInfo) {

		// Rebinds every row; listSelect is left unchanged, so keeping it in step is up to the
		// listener.
		itemInfo.isCheck = itemInfo.isCheck ? false : true;
		lastItemInfo = itemInfo;
		notifyDataSetChanged();
	}
}
