/*
 * Shows two meeting fragments in a swipeable pager with two dot indicators beneath it. The
 * fragments and dots are built once in initViews, in matching order. The page-change listener
 * keeps the dot at the selected position highlighted. m_dots is created in initVariables, so that
 * method has to run before initViews adds to it.
 */
package cn.galvorix.activity.homePage.meeting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MeetingViewPagerActivity extends BaseActivity {
	
	private ViewPager m_mViewpager;
	private List<Fragment> m_listFragment = new ArrayList<Fragment>();
	/**
	 * Indicator dots, kept in the same order as m_listFragment so that dot i marks page i.
	 */
	private  TextView m_dotOne, m_dotTwo;
	private List<TextView> m_dots;
	private MyApplication m_application;

	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_viewpager;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_textTitle.setText("会议");
		m_textBack.setVisibility(View.VISIBLE);
		m_mViewpager = (ViewPager) findViewById(R.id.viewpager_meeting);
		//下面的点
		m_dotOne = (TextView) getViewById(R.id.view_one);
		m_dots.add(m_dotOne);
		
		m_dotTwo = (TextView) getViewById(R.id.view_two);
		m_dots.add(m_dotTwo);
		Fragment meetingGridViewFragment = new MeetingGridViewFragment();
		m_listFragment.add(meetingGridViewFragment);
		Fragment meetingGridViewsFragment = new MeetingGridViewsFragment();
		m_listFragment.add(meetingGridViewsFragment);
		//添加监听器
		m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		//加载适配器
		MyFragmentPagerAdapter myAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		m_mViewpager.setAdapter(myAdapter);
		
	}
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_dots = new ArrayList<TextView>();
	}

	@Override
	protected void loadData() {
		// Nothing is fetched here; the pages are ready at once, so the success view is shown
		// immediately.
		updateSuccessView();
	}
	
	/**
	 * 设置选中的页面
	 */
	@SuppressLint("ResourceAsColor")
	private void setPageSelected(int nPage) {
		// Focuses only the dot at nPage and resets every other one; for example, nPage 1 focuses
		// the second dot and clears the first.
		for(int i = 0; i < m_dots.size(); i++) {
			if(i == nPage) {
				m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	/**
	 * ViewPager的 适配器
	 * @ClassName: MyFragmentPagerAdapter 
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the prebuilt fragment at that position rather than creating a new one, so
			// the page count equals the size of m_listFragment.
			return m_listFragment.get(arg0);
		}

		@Override
		public int getCount() {
			return m_listFragment.size();
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int nPage) {
			// Only a settled page selection updates the dots; scrolling and scroll-state changes
			// are ignored.
			setPageSelected(nPage);
		}

	}
	
}
