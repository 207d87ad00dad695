/*
 * Shows two lists of favorites as pages in a ViewPager, switched by tapping either header tab or
 * by swiping. initViews builds the fragment list and adapter, and loadData then selects page 0.
 * setPageSelected handles every page change and keeps m_index in step with the pager.
 * action_Right1Image uses m_index to decide which fragment the title-bar image tap goes to. The
 * adapter writes back the fragment instances the FragmentManager returns, so listFragment holds
 * the live ones.
 */
package cn.galvorix.activity.homePage.collect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的政策
 */
public class MyCollectActivity extends BaseActivity {

	/**
	 * Position 0 holds a NewsFavoriteListFragment and position 1 a
	 * NewsFavoriteInterpretListFragment; action_Right1Image casts by this order, so reordering the
	 * adds breaks those casts.
	 */
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	/**
	 * Index of the page currently shown, written only by setPageSelected; starts at 0.
	 */
	private int m_index = 0;
	private LinearLayout m_layoutOrdering, m_layoutNeed;
	protected TextView m_textOrdering, m_textNeed;
	private ImageView m_lineOrdering, m_lineNeed;
	private ViewPager m_viewpaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我收藏的政策");
		setShowRight1Image(true);
		setResourceRight1Image(R.mipmap.title_delete);
		updateSuccessView();

		m_layoutOrdering = getViewById(R.id.layout_ordering);
		m_textOrdering = getViewById(R.id.text_ordering);
		m_lineOrdering = getViewById(R.id.line_ordering);

		m_layoutNeed = getViewById(R.id.layout_need);
		m_textNeed = getViewById(R.id.text_need);
		m_lineNeed = getViewById(R.id.line_need);

		m_viewpaper = getViewById(R.id.m_viewpager);

		m_layoutOrdering.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewpaper.setCurrentItem(0);
			}
		});

		m_layoutNeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewpaper.setCurrentItem(1);
			}
		});



		// The add order fixes the page positions that the header click listeners (0 and 1) and
		// setPageSelected rely on.
		Fragment demandListFragment = new NewsFavoriteListFragment();

		listFragment.add(demandListFragment);
		Fragment purchasingListFragment = new NewsFavoriteInterpretListFragment();
		listFragment.add(purchasingListFragment);
		// Swipes go through setPageSelected, so the header highlight and m_index follow the page
		// actually shown.
		m_viewpaper.setOnPageChangeListener(new MyOnPageChangeListener());
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		m_viewpaper.setAdapter(adapter);
	}

	@Override
	public void action_Right1Image(View v) {
		// Any index other than 0 is treated as the second page; with two fragments in the list,
		// that covers both.
		if(m_index==0)
		{
			NewsFavoriteListFragment newsFavoriteListFragment = (NewsFavoriteListFragment)listFragment.get(m_index);
			newsFavoriteListFragment.setVisible();
		}
		else
		{
			NewsFavoriteInterpretListFragment newsFavoriteInterpretListFragment  = (NewsFavoriteInterpretListFragment)listFragment.get(m_index);
			newsFavoriteInterpretListFragment.setVisible();
		}
	}

	@Override
	protected void loadData() {
		// setPageSelected(0) is called directly so the header highlight and m_index are set even
		// when the pager is already on page 0 and the click brings no page change callback.
		m_layoutOrdering.performClick();
		setPageSelected(0);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_collect;
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setPageSelected(arg0);
		}

	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may hand back an existing fragment instead of the one from
			// getItem; storing it keeps listFragment pointing at the instance on screen, which
			// action_Right1Image acts on.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			listFragment.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return listFragment.size();
		}

	}

	/**
	 * Resets both tabs to grey with hidden lines, then highlights only the chosen one; an index
	 * other than 0 or 1 leaves both unselected. For example, index 1 turns m_textNeed red, shows
	 * m_lineNeed, and leaves the ordering tab grey with its line hidden.
	 */
	private void setPageSelected(int index) {
		m_index = index;
		m_textOrdering.setSelected(false);
		m_textOrdering.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineOrdering.setVisibility(View.INVISIBLE);
		m_lineOrdering.setBackgroundColor(getResources().getColor(R.color.red));

		m_textNeed.setSelected(false);
		m_textNeed.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineNeed.setVisibility(View.INVISIBLE);
		m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));

		if (index == 0) {
			m_textOrdering.setSelected(true);
			m_textOrdering.setTextColor(getResources().getColor(R.color.red));
			m_lineOrdering.setVisibility(View.VISIBLE);
			m_lineOrdering.setBackgroundColor(getResources().getColor(
					R.color.red));
		} else if (index == 1) {
			m_textNeed.setSelected(true);
			m_textNeed.setTextColor(getResources().getColor(R.color.red));
			m_lineNeed.setVisibility(View.VISIBLE);
			m_lineNeed.setBackgroundColor(getResources()
					.getColor(R.color.red));
		}
	}

}
