/*
 * Shows a list of image URLs, one per pager page, with a "current/total" counter, starting at the
 * requested image. onCreate splits the comma list into m_listUrl, drops blank entries and clamps
 * the start index to the list; the adapter and the counter both read that list. A tap on any image
 * closes the screen, and finish adds the slide-back transition.
 */
package cn.galvorix.activity.homePage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.galvorix.R;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

/**
 * 查看网页中的图片
 * <br>网页里的图片被点击时由js接口打开，extras：image_urls 页面全部图片地址（逗号分隔），
 * position 被点击图片的序号；左右滑动切换图片，点击图片返回
 */
public class ShowWebImageActivity extends Activity {

    private ViewPager m_viewPager;
    private TextView m_textIndex;
    /**
     * Filled once in onCreate before the adapter is set. After that, getCount and instantiateItem
     * only read it.
     */
    private final List<String> m_listUrl = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_web_image_activity);
        m_viewPager = (ViewPager) findViewById(R.id.view_pager);
        m_textIndex = (TextView) findViewById(R.id.text_index);

        String urls = getIntent().getStringExtra("image_urls");
        if (urls != null) {
            // For example, "a.jpg, ,b.jpg" gives ["a.jpg", "b.jpg"]: spaces around each entry are
            // trimmed and empty entries are skipped.
            for (String url : urls.split(",")) {
                if (url.trim().length() > 0) {
                    m_listUrl.add(url.trim());
                }
            }
        }
        int position = getIntent().getIntExtra("position", 0);
        // An index outside the parsed list falls back to 0, and with an empty list every index
        // does; for example, position 5 with two URLs becomes 0.
        if (position < 0 || position >= m_listUrl.size()) {
            position = 0;
        }

        m_viewPager.setAdapter(new ImagePagerAdapter());
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // false jumps without scroll animation. The counter is then set by hand, because at
        // position 0 the pager does not move and sends no page-selected callback.
        m_viewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        if (m_listUrl.isEmpty()) {
            // With no URLs there are no pages, so the counter is left blank rather than showing
            // "1/0".
            m_textIndex.setText("");
        } else {
            // The display is one-based: position 0 of 3 reads "1/3".
            m_textIndex.setText((position + 1) + "/" + m_listUrl.size());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives the slide-back transition to every way of closing, both image
        // taps and the back key, whose default handling calls finish.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return m_listUrl.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ShowWebImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The image for this page's URL is requested through ImageLoaderUtil after the view is
            // attached; the view is returned as the page's key object, to match isViewFromObject.
            ImageLoaderUtil.defaultImage(imageView, m_listUrl.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
