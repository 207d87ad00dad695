/*
 * Shows the services the current user has published as four swipeable tabs, each backed by its own
 * MyServerListFragment built with a "type" argument from 1 to 4. Tapping a tab row moves the
 * ViewPager, and the page-change listener then restyles the tab headers through setPageSelected
 * and asks the newly shown fragment to reload from its first page. The "index" extra from the
 * launching intent picks the starting tab, and m_nIndex always holds the position last passed to
 * setPageSelected.
 */
package cn.galvorix.activity.homePage.server;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyServerIssueListActivity extends BaseActivity {
	/**
	 * Each tab is a clickable row holding a label and an underline image; the four rows map in
	 * order to pager positions 0 to 3.
	 */
	private LinearLayout m_layoutDraft, m_layoutCheck, m_layoutApprove,
			m_layoutReturn;
	private TextView m_textDraft, m_textCheck, m_textApprove, m_textReturn;
	private ImageView m_lineDraft, m_lineCheck, m_lineApprove, m_lineReturn;
	private ViewPager m_viewPager;
	// 当前选中的页
	private int m_nIndex = 0;
	private PopupWindow m_popupWindow;
	/**
	 * Filled once in initViews in tab order, so list position, pager position and tab position all
	 * match; the adapter and the page listener both index into it.
	 */
	private List<Fragment> m_listFragment = new ArrayList<Fragment>();
	private String m_type = "";
	/**
	 * Optional starting tab, "1" to "4"; null or empty falls back to the first tab.
	 */
	private String m_index = "";
	@Override
	protected void initVariables() {
		m_type = getIntent().getStringExtra("type");
		m_index = getIntent().getStringExtra("index");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setTitle("我发布的服务");
		
		m_layoutDraft = (LinearLayout) findViewById(R.id.layout_draft);
		m_textDraft = (TextView) findViewById(R.id.text_draft);
		m_lineDraft = (ImageView) findViewById(R.id.line_draft);
		m_layoutCheck = (LinearLayout) findViewById(R.id.layout_check);
		m_textCheck = (TextView) findViewById(R.id.text_check);
		m_lineCheck = (ImageView) findViewById(R.id.line_check);
		m_layoutApprove = (LinearLayout) findViewById(R.id.layout_approve);
		m_textApprove = (TextView) findViewById(R.id.text_approve);
		m_lineApprove = (ImageView) findViewById(R.id.line_approve);
		m_layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
		m_textReturn = (TextView) findViewById(R.id.text_return);
		m_lineReturn = (ImageView) findViewById(R.id.line_return);
		m_viewPager = (ViewPager) findViewById(R.id.m_viewpager);
		// Clicks only move the pager; header styling follows from the page-change callback, not
		// from these handlers.
		m_layoutDraft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(0);
			}
		});

		m_layoutCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(1);
			}
		});

		m_layoutApprove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(2);
			}
		});

		m_layoutReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(3);
			}
		});
		// 初始化Fragment
		Fragment fragment = new MyServerListFragment();
		// The fragments get "type" arguments 1, 2, 3 and 4 in order, so position p loads type p+1,
		// which the fragment maps to its own publish-state filter.
		Bundle bundle = new Bundle();
		bundle.putString("type", "1");
		fragment.setArguments(bundle);
		m_listFragment.add(fragment);
		Fragment fragment1 = new MyServerListFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("type", "2");
		fragment1.setArguments(bundle1);
		m_listFragment.add(fragment1);
		Fragment fragment2 = new MyServerListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("type", "3");
		fragment2.setArguments(bundle2);
		m_listFragment.add(fragment2);
		Fragment fragment3 = new MyServerListFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("type", "4");
		fragment3.setArguments(bundle3);
		m_listFragment.add(fragment3);
		// Registered before the adapter and the starting selection below, so a move to a non-zero
		// page fires onPageSelected and refreshes that page.
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		
		m_viewPager.setAdapter(pagerAdapter);
		// An empty or "1" value opens the first tab and "2" to "4" open the matching tab; any
		// other value matches no branch, so neither the pager nor the tab highlight is changed
		// here.
		if(StringUtils.isEmpty(m_index)){
			m_layoutDraft.performClick();
			// ViewPager reports a page change only when the item actually changes, and position 0
			// is already current, so the first tab's header has to be styled directly here.
			setPageSelected(0);
		}else if("1".equals(m_index)){
			m_layoutDraft.performClick();
			setPageSelected(0);
		}else if("2".equals(m_index)){
			m_layoutCheck.performClick();
			setPageSelected(1);
		}else if("3".equals(m_index)){
			m_layoutApprove.performClick();
			setPageSelected(2);
		}else if("4".equals(m_index)){
			m_layoutReturn.performClick();
			setPageSelected(3);
		}
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_server_need_list;
	}

	/**
	 * Serves the prebuilt fragments straight from m_listFragment, so the page count is always the
	 * four fragments added in initViews.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return m_listFragment.get(position);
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
		public void onPageSelected(int position) {
			// Every page is a MyServerListFragment, so the cast holds; setRefresh resets that
			// page's paging offset and refetches, so each visit reloads the list from the start.
			setPageSelected(position);
			// 所有页都是MyServerListFragment
			((MyServerListFragment) m_listFragment.get(position))
					.setRefresh();
		}
	}

	/**
	 * Resets all four tabs to the unselected look (grey text, hidden underline) and then
	 * highlights only the one at position in red; a position outside 0 to 3 leaves every tab
	 * unselected but still stores it in m_nIndex.
	 */
	private void setPageSelected(int position) {
		m_nIndex = position;
		m_textDraft.setSelected(false);
		m_textDraft.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineDraft.setVisibility(View.INVISIBLE);
		m_lineDraft.setBackgroundColor(getResources().getColor(
				R.color.pub_line_horizontal_color));
		m_textCheck.setSelected(false);
		m_textCheck.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineCheck.setVisibility(View.INVISIBLE);
		m_lineCheck.setBackgroundColor(getResources().getColor(
				R.color.pub_line_horizontal_color));
		m_textApprove.setSelected(false);
		m_textApprove.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineApprove.setVisibility(View.INVISIBLE);
		m_lineApprove.setBackgroundColor(getResources().getColor(
				R.color.pub_line_horizontal_color));
		m_textReturn.setSelected(false);
		m_textReturn.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineReturn.setVisibility(View.INVISIBLE);
		m_lineReturn.setBackgroundColor(getResources().getColor(
				R.color.pub_line_horizontal_color));
		if (position == 0) {
			m_textDraft.setSelected(true);
			m_textDraft.setTextColor(getResources().getColor(R.color.red));
			m_lineDraft.setVisibility(View.VISIBLE);
			m_lineDraft.setBackgroundColor(getResources()
					.getColor(R.color.red));
		} else if (position == 1) {
			m_textCheck.setSelected(true);
			m_textCheck.setTextColor(getResources().getColor(R.color.red));
			m_lineCheck.setVisibility(View.VISIBLE);
			m_lineCheck.setBackgroundColor(getResources()
					.getColor(R.color.red));
		} else if (position == 2) {
			m_textApprove.setSelected(true);
			m_textApprove.setTextColor(getResources().getColor(R.color.red));
			m_lineApprove.setVisibility(View.VISIBLE);
			m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (position == 3) {
			m_textReturn.setSelected(true);
			m_textReturn.setTextColor(getResources().getColor(R.color.red));
			m_lineReturn.setVisibility(View.VISIBLE);
			m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}
}
