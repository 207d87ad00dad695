/*
 * Runs the first-launch guide: a full-screen pager over a fixed list of guide images, a row of
 * dots with one dot per image, and a start text that shows only on the last page. onCreate builds
 * the dots before it sets the adapter, so showPage finds one dot for each page index. showPage
 * runs on every page change and once by hand for page 0. Tapping the start text clears the
 * first-boot setting, opens the main screen and closes this one.
 */
package cn.galvorix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.main.MainActivity;
import cn.galvorix.utils.impl.SetMgr;

/**
 * 首次启动的引导页：左右滑动浏览引导图，最后一页点“立即体验”进入主界面。
 * 欢迎页在 "firstboot" 未清除时打开本页；本页清除它，之后的启动直接进入主界面。
 */
public class FirstWelcomeActivity extends Activity {
	/**
	 * Sets the page count, the dot count and which page is last, so adding an image here adds both
	 * a page and a dot.
	 */
	private static final int[] GUIDE_PAGES = {R.mipmap.guide_page1, R.mipmap.guide_page2, R.mipmap.guide_page3};

	private ViewPager m_viewPager;
	private LinearLayout m_layoutDot;
	private TextView m_textStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, because the platform rejects such
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_first_welcome);
		m_viewPager = (ViewPager) findViewById(R.id.first_welcome_viewpager);
		m_layoutDot = (LinearLayout) findViewById(R.id.layout_dot);
		m_textStart = (TextView) findViewById(R.id.text_start);
		// One dot view per guide page, in page order, so dot i matches page i; showPage sets their
		// images later.
		for (int i = 0; i < GUIDE_PAGES.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(6, 0, 6, 0);
			m_layoutDot.addView(dot);
		}
		m_viewPager.setAdapter(new GuideAdapter());
		m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		m_textStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
		// The pager sends no page-selected callback for the page it starts on, so page 0 is marked
		// by hand: with three pages, dot 0 lights up and the start text is hidden.
		showPage(0);
	}

	/** 更新指示点；最后一页显示“立即体验”。 */
	private void showPage(int position) {
		for (int i = 0; i < m_layoutDot.getChildCount(); i++) {
			((ImageView) m_layoutDot.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
		// With three pages, positions 0 and 1 give GONE and position 2 gives VISIBLE.
		m_textStart.setVisibility(position == GUIDE_PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	/** 引导结束：清除首次启动标记，进入主界面。 */
	private void start() {
		SetMgr.PutBoolean(SetMgr.FIRST_BOOT, false);
		startActivity(new Intent(this, MainActivity.class));
		finish();
		// The transition is overridden right after startActivity and finish, which is where the
		// platform applies it to this switch of screens.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return GUIDE_PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, so comparing identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is built each time a page is created, and destroyItem detaches it
			// again, so a page that comes back has its image set again.
			ImageView image = new ImageView(FirstWelcomeActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_PAGES[position]);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
