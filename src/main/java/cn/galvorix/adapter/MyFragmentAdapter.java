/*
 * Supplies a ViewPager with fragments and their tab titles from two caller-owned lists that are
 * paired by index; the page count comes from the fragment list alone.
 */
package cn.galvorix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：fragments 与 titles 按下标一一对应，标题供 TabLayout 显示
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragments;
    private List<String> listTitles;

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> listFragments, List<String> listTitles) {
        super(fm);
        this.listFragments = listFragments;
        this.listTitles = listTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // An index from 0 to getCount()-1 always comes from the fragment list, so that list
        // decides which pages exist.
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo repeats titles when there are fewer titles than fragments, for example 3
        // titles at position 4 gives 4 % 3 = 1, the second title; an empty title list makes the
        // modulo divide by zero.
        return listTitles.get(position % listTitles.size());
    }
}
