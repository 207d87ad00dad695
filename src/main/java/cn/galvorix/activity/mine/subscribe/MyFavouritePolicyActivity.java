/*
 * Shows the favourites as two swipeable pages, with a sliding arrow under the selected tab. A
 * stored preference sets the order of the tabs. initVariables parses the static label array from
 * the preference and builds the fragment list from those labels. initViews relies on both when it
 * creates the pager adapter and labels the tabs. Tab clicks and page swipes both end in SelectTab,
 * which enlarges the chosen label and calls MoveArrow to place the arrow.
 */
package cn.galvorix.activity.mine.subscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.collect.NewsFavoriteInterpretListFragment;
import cn.galvorix.activity.homePage.collect.NewsFavoriteListFragment;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.impl.SetMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites screen with two fixed tabs, news ("资讯") and interpretation ("解读"), listing the
 * favourite news and the favourite interpretations.
 */
public class MyFavouritePolicyActivity extends BaseActivity {
	private ViewPager m_viewPager;
	private MainFragmentPagerAdapter m_adapter;
	private List<Fragment> m_fragmentsList;
	
	private TextView m_textMenu1;
	private TextView m_textMenu2;

	/**
	 * Half the window width in pixels, the width of one tab. It stays 0 until the runnable posted
	 * in initViews sets it.
	 */
	private int m_nTextWidth;
	private int m_nLeftMargin;
	
	private LinearLayout m_layoutArrow;		//箭头位置
	
	/**
	 * Static, so every instance of this activity shares the parsed labels.
	 */
	static String m_menus;
	static String[] m_menusPolicyList;
	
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
		setShowRight1Image(true);
		setResourceRight1Image(R.mipmap.icon_search);
		m_textTitle.setText("我的收藏");
		m_textBack.setVisibility(View.VISIBLE);		
		
		m_textMenu1 = (TextView)getViewById(R.id.text_menu_declare);
		m_textMenu1.setText("资讯");
		m_textMenu2 = (TextView)getViewById(R.id.text_menu_policy);
		m_textMenu2.setText("解读");
		
		m_viewPager = (ViewPager)getViewById(R.id.vPager);
		m_layoutArrow = (LinearLayout)getViewById(R.id.layout_arrow);
		
		//Fragment
		InitViewPager();
		
		//Tab显示
		m_textMenu1.setText(m_menusPolicyList[0].toString().trim());
		// These labels overwrite the ones set above with the stored order. For a stored "解读,资讯",
		// the left tab reads 解读 and, through FragmentList, shows the interpretation list.
		m_textMenu2.setText(m_menusPolicyList[1].toString().trim());
		
		// The first selection is deferred to this queued runnable, which also computes
		// m_nTextWidth; MoveArrow needs that width to size and place the arrow.
		m_textMenu2.post(new Runnable() {
			@Override public void run() {
				m_viewPager.setCurrentItem(0);
				m_nTextWidth = CMTool.getWindowWidth() / 2;
				SelectTab(0);
			}
		});
		//Tab点击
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
	}

	@Override
	protected void initVariables() {
		m_nLeftMargin = CMTool.dip2px(this, 15);
		
		MenusList();
		
		FragmentList();
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	//菜单类型
	private void MenusList(){
		// Brackets and spaces are stripped, so "[资讯, 解读]" becomes "资讯,解读" (5 characters). An empty
		// value, or one of another length, is replaced by that default and also written under
		// "menus". A same-length value such as "解读,资讯" is kept and reverses the tabs.
		m_menus = SetMgr.GetString("favouritePolicy", "");		
		m_menus = m_menus.replace("[","");
		m_menus = m_menus.replace("]","");
		m_menus = m_menus.replace(" ","");
		String szMenus = "资讯,解读";
		if (m_menus.equals("") || m_menus.length()!=szMenus.length()){
			m_menus = szMenus;
			SetMgr.PutString("menus", m_menus);			
		}		
		m_menusPolicyList = m_menus.split(",");
	}	
	
	//Fragment显示列表
	private void FragmentList(){
		m_fragmentsList = new ArrayList<Fragment>();
		Fragment newsFragment	= new NewsFavoriteListFragment();//普通资讯
		Fragment interpretFragment = new NewsFavoriteInterpretListFragment();//政策解读
		// Only labels equal to 资讯 or 解读 after trimming get a page, in label order; any other label
		// adds nothing.
		for (String item : m_menusPolicyList){
			item = item.trim();
			if(item.equals("资讯"))
				m_fragmentsList.add(newsFragment);
			else if(item.equals("解读"))
				m_fragmentsList.add(interpretFragment);
		}
	}
	
	private void InitViewPager(){
		// Precondition: initVariables must already have built m_fragmentsList.
		m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(),m_fragmentsList);
		m_viewPager.setAdapter(m_adapter);
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			SelectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	private class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragmentsList;

		public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			fragmentsList = fragments;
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
	    public int getItemPosition(Object object) {
	       // POSITION_NONE makes the pager drop and recreate every page whenever the adapter is
	       // notified of a change.
	       return POSITION_NONE;
	    }
	}
	
	//选中第index个Table标签
	private void SelectTab(int tab_postion) {
		// Both tabs are reset to unselected at size 16 before the chosen one grows to 20. An index
		// other than 0 or 1 leaves both unselected and the arrow in place.
		m_textMenu1.setSelected(false);
		m_textMenu2.setSelected(false);
		m_textMenu1.setTextSize(16);
		m_textMenu2.setTextSize(16);

		MoveArrow(tab_postion);
		if (tab_postion == 0) {
			m_textMenu1.setSelected(true);
			m_textMenu1.setTextSize(20);
		} else if (tab_postion == 1) {
			m_textMenu2.setSelected(true);
			m_textMenu2.setTextSize(20);
		}
	}
	
	//移动箭头
	private void MoveArrow(int nPosition){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_layoutArrow.getLayoutParams();
		// Example: with a 1080-pixel window, and CMTool.dip2px turning 15dp into 45 and 30dp into
		// 90, the arrow is 450 wide. Its left margin is 45 for tab 0 and 585 for tab 1, leaving 45
		// pixels on each side within each half.
		layoutParams.width = m_nTextWidth- CMTool.dip2px(this, 30);
		
		if(nPosition == 0){
			layoutParams.leftMargin = m_nLeftMargin;
			m_layoutArrow.setLayoutParams(layoutParams);
		}
		else if(nPosition == 1){
			layoutParams.leftMargin = m_nLeftMargin+m_nTextWidth;
			m_layoutArrow.setLayoutParams(layoutParams);
		}
	}
}
