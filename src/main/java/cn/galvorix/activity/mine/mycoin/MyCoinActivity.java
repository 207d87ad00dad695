/*
 * Shows the user's points history as a paged, pull-to-refresh list, with earned, spent and
 * login-streak totals passed in through the starting Intent. A pull-down resets the row offset and
 * replaces the list; a pull-up fetches the next page and appends it. Both go through loadData to
 * one network request whose callback merges rows, moves the offset and tells the list whether more
 * pages exist. The total score is only carried forward to the rules screen.
 */
package cn.galvorix.activity.mine.mycoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyCoinListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICoinResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsMyCoin;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MyCoinModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyCoinActivity extends BaseActivity 
{
	private PullRefreshListView m_listview;
	private MyCoinListAdapter m_adapter;
	private ArrayList<ImsMyCoin>	m_lists;
	private MyApplication m_application;
	/**
	 * Paging state: m_nStartRow is the offset of the next request and m_nRowCount is the page size
	 * sent to the server.
	 */
	private int 	m_nStartRow = 0;
	private int 	m_nRowCount = 8;
	/**
	 * Starts true so the first load replaces the list; onLoad sets it false so later pages append.
	 */
	private boolean m_bIsRefresh	=	true;
	private String m_szSumScore,m_szAddscore,m_szReducescore,m_szLogincount;
	private TextView m_textIn,m_textOut,m_textDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public int getMainLayout() {
		return R.layout.activity_my_coin;
	}
	@Override
	protected void initVariables() {
		m_lists = new ArrayList<ImsMyCoin>();
		m_application =(MyApplication)this.getApplication();
		// All four values are optional strings; a missing extra comes back null and is replaced by
		// a default text below.
		m_szSumScore = getIntent().getStringExtra("sumscore");
		m_szAddscore = getIntent().getStringExtra("addscore");
		m_szReducescore = getIntent().getStringExtra("reducescore");
		m_szLogincount = getIntent().getStringExtra("logincount");
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我的积分");
		setShowRight1(true);
		setTvRight1("积分规则");
		m_listview = (PullRefreshListView)findViewById(R.id.list_view);
		m_adapter = new MyCoinListAdapter(this,m_lists,R.layout.list_item_coin);
		m_textIn =(TextView)getViewById(R.id.text_in);
		m_textOut = (TextView)getViewById(R.id.text_out);
		m_textDay = (TextView)getViewById(R.id.text_day);
		// Missing totals show as zero points and a missing streak as one day, so the header never
		// shows "null".
		m_textIn.setText(m_szAddscore==null?"0分":m_szAddscore+"分");
		m_textOut.setText(m_szReducescore == null?"0分":m_szReducescore+"分");
		m_textDay.setText(m_szLogincount == null?"您已连续登录1天":"您已连续登录"+m_szLogincount+"天");
		m_listview.setAdapter(m_adapter);
		// Refresh restarts from offset 0, while load-more keeps the current offset and only turns
		// off replace mode.
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
		{
			@Override
			public void onRefresh() 
			{
				setRefresh();
			}
			@Override
			public void onLoad()
			{
				m_bIsRefresh	=	false;
				loadData();
			}
		});
	}
	/**
	 * The offset must go back to 0 before the request, otherwise the refreshed first page would
	 * start after the rows already shown.
	 */
	private void setRefresh() 
	{
		m_nStartRow = 0;
		m_bIsRefresh = true;
		loadData();
	}
	@Override
	public void action_Right1(View v) 
	{
		// Only the total score is forwarded to the rules screen; the other header values stay
		// here.
		Intent intent = new Intent(MyCoinActivity.this, MyCoinDetailActivity.class);
		intent.putExtra("sumscore",m_szSumScore);
		jumpActivity(intent);
	}
	
	@Override
	protected void loadData() {
		GetJifenList();
	}
	private void GetJifenList() 
	{
		ICoinResource iCoinResource = UtilHttpRequest.getICoinResource();
		// Every request uses the shared session id with the current offset and page size, so the
		// response page depends on m_nStartRow at the time of the call.
		Call<Object> call = iCoinResource.GetCoinList(MyApplication.m_szSessionId,m_nStartRow,m_nRowCount);
		MyCoinModel.FetchCoinList(this,call, new ResultArrayCallBack() {
			
			@Override
			public void onSuccess(List arrList) 
			{
				// In refresh mode the old rows are dropped before adding the new page; in
				// load-more mode the page is appended.
				if(m_bIsRefresh)
				{
					m_lists.clear();
				}
				m_lists.addAll(arrList);
				// The offset advances by rows actually received: a first page of 8 sets it to 8,
				// and a following page of 3 sets it to 11.
				m_nStartRow	+=	arrList.size();
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();
				// A full page means more rows may exist; a short one, such as 3 of 8, turns off
				// further loading.
				if(arrList.size()>=m_nRowCount)
				{
					m_listview.setHasMoreData(true);
				}
				else
				{
					m_listview.setHasMoreData(false);
				}
				updateSuccessView();
			}
			
			@Override
			public void onFailure(String szMsg) 
			{
				// An empty refresh clears the list. Any other failure shows the message and
				// stops the pull indicators.
				if(szMsg!=null && szMsg.equals(String.valueOf(Cmd.HttpResultEmpty)))
				{
					updateSuccessView();
					if(m_bIsRefresh)
					{
						m_lists.clear();
						m_adapter.notifyDataSetChanged();
					}
					onRefreshComplete();
				}
				else
				{
					updateSuccessView();
					onRefreshComplete();
					toast(szMsg);
				}
			}
		});
	}
	
	
	/**
	 * Both the refresh and load-more indicators are stopped, because either kind of pull may have
	 * started this request.
	 */
	private void onRefreshComplete() 
	{
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}
}
