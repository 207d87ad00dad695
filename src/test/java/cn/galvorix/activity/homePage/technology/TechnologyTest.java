/*
 * Robolectric tests of the technology area: supply and demand lists, experts, search, favourites,
 * the notice form, and the posting forms for technologies, patents, services and demands, together
 * with the user's own lists by review status. Every test but the industry-picker one starts from
 * the DATA fixture through start(), which loads it and logs in. Screens are opened by Intent,
 * driven by clicks, and checked through started intents, toasts, dialogs and view text. page finds
 * a fragment's view after a tab tap, rows waits for a list to fill, and openFirst taps a list's
 * first data row. answer, fill, deadline and finish drive a form's sub-screens and its submission.
 */
package cn.galvorix.activity.homePage.technology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.activity.contacts.CompanyActivity;
import cn.galvorix.activity.mine.mytechnology.FindPatentActivity;
import cn.galvorix.activity.mine.mytechnology.FindServiceActivity;
import cn.galvorix.activity.mine.mytechnology.FindTechnologyActivity;
import cn.galvorix.activity.mine.mytechnology.MyCollectExpertListFragment;
import cn.galvorix.activity.mine.mytechnology.MyCollectRequireListFragment;
import cn.galvorix.activity.mine.mytechnology.MyCollectSupplyListFragment;
import cn.galvorix.activity.mine.mytechnology.MyRequireActivity;
import cn.galvorix.activity.mine.mytechnology.MyRequireApproveListFragment;
import cn.galvorix.activity.mine.mytechnology.MyRequireCheckListFragment;
import cn.galvorix.activity.mine.mytechnology.MyRequireTechViewActivity;
import cn.galvorix.activity.mine.mytechnology.MySupplyActivity;
import cn.galvorix.activity.mine.mytechnology.MySupplyApproveListFragment;
import cn.galvorix.activity.mine.mytechnology.MySupplyCheckListFragment;
import cn.galvorix.activity.mine.mytechnology.MySupplyDraftListFragment;
import cn.galvorix.activity.mine.mytechnology.MySupplyPatentViewActivity;
import cn.galvorix.activity.mine.mytechnology.MySupplyReturnListFragment;
import cn.galvorix.activity.mine.mytechnology.MySupplyServiceViewActivity;
import cn.galvorix.activity.mine.mytechnology.MySupplyTechViewActivity;
import cn.galvorix.activity.mine.mytechnology.MyTechnologyCollectActivity;
import cn.galvorix.activity.mine.mytechnology.PostPatentActivity;
import cn.galvorix.activity.mine.mytechnology.PostServiceActivity;
import cn.galvorix.activity.mine.mytechnology.PostTechnologyActivity;
import cn.galvorix.activity.mine.mytechnology.SetIndustryTopActivity;
import cn.galvorix.activity.server.detail.ExpertDetailActivity;
import cn.galvorix.activity.toDo.SendNoticeActivity;
import cn.galvorix.adapter.TechnologySearchAdapter;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.testsupport.AppTest;

public class TechnologyTest extends AppTest {

    /**
     * The second account (userid 5003) owns the seeded supply and demand, so their publisher shows
     * its nickname. The first expert (id e1) has userid 5001, and the second has id and expertid
     * 72. The news entries feed the searches: one company with BaseId 5002, and one each for the
     * supply, the demand and expert e1 under those same ids. This text is passed to load in single
     * quotes.
     */
    private static final String DATA = "{'accounts':[{'username':'tech','password':'pw1','nickname':'技术员','limit':'5000','daylLimit':'20000'},"
            + "{'username':'hg','password':'pw2','userid':'5003','nickname':'华光科技'}],'collections':{"
            + "'technology/Supply':[{'id':'s1','title':'钠离子电池正极材料','industry':'新能源','owner':'5003'}],"
            + "'technology/Demand':[{'id':'d1','technologyid':'d1','title':'锂电池回收工艺','industry':'新能源','owner':'5003'}],"
            + "'expert':[{'id':'e1','expertid':'71','expertname':'王教授','userid':'5001','professionaltitle':'教授','intro':'材料学','province':'甘肃省','city':'张掖市'},"
            + "{'id':'72','expertid':'72','expertname':'李研究员','userid':'5004','professionaltitle':'研究员'}],"
            + "'news':[{'BaseId':'5002','Name':'华光科技有限公司','Type':'zhuanjia','Field':'Company'},"
            + "{'BaseId':'s1','Name':'钠离子电池正极材料','UpdateTime':'/Date(1765000000000)/','Field':'JsSupply'},"
            + "{'BaseId':'d1','Name':'锂电池回收工艺','UpdateTime':'/Date(1765000000000)/','Field':'JsDemand'},"
            + "{'BaseId':'e1','Name':'王教授','UpdateTime':'/Date(1765000000000)/','Field':'Expert'}]}}";

