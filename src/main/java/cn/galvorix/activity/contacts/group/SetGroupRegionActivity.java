/*
 * Lets the user pick the province and city of a group from two popup lists, starting from the
 * values passed in the intent extras. Each list is a MyRegionAdapter whose first entry, "全部",
 * stands for no choice and maps to an empty string in m_szProvince or m_szCity. Each pick is sent
 * at once through SetUserInfo, and an "ok" reply updates the group info from the intent and posts
 * it on the EventBus. Changing the province resets the city, and the city popup is not built until
 * a province is set.
 */
package cn.galvorix.activity.contacts.group;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IGroupResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.CMTool;
import cn.galvorix.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SetGroupRegionActivity extends BaseActivity{
	private Button m_btnOK;
	private RelativeLayout m_layoutProvince;
	private RelativeLayout m_layoutCity;
	private TextView m_textProvince;
	private TextView m_textCity;
	
	private PopupWindow m_popupProvince;
	private PopupWindow m_popupCity;
	
	private MyRegionAdapter m_adapterProvince;
	private MyRegionAdapter m_adapterCity;
	private MyRegionAdapter m_adapterDistrict;
	/**
	 * Never null: an empty string means no selection, and Bundle.getString with a default returns
	 * "" for a missing or null extra.
	 */
	private String m_szProvince = "";
	private String m_szCity = "";
	
	private ImsUserInfo m_userInfo;
	
	private MyApplication m_application;
	
	private long m_ulGroupID;
	private ImsGroupInfo m_imsGroupInfo;
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_set_region;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_userInfo = m_application.GetLocalUserInfo();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			m_szProvince = bundle.getString("province", "");
			m_szCity = bundle.getString("city", "");
		}

		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();
		
		// Defaults to 0 when absent; SetUserInfo sends it as a decimal string.
		m_ulGroupID = getIntent().getLongExtra("groupid", 0);
		// If this extra is missing, the write in SetUserInfo's success handler throws and is
		// caught there, so the user sees the error toast.
		m_imsGroupInfo = getIntent().getParcelableExtra("cn.zhenghe.ImsGroupInfo");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("地区");
		m_btnOK = (Button) findViewById(R.id.btn_ok);
		m_layoutProvince = (RelativeLayout) findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
		m_textProvince = (TextView) findViewById(R.id.text_province);
		m_textCity = (TextView) findViewById(R.id.text_city);
		
		// The district row and the OK button stay hidden, so selections are saved on each pick
		// rather than on confirm.
		getViewById(R.id.layout_area).setVisibility(View.GONE);
		m_btnOK.setVisibility(View.GONE);
		
		m_btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both levels must be set; otherwise the user is told to choose and the screen
				// stays open.
				if(m_szProvince.equals("")||m_szCity.equals("")){
					toast("请选选择群所在地");
					return;
				}
				m_userInfo.m_szProvince = m_szProvince;
				m_userInfo.m_szCity = m_szCity;
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		
		m_layoutProvince.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup and its list are built on the first tap and reused; the adapter is
				// filled once here, with the current province highlighted.
				if (m_popupProvince == null) {
					View contentView = getLayoutInflater().inflate(R.layout.popup_newsalert_options ,null);
					
					m_popupProvince = new PopupWindow(contentView,
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);
					
					ListView listOptions = (ListView) contentView.findViewById(R.id.list_options);
					m_adapterProvince.setProvince();
					listOptions.setAdapter(m_adapterProvince);
					listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							m_adapterProvince.setSelectedPos(position);
							// Kept so the city is sent only when this pick actually changes it.
							String szOldCity = m_szCity;
							// Row 0 is "全部": it clears both levels and empties the dependent
							// lists.
							if (position == 0) {
								m_szProvince = "";
								m_szCity = "";
								m_adapterCity.clearData();
								m_adapterDistrict.clearData();
							} else if (!m_szProvince.equals((String) m_adapterProvince.getItem(position))) {
								m_szProvince = (String) m_adapterProvince.getItem(position);
								m_szCity = "";
								m_adapterCity.setCity(m_szProvince);
								m_adapterDistrict.clearData();
							}
							// The province is sent on every pick. For example, with city "X" set,
							// choosing a new province resets m_szCity to "", so groupcity "" is
							// sent too.
							SetUserInfo("groupprovince",m_szProvince);
							if (!szOldCity.equals(m_szCity)) {
								SetUserInfo("groupcity",m_szCity);
							}
							UpdateUI();
							m_popupProvince.dismiss();
						}
					});
					
				}
				// A second tap on the row closes the open popup instead of reopening it.
				if (m_popupProvince.isShowing()) {
					m_popupProvince.dismiss();
				} else {
					// PopupWindow applies focusability when it is shown, so this must be set
					// first.
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}				
			}
		});

		m_layoutCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Filled from the province once here; later province picks refill the same adapter
				// through setCity.
				if (m_popupCity == null) {
					// no city list until a province is chosen
					if(m_szProvince==null ||m_szProvince.equals("")){
						return;
					}
					View contentView = getLayoutInflater().inflate(R.layout.popup_newsalert_options ,null);
					
					m_popupCity = new PopupWindow(contentView,
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);
					
					ListView listOptions = (ListView) contentView.findViewById(R.id.list_options);
					m_adapterCity.setCity(m_szProvince);
					listOptions.setAdapter(m_adapterCity);
					listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							m_adapterCity.setSelectedPos(position);
							// Choosing "全部" clears only the city; the province is kept.
							if (position == 0) {
								m_szCity = "";
								m_adapterDistrict.clearData();
							} else if (!m_szCity.equals((String) m_adapterCity.getItem(position))) {
								m_szCity = (String) m_adapterCity.getItem(position);
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
							}
							// Sent on every pick, even when the city did not change.
							SetUserInfo("groupcity",m_szCity);
							UpdateUI();
							m_popupCity.dismiss();
						}
					});
					
				}
				if (m_popupCity.isShowing()) {
					m_popupCity.dismiss();
				} else {
					m_popupCity.setFocusable(true);
					m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		});
		// Shows the initial values from the extras before any popup is opened.
		UpdateUI();
	}

	@Override
	protected void loadData() {
		// Region lists are read locally when a popup opens, so nothing is fetched here.
		updateSuccessView();
	}
	
	private void UpdateUI(){
		// An empty selection is shown as "全部", matching row 0 of the lists.
		m_textProvince.setText(m_szProvince.equals("")?"全部":m_szProvince);
		m_textCity.setText(m_szCity.equals("")?"全部":m_szCity);
	}

	/**
	 * Holds one region level with "全部" inserted at index 0, so source entry i appears at row i+1,
	 * and highlights the row in m_nSelectedPos.
	 */
	private class MyRegionAdapter extends BaseAdapter {
		private List<String> m_listRegion;		
		private int m_nSelectedPos = 0;
		
		public void setProvince() {
			m_listRegion = PoliticalMap.getProvinceList(getResources());
			m_listRegion.add(0, "全部");
			// A name not found in the list, including an empty selection, highlights row 0.
			if (m_listRegion.contains(m_szProvince)) {
				m_nSelectedPos = m_listRegion.indexOf(m_szProvince);
			} else {
				m_nSelectedPos = 0;
			}
		}
		
		public void setCity(String szProvince) {
			m_listRegion = PoliticalMap.getCityList(getResources(), szProvince);
			m_listRegion.add(0, "全部");
			if (m_listRegion.contains(m_szCity)) {
				m_nSelectedPos = m_listRegion.indexOf(m_szCity);
			} else {
				m_nSelectedPos = 0;
			}
		}
		
		public void setDistrict(String szProvince, String szCity) {
			m_listRegion = PoliticalMap.getCountyList(getResources(), szProvince, szCity);
			m_listRegion.add(0, "全部");
			// A freshly loaded district list always starts on "全部".
			m_nSelectedPos = 0;
		}
		
		public void setSelectedPos(int nPos) {
			m_nSelectedPos = nPos;
		}
		
		public void clearData() {
			// With a null list getCount returns 0, so the ListView shows no rows.
			m_listRegion = null;
			m_nSelectedPos = 0;
		}

		@Override
		public int getCount() {
			return (m_listRegion == null) ? 0 : m_listRegion.size();
		}

		@Override
		public Object getItem(int position) {
			// No bounds check; positions come from the ListView, which stays within getCount.
			return m_listRegion.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag instead of calling findViewById
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.m_textPlace.setText(m_listRegion.get(position));
			// Both backgrounds are set explicitly, so a recycled row never keeps another row's
			// highlight.
			if (position == m_nSelectedPos) {
				holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_liston);
			} else {
				holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_list);
			}

			return convertView;
		}
		
		public final class ViewHolder {
			public TextView m_textPlace;
		}
	}
	
	
	
	/**
	 * Posts one group field with the group id and the session id; the reply is handled
	 * asynchronously through FetchMap's callback.
	 */
	private void SetUserInfo(final String key,final String value){
		IGroupResource _Api = UtilHttpRequest.getIGroupResource();
		Call<Object> call = _Api.SetGroupInfo(key, value, m_ulGroupID+"", MyApplication.m_szSessionId);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try{
				// A reply without "ret" throws here and ends in the same error toast as a failure.
				if(map.get("ret").equals("ok")){
					if(key.equals("groupprovince")){
						m_imsGroupInfo.m_szGroupProvince = value;
					}
					if(key.equals("groupcity")){
						m_imsGroupInfo.m_szGroupCity = value;
					}
					// Posts the whole updated group object, so subscribers see the new province or
					// city.
					EventBus.getDefault().post(m_imsGroupInfo);
				}else{
					CMTool.toast("系统异常，请重试！");
				}
				}catch(Exception exception){
					CMTool.toast("系统异常，请重试！");
				}
			}
			@Override
			public void onFailure(String message) {
				CMTool.toast("系统异常，请重试！");
			}
		});
	}
}
