/*
 * Shows a paged list of comments for the item whose id comes in the "id" intent extra, filtered by
 * four tabs (all, good, middle, bad). The first load, a pull-down refresh and every tab click all
 * go through setRefresh, which resets the offset and fetches the first page. A pull-up load
 * fetches the next page and appends it. m_index, m_isRefresh and m_merit are shared paging state:
 * FetchFwtEvaluation reads them and its callback updates them. A separate count request can write
 * per-category totals into the tab labels.
 */
package cn.galvorix.activity.homePage.server;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.adapter.ServerEvaluationListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.OrderCommentModel;
import cn.galvorix.model.ServerEvaluationCountEntity;
import cn.galvorix.model.ServerEvaluationListsEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ServerEvaluationActivity extends BaseActivity {
	/**
	 * Offset of the next page, advanced by the number of comments received; e.g. after two full
	 * pages of 10 it is 20.
	 */
	private int m_index = 0;
	/**
	 * True while the pending fetch should replace the list rather than append to it; cleared once
	 * a successful response has cleared the list.
	 */
	private boolean m_isRefresh = true;
	/**
	 * Filter value sent with each list request: empty for all, "1", "2" or "3" for the good,
	 * middle and bad tabs.
	 */
	private String m_merit = "";
	private PullRefreshListView m_listview;
	/**
	 * Backing list shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, so it must not be reassigned after initViews.
	 */
	private ArrayList<OrderCommentModel> m_lists;
	private ServerEvaluationListAdapter m_adapter;
	private TextView m_textAll;
	private TextView m_textGood;
	private TextView m_textMiddle;
	private TextView m_textBad;
	private String m_Id = "";


	@Override
	protected void initVariables() {
		m_lists = new ArrayList<OrderCommentModel>();
		m_Id = getIntent().getStringExtra("id");
		m_merit = "";
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("评论列表");

		m_textAll = (TextView) findViewById(R.id.text_all);
		m_textGood = (TextView) findViewById(R.id.text_good);
		m_textMiddle = (TextView) findViewById(R.id.text_middle);
		m_textBad = (TextView) findViewById(R.id.text_bad);

		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_adapter = new ServerEvaluationListAdapter(this, m_lists, R.layout.list_item_server_evaluation);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Clearing the flag first makes the next successful response append to the
				// existing rows instead of replacing them.
				m_isRefresh = false;
				FetchFwtEvaluation();
			}
		});

		// Each tab sets its filter, highlights itself in white while resetting the other three,
		// then restarts from offset 0 so rows from the previous filter are discarded.
		m_textAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_merit = "";
				m_textAll.setSelected(true);
				m_textAll.setTextColor(getResources().getColor(R.color.white));
				m_textGood.setSelected(false);
				m_textGood.setTextColor(getResources().getColor(R.color.tvc9));
				m_textMiddle.setSelected(false);
				m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));
				m_textBad.setSelected(false);
				m_textBad.setTextColor(getResources().getColor(R.color.tvc9));
				setRefresh();
			}
		});

		m_textGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_merit = "1";
				m_textAll.setSelected(false);
				m_textAll.setTextColor(getResources().getColor(R.color.tvc9));
				m_textGood.setSelected(true);
				m_textGood.setTextColor(getResources().getColor(R.color.white));
				m_textMiddle.setSelected(false);
				m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));
				m_textBad.setSelected(false);
				m_textBad.setTextColor(getResources().getColor(R.color.tvc9));
				setRefresh();
			}
		});

		m_textMiddle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_merit = "2";
				m_textAll.setSelected(false);
				m_textAll.setTextColor(getResources().getColor(R.color.tvc9));
				m_textGood.setSelected(false);
				m_textGood.setTextColor(getResources().getColor(R.color.tvc9));
				m_textMiddle.setSelected(true);
				m_textMiddle.setTextColor(getResources().getColor(R.color.white));
				m_textBad.setSelected(false);
				m_textBad.setTextColor(getResources().getColor(R.color.tvc9));
				setRefresh();
			}
		});

		m_textBad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_merit = "3";
				m_textAll.setSelected(false);
				m_textAll.setTextColor(getResources().getColor(R.color.tvc9));
				m_textGood.setSelected(false);
				m_textGood.setTextColor(getResources().getColor(R.color.tvc9));
				m_textMiddle.setSelected(false);
				m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));
				m_textBad.setSelected(true);
				m_textBad.setTextColor(getResources().getColor(R.color.white));
				setRefresh();
			}
		});


		m_textAll.setSelected(true);
		m_textAll.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_evaluation_list;
	}


	public void FetchFwtEvaluationCount() {
		Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtEvaluationCount(m_Id);
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				// Only the first entity is used; its four counts become the bracketed numbers in
				// the tab labels.
				List<ServerEvaluationCountEntity> list = ServerEvaluationCountEntity.parse(jsonArray);

				if (!StringUtils.isEmpty(list)) {
					m_textAll.setText("全部（" + list.get(0).m_ulCountall + "）");
					m_textGood.setText("好评（" + list.get(0).m_ulCountgood + "）");
					m_textMiddle.setText("中评（" + list.get(0).m_ulCountmiddle + "）");
					m_textBad.setText("差评（" + list.get(0).m_ulCountbad + "）");
				}

			}

			@Override
			public void onFailure(String message) {
				if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {//空数据
				}
			}
		});
	}

	public void FetchFwtEvaluation() {
		// Requests at most 10 comments starting at m_index with the current filter; the 10 must
		// match the page size checked in setMore.
		Call<ServerEvaluationListsEntity> call = UtilHttpRequest.getIServerResource().FetchFwtEvaluation(m_Id, m_merit, m_index, 10);
		UtilModel.FetchObject(ServerEvaluationActivity.this, call, new ResultObjectCallBack() {
			@Override
			public void onSuccess(Object obj) {
				ServerEvaluationListsEntity serverEvaluationListsEntity = (ServerEvaluationListsEntity) obj;

				List<OrderCommentModel> list = serverEvaluationListsEntity.orderComment;
				// Clearing happens here in the callback, not in setRefresh, so the old rows stay
				// visible until the new page arrives.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}

				onRefreshComplete();
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					// A null or empty page leaves the offset unchanged, so the next load asks for
					// the same offset again.
					m_index = m_index + list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String message) {
				onRefreshComplete();
				updateSuccessView();

				// The empty-result code means no comments at this offset: a refresh (flag still
				// set) shows an empty list, while a load-more keeps the current rows; either way
				// further loading stops.
				if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {//空数据
					if (m_isRefresh) {
						m_lists.clear();
						m_adapter.notifyDataSetChanged();
					}

					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);

				}
			}
		});
	}


	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchFwtEvaluation();
	}

	/**
	 * Ends both the pull-down and the pull-up indicator, since the same callback serves both
	 * gestures.
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * Null keeps has-more true without touching pull-load; a short page, e.g. 7 items, marks the
	 * end and disables pull-up; a full page of 10 enables it.
	 */
	private void setMore(List mResult) {
		if (mResult == null) {
			m_listview.setHasMoreData(true);
		} else if (mResult.size() < 10) {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		} else {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		}
	}


}
