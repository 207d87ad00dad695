/*
 * Shows orders the user has received, split into five tabs. A ViewPager holds one
 * MyServerOrderServerListFragment per tab, each given type "2" and its own level. Tapping a tab
 * header only calls setCurrentItem, and the page listener then calls setPageSelected to recolour
 * the headers. This way the header state follows the pager whether the user taps or swipes. The
 * optional "index" extra picks the starting tab in loadData. The right title action opens a popup
 * to publish a need, plus a service when m_bIsService is true.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的服务订单列表页面
 */
public class MyServerOrderReceiveActivity extends  BaseActivity {

	/**
	 * Each tab has three views: a clickable layout, a caption and an underline. Which view IDs
	 * each trio is bound to is set in initViews.
	 */
	private LinearLayout m_layoutAll;
	private TextView m_textAll;
	private ImageView m_lineAll;
	
	private LinearLayout m_layoutWaitPay;
	private TextView m_textWaitPay;
	private ImageView m_lineWaitPay;
	
	private LinearLayout m_layoutServer;
	private TextView m_textServer;
	private ImageView m_lineServer;
	
	private LinearLayout m_layoutRefund;
	private TextView m_textRefund;
	private ImageView m_lineRefund;
	
	private LinearLayout m_layoutWaitComment;	
	private TextView m_textWaitComment;
	private ImageView m_lineWaitComment;
	
	private ViewPager m_viewPager;//页卡视图
	private List<Fragment> m_listFragment = new ArrayList<Fragment>();
	private String m_index = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_my_server_receive_list;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// getStringExtra returns null when the caller sent no "index", replacing the "" default,
		// so m_index may be null when loadData reads it.
		m_index = getIntent().getStringExtra("index");
		setTitle("我收到的服务订单");
		updateSuccessView();
		
		m_layoutAll = (LinearLayout)findViewById(R.id.layout_notconfirm);
		m_textAll = (TextView)findViewById(R.id.text_notconfirm);
		m_lineAll = (ImageView)findViewById(R.id.line_notconfirm);
		
		m_layoutWaitPay = (LinearLayout)findViewById(R.id.layout_ing);
		m_textWaitPay = (TextView)findViewById(R.id.text_ing);
		m_lineWaitPay = (ImageView)findViewById(R.id.line_ing);
		
		m_layoutServer = (LinearLayout)findViewById(R.id.layout_finish);
		m_textServer = (TextView)findViewById(R.id.text_finish);
		m_lineServer = (ImageView)findViewById(R.id.line_finish);
		
		// The m_*Refund trio is bound to the evaluate views and the m_*WaitComment trio to the
		// refund views. Page 3 therefore lights the evaluate header and page 4 the refund header.
		m_layoutRefund = (LinearLayout)findViewById(R.id.layout_evaluate);
		m_textRefund = (TextView)findViewById(R.id.text_evaluate);
		m_lineRefund = (ImageView)findViewById(R.id.line_evaluate);
		
		m_layoutWaitComment = (LinearLayout)findViewById(R.id.layout_refund);
		m_textWaitComment = (TextView)findViewById(R.id.text_refund);
		m_lineWaitComment = (ImageView)findViewById(R.id.line_refund);
		m_viewPager = (ViewPager)getViewById(R.id.m_viewpager);
		
