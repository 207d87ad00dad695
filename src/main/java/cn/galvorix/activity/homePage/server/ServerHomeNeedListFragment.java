/*
 * Loads up to 10 demand entries for the city and category held in static fields of ServerActivity.
 * It inflates one row per entry straight into a LinearLayout, with a one-pixel divider after each
 * row, rather than using an adapter. loadData triggers FetchFwtdemand, whose success callback
 * rebuilds every row from scratch. An empty list or the empty-result failure code swaps in the
 * no-data layout. Tapping a row opens ServerNeedDetailActivity with that entry as the "item"
 * extra.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 首页需求
 */

public class ServerHomeNeedListFragment extends BaseFragment {
	private LinearLayout m_listview;
	private LinearLayout m_listNodata;
	/**
	 * Holds only the entries from the latest response; cleared before every rebuild.
	 */
	private ArrayList<ServerNeedListEntity> m_lists = new ArrayList<ServerNeedListEntity>();

	private ServerActivity m_Context;

	@Override
	protected void initVariables() {
		// The cast requires the host activity to be a ServerActivity, whose setHeaderHeight is
		// called on empty results.
		m_Context = (ServerActivity) getActivity();
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_listview = (LinearLayout) getViewById(R.id.layout_view);
		m_listNodata = (LinearLayout) getViewById(R.id.layout_nodata);

	}


	/**
	 * Builds a fresh row view for one entry; rows are not recycled, so each response inflates new
	 * views.
	 */
	private View getData(final ServerNeedListEntity result) {
		View convertView = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_need, null);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		LinearLayout layoutTag = ViewHolder.get(convertView, R.id.layout_tag);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);

		// INVISIBLE rather than GONE keeps the tag's space reserved whether or not it shows.
		if ("1".equals(result.m_szIsurgent)) {
			layoutTag.setVisibility(View.VISIBLE);
		} else {
			layoutTag.setVisibility(View.INVISIBLE);
		}
		m_textName.setText(result.m_szTitle);

		// Shows kind1 alone, or "kind1：kind2" when a second level exists.
		if (StringUtils.isEmpty(result.m_szKind2)) {
			m_textType.setText(result.m_szKind1);
		} else {
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
		}
		// Integer division truncates toward zero: 36 hours left gives 1, anything strictly between
		// minus and plus 24 hours gives 0 ("today"), and only 24 hours or more past gives a
		// negative value.
		long days = result.m_ulResttime / (1000 * 60 * 60 * 24);
		if (0 == days) {
			m_textTime.setText("今天截止");
		} else if (days < 0) {
			m_textTime.setText("已截止");
		} else {
			m_textTime.setText(days + "天后截止");
		}
		m_textCompany.setText("");
		m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_Context, ServerNeedDetailActivity.class);
				// putExtra with an object requires ServerNeedListEntity to be Serializable or
				// Parcelable.
				intent.putExtra("item", result);
				jumpActivity(intent);
			}
		});

		return convertView;
	}


	@Override
	protected void loadData() {
		FetchFwtdemand();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_home_need;
	}


	public void FetchFwtdemand() {
		// Skips the request when the fragment is not attached, since the request and the divider
		// views both need the activity.
		if (getActivity() != null) {
			String cityTemp = "";
			// Drops a trailing "市", so e.g. "杭州市" is sent as "杭州".
			if (ServerActivity.m_City.endsWith("市")) {
				cityTemp = ServerActivity.m_City.substring(0, ServerActivity.m_City.length() -1);
			} else {
				cityTemp = ServerActivity.m_City;
			}

			// Always the first 10 entries from offset 0; there is no paging here.
			Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtdemand(0, 10, "5", cityTemp, ServerActivity.m_kind1, "", "");
			UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
				@Override
				public void onSuccess(ArrayList jsonArray) {
					updateSuccessView();

					m_lists.clear();
					// Removing all child views before re-adding keeps rows from an earlier load
					// from being duplicated.
					m_listview.removeAllViews();
					List<ServerNeedListEntity> list = ServerNeedListEntity.parse(jsonArray);

					if (!StringUtils.isEmpty(list)) {
						m_lists.addAll(list);
					}
					// Each entry adds two children, its row and a divider, so n entries give 2n
					// views.
					for (int i = 0; i < m_lists.size(); i++) {
						m_listview.addView(getData(m_lists.get(i)));
						ImageView imageView = new ImageView(getActivity());
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
						imageView.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
						m_listview.addView(imageView);

					}

					if (StringUtils.isEmpty(m_lists)) {
						m_listview.setVisibility(View.GONE);
						m_listNodata.setVisibility(View.VISIBLE);
					} else {
						m_listview.setVisibility(View.VISIBLE);
						m_listNodata.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(String message) {
					updateSuccessView();
					// Only the empty-result code clears the rows; other failures leave the last
					// shown rows in place.
					if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {//空数据
						m_lists.clear();
						m_listview.removeAllViews();
						m_listview.setVisibility(View.GONE);
						m_listNodata.setVisibility(View.VISIBLE);
						m_Context.setHeaderHeight();
					}
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
