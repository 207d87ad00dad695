/*
 * Builds the contacts tab: four fragments in a pager, a row of four tab labels in the same order,
 * and search and add actions that open other screens. Tapping label i moves the pager to page i,
 * and every page change recolours the labels through selectTab, so labels and pages must stay
 * aligned by index. initViews reads m_fragments, so it relies on initVariables having filled the
 * array first.
 */
package cn.galvorix.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.AddContactActivity;
import cn.galvorix.activity.contacts.search.SearchContactWordActivity;
import cn.galvorix.common.base.BaseTabActivity;

/**
 * The contacts tab of the main screen: recent conversations, friends by friend group, groups and
 * departments, one page each. The search bar opens the contact search, the title's add button the
 * add-contact screen.
 */
public class ContactsActivity extends BaseTabActivity {
    private ViewPager m_viewPager;
    private TextView[] m_textTabs;
    private Fragment[] m_fragments;

    @Override
    public int getMainLayout() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initVariables() {
        // Each fragment instance is made once and handed back by getItem. This order sets the page
        // order: recent, friends, groups, departments.
        m_fragments = new Fragment[]{new RecentContactFragment(), new FriendFragment(),
                new ContactGroupFragment(), new ContactsDepartFragment()};
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.contacts_title);
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_add);
        getViewById(R.id.text_contacts_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(ContactsActivity.this, SearchContactWordActivity.class));
            }
        });
        // Same order as m_fragments, so each label's click reaches the page at the same index; a
        // new label needs a fragment at its index.
        m_textTabs = new TextView[]{getViewById(R.id.text_contacts_recent), getViewById(R.id.text_contacts_friend),
                getViewById(R.id.text_contacts_group), getViewById(R.id.text_contacts_depart)};
        for (int i = 0; i < m_textTabs.length; i++) {
            // Each listener holds a final copy of its own page number.
            final int index = i;
            m_textTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_viewPager.setCurrentItem(index);
                }
            });
        }
        m_viewPager = getViewById(R.id.pager_contacts);
        // A limit equal to the page count keeps all four pages alive, so swiping never tears a
        // page down and rebuilds it.
        m_viewPager.setOffscreenPageLimit(m_fragments.length);
        m_viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return m_fragments[position];
            }

            @Override
            public int getCount() {
                return m_fragments.length;
            }
        });
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager starts on page 0 without a page-selected callback, so the first label is
        // coloured by hand.
        selectTab(0);
    }

    /** Marks the tab of the shown page. */
    private void selectTab(int position) {
        for (int i = 0; i < m_textTabs.length; i++) {
            // The label whose index equals position gets the selected colour and the others get
            // the normal one; for example, position 2 colours only the group label.
            m_textTabs[i].setTextColor(getResources().getColor(
                    i == position ? R.color.contacts_tab_selected : R.color.contacts_tab_text));
        }
    }

    @Override
    protected void loadData() {
        // Nothing is fetched at this level, so the content view is shown at once.
        updateSuccessView();
    }

    @Override
    public void action_Right1Image(View v) {
        jumpActivity(new Intent(this, AddContactActivity.class));
    }

}