		// Header taps only move the pager; colouring is left to MyOnPageChangeListener so taps and
		// swipes share one path.
		m_layoutAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(0);
			}
		});
		
		m_layoutWaitPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(1);
			}
		});
		
		m_layoutServer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(2);
			}
		});
		
		m_layoutRefund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(3);
			}
		});
		
		m_layoutWaitComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(4);
			}
		});
		
		
		
		// Fragments are added in page order, so a position in m_listFragment equals the pager
		// index and the header index used by setPageSelected.
		Fragment notConfirmOrderFragment = new MyServerOrderServerListFragment();
		Bundle notConfirmOrderBundle = new Bundle();
		notConfirmOrderBundle.putString("type", "2");
		notConfirmOrderBundle.putString("level", "1");
		notConfirmOrderFragment.setArguments(notConfirmOrderBundle);
		m_listFragment.add(notConfirmOrderFragment);
		
		Fragment ingOrderFragment = new MyServerOrderServerListFragment();
		Bundle ingOrderBundle = new Bundle();
		ingOrderBundle.putString("type", "2");
		ingOrderBundle.putString("level", "2");
		ingOrderFragment.setArguments(ingOrderBundle);
		m_listFragment.add(ingOrderFragment);
		
		
		Fragment finishOrderFragment = new MyServerOrderServerListFragment();
		Bundle finishOrderBundle = new Bundle();
		finishOrderBundle.putString("type", "2");
		finishOrderBundle.putString("level", "3");
		finishOrderFragment.setArguments(finishOrderBundle);
		m_listFragment.add(finishOrderFragment);
		
		
		// Page 3 asks for level "5" and page 4 for level "4", so from here on the levels no longer
		// rise with the page index.
		Fragment refundOrderFragment = new MyServerOrderServerListFragment();
		Bundle refundOrderBundle = new Bundle();
		refundOrderBundle.putString("type", "2");
		refundOrderBundle.putString("level", "5");
		refundOrderFragment.setArguments(refundOrderBundle);
		m_listFragment.add(refundOrderFragment);
		
		Fragment evaluateOrderFragment = new MyServerOrderServerListFragment();
		Bundle evaluateOrderBundle = new Bundle();
		evaluateOrderBundle.putString("type", "2");
		evaluateOrderBundle.putString("level", "4");
		evaluateOrderFragment.setArguments(evaluateOrderBundle);
		m_listFragment.add(evaluateOrderFragment);
		
		
		// Swipes and setCurrentItem calls both report through this listener, which is what keeps
		// the header colours in step with the visible page.
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// getItem hands back the instances already built in m_listFragment rather than creating
		// fragments per position.
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPager.setAdapter(fragmentPagerAdapter);
	}

	@Override
	public void action_Right1(View view) {
		ShowPopupWindow(view);
	}

	/**
	 * "发布需求" is always position 0, and "发布服务" is added as position 1 only when m_bIsService is
	 * true, so case 1 can fire only in that case.
	 */
	private void ShowPopupWindow(View view) {
		List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
		BasePopUpWindowModel model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon__have_service;
		model.m_szName = "发布需求";
		list.add(model);
		if(((MyApplication)getApplication()).m_bIsService){	
			BasePopUpWindowModel model1 = new BasePopUpWindowModel();
			model1.m_nId = R.mipmap.icon__find_service;
			model1.m_szName = "发布服务";
			list.add(model1);
		}
		
		ShowPopupWindow(view, list, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:{
	                Intent intent1 = new Intent(MyServerOrderReceiveActivity.this,MyServerIssueNeedActivity.class);
	                jumpActivity(intent1);
				}break;
				case 1:{
					Intent intent2 = new Intent(MyServerOrderReceiveActivity.this,MyServerIssueServerActivity.class);
	                jumpActivity(intent2);
				}break;
				}
			}
		});
		
	}
	
	@Override
	protected void initVariables() {
		
	}
	
	@Override
	protected void loadData() {
		// Empty index and "1" start on tab 0, while "2" and "3" pick tabs 1 and 2. Any other value
		// calls neither branch, so setPageSelected is not run and no header is coloured here.
		// setPageSelected is also called directly because ViewPager dispatches onPageSelected only
		// when the current item changes. After setAdapter the pager already sits on page 0, so for
		// "1" performClick calls setCurrentItem(0) with no change and the listener never fires.
		if(StringUtils.isEmpty(m_index)){
			m_layoutAll.performClick();
			setPageSelected(0);
		}else if("1".equals(m_index)){
			m_layoutAll.performClick();
			setPageSelected(0);
		}else if("2".equals(m_index)){
			m_layoutWaitPay.performClick();
			setPageSelected(1);
		}else if("3".equals(m_index)){
			m_layoutServer.performClick();
			setPageSelected(2);
		}
	}
	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// position runs 0..4 because getCount reports the five fragments added in initViews.
			return m_listFragment.get(position);
		}

		@Override
		public int getCount() {
			return m_listFragment.size();
		}
		
	}
	
	/**
	 * 1 TextView 字体颜色的改变  2 底部下划线图片的变化
	 * @param index
	 */
	private void setPageSelected(int index){
		
		// Every header is first reset to grey tvc6 with a hidden underline, then only the one
		// matching index is turned red. An index outside 0..4 leaves all five reset.
		m_textAll.setSelected(false);
		m_textAll.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineAll.setVisibility(View.INVISIBLE);
		// The underline colour is set to red even while hidden, so whichever line is later shown
		// is already red.
		m_lineAll.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textWaitPay.setSelected(false);
		m_textWaitPay.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineWaitPay.setVisibility(View.INVISIBLE);
		m_lineWaitPay.setBackgroundColor(getResources().getColor(R.color.red));
		
		
		m_textServer.setSelected(false);
		m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineServer.setVisibility(View.INVISIBLE);
		m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textRefund.setSelected(false);
		m_textRefund.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineRefund.setVisibility(View.INVISIBLE);
		m_lineRefund.setBackgroundColor(getResources().getColor(R.color.red));
		
		
		m_textWaitComment.setSelected(false);
		m_textWaitComment.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineWaitComment.setVisibility(View.INVISIBLE);
		m_lineWaitComment.setBackgroundColor(getResources().getColor(R.color.red));
		
		
		// Index i matches m_listFragment position i. For example, index 3 lights m_textRefund,
		// whose view is text_evaluate.
		if(index==0){
			m_textAll.setSelected(true);
			m_textAll.setTextColor(getResources().getColor(R.color.red));
			m_lineAll.setVisibility(View.VISIBLE);
			m_lineAll.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(index==1){
			m_textWaitPay.setSelected(true);
			m_textWaitPay.setTextColor(getResources().getColor(R.color.red));
			m_lineWaitPay.setVisibility(View.VISIBLE);
			m_lineWaitPay.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(index==2){
			m_textServer.setSelected(true);
			m_textServer.setTextColor(getResources().getColor(R.color.red));
			m_lineServer.setVisibility(View.VISIBLE);
			m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(index==3){
			m_textRefund.setSelected(true);
			m_textRefund.setTextColor(getResources().getColor(R.color.red));
			m_lineRefund.setVisibility(View.VISIBLE);
			m_lineRefund.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(index==4){
			m_textWaitComment.setSelected(true);
			m_textWaitComment.setTextColor(getResources().getColor(R.color.red));
			m_lineWaitComment.setVisibility(View.VISIBLE);
			m_lineWaitComment.setBackgroundColor(getResources().getColor(R.color.red));
		}
		
	}
	
	
	/**
	 * Only onPageSelected does any work; the two scroll callbacks are intentionally empty.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Runs when the current page changes, whether from a swipe or from a header tap's
			// setCurrentItem.
			setPageSelected(index);
			
		}
		
	}
}
