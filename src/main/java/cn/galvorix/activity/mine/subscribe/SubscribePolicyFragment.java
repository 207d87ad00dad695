/*
 * Shows the user's policy-alert subscriptions and a list of recommended alerts, and lets the user
 * open, delete or add subscriptions. onResume picks the path. When logged in, it binds the
 * subscription list from the application's IMCImpl store, fetches subscriptions from the server if
 * that store is empty, and then rebuilds the recommendations. When logged out, it hides the
 * subscription list and loads only recommendations. Recommendations come from the IMCImpl cache or
 * a network call, and FetchNewsRecommend filters them against m_newsAlertList, so subscriptions
 * must be loaded before the recommendation list is accurate. Fetch, add and delete calls go
 * through Retrofit Call objects handed to view-model helpers; their success callbacks update the
 * lists and notify the adapters, and their failure callbacks do nothing.
 */
package cn.galvorix.activity.mine.subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsAlertMark;
import cn.galvorix.model.ImsNewsSubscribeComparator;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.MyListView;
import cn.galvorix.viewModel.PolicyViewModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SubscribePolicyFragment extends BaseFragment {
	/**
	 * Source of the login state, the session id and the IMCImpl store that holds subscriptions and
	 * cached recommendations.
	 */
	private MyApplication m_application;
	/**
	 * Created in SetSubscribeNews on each logged-in resume, so it stays null until the first such
	 * resume.
	 */
	private MyNewsAlertViewAdapter m_adapter;
	private MyRecommendAlertViewAdapter m_adapterRecommend;
	private MyListView m_listSubscribeNews;
	private MyListView m_listSubscribeRecommend;
	/**
	 * On a logged-in resume this is set to the list returned by IMCImpl.GetNewsAlertMark; the
	 * fetch, add and delete callbacks then change it in place.
	 */
	private List<ImsNewsAlertMark> m_newsAlertList;
	/**
	 * Recommendations left after filtering; FetchNewsRecommend clears and refills it.
	 */
	private List<ImsNewsAlert> m_recommendNewsList;
	/**
	 * Row position last tapped, set by a recommendation click or a delete tap; -1 until one
	 * happens.
	 */
	private int m_nPositionTemp = -1;

	/**
	 * Creates the empty lists and the recommendation adapter; initViews depends on this having run
	 * first because it attaches m_adapterRecommend.
	 */
	@Override
	protected void initVariables() {
		m_recommendNewsList = new ArrayList<>();
		m_newsAlertList = new ArrayList<>();
		m_application = (MyApplication)getActivity().getApplication();
		m_adapterRecommend= new MyRecommendAlertViewAdapter();
	}

	/**
	 * Only the recommendation adapter is bound here; the subscription list gets its adapter and
	 * click listeners in SetSubscribeNews.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listSubscribeNews = (MyListView)getViewById(R.id.list_subscribe);
		m_listSubscribeRecommend = (MyListView)getViewById(R.id.list_subscribe_recommend);
		m_listSubscribeRecommend.setAdapter(m_adapterRecommend);
	}

	/**
	 * Nothing is loaded here; onResume does all fetching, so both lists are rebuilt each time the
	 * fragment resumes.
	 */
	@Override
	protected void loadData() {

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_subscribe_list;
	}

	@Override
	public void onResume() {
		// Logged-in path: the subscription list is taken from IMCImpl, and a server fetch is made
		// only when it is empty. GetMyNewsAlert is asynchronous, so RefreshSubscribeNewsList runs
		// first with whatever the list holds now, and the fetch callback reloads the
		// recommendations again later.
		if (m_application.IsLogin()) {
			m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();

			m_listSubscribeNews.setVisibility(View.VISIBLE);
			SetSubscribeNews();
			if (m_newsAlertList.size() == 0)
				GetMyNewsAlert();
			RefreshSubscribeNewsList();
		} else {
			// Logged-out path: subscriptions are hidden, and the recommendations are cleared and
			// redrawn before reloading so stale rows do not remain; since the list was just
			// cleared, GetNewsRecommend always runs.
			m_listSubscribeNews.setVisibility(View.GONE);

			m_recommendNewsList.clear();
			m_adapterRecommend.notifyDataSetChanged();
			if (m_recommendNewsList.size() == 0)
				GetNewsRecommend();
		}
		super.onResume();
	}

	/**
	 * Creates a fresh subscription adapter and installs click listeners on both lists; it runs
	 * only on the logged-in path, so the recommendation list's click listener is installed only
	 * after a logged-in resume.
	 */
	private void SetSubscribeNews() {
		m_adapter = new MyNewsAlertViewAdapter();
		m_listSubscribeNews.setAdapter(m_adapter);
		m_listSubscribeNews.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Broadcasts a HidePopEntity with id "-1" on the default EventBus before
				// navigating.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				ImsNewsAlertMark imsSub = (ImsNewsAlertMark)m_adapter.getItem(position);
				// All filter fields of the tapped alert travel as extras for
				// SubscribeNewsListActivity; matchnum is put before the count is reset below, so
				// the next screen still receives the original count of new matches.
				Intent intent = new Intent(getActivity(), SubscribeNewsListActivity.class);
				intent.putExtra("alertid", imsSub.m_imsNewsAlert.m_ulAlertID);
				intent.putExtra("place", imsSub.m_imsNewsAlert.m_strPlace);
				intent.putExtra("department", imsSub.m_imsNewsAlert.m_strDepartment);
				intent.putExtra("province", imsSub.m_imsNewsAlert.m_strProvince);
				intent.putExtra("city", imsSub.m_imsNewsAlert.m_strCity);
				intent.putExtra("district", imsSub.m_imsNewsAlert.m_strDistrict);
				intent.putExtra("type", imsSub.m_imsNewsAlert.m_strType);
				intent.putExtra("matchnum", imsSub.m_imsNewsAlert.m_ulMatchNum);
				intent.putExtra("title", "政策订阅");

				// Opening an alert marks its new matches as read
				if (imsSub.m_imsNewsAlert.m_ulMatchNum > 0){
					// Zeroes the count on the entry with the same alert ID, which gives the row
					// the plain background and hides its count badge on the next redraw, then asks
					// IMCImpl to record the change.
					for(ImsNewsAlertMark item : m_newsAlertList){
						if (item.m_imsNewsAlert.m_ulAlertID == imsSub.m_imsNewsAlert.m_ulAlertID){
							item.m_imsNewsAlert.m_ulMatchNum = 0;
							break;
						}
					}
					m_application.m_IMCImpl.UpdateNewsAlertMatchNum(imsSub.m_imsNewsAlert.m_ulAlertID);
				}
				jumpActivity(intent);
			}
		});

		m_listSubscribeRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Recommendation taps carry the same extras plus subscribetype "recommend", and
				// they leave match counts unchanged.
				m_nPositionTemp = position;
				ImsNewsAlert imsSub = (ImsNewsAlert)m_adapterRecommend.getItem(position);
				Intent intent = new Intent(getActivity(), SubscribeNewsListActivity.class);
				intent.putExtra("alertid", imsSub.m_ulAlertID);
				intent.putExtra("place", imsSub.m_strPlace);
				intent.putExtra("department", imsSub.m_strDepartment);
				intent.putExtra("province", imsSub.m_strProvince);
				intent.putExtra("city", imsSub.m_strCity);
				intent.putExtra("district", imsSub.m_strDistrict);
				intent.putExtra("type", imsSub.m_strType);
				intent.putExtra("matchnum", imsSub.m_ulMatchNum);
				intent.putExtra("title", "政策订阅");
				intent.putExtra("subscribetype", "recommend");

				jumpActivity(intent);
			}
		});
	}

	/**
	 * Renders m_newsAlertList, reading the field on every call, so in-place changes show after
	 * notifyDataSetChanged; getItemId returns the alert ID.
	 */
	private class MyNewsAlertViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_newsAlertList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_newsAlertList.get(position);
		}

		/**
		 * Holds the row's child views in the view tag so that recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public TextView m_textPlace;
			public TextView m_textRegion;
			public TextView m_textClass;
			public TextView m_textNum;
			public TextView m_textStatus;

			public LinearLayout m_layoutNum;
			public LinearLayout m_layoutDel;
			public CheckBox m_cbDelete;
		}

		@Override
		public long getItemId(int position) {
			return m_newsAlertList.get(position).m_imsNewsAlert.m_ulAlertID;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final int index = position;
			// Only a new view is inflated and gets its holder filled; a recycled view brings its
			// holder back through getTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.newsalert_list_item, null);
				holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
				holder.m_textRegion = (TextView)convertView.findViewById(R.id.text_region);
				holder.m_textClass = (TextView)convertView.findViewById(R.id.text_class);
				holder.m_textNum = (TextView)convertView.findViewById(R.id.text_num);
				holder.m_layoutNum = (LinearLayout)convertView.findViewById(R.id.layout_num);
				holder.m_textStatus = (TextView)convertView.findViewById(R.id.text_status);
				holder.m_cbDelete = (CheckBox)convertView.findViewById(R.id.cb_delete);
				holder.m_layoutDel = (LinearLayout)convertView.findViewById(R.id.layout_del);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is set on every bind, not only on inflation, because a recycled row
			// must write to its current position through the captured index. The selection flag is
			// written to the entry at that index in IMCImpl.GetNewsAlertMark().
			holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						m_application.m_IMCImpl.GetNewsAlertMark().get(index).m_bSelected = true;
					} else {
						m_application.m_IMCImpl.GetNewsAlertMark().get(index).m_bSelected = false;
					}
				}
			});

			ImsNewsAlert newsAlert = m_newsAlertList.get(position).m_imsNewsAlert;

			// A nonzero new-match count selects the highlighted background, and zero selects the
			// plain one.
			convertView.setBackgroundDrawable(newsAlert.m_ulMatchNum == 0 ? getResources().getDrawable(R.drawable.selector_shape_round_sharp_no_border) : getResources().getDrawable(R.drawable.selector_subscribe_new));
			
			// Place label: with place and department both empty it shows 不限; with place "P" and no
			// department it shows "P-不限"; otherwise it shows "P-D".
			if (StringUtils.isEmpty(newsAlert.m_strDepartment) && StringUtils.isEmpty(newsAlert.m_strPlace))
				holder.m_textPlace.setText("不限");
			else if (StringUtils.isEmpty(newsAlert.m_strDepartment))
				holder.m_textPlace.setText(newsAlert.m_strPlace + "-不限");
			else
				holder.m_textPlace.setText(newsAlert.m_strPlace + "-" + newsAlert.m_strDepartment);
			
			holder.m_textStatus.setText("取消");
			
			// The count badge is visible only when there are new matches; a count of 3 reads 新增3.
			holder.m_layoutNum.setVisibility(newsAlert.m_ulMatchNum == 0 ? View.GONE : View.VISIBLE);
			holder.m_textNum.setText(String.format("新增%d", newsAlert.m_ulMatchNum));
			
			if (StringUtils.isEmpty(newsAlert.m_strType))
				holder.m_textClass.setVisibility(View.GONE);
			else {
				holder.m_textClass.setVisibility(View.VISIBLE);
				holder.m_textClass.setText(newsAlert.m_strType);
			}
			
			// Region text joins province, city and district with no separator and stops at the
			// first empty level, so province "A", city "" and district "C" shows just "A". With no
			// province, the region view is hidden.
			if (StringUtils.isEmpty(newsAlert.m_strProvince))
				holder.m_textRegion.setVisibility(View.GONE);
			else {
				if (StringUtils.isEmpty(newsAlert.m_strCity))
					holder.m_textRegion.setText(newsAlert.m_strProvince);
				else if (StringUtils.isEmpty(newsAlert.m_strDistrict))
					holder.m_textRegion.setText(newsAlert.m_strProvince + newsAlert.m_strCity);
				else
					holder.m_textRegion.setText(newsAlert.m_strProvince + newsAlert.m_strCity + newsAlert.m_strDistrict);
				holder.m_textRegion.setVisibility(View.VISIBLE);
			}

			// Deletion asks for confirmation first; the alert ID is read from the list when the
			// user confirms, using the position captured when the row was bound.
			holder.m_layoutDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers the tapped row position.
					m_nPositionTemp = index;
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除订阅");
					builder.setMessage("删除该条订阅？");

					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							long ulAlertID = m_newsAlertList.get(index).m_imsNewsAlert.m_ulAlertID;
							DeleteNewsAlert(ulAlertID);
						}
					});

					// The negative button has no listener, so it only dismisses the dialog.
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			});

			return convertView;
		}
	}

	/**
	 * Renders m_recommendNewsList with the same place, type and region formatting as subscription
	 * rows, but with an add control instead of the count and delete controls.
	 */
	private class MyRecommendAlertViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_recommendNewsList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_recommendNewsList.get(position);
		}

		public final class ViewHolder {
			public TextView m_textPlace;
			public TextView m_textRegion;
			public TextView m_textClass;

			public LinearLayout m_layoutAdd;
			public ImageView m_btnAdd;
		}

		@Override
		public long getItemId(int position) {
			return m_recommendNewsList.get(position).m_ulAlertID;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final int index = position;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.newsalert_recommend_list_item, null);
				holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
				holder.m_textRegion = (TextView)convertView.findViewById(R.id.text_region);
				holder.m_textClass = (TextView)convertView.findViewById(R.id.text_class);
				holder.m_btnAdd = (ImageView)convertView.findViewById(R.id.button_add);
				holder.m_layoutAdd = (LinearLayout)convertView.findViewById(R.id.layout_add);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImsNewsAlert newsAlert = m_recommendNewsList.get(position);
			
			if (StringUtils.isEmpty(newsAlert.m_strDepartment) && StringUtils.isEmpty(newsAlert.m_strPlace))
				holder.m_textPlace.setText("不限");
			else if (StringUtils.isEmpty(newsAlert.m_strDepartment))
				holder.m_textPlace.setText(newsAlert.m_strPlace + "-不限");
			else
				holder.m_textPlace.setText(newsAlert.m_strPlace + "-" + newsAlert.m_strDepartment);

			if (StringUtils.isEmpty(newsAlert.m_strType))
				holder.m_textClass.setVisibility(View.GONE);
			else {
				holder.m_textClass.setVisibility(View.VISIBLE);
				holder.m_textClass.setText(newsAlert.m_strType);
			}
			
			if (StringUtils.isEmpty(newsAlert.m_strProvince))
				holder.m_textRegion.setVisibility(View.GONE);
			else {
				if (StringUtils.isEmpty(newsAlert.m_strCity))
					holder.m_textRegion.setText(newsAlert.m_strProvince);
				else if (StringUtils.isEmpty(newsAlert.m_strDistrict))
					holder.m_textRegion.setText(newsAlert.m_strProvince + newsAlert.m_strCity);
				else
					holder.m_textRegion.setText(newsAlert.m_strProvince + newsAlert.m_strCity + newsAlert.m_strDistrict);
				holder.m_textRegion.setVisibility(View.VISIBLE);
			}
			
			// Add flow: a logged-in user with fewer than 10 subscriptions, counted in
			// IMCImpl.GetNewsAlertMark(), goes through CheckAndAddNewsAlert; at 10 or more a toast
			// is shown; a logged-out user is sent to the login screen.
			holder.m_layoutAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (m_application.IsLogin()) {
						if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10)
							toast("最多可以订阅10条");
						else {
							ImsNewsAlert imsNewsAlert = m_recommendNewsList.get(index);
							CheckAndAddNewsAlert(imsNewsAlert);
						}
					} else {
						Intent intent = new Intent(getActivity(), LoginActvity.class);
						intent.putExtra("mark", "login");
						startActivity(intent);

						// The slide transition is applied through the parent of the hosting
						// activity.
						getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Fetches the user's subscriptions with the session id. On success, each returned alert is
	 * wrapped in an ImsNewsAlertMark and the contents of m_newsAlertList are replaced in place,
	 * keeping the same list object. Recommendations are then reloaded so they are filtered against
	 * the fresh subscriptions. On failure, nothing changes.
	 */
	public void GetMyNewsAlert() {
		INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
		Call<List<ImsNewsAlert>> call = iNewsResources.FetchNewsAlert(m_application.m_szSessionId);
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ImsNewsAlert> listTemp = jsonArray;
				List<ImsNewsAlertMark> listMarkTemp = new ArrayList<ImsNewsAlertMark>();
				for (int i = 0; i < listTemp.size(); i++) {
					ImsNewsAlertMark entity = new ImsNewsAlertMark();
					entity.m_imsNewsAlert = (ImsNewsAlert) listTemp.get(i);
					listMarkTemp.add(entity);
				}

				m_newsAlertList.clear();
				m_newsAlertList.addAll(listMarkTemp);
				// m_adapter is already set here, because onResume calls SetSubscribeNews before it
				// starts this fetch.
				m_adapter.notifyDataSetChanged();

				GetNewsRecommend();
			}

			@Override
			public void onFailure(String resultMsg) {
			}
		});
	}

	/**
	 * Uses the IMCImpl recommendation cache when it has entries and filters it synchronously;
	 * otherwise it fetches from the server and filters in the callback. A caller that reads
	 * m_recommendNewsList right after this call therefore sees it filled only on the cache path.
	 * updateSuccessView runs after filtering on both paths, and a failed fetch leaves the list
	 * empty.
	 */
	public void GetNewsRecommend() {
		if (m_application.m_IMCImpl.GetRecommendNewsList().size() > 0) {
			FetchNewsRecommend(m_application.m_IMCImpl.GetRecommendNewsList());
			updateSuccessView();
		} else {
			Call<List<ImsNewsAlert>> call = UtilHttpRequest.getINewsResources().FetchNewsAlertRecommend();

			PolicyViewModel.FetchNewsAlertRecommend((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
				@Override
				public void onSuccess(List list) {
					FetchNewsRecommend(list);
					updateSuccessView();
				}

				@Override
				public void onFailure(String resultMsg) {
				}
			});
		}
	}
	
	/**
	 * Sends the alert ID as a decimal string together with the session id. On success, it removes
	 * the first subscription with that ID and refilters the cached recommendations, so an alert
	 * equal to the deleted subscription can appear among the recommendations again.
	 */
	public void DeleteNewsAlert(final long ulAlertID) {
		INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
		String szAlertId = "" + ulAlertID;
		MyApplication application = (MyApplication)getActivity().getApplication();
		Call<Object> call = iNewsResources.DeleteNewsAlert(szAlertId, m_application.m_szSessionId);

		PolicyViewModel.DeleteNewsAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				// Removes the subscription whose alert ID matches ulAlertID.
				for (int i = 0; i < m_newsAlertList.size(); i++) {
					if (m_newsAlertList.get(i).m_imsNewsAlert.m_ulAlertID == ulAlertID) {
						m_newsAlertList.remove(i);
						break;
					}
				}
				m_adapter.notifyDataSetChanged();

				// Refilters from the IMCImpl cache without a network call; if that cache is empty,
				// the recommendation list ends up empty.
				FetchNewsRecommend(m_application.m_IMCImpl.GetRecommendNewsList());
			}

			@Override
			public void onFailure(String resultMsg) {

			}
		});
	}
	
	// Keeps only the recommendations that match none of the current subscriptions
	private void FetchNewsRecommend(List<ImsNewsAlert> list) {
		// Clearing first means the result comes only from the given list; an empty input leaves no
		// recommendations.
		m_recommendNewsList.clear();

		for(ImsNewsAlert imsNewsAlert : list){
			boolean isAdd = true;

			// Before comparing, any field that StringUtils.isEmpty reports as empty is set to ""
			// in place on both the recommendation and the subscription, so the stored objects
			// themselves change. A match needs all six fields to be equal: place, department,
			// type, province, city and district. The loop does not stop at a match, so every
			// subscription is normalized.
			for (ImsNewsAlertMark newsAlert : m_newsAlertList) {
				imsNewsAlert.m_strCity = StringUtils.isEmpty(imsNewsAlert.m_strCity) ? "" : imsNewsAlert.m_strCity;
				newsAlert.m_imsNewsAlert.m_strCity = StringUtils.isEmpty(newsAlert.m_imsNewsAlert.m_strCity) ? "" : newsAlert.m_imsNewsAlert.m_strCity;
				imsNewsAlert.m_strPlace = StringUtils.isEmpty(imsNewsAlert.m_strPlace) ? "" : imsNewsAlert.m_strPlace;
				newsAlert.m_imsNewsAlert.m_strPlace = StringUtils.isEmpty(newsAlert.m_imsNewsAlert.m_strPlace) ? "" : newsAlert.m_imsNewsAlert.m_strPlace;
				imsNewsAlert.m_strDepartment = StringUtils.isEmpty(imsNewsAlert.m_strDepartment) ? "" : imsNewsAlert.m_strDepartment;
				newsAlert.m_imsNewsAlert.m_strDepartment = StringUtils.isEmpty(newsAlert.m_imsNewsAlert.m_strDepartment) ? "" : newsAlert.m_imsNewsAlert.m_strDepartment;
				imsNewsAlert.m_strDistrict = StringUtils.isEmpty(imsNewsAlert.m_strDistrict) ? "" : imsNewsAlert.m_strDistrict;
				imsNewsAlert.m_strProvince = StringUtils.isEmpty(imsNewsAlert.m_strProvince) ? "" : imsNewsAlert.m_strProvince;
				imsNewsAlert.m_strType = StringUtils.isEmpty(imsNewsAlert.m_strType) ? "" : imsNewsAlert.m_strType;

				newsAlert.m_imsNewsAlert.m_strDistrict = StringUtils.isEmpty(newsAlert.m_imsNewsAlert.m_strDistrict) ? "" : newsAlert.m_imsNewsAlert.m_strDistrict;
				newsAlert.m_imsNewsAlert.m_strProvince = StringUtils.isEmpty(newsAlert.m_imsNewsAlert.m_strProvince) ? "" : newsAlert.m_imsNewsAlert.m_strProvince;
				newsAlert.m_imsNewsAlert.m_strType = StringUtils.isEmpty(newsAlert.m_imsNewsAlert.m_strType) ? "" : newsAlert.m_imsNewsAlert.m_strType;
				if (
						imsNewsAlert.m_strCity.equals(newsAlert.m_imsNewsAlert.m_strCity) &&
							imsNewsAlert.m_strPlace.equals(newsAlert.m_imsNewsAlert.m_strPlace) &&
							imsNewsAlert.m_strDepartment.equals(newsAlert.m_imsNewsAlert.m_strDepartment) &&
							imsNewsAlert.m_strDistrict.equals(newsAlert.m_imsNewsAlert.m_strDistrict) &&
							imsNewsAlert.m_strProvince.equals(newsAlert.m_imsNewsAlert.m_strProvince) &&
							imsNewsAlert.m_strType.equals(newsAlert.m_imsNewsAlert.m_strType)
				   )
					isAdd = false;
			}

			if (isAdd)
				m_recommendNewsList.add(imsNewsAlert);
		}
		m_adapterRecommend.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the recommendations and redraws both lists. On the cache path, GetNewsRecommend
	 * fills m_recommendNewsList before the check below; on the network path the list is still
	 * empty here, and filtering happens later in the callback.
	 */
	private void RefreshSubscribeNewsList() {
		m_recommendNewsList.clear();
		m_adapterRecommend.notifyDataSetChanged();
		if (m_recommendNewsList.size() == 0)
			GetNewsRecommend();

		if (m_recommendNewsList.size() > 0) {
			// Removes only the first recommendation that a subscription covers under the
			// CheckISEqualNewsAlert rule. The break also ends the for-each right after the
			// removal, because iterating an ArrayList further after removing from it can throw
			// ConcurrentModificationException.
			for(ImsNewsAlert recommendAlert : m_recommendNewsList) {
				if (CheckISEqualNewsAlert(recommendAlert)) {
					m_recommendNewsList.remove(recommendAlert);
					break;
				}
			}
		}

		m_adapter.notifyDataSetChanged();
		m_adapterRecommend.notifyDataSetChanged();
	}

	// True if an existing subscription covers the given alert; empty region parts act as wildcards
	private boolean CheckISEqualNewsAlert(ImsNewsAlert imsNewsAlert) {
		boolean bEqual = false;

		// The candidate's fields are normalized into local copies, so the candidate object itself
		// is left unchanged.
		String szPlace = StringUtils.isEmpty(imsNewsAlert.m_strPlace) ? "" : imsNewsAlert.m_strPlace;
		String szType = StringUtils.isEmpty(imsNewsAlert.m_strType) ? "" : imsNewsAlert.m_strType;
		String szDepartment = StringUtils.isEmpty(imsNewsAlert.m_strDepartment) ? "" : imsNewsAlert.m_strDepartment;
		String szProvince = StringUtils.isEmpty(imsNewsAlert.m_strProvince) ? "" : imsNewsAlert.m_strProvince;
		String szCity = StringUtils.isEmpty(imsNewsAlert.m_strCity) ? "" : imsNewsAlert.m_strCity;
		String szDistrict = StringUtils.isEmpty(imsNewsAlert.m_strDistrict) ? "" : imsNewsAlert.m_strDistrict;

		// Compares against IMCImpl.GetNewsAlertMark(), not m_newsAlertList. Place, department and
		// type of each stored subscription are normalized in place and must match exactly; the
		// region fields are compared as stored.
		List<ImsNewsAlertMark> list = m_application.m_IMCImpl.GetNewsAlertMark();
		for(ImsNewsAlertMark item : list){
			item.m_imsNewsAlert.m_strPlace = StringUtils.isEmpty(item.m_imsNewsAlert.m_strPlace) ? "" : item.m_imsNewsAlert.m_strPlace;
			item.m_imsNewsAlert.m_strDepartment = StringUtils.isEmpty(item.m_imsNewsAlert.m_strDepartment) ? "" : item.m_imsNewsAlert.m_strDepartment;
			item.m_imsNewsAlert.m_strType = StringUtils.isEmpty(item.m_imsNewsAlert.m_strType) ? "" : item.m_imsNewsAlert.m_strType;

			if (item.m_imsNewsAlert.m_strPlace.equals(szPlace)
					&&	item.m_imsNewsAlert.m_strDepartment.equals(szDepartment)
					&&	item.m_imsNewsAlert.m_strType.equals(szType)){

				// Worked case: a candidate with province "A" and an empty city is covered by any
				// subscription with province "A" and equal place, department and type, whatever
				// that subscription's city is. A candidate with province "A", city "B" and
				// district "C" needs all three to be equal.
				if (StringUtils.isEmpty(szProvince)){
					bEqual = true;
					break;
				}else{
					if (item.m_imsNewsAlert.m_strProvince.equals(szProvince)){
						if (StringUtils.isEmpty(szCity)){
							bEqual = true;
							break;
						}else {
							if (item.m_imsNewsAlert.m_strCity.equals(szCity)){
								if (StringUtils.isEmpty(szDistrict)){
									bEqual = true;
									break;
								}
								else if (item.m_imsNewsAlert.m_strDistrict.equals(szDistrict)) {
									bEqual = true;
									break;
								}
							}
						}
					}
				}
			}
		}

		return bEqual;
	}

	/**
	 * Runs the same coverage test as CheckISEqualNewsAlert against IMCImpl.GetNewsAlertMark() and
	 * shows the duplicate notice at the first covering subscription. AddNewsAlert is called only
	 * when no subscription covers the alert.
	 */
	protected void CheckAndAddNewsAlert(ImsNewsAlert imsNewsAlert) {
		String szPlace = StringUtils.isEmpty(imsNewsAlert.m_strPlace) ? "" : imsNewsAlert.m_strPlace;
		String szType = StringUtils.isEmpty(imsNewsAlert.m_strType) ? "" : imsNewsAlert.m_strType;
		String szDepartment = StringUtils.isEmpty(imsNewsAlert.m_strDepartment) ? "" : imsNewsAlert.m_strDepartment;
		String szProvince = StringUtils.isEmpty(imsNewsAlert.m_strProvince) ? "" : imsNewsAlert.m_strProvince;
		String szCity = StringUtils.isEmpty(imsNewsAlert.m_strCity) ? "" : imsNewsAlert.m_strCity;
		String szDistrict = StringUtils.isEmpty(imsNewsAlert.m_strDistrict) ? "" : imsNewsAlert.m_strDistrict;

		List<ImsNewsAlertMark> list = m_application.m_IMCImpl.GetNewsAlertMark();
		for(ImsNewsAlertMark item : list){
			if (item.m_imsNewsAlert.m_strPlace.equals(szPlace)
					&&	item.m_imsNewsAlert.m_strDepartment.equals(szDepartment)
					&&	item.m_imsNewsAlert.m_strType.equals(szType)){

				if (StringUtils.isEmpty(szProvince)){
					UNSubScribeAlertDialog();
					return;
				}else{
					if (item.m_imsNewsAlert.m_strProvince.equals(szProvince)){
						if (StringUtils.isEmpty(szCity)){
							UNSubScribeAlertDialog();
							return;
						}else {
							if (item.m_imsNewsAlert.m_strCity.equals(szCity)){
								if (StringUtils.isEmpty(szDistrict)){
									UNSubScribeAlertDialog();
									return;
								}
								else if (item.m_imsNewsAlert.m_strDistrict.equals(szDistrict)) {
									UNSubScribeAlertDialog();
									return;
								}
							}
						}
					}
				}
			}
		}
		AddNewsAlert(imsNewsAlert);
	}

	/**
	 * Sends the alert's fields unnormalized, together with the session id. The returned alerts are
	 * wrapped as ImsNewsAlertMark entries, appended to m_newsAlertList and sorted with
	 * ImsNewsSubscribeComparator. RefreshSubscribeNewsList then redraws the subscriptions and
	 * rebuilds the recommendations, so the added alert drops out of them when its fields match
	 * exactly.
	 */
	public void AddNewsAlert(ImsNewsAlert newsAlert) {
		String szSSID = m_application.m_szSessionId;
		String type = newsAlert.m_strType;
		String place = newsAlert.m_strPlace;
		String department = newsAlert.m_strDepartment;
		String province = newsAlert.m_strProvince;
		String city = newsAlert.m_strCity;
		String district = newsAlert.m_strDistrict;

		Call<List<ImsNewsAlert>> call = UtilHttpRequest.getINewsResources().AddNewsAlert(szSSID, type, place, department, province, city, district);
		PolicyViewModel.AddNewsAlertHome((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ImsNewsAlert> listTemp = jsonArray;
				List<ImsNewsAlertMark> listMarkTemp = new ArrayList<ImsNewsAlertMark>();
				for (int i = 0; i < listTemp.size(); i++) {
					ImsNewsAlertMark entity = new ImsNewsAlertMark();
					entity.m_imsNewsAlert = (ImsNewsAlert)listTemp.get(i);
					listMarkTemp.add(entity);
				}
				
				m_newsAlertList.addAll(listMarkTemp);
				ImsNewsSubscribeComparator comparator = new ImsNewsSubscribeComparator();
				Collections.sort(m_newsAlertList, comparator);
				RefreshSubscribeNewsList();
			}

			@Override
			public void onFailure(String resultMsg) {
			}
		});
	}

	/**
	 * A non-cancelable notice that an equal subscription already exists; its confirm button only
	 * dismisses it, and nothing is added.
	 */
	public void UNSubScribeAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("已经添加了相同的订阅");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});


		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

}
