/*
 * Shows a two-tab screen of subscribed policies and followed projects, with the tab labels read
 * from a stored setting and the pages held in a ViewPager. If the user is logged out, the pager is
 * hidden and a login prompt is shown instead. When login succeeds, onActivityResult builds the
 * fragments and the pager. Tab clicks, page swipes and the first post-layout pass all go through
 * SelectTab. SelectTab records the current tab, recolours the labels and moves the arrow strip
 * under the chosen label. The right title-bar image opens a different add screen depending on that
 * recorded tab.
 */
package cn.galvorix.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.impl.SetMgr;

import java.util.ArrayList;
import java.util.List;

public class MySubscribePolicyActivity extends BaseActivity {

	/**
	 * Index of the selected tab, set only by SelectTab; action_Right1Image reads it to choose the
	 * screen to open.
	 */
	private int				m_nPosition;
	/**
	 * Static, so the parsed menu string and its split array are shared by every instance of this
	 * activity.
	 */
	static String			m_szMenus;
	static String	 		m_szMenusPolicyList[];
	private int				m_nLeftMargin;
	private int				m_nTextWidth;
	private ViewPager		m_viewPager;
	private LinearLayout 	m_layoutArrow;
	private TextView 		m_textMenu1;
	private TextView 		m_textMenu2;
	private LinearLayout	m_layoutUnlogin;
	private TextView		m_textLogin;
	
	private List<Fragment>  m_fragmentsList;
	private MainFragmentPagerAdapter m_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_subcribe_policy;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我订阅的政策");
		
		setShowRight1Image(true);
		
		// Both label views must be fetched before MenusList and the post below, which set their
		// text and measure them.
		m_textMenu1			=	(TextView)getViewById(R.id.text_menu_declare);
		m_textMenu2			=	(TextView)getViewById(R.id.text_menu_policy);
		
		m_layoutUnlogin				=	(LinearLayout)getViewById(R.id.layout_unlogin);
		m_textLogin					=	(TextView)getViewById(R.id.button_login);
		
		m_viewPager 			= 	(ViewPager) getViewById(R.id.vPager);
		m_layoutArrow			=	(LinearLayout)getViewById(R.id.layout_arrow);
		
		// MenusList must run first because indices 0 and 1 of its array are read on the next
		// lines; the default string splits into exactly two entries.
		MenusList();
		m_textMenu1.setText(m_szMenusPolicyList[0].toString().trim());
		m_textMenu2.setText(m_szMenusPolicyList[1].toString().trim());
		
		if(((MyApplication)getApplication()).IsLogin()) {
			m_layoutUnlogin.setVisibility(View.GONE);
			m_viewPager.setVisibility(View.VISIBLE);
			
			FragmentList();
			InitViewPager();
			
		} else {
			m_layoutUnlogin.setVisibility(View.VISIBLE);
			m_viewPager.setVisibility(View.GONE);
			
		}
		
		// Posting defers the work until the label has been laid out; m_nTextWidth must be set
		// before SelectTab, because MoveArrow sizes the arrow from it.
		m_textMenu2.post(new Runnable() {
			
			@Override
			public void run() {
				m_viewPager.setCurrentItem(0);
				// Each tab takes half the window width; for example, a 1080 px window gives 540.
				m_nTextWidth = CMTool.getWindowWidth() / 2;
				SelectTab(0);
				
			}
		});
		
