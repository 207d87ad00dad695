/*
 * Drives the policy screens under Robolectric against data seeded through the base class's load
 * and collections calls, which take JSON mapping collection names such as news and news/read to
 * arrays of records. Each test seeds records, builds PolicyActivity, PolicySearchActivity or
 * SearchInterpretationActivity from an Intent, then reads rows back from their ListViews. The tab,
 * picker and search tests check which records pass the type, place and keyword filters. The
 * collection tests hand a detail screen's result back through receiveResult and read the
 * isCollection extra of the next detail Intent. The place stored in SetMgr is app state that the
 * first test sets before the screen is built.
 */
package cn.galvorix.activity.homePage.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.adapter.NewsSearchWebAdapter;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.impl.SetMgr;

/** The policy screen's lists by type and place, and the policy and interpretation searches. */
public class PolicyTest extends AppTest {

    /**
     * Wraps comma-joined JSON objects as the news collection of a fresh load; rows are spliced
     * verbatim between the brackets, so they must be valid objects with no trailing comma.
     */
    private void news(String rows) {
        load("{\"collections\":{\"news\":[" + rows + "]}}");
    }

    @Test
    public void policyTabListsTheChosenTypeAndPlace() {
        // Of the three records, only the first is both 政策快讯 and in 江苏省, so the filtered list
        // should hold exactly one row: the second differs in province and the third in newstype.
        news("{\"m_szTitle\":\"江苏人才政策\",\"newstype\":\"政策快讯\",\"province\":\"江苏省\"},"
                + "{\"m_szTitle\":\"北京人才政策\",\"newstype\":\"政策快讯\",\"province\":\"北京市\"},"
                + "{\"m_szTitle\":\"江苏项目申报\",\"newstype\":\"申报快讯\",\"province\":\"江苏省\"}");
        // The place picker saves "region -department -province -city -district -place ".
        SetMgr.PutString("policy", " - -江苏省 - - - ");
        // The place is stored before setup() builds the screen, and the single Jiangsu row
        // expected below relies on it; the province is the third of the six " -"-separated fields.
        PolicyActivity screen = Robolectric.buildActivity(PolicyActivity.class,
                new Intent(app, PolicyActivity.class).putExtra("which", 1)).setup().get();
        // Scans the attached fragments for the NewsPolicyFragment and takes its list; if several
        // match the last one wins, and if none does, the calls below fail on a null list.
        ListView list = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsPolicyFragment) {
                list = (ListView) f.getView().findViewById(R.id.list_news);
            }
        }
        rows(list, 1);
        // Builds the first row's view straight from the adapter with no convertView, so the check
        // does not depend on the list having laid out its children.
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_name);
        assertEquals("江苏人才政策", title.getText().toString());
    }

    @Test
    public void policyAndInterpretationTabsListNews() {
        // collections takes the body of the collections object directly; news/read is the
        // collection whose record turns up in pager item 2, the interpretation list.
        collections("\"news\":[{\"m_szTitle\":\"人才政策\",\"newstype\":\"政策快讯\",\"province\":\"甘肃省\",\"city\":\"张掖市\"}],"
                + "\"news/read\":[{\"m_szTitle\":\"人才政策解读\",\"newstype\":\"政策解读\"}]");
        PolicyActivity screen = open(PolicyActivity.class, new Intent(app, PolicyActivity.class).putExtra("which", 1));
        // The three tab labels are checked first; below, pager item 1 is read as the policy list
        // and item 2 as the interpretation list.
        assertEquals("申报快讯", text(screen, R.id.text_declare));
        assertEquals("最新政策", text(screen, R.id.text_policy));
        assertEquals("政策解读", text(screen, R.id.text_interpretation));
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.m_viewpager)).getAdapter();
        ListView policy = (ListView) tabs.getItem(1).getView().findViewById(R.id.list_news);
        rows(policy, 1);
        assertEquals("人才政策", cell(policy, 0, R.id.text_name));
        // The interpretation tab is tapped before item 2's view is read.
        click(screen, R.id.layout_interpretation);
        ListView read = (ListView) tabs.getItem(2).getView().findViewById(R.id.list_news);
        rows(read, 1);
        assertEquals("人才政策解读", cell(read, 0, R.id.text_name));
    }

    @Test
    public void placePickerListsGansuCitiesAndZhangyeDistricts() {
        // This test stores no place of its own, and the picker is expected to open on 甘肃省 and 张掖市.
        PolicyActivity screen = open(PolicyActivity.class, new Intent(app, PolicyActivity.class).putExtra("which", 1));
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.m_viewpager)).getAdapter();
        tabs.getItem(1).getView().findViewById(R.id.layout_area).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("甘肃省", text(picker, R.id.text_province));
        assertEquals("张掖市", text(picker, R.id.text_city));
        picker.findViewById(R.id.layout_city).performClick();
        // Each tap opens a new popup, so the option list is taken from the latest popup window
        // rather than from picker.
        ListView cities = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        // Gansu has 15 city rows with 张掖市 at index 7; the district list that follows has 甘州区 at
        // index 1.
        assertEquals(15, cities.getAdapter().getCount());
        assertEquals("张掖市", cell(cities, 7, R.id.text_place));
        picker.findViewById(R.id.layout_district).performClick();
        ListView districts = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        assertEquals("甘州区", cell(districts, 1, R.id.text_place));
    }

    @Test
    public void searchesKeepToTheirField() {
        // The dates use the /Date(ms)/ form. Two names hold 补贴, one in field ShenBao and one in
        // ZcRead; the third name does not hold it.
        news("{\"Name\":\"人才补贴申报\",\"UpdateTime\":\"/Date(1500000000000)/\",\"Field\":\"ShenBao\"},{\"Name\":\"人才补贴解读\",\"UpdateTime\":\"/Date(1500000000000)/\",\"Field\":\"ZcRead\"},"
                + "{\"Name\":\"园区管理办法\",\"UpdateTime\":\"/Date(1500000000000)/\",\"Field\":\"ShenBao\"}");
        // Type 最新政策 lists both matching names whatever their field (2 rows), 申报快讯 keeps only the
        // ShenBao one (1 row), and the interpretation search keeps only the ZcRead one.
        PolicySearchActivity all = Robolectric.buildActivity(PolicySearchActivity.class, new Intent(app,
                PolicySearchActivity.class).putExtra("key", "补贴").putExtra("type", "最新政策")).setup().get();
        rows((ListView) all.findViewById(R.id.list_news), 2);
        PolicySearchActivity declare = Robolectric.buildActivity(PolicySearchActivity.class, new Intent(app,
                PolicySearchActivity.class).putExtra("key", "补贴").putExtra("type", "申报快讯")).setup().get();
        rows((ListView) declare.findViewById(R.id.list_news), 1);
        SearchInterpretationActivity read = Robolectric.buildActivity(SearchInterpretationActivity.class,
                new Intent(app, SearchInterpretationActivity.class).putExtra("key", "补贴")).setup().get();
        rows((ListView) read.findViewById(R.id.expert_search), 1);
    }

    @Test
    public void interpretationSearchListsAndOpensTheInterpretationsHoldingTheKey() {
        // 补助 is in both titles, but only the news/read record should be listed; 园区 is only in the
        // news title. date is seconds since the epoch.
        collections("\"news\":[{\"title\":\"园区补助申报\",\"newstype\":\"申报快讯\",\"date\":\"1765584000\"}],"
                + "\"news/read\":[{\"title\":\"解读：研发费用补助怎么申请\",\"content\":\"补助解读正文\",\"date\":\"1765584000\"}]");
        PolicyActivity policy = open(PolicyActivity.class, new Intent(app, PolicyActivity.class).putExtra("which", 1));
        // The right-hand toolbar image opens the general SearchActivity, whose kind list has the
        // interpretation search at row 2.
        click(policy, R.id.base_image_right2);
        SearchActivity search = next(policy, SearchActivity.class);
        ListView kinds = search.findViewById(R.id.list_search);
        set(search, R.id.edit_search, "补助");
        assertEquals("找政策解读:", cell(kinds, 2, R.id.text_search_type));
        kinds.performItemClick(null, 2, 2);
        SearchInterpretationActivity found = next(search, SearchInterpretationActivity.class);
        ListView list = found.findViewById(R.id.expert_search);
        rows(list, 1);
        assertEquals("解读：研发费用补助怎么申请", cell(list, 0, R.id.text_name));
        // The expected time is the same 1765584000 seconds stored in the record's date field,
        // passed as a long through CMTool's formatter.
        assertEquals(CMTool.getNewsFormatedTimeNo(1765584000L), cell(list, 0, R.id.text_release_time));
        list.performItemClick(null, 0, 0);
        // Tapping the row opens the interpretation detail, which is expected to show the record's
        // title.
        waitText(next(found, NewsInterpretationViewActivity.class), R.id.text_news, "解读：研发费用补助怎么申请");
        // a key only a news record holds lists no interpretation
        set(search, R.id.edit_search, "园区");
        // The same search screen is reused: a new key and another tap on row 2 start a second
        // SearchInterpretationActivity.
        kinds.performItemClick(null, 2, 2);
        final SearchInterpretationActivity none = next(search, SearchInterpretationActivity.class);
        // The zero count is only taken once shown(none) holds, not straight after the screen
        // opens.
        waitUntil(() -> shown(none));
        assertEquals(0, rows((ListView) none.findViewById(R.id.expert_search)));
    }

    /** Search results shown as collected (the adapter's flag): 取消 on one removes it from the user's collections. */
    @Test
    public void cancelOnACollectedPolicySearchResultRemovesTheFavourite() {
        // The favourite's owner is the logged-in user's local id and its relId matches the item's
        // BaseId 3001, so there is a stored favourite for the cancel to remove.
        account("ann", "pw1234");
        login("ann", "pw1234");
        collections("\"fav\":[{\"kind\":\"news\",\"owner\":\"" + app.GetLocalUserID() + "\",\"relId\":\"3001\"}]");
        ImsNewsWebDatas item = new ImsNewsWebDatas();
        item.BaseId = "3001";
        item.Name = "人才补贴申报";
        item.UpdateTime = "/Date(1500000000000)/";
        // 1 marks the item as collected, which is why the menu offers 取消; the test expects the
        // field to drop to 0 once the cancel succeeds.
        item.m_ulIsCollection = 1;
        PolicySearchActivity a = open(PolicySearchActivity.class, new Intent(app, PolicySearchActivity.class).putExtra("key", "补贴").putExtra("type", "最新政策"));
        // The adapter is built directly from a one-item list with the final flag true, and the row
        // view is taken with null convertView and parent.
        View row = new NewsSearchWebAdapter(a, new ArrayList<>(Arrays.asList(item)), R.layout.list_top_news_item, true).getView(0, null, null);
        // The row's more menu is opened first; the collect text is only checked after that tap.
        row.findViewById(R.id.image_more).performClick();
        assertEquals("取消", text(row, R.id.text_collect));
        row.findViewById(R.id.text_collect).performClick();
        waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, item.m_ulIsCollection);
    }

    /** Back from a result's detail with the news now collected: the search row holds the new state. */
    @Test
    public void searchRowTakesTheCollectionStateTheDetailReturns() {
        news("{\"BaseId\":\"3101\",\"Name\":\"人才补贴申报\",\"UpdateTime\":\"/Date(1500000000000)/\",\"Field\":\"ShenBao\"}");
        PolicySearchActivity a = open(PolicySearchActivity.class, new Intent(app, PolicySearchActivity.class).putExtra("key", "补贴").putExtra("type", "最新政策"));
        ListView list = a.findViewById(R.id.list_news);
        rows(list, 1);
        list.performItemClick(null, 0, 0);
        Intent detail = next(a);
        // The first detail Intent carries isCollection as the long 0; the -1 default would show
        // the extra missing.
        assertEquals(0L, detail.getLongExtra("isCollection", -1));
        // The result names the same newsid 3101 with isCollection as the boolean true, and the
        // next tap's Intent is expected to carry the long 1.
        shadowOf(a).receiveResult(detail, 1, new Intent().putExtra("newsid", "3101").putExtra("isCollection", true));
        list.performItemClick(null, 0, 0);
        assertEquals(1L, next(a).getLongExtra("isCollection", -1));
    }

    /** Back from a policy row's detail with the news now collected: the row holds the new state. */
    @Test
    public void policyRowTakesTheCollectionStateTheDetailReturns() {
        // The policy list keys its records by m_szNewsID, and 3102 is the newsid returned below.
        news("{\"m_szNewsID\":\"3102\",\"m_szTitle\":\"人才政策\",\"newstype\":\"政策快讯\",\"province\":\"甘肃省\",\"city\":\"张掖市\"}");
        PolicyActivity screen = open(PolicyActivity.class, new Intent(app, PolicyActivity.class).putExtra("which", 1));
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.m_viewpager)).getAdapter();
        ListView policy = (ListView) tabs.getItem(1).getView().findViewById(R.id.list_news);
        rows(policy, 1);
        policy.performItemClick(null, 0, 0);
        // The request Intent of the first tap is answered with newsid 3102 collected; the second
        // tap must then send 1.
        shadowOf(screen).receiveResult(next(screen), 1, new Intent().putExtra("newsid", "3102").putExtra("isCollection", true));
        policy.performItemClick(null, 0, 0);
        assertEquals(1L, next(screen).getLongExtra("isCollection", -1));
    }
}