    private void start() {
        load(DATA);
        login("tech", "pw1");
    }

    /** The root view of the page of that class that the screen shows (after a tab is tapped). */
    private static View page(FragmentActivity a, Class<?> c, int tab) {
        // A tab of 0 means the default page is searched without tapping anything.
        if (tab != 0) {
            a.findViewById(tab).performClick();
        }
        // idle() runs after the tab tap so the page's fragment is in the manager before the
        // search.
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails with an assertion naming the class when no fragment of that class is found.
        throw new AssertionError(c + " not shown");
    }

    /** The list once it shows at least n rows. */
    private static ListView rows(View root, int listId, final int n) {
        final ListView list = root.findViewById(listId);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the list's data has been set. The count leaves out
                // headers and footers and only needs to reach n, so more rows also pass.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
            }
        });
        return list;
    }

    /** Taps the first row of the list and returns the screen it opens. */
    private static Intent openFirst(Activity a, View root, int listId) {
        ListView list = rows(root, listId, 1);
        // Positions include headers, so the header count is the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // the activity started since the previous one.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void technologyScreenListsDemandsAndOpensOne() {
        start();
        TechnologyNewActivity a = open(TechnologyNewActivity.class, new Intent());
        // The demand page is the default one, so no tab is tapped.
        Intent view = openFirst(a, page(a, TechnologyRequrieFragment.class, 0), R.id.list_news);
        assertEquals(TechnologyViewActivity.class.getName(), view.getComponent().getClassName());
        // The first demand is d1, and its id is passed on as technologyid.
        assertEquals("d1", view.getStringExtra("technologyid"));
    }

    @Test
    public void supplyScreenListsSuppliesAndOpensOnesView() {
        start();
        TechnologyNewActivity a = open(TechnologyNewActivity.class, new Intent());
        // The layout_need tab shows the supply page, whose first row is s1.
        Intent view = openFirst(a, page(a, TechnologySupplyFragment.class, R.id.layout_need), R.id.list_news);
        assertEquals("supply", view.getStringExtra("technologytype"));
        waitText(open(TechnologyViewActivity.class, view), R.id.text_name, "钠离子电池正极材料");
    }

    @Test
    public void supplyAndDemandOpenWithTheirPublisher() {
        start();
        // The supply and the demand are both owned by userid 5003, so both detail screens must
        // show that account's nickname as the contact.
        waitText(open(TechnologyViewActivity.class, new Intent().putExtra("technologyid", "s1").putExtra("technologytype", "supply")),
                R.id.text_contactname, "华光科技");
        waitText(open(TechnologyViewActivity.class, new Intent().putExtra("technologyid", "d1").putExtra("technologytype", "require")),
                R.id.text_contactname, "华光科技");
    }

    @Test
    public void expertsAreListedAndOneOpensItsDetail() {
        start();
        TechnologyNewActivity a = open(TechnologyNewActivity.class, new Intent());
        // The layout_need1 tab shows the expert list. The first expert's userid, 5001, is passed
        // as a long extra.
        Intent view = openFirst(a, page(a, ExpertFragment.class, R.id.layout_need1), R.id.list_expert);
        assertEquals(ExpertDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(5001L, view.getLongExtra("userid", 0));
    }

    @Test
    public void searchesOpenTheFoundSupplyDemandAndExpert() {
        start();
        TechnologyNewActivity t = open(TechnologyNewActivity.class, new Intent());
        t.findViewById(R.id.base_image_right2).performClick();
        SearchActivity search = next(t, SearchActivity.class);
        set(search, R.id.edit_search, "钠离子");
        ListView kinds = search.findViewById(R.id.list_search);
        assertEquals("找科技成果:", cell(kinds, 1, R.id.text_search_type));
        assertEquals("钠离子", cell(kinds, 1, R.id.text_search_content));
        // The second search kind is the supply search and carries the typed text. Choosing it
        // opens the supply search results.
        kinds.performItemClick(null, 1, 1);
        Activity a = next(search, SearchSupplyActivity.class);
        Intent view = openFirst(a, a.getWindow().getDecorView(), R.id.expert_search);
        // The supply news entry's BaseId, s1, becomes the opened record's technologyid.
        assertEquals("s1", view.getStringExtra("technologyid"));
        assertEquals("supply", view.getStringExtra("technologytype"));
        a = open(SearchRequrieActivity.class, new Intent().putExtra("key", "锂电池"));
        view = openFirst(a, a.getWindow().getDecorView(), R.id.expert_search);
        assertEquals("d1", view.getStringExtra("technologyid"));
        assertEquals("require", view.getStringExtra("technologytype"));
        a = open(ExpertSearchActivity.class, new Intent().putExtra("key", "王"));
        view = openFirst(a, a.getWindow().getDecorView(), R.id.expert_search);
        // The "王" key finds expert e1, whose detail screen must show that expert's name.
        waitText(open(ExpertViewActivity.class, view), R.id.text_name, "王教授");
    }

    @Test
    public void companySearchOpensTheCompanyByUserId() {
        start();
        // With the company flag set, the result is the company news entry. Its BaseId, 5002, is
        // passed as the userid of the company screen.
        ExpertSearchActivity a = open(ExpertSearchActivity.class, new Intent().putExtra("key", "华光").putExtra("company", true));
        Intent view = openFirst(a, a.getWindow().getDecorView(), R.id.expert_search);
        assertEquals(CompanyActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(5002L, view.getLongExtra("userid", 0));
    }

    @Test
    public void expertOpenedByUserIdIsFollowedAndStaysFollowed() {
        start();
        // The expert is opened by userid 5001 here, and later by expertid e1. Both identify the
        // same record, so the favourite must show either way.
        ExpertViewActivity a = open(ExpertViewActivity.class, new Intent().putExtra("userid", 5001L));
        waitText(a, R.id.text_name, "王教授");
        assertEquals("收藏", text(a, R.id.text_favorite));
        a.findViewById(R.id.layout_favorite).performClick();
        waitText(a, R.id.text_favorite, "已收藏");
        waitText(open(ExpertViewActivity.class, new Intent().putExtra("expertid", "e1")), R.id.text_favorite, "已收藏");
    }

    @Test
    public void collectedDemandIsListedInMyCollections() {
        start();
        TechnologyViewActivity view = open(TechnologyViewActivity.class, new Intent().putExtra("technologyid", "d1").putExtra("technologytype", "require"));
        waitText(view, R.id.text_name, "锂电池回收工艺");
        view.findViewById(R.id.base_image_right2).performClick();
        // Collecting from the demand's title bar must put it in the demand page of the user's
        // collections.
        rows(page(open(MyTechnologyCollectActivity.class, new Intent()), MyCollectRequireListFragment.class, 0), R.id.list_view, 1);
    }

    @Test
    public void collectedSupplyAndExpertAreListedInMyCollections() {
        start();
        TechnologyViewActivity view = open(TechnologyViewActivity.class, new Intent().putExtra("technologyid", "s1").putExtra("technologytype", "supply"));
        waitText(view, R.id.text_name, "钠离子电池正极材料");
        view.findViewById(R.id.base_image_right2).performClick();
        // Expert 72 is opened by expertid. After it is favourited, its collection row must reopen
        // it as already favourited.
        ExpertViewActivity expert = open(ExpertViewActivity.class, new Intent().putExtra("expertid", "72"));
        waitText(expert, R.id.text_name, "李研究员");
        expert.findViewById(R.id.layout_favorite).performClick();
        waitText(expert, R.id.text_favorite, "已收藏");

        MyTechnologyCollectActivity mine = open(MyTechnologyCollectActivity.class, new Intent());
        View supplies = page(mine, MyCollectSupplyListFragment.class, R.id.layout_supplay);
        assertEquals("s1", openFirst(mine, supplies, R.id.list_view).getStringExtra("technologyid"));
        Intent one = openFirst(mine, page(mine, MyCollectExpertListFragment.class, R.id.layout_expert), R.id.list_view);
        waitText(open(ExpertViewActivity.class, one), R.id.text_favorite, "已收藏");
    }

    @Test
    public void twoSuppliesCancelledQuicklyBothLeaveMyCollections() throws Exception {
        start();
        String me = String.valueOf(app.GetLocalUserID());
        // Two supplies and two favourites of the current user. This text is written in single
        // quotes and turned into double quotes before collections gets it.
        collections(("'technology/Supply':[{'id':'s1','title':'钠离子电池正极材料','owner':'5003'},{'id':'s2','title':'光伏背板','owner':'5003'}],"
                + "'fav':[{'kind':'technology/Supply','owner':'" + me + "','relId':'s1'},{'kind':'technology/Supply','owner':'" + me + "','relId':'s2'}]").replace('\'', '"'));
        MyTechnologyCollectActivity mine = open(MyTechnologyCollectActivity.class, new Intent());
        final ListView list = rows(page(mine, MyCollectSupplyListFragment.class, R.id.layout_supplay), R.id.list_view, 2);
        for (int i = 0; i < 2; i++) {
            // Each row view is built afresh from the adapter at its position after the headers,
            // and its action menu is opened before its collect action is tapped.
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            row.findViewById(R.id.image_more).performClick();
            row.findViewById(R.id.text_collect).performClick();
            Thread.sleep(1000); // the first reply is in before the second cancel, as from a user's second tap
        }
        // Both favourites must leave the list, not only the first one cancelled.
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0);
    }

    /** Search results shown as collected (the adapter's flag): 取消 on one removes it from the user's collections. */
    @Test
    public void cancelOnACollectedSearchResultRemovesTheFavourite() {
        start();
        collections(("'fav':[{'kind':'technology/Supply','owner':'" + app.GetLocalUserID() + "','relId':'s1'}]").replace('\'', '"'));
        ImsNewsWebDatas item = new ImsNewsWebDatas();
        item.BaseId = "s1";
        item.Name = "钠离子电池正极材料";
        item.UpdateTime = "/Date(1765000000000)/";
        // A collected flag of 1 on the item makes the adapter, built directly with both flags set,
        // offer cancel instead of collect.
        item.m_ulIsCollection = 1;
        SearchSupplyActivity a = open(SearchSupplyActivity.class, new Intent().putExtra("key", "钠离子"));
        View row = new TechnologySearchAdapter(a, new ArrayList<>(Arrays.asList(item)), R.layout.list_top_news_item, true, true).getView(0, null, null);
        row.findViewById(R.id.image_more).performClick();
        assertEquals("取消", text(row, R.id.text_collect));
        row.findViewById(R.id.text_collect).performClick();
        waitUntil(() -> "收藏已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling resets the flag on the item object the adapter was given.
        assertEquals(0, item.m_ulIsCollection);
    }

    @Test
    public void noticeToExpertsNeedsATitleThenIsSent() {
        start();
        // One member is passed as a JSON array. The title, intro and url extras are empty, so
        // posting at first fails for the missing title.
        Intent intent = new Intent().putExtra("member", "[{\"userid\":5001,\"username\":\"王教授\"}]")
                .putExtra("msgtitle", "").putExtra("msgintro", "").putExtra("url", "");
        SendNoticeActivity a = open(SendNoticeActivity.class, intent);
        assertEquals("王教授", text(a, R.id.text_member));
        a.findViewById(R.id.layout_post).performClick();
        assertEquals("请填写通知标题", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.text_notice_title)).setText("评审会");
        ((TextView) a.findViewById(R.id.text_notice_context)).setText("周五下午两点");
        a.findViewById(R.id.layout_post).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once title and content are set, posting must end in an alert dialog.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    /** Opens a field's own screen from the form and hands its answer back, as that screen does. */
    private static void answer(Activity a, int row, Intent data) {
        // Skips the sub-screen: the form's started-for-result intent is answered with RESULT_OK
        // and the given extras.
        a.findViewById(row).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Opens a field's own screen from the form, types or taps there as a user does and hands its answer back. */
    private static void fill(Activity form, int row, String typed, int... taps) throws Exception {
        form.findViewById(row).performClick();
        Intent sent = shadowOf(form).getNextStartedActivityForResult().intent;
        // The real sub-screen is opened by the class named in the form's intent. Text goes into
        // its set_editText, and each tap clicks a view, or the first item when the view is a
        // ListView.
        Activity s = open(Class.forName(sent.getComponent().getClassName()).asSubclass(Activity.class), sent);
        if (typed != null) {
            ((TextView) s.findViewById(R.id.set_editText)).setText(typed);
        }
        for (int t : taps) {
            View v = s.findViewById(t);
            if (v instanceof ListView) {
                ((ListView) v).performItemClick(null, 0, 0);
            } else {
                v.performClick();
            }
        }
        // A tap may already have finished the sub-screen; otherwise base_text_right1 confirms it.
        if (!s.isFinishing()) {
            s.findViewById(R.id.base_text_right1).performClick();
        }
        // The form receives the sub-screen's own result code and intent, as it would from the
        // system.
        shadowOf(form).receiveResult(sent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    private static void finish(final Activity form, int button, String toast) {
        form.findViewById(button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The toast is read after the form has finished, so it is the one shown on submission.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void deadline(Activity form) {
        form.findViewById(R.id.layout_time).performClick();
        // Opens the deadline picker and accepts it with its starting date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void technologyIsSavedAsDraftOnceEveryFieldIsValid() {
        start();
        PostTechnologyActivity a = open(PostTechnologyActivity.class, new Intent());
        a.findViewById(R.id.layout_save).performClick();
        // With nothing filled in, the name is the first check to fail.
        assertEquals("请正确填写名称！", ShadowToast.getTextOfLatestToast());

        answer(a, R.id.layout_name, new Intent().putExtra("SET_TEXT", "固态电池电解质"));
        answer(a, R.id.layout_industry, new Intent().putExtra("SET_INDUSTRY_TOP", "新能源-储能"));
        answer(a, R.id.layout_way, new Intent().putExtra("SET_WAY_TYPE", "技术转让"));
        // The type fields are answered as short extras, while name, industry, way and overview are
        // answered as strings.
        answer(a, R.id.layout_maturity_type, new Intent().putExtra("SET_MATURITY_TYPE", (short) 1));
        answer(a, R.id.layout_state, new Intent().putExtra("SET_STATUS_TYPE", (short) 0));
        answer(a, R.id.layout_type, new Intent().putExtra("SET_INFORMATION_TYPE", (short) 0));
        // This overview is too short for the 20-character minimum, so saving fails again.
        answer(a, R.id.layout_technical_overview, new Intent().putExtra("SET_TEXT", "太短"));
        a.findViewById(R.id.layout_save).performClick();
        assertEquals("技术概况最少输入20字以上！", ShadowToast.getTextOfLatestToast());

        answer(a, R.id.layout_technical_overview, new Intent().putExtra("SET_TEXT", "一种用于固态锂电池的硫化物电解质及其低成本制备工艺"));
        finish(a, R.id.layout_save, "已保存为草稿");
        // The saved draft must appear on the default page of the user's supplies, the draft list.
        rows(page(open(MySupplyActivity.class, new Intent()), MySupplyDraftListFragment.class, 0), R.id.list_view, 1);
    }

    @Test
    public void patentAndServiceSuppliesArePublishedForChecking() throws Exception {
        start();
        PostPatentActivity p = open(PostPatentActivity.class, new Intent());
        fill(p, R.id.layout_name, "硫化物电解质专利");
        fill(p, R.id.layout_industry, null, R.id.list_view);
        fill(p, R.id.layout_way, null, R.id.layout_exclusive_licence);
        fill(p, R.id.layout_state, null, R.id.layout_transfer_technology);
        fill(p, R.id.layout_type, null, R.id.layout_invention_patent);
        fill(p, R.id.layout_technical_overview, "一种硫化物固态电解质及其低成本连续制备工艺");
        p.findViewById(R.id.layout_post).performClick();
        // Every field but the patent number is filled, so posting fails on that one check.
        assertEquals("请正确填写专利号！", ShadowToast.getTextOfLatestToast());
        fill(p, R.id.layout_patent_id, "ZL202410000001.2");
        finish(p, R.id.layout_post, "发布成功");
        PostServiceActivity sv = open(PostServiceActivity.class, new Intent());
        fill(sv, R.id.layout_name, "电池检测服务");
        fill(sv, R.id.layout_industry, null, R.id.list_view);
        fill(sv, R.id.layout_detail, "提供动力电池安全性能与循环寿命的第三方检测服务");
        finish(sv, R.id.layout_post, "发布成功");

        MySupplyActivity mine = open(MySupplyActivity.class, new Intent());
        View checking = page(mine, MySupplyCheckListFragment.class, R.id.layout_check);
        rows(checking, R.id.list_view, 2);
        // Both posts are under checking. The first row opens the patent, whose labels match the
        // invention-patent and exclusive-licence taps.
        MySupplyPatentViewActivity view = open(MySupplyPatentViewActivity.class, openFirst(mine, checking, R.id.list_view));
        assertEquals("发明专利", text(view, R.id.text_patent_type));
        assertEquals("独占许可", text(view, R.id.text_way));
    }

    @Test
    public void technologyPatentAndServiceDemandsArePublishedForChecking() throws Exception {
        start();
        FindTechnologyActivity t = open(FindTechnologyActivity.class, new Intent());
        fill(t, R.id.layout_name, "低温电解液配方");
        fill(t, R.id.layout_industry, null, R.id.list_view);
        fill(t, R.id.layout_way, null, R.id.layout_cooperation_development);
        deadline(t);
        fill(t, R.id.layout_detail, "寻求零下四十度仍可正常充放电的电解液配方技术");
        // A non-numeric investment amount makes posting fail; "100000" is then accepted.
        fill(t, R.id.layout_investment_amounts, "十万");
        t.findViewById(R.id.layout_post).performClick();
        assertEquals("请正确填写投资额度！", ShadowToast.getTextOfLatestToast());
        fill(t, R.id.layout_investment_amounts, "100000");
        finish(t, R.id.layout_post, "发布成功");
        FindPatentActivity p = open(FindPatentActivity.class, new Intent());
        fill(p, R.id.layout_name, "求购隔膜涂覆专利");
        fill(p, R.id.layout_industry, null, R.id.list_view);
        fill(p, R.id.layout_way, null, R.id.layout_results_transferring);
        deadline(p);
        fill(p, R.id.layout_technical_overview, "需要陶瓷涂覆隔膜的量产工艺专利并可独家实施");
        finish(p, R.id.layout_post, "发布成功");
        FindServiceActivity sv = open(FindServiceActivity.class, new Intent());
        fill(sv, R.id.layout_name, "电池失效分析");
        fill(sv, R.id.layout_type, null, R.id.layout_service);
        fill(sv, R.id.layout_industry, null, R.id.list_view);
        deadline(sv);
        fill(sv, R.id.layout_detail, "需要对循环衰减的电芯做拆解与失效机理分析服务");
        finish(sv, R.id.layout_post, "发布成功");

        MyRequireActivity mine = open(MyRequireActivity.class, new Intent());
        // All three demands, of technology, patent and service, must be under checking.
        rows(page(mine, MyRequireCheckListFragment.class, R.id.layout_check), R.id.list_view, 3);
    }

    @Test
    public void postedDemandShowsItsDeadlineAsEnteredAndTodayAsItsPublishTime() throws Exception {
        start();
        FindTechnologyActivity t = open(FindTechnologyActivity.class, new Intent());
        fill(t, R.id.layout_name, "低温电解液配方");
        fill(t, R.id.layout_industry, null, R.id.list_view);
        fill(t, R.id.layout_way, null, R.id.layout_cooperation_development);
        deadline(t); // the picker starts on today
        // The picker starts on today, so today's date is the deadline that was just entered.
        String entered = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        fill(t, R.id.layout_detail, "寻求零下四十度仍可正常充放电的电解液配方技术");
        fill(t, R.id.layout_investment_amounts, "100000");
        finish(t, R.id.layout_post, "发布成功");
        MyRequireActivity mine = open(MyRequireActivity.class, new Intent());
        Intent checking = openFirst(mine, page(mine, MyRequireCheckListFragment.class, R.id.layout_check), R.id.list_view);
        assertEquals(entered, text(open(MyRequireTechViewActivity.class, checking), R.id.text_time));
        final TechnologyViewActivity view = open(TechnologyViewActivity.class, new Intent().putExtra("technologytype", "require")
                .putExtra("technologyid", checking.<TechnologyModel>getParcelableExtra("model").m_szID));
        waitUntil(() -> text(view, R.id.text_time).matches("发布时间 : \\d\\d:\\d\\d")); // today's: the time of day only
    }

    /**
     * Builds the records from flat arguments taken four at a time (id, title, type, publishtype),
     * each owned by the current user. For example, eight strings give two records, so the count
     * must be a multiple of four.
     */
    private void loadMine(String coll, String... idTitleTypeStatus) {
        StringBuilder sb = new StringBuilder("{'collections':{'" + coll + "':[");
        for (int i = 0; i < idTitleTypeStatus.length; i += 4) {
            sb.append(i == 0 ? "" : ",").append("{'id':'").append(idTitleTypeStatus[i]).append("','title':'").append(idTitleTypeStatus[i + 1])
                    .append("','type':'").append(idTitleTypeStatus[i + 2]).append("','publishtype':'").append(idTitleTypeStatus[i + 3])
                    .append("','owner':'").append(app.GetLocalUserID()).append("'}");
        }
        load(sb + "]}}");
    }

    @Test
    public void myDemandsAreListedByStatus() {
        start();
        // m1 has publishtype "01" and m2 has "03"; the approved page must list only one of them.
        loadMine("technology/Demand", "m1", "草稿需求", "我找技术", "01", "m2", "已通过需求", "我找技术", "03");
        MyRequireActivity mine = open(MyRequireActivity.class, new Intent());
        ListView list = rows(page(mine, MyRequireApproveListFragment.class, R.id.layout_approve), R.id.list_view, 1);
        // rows waits for at least one row, so the exact count is checked separately.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void mySuppliesOpenByStatusAndADraftIsSubmitted() {
        start();
        // m1 is a service with publishtype "01", m2 a technology with "03", and m3 a patent with
        // "04".
        loadMine("technology/Supply", "m1", "电芯检测", "我有服务", "01", "m2", "快充技术", "我有技术", "03", "m3", "极片专利", "我有专利", "04");
        MySupplyActivity mine = open(MySupplyActivity.class, new Intent());
        Intent draft = openFirst(mine, page(mine, MySupplyDraftListFragment.class, 0), R.id.list_view);
        Intent approved = openFirst(mine, page(mine, MySupplyApproveListFragment.class, R.id.layout_approve), R.id.list_view);
        assertEquals(MySupplyTechViewActivity.class.getName(), approved.getComponent().getClassName());
        Intent returned = openFirst(mine, page(mine, MySupplyReturnListFragment.class, R.id.layout_return), R.id.list_view);
        assertEquals(MySupplyPatentViewActivity.class.getName(), returned.getComponent().getClassName());
        // A returned supply opens the patent view with the status extra "return".
        assertEquals("return", returned.getStringExtra("status"));

        MySupplyServiceViewActivity view = open(MySupplyServiceViewActivity.class, draft);
        assertEquals("电芯检测", text(view, R.id.text_name));
        // Committing the draft must show the success toast and close the screen. The draft then
        // reappears as the first row under checking.
        finish(view, R.id.layout_commit, "提交成功");
        mine = open(MySupplyActivity.class, new Intent());
        Intent checking = openFirst(mine, page(mine, MySupplyCheckListFragment.class, R.id.layout_check), R.id.list_view);
        assertEquals("m1", checking.<TechnologyModel>getParcelableExtra("model").m_szID);
    }

    @Test
    public void atMostThreeIndustriesArePicked() {
        // An empty GET_INDUSTRY starts with nothing picked.
        SetIndustryTopActivity a = open(SetIndustryTopActivity.class, new Intent().putExtra("GET_INDUSTRY", ""));
        ListView list = a.findViewById(R.id.list_view);
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i, 0);
        }
        // The fourth pick is refused with the toast, so only three industries stay picked.
        assertEquals("行业领域最多只能选择3个", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.base_text_right1).performClick();
        // The result carries the three picks joined with commas.
        assertEquals(3, shadowOf(a).getResultIntent().getStringExtra("SET_INDUSTRY_TOP").split(",").length);
    }
}