		m_textMenu1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(0);
				SelectTab(0);
				
			}
		});
		
		m_textMenu2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(1);
				SelectTab(1);
				
			}
		});
		
		m_textLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySubscribePolicyActivity.this, LoginActvity.class);
				intent.putExtra("mark", "login");
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1000:
					m_layoutUnlogin.setVisibility(View.GONE);
					m_viewPager.setVisibility(View.VISIBLE);
					
					FragmentList();
					InitViewPager();
					
					break;

				default:
					break;
			}
		}
	}
	
	@Override
	public void action_Right1Image(View v) {
		// A logged-out user is sent to log in first, with the same request code as the prompt
		// button, so onActivityResult handles both cases.
		if(!((MyApplication)getApplication()).IsLogin()) {
			Intent intent = new Intent(MySubscribePolicyActivity.this, LoginActvity.class);
			intent.putExtra("mark", "login");
			startActivityForResult(intent, 1000);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return;
		}
		
		if(m_nPosition == 0) {
			Intent intent = new Intent(MySubscribePolicyActivity.this, SubscribeNewsActivity.class);
			jumpActivity(intent);
		} else {
			Intent intent = new Intent(MySubscribePolicyActivity.this, SubscribeProjectActivity.class);
			jumpActivity(intent);
		}
	}
	
	
	/**
	 * Keeps the tab highlight and arrow in step when the user swipes instead of tapping a label.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			SelectTab(position);
		}
		
	}
	
	/**
	 * Serves the prepared fragment list in order; the list is passed in, not copied.
	 */
	private class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragmentsList;
		
		public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}
		
		@Override
	    public int getItemPosition(Object object){
	        // Returning POSITION_NONE makes the pager treat every page as changed when it
	        // refreshes, so the fragments are recreated rather than reused.
	        return POSITION_NONE;
	    }
		
	}

	@Override
	protected void initVariables() {
		
		// Left inset of the arrow for the first tab; MoveArrow adds one tab width to it for the
		// second tab.
		m_nLeftMargin = CMTool.dip2px(MySubscribePolicyActivity.this, 15.0f);
		
	}

	@Override
	protected void loadData() {
		
		updateSuccessView();
	}
	
	private void MenusList() {
		// The stored value may be wrapped in brackets and contain spaces; these are stripped so
		// that only comma-separated names are left.
		m_szMenus = SetMgr.GetString("subscribePolicy", "");
		
		m_szMenus = m_szMenus.replace("[", "").replace("]", "").replace(" ", "");
		String szMenus = "政策订阅,项目关注";
		
		
		
		// An empty stored value, or one whose stripped length differs from the default string, is
		// replaced by the default order.
		if(m_szMenus.equals("") || m_szMenus.length() != szMenus.length()) {
			m_szMenus = szMenus;
			
			SetMgr.PutString("menus", m_szMenus);
		}
		
		m_szMenusPolicyList	=	m_szMenus.split(",");
	}
	
	private void FragmentList() {
		m_fragmentsList =	new ArrayList<Fragment>();
		
		Fragment subscribeFragment = new SubscribePolicyFragment();
		Fragment concernedFragment = new SubscribeProjectFragment();
		
		// Adds one fragment per recognised name, in stored order, so the pages match the label
		// order; an unknown name adds no page.
		for(String menu : m_szMenusPolicyList) {
			
			String szMenu = menu.trim();
			if(szMenu.equals("政策订阅")) {
				m_fragmentsList.add(subscribeFragment);
			} else if(szMenu.equals("项目关注")) {
				m_fragmentsList.add(concernedFragment);
			}
		}
	}
	
	private void InitViewPager() {
		m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), m_fragmentsList);
		
		m_viewPager.setAdapter(m_adapter);
		
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Both labels are reset before one is highlighted; a position other than 0 or 1 leaves both
	 * unselected.
	 */
	private void SelectTab(int tab_postion) {
		
		setResourceRight1Image(R.mipmap.icon_add);
		
		m_textMenu1.setSelected(false);
		m_textMenu2.setSelected(false);
		
		m_textMenu1.setTextColor(getResources().getColor(R.color.tvc3));
		m_textMenu2.setTextColor(getResources().getColor(R.color.tvc3));
		
		m_nPosition = tab_postion;
		
		MoveArrow(m_nPosition);
		
		if (tab_postion == 0) {
			m_textMenu1.setSelected(true);
			m_textMenu1.setTextColor(getResources().getColor(R.color.red));
		} else if(tab_postion == 1){
			m_textMenu2.setSelected(true);
			m_textMenu2.setTextColor(getResources().getColor(R.color.red));
		}
	}
	private void MoveArrow(int nPosition) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_layoutArrow.getLayoutParams();
		
		// The arrow is narrower than a tab by 30 dp in total. For example, with a 540 px tab and a
		// dip2px result of 90 for 30 dp, the width is 450. With 45 for the 15 dp inset, the second
		// tab's left margin is 45 + 540 = 585.
		layoutParams.width = m_nTextWidth - CMTool.dip2px(MySubscribePolicyActivity.this, 30.0f);
		if(nPosition == 0) {
			layoutParams.leftMargin = m_nLeftMargin;
			m_layoutArrow.setLayoutParams(layoutParams);
		} else if (nPosition == 1){
			layoutParams.leftMargin = m_nLeftMargin + m_nTextWidth;
			m_layoutArrow.setLayoutParams(layoutParams);
		}

	}


}
