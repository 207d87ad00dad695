/*
 * Exercises the entrepreneurship screens under Robolectric: spaces, courses, investment
 * organisations and cases, financing projects and innovative products, along with their searches
 * and the user's collections. Most tests call start to load the shared DATA and log in as maker,
 * then load extra collections and build an activity. They poll with waitRows, waitText or
 * waitFavourite until the asynchronously filled screen shows the expected state. Each screen a
 * click opens is checked through the intent it started, read with Robolectric's shadow. Screens
 * that show fragments in tabs or pagers are reached through page and brief, which need idle first
 * so the fragment has been added and its view built.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.galvorix.R;
import cn.galvorix.activity.mine.myentrepreneurship.MyEntreSpaceListFragment;
import cn.galvorix.activity.mine.myentrepreneurship.MyEntrepreneurshipActivity;
import cn.galvorix.activity.mine.myentrepreneurship.MyEntrepreneurshipCollectActivity;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.impl.SetMgr;

public class EntrepreneurshipTest extends AppTest {

    /**
     * One account, maker, and a few records of each kind. The news entry of field CdSpace points
     * at space sp1, and course mc1 has two chapters, which the course test counts as two outline
     * rows. The two investment organisations differ in name, so a search can match only one of
     * them.
     */
    private static final String DATA = "{'accounts':[{'username':'maker','password':'pw1','nickname':'创客','limit':'5000','daylLimit':'20000'}],'collections':{"
            + "'space':[{'base_Id':'sp1','baseName':'星火众创空间','spaceType':'联合办公','province':'北京市','city':'北京市','spaceBrief':'开放工位','joinCondition':'科技项目'}],"
            + "'mooc':[{'base_Id':'mc1','title':'创业基础','baseName':'创业基础','typeCost':'免费','brief':'十讲'}],"
            + "'mooc/pxCourceChapter':[{'courseId':'mc1','name':'第一章 找方向'},{'courseId':'mc1','name':'第二章 组团队'}],"
            + "'investOrg':[{'baseId':'io1','baseName':'青松创投','industry':'科技'},{'baseId':'io2','baseName':'远山资本','industry':'医疗'}],"
            + "'news':[{'BaseId':'sp1','Name':'星火众创空间','Type':'chuangye','Field':'CdSpace'}]}}";

    private void start() {
        // Loads before logging in, so the maker account exists when login runs.
        load(DATA);
        login("maker", "pw1");
    }

    private static void waitRows(final ListView list, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least n rows, so tests that need an exact count assert it after the
                // wait.
                return rows(list) >= n;
            }
        });
    }

    static android.support.v4.app.Fragment page(android.support.v4.app.FragmentActivity a, Class<?> c) {
        // Returns the first attached fragment of that class, or throws AssertionError if there is
        // none. Tests call idle after picking a tab so that its fragment has been added.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    private static void waitFavourite(final ImageView image) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the resource id the drawable was created from; icon_collect_true is the
                // collected icon.
                return shadowOf(image.getDrawable()).getCreatedFromResId() == R.mipmap.icon_collect_true;
            }
        });
    }

    @Test
    public void spaceFromTheEntrepreneurshipScreenIsShownAndCollected() {
        start();
        EntrepreneurShipNewActivity home = Robolectric.buildActivity(EntrepreneurShipNewActivity.class, new Intent()).setup().get();
        ListView list = home.findViewById(R.id.list_view);
        waitRows(list, 1);
        // row 0 is the list's header
        list.performItemClick(null, 1, 1);
        // The click on row 1, the first row after the header, starts SpaceActivity. That intent is
        // then built by hand.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), open.getComponent().getClassName());

        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, open).setup().get();
        waitText(space, R.id.space_name, "星火众创空间");
        space.findViewById(R.id.layout_favorite).performClick();
        waitFavourite((ImageView) space.findViewById(R.id.image_favorite));
        // Leaving the screen hands m_bIsCollection back in the result intent; it is true because
        // the favourite was set.
        space.onBackPressed();
        assertTrue(shadowOf(space).getResultIntent().getBooleanExtra("m_bIsCollection", false));
    }

    /** The space type popup opened before the types arrive: the row tapped once they do is the type chosen. */
    @Test
    public void spaceTypePopupOpenedBeforeTheTypesArriveReportsTheTappedType() {
        start();
        // Two space types under code id CB, with ids 7 and 8.
        load("{'collections':{'syscode':[{'codeId':'CB','base_Id':'7','base_Name':'联合办公'},{'codeId':'CB','base_Id':'8','base_Name':'孵化器'}]}}");
        EntrepreneurShipNewActivity home = Robolectric.buildActivity(EntrepreneurShipNewActivity.class, new Intent()).setup().get();
        // Waits until the home screen has cached the types under CBnew.
        waitUntil(() -> !SetMgr.GetString("CBnew", "").isEmpty());
        SetMgr.RemoveKey("CBnew"); // the popup then fetches the types itself
        ((android.view.ViewGroup) home.findViewById(R.id.layout_kindtype)).getChildAt(0).findViewById(R.id.text_type).performClick();
        // The popup's list is read from the latest popup window shown.
        final ListView types = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // Three rows for the two types; row 1 is the first type, id 7, which is stored as
        // spaceTypeId.
        waitRows(types, 3);
        types.performItemClick(null, 1, 1);
        assertEquals("7", SetMgr.GetString("spaceTypeId", ""));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the spaces of that type are loaded
    }

    @Test
    public void spaceSearchOpensTheFoundSpace() {
        start();
        // Type 1 with key 星火 searches spaces, and only sp1 matches.
        Intent intent = new Intent().putExtra("key", "星火").putExtra("type", 1);
        SpaceSearchActivity search = Robolectric.buildActivity(SpaceSearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.expert_search);
        waitRows(list, 1);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), open.getComponent().getClassName());
        // The found space's id is passed as spaceid.
        assertEquals("sp1", open.getStringExtra("spaceid"));
    }

    @Test
    public void courseIsCollectedAndListedInMyCollections() {
        start();
        MoocActivity mooc = Robolectric.buildActivity(MoocActivity.class, new Intent().putExtra("id", "mc1")).setup().get();
        waitText(mooc, R.id.mooc_name, "创业基础");
        // Two outline rows, one for each chapter of mc1.
        waitRows((ListView) mooc.findViewById(R.id.list_outline), 2);
        mooc.findViewById(R.id.layout_favorite).performClick();
        waitFavourite((ImageView) mooc.findViewById(R.id.image_favorite));

        MyEntrepreneurshipCollectActivity mine = Robolectric.buildActivity(MyEntrepreneurshipCollectActivity.class, new Intent()).setup().get();
        // layout_mooc picks the course tab; idle lets its fragment be added before page looks it
        // up.
        mine.findViewById(R.id.layout_mooc).performClick();
        idle();
        MoocFragment page = (MoocFragment) page(mine, MoocFragment.class);
        waitRows((ListView) page.getView().findViewById(R.id.list_view), 1);
    }

    @Test
    public void investOrgSearchListsOnlyMatchingOrganisations() {
        start();
        // Type 3 searches organisations; 青松 matches io1 but not io2.
        Intent intent = new Intent().putExtra("key", "青松").putExtra("type", 3);
        EntrepreneurSearchActivity search = Robolectric.buildActivity(EntrepreneurSearchActivity.class, intent).setup().get();
        idle();
        InvestOrgFragment page = (InvestOrgFragment) page(search, InvestOrgFragment.class);
        ListView list = page.getView().findViewById(R.id.list_view);
        waitRows(list, 1);
        // Exactly one row, the match, not both organisations.
        assertEquals(1, rows(list));
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(InvestOrgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("io1", open.getStringExtra("id"));
    }

    /** The course search lists only the courses matching the key. */
    @Test
    public void moocSearchListsOnlyMatchingCourses() {
        start();
        // A second course whose name lacks the key 创业, so the search must still list just one
        // course.
        load("{'collections':{'mooc':[{'base_Id':'mc2','title':'财务入门','baseName':'财务入门'}]}}");
        // Type 4 searches courses, and the results are shown in MoocFragment.
        Intent intent = new Intent().putExtra("key", "创业").putExtra("type", 4);
        EntrepreneurSearchActivity search = Robolectric.buildActivity(EntrepreneurSearchActivity.class, intent).setup().get();
        idle();
        ListView list = page(search, MoocFragment.class).getView().findViewById(R.id.list_view);
        waitRows(list, 1);
        assertEquals(1, rows(list));
    }

    @Test
    public void spaceSearchListsOnlyMatchingSpaces() {
        // There is no start here: this search runs without the DATA load or a login. Only sp3's
        // name contains 星光.
        load("{'collections':{'space':[{'spaceId':'sp2','spaceName':'远山孵化器'},{'spaceId':'sp3','spaceName':'星光创客空间'}]}}");
        Intent intent = new Intent().putExtra("key", "星光").putExtra("type", 1);
        EntrepreneurSearchActivity search = Robolectric.buildActivity(EntrepreneurSearchActivity.class, intent).setup().get();
        idle();
        ListView list = page(search, MyEntreSpaceListFragment.class).getView().findViewById(R.id.list_view);
        waitRows(list, 1);
        assertEquals(1, rows(list));
        list.performItemClick(null, 0, 0);
        // The click passes sp3, the matching space, as spaceid.
        assertEquals("sp3", shadowOf(search).getNextStartedActivity().getStringExtra("spaceid"));
    }

    @Test
    public void governmentManagementListsTheJoinedSpacesAndOpensOne() {
        start();
        // The spaces field is itself a JSON string listing sp1, the row the list shows.
        String info = "{'collections':{'space/info':[{'spaceType':'0','spaceSumArea':'1200','currentEnterRate':'80','spaceOrgNum':'2',"
                + "'spaces':'[{\"spaceId\":\"sp1\",\"spacePicture\":\"\",\"spaceName\":\"星火众创空间\",\"spaceCehatchNum\":\"3\",\"spaceOrgNum\":\"2\"}]','orgType':'[]'}]}}";
        load(info);
        // the space types the entrepreneurship screen's type popup caches
        SetMgr.PutString("CB", "[{\"base_Id\":\"7\",\"base_Name\":\"联合办公\"}]");
        // CB is set before the screen is built, so the types are already in place when it starts.
        EntrepreneurOrgManageActivity a = Robolectric.buildActivity(EntrepreneurOrgManageActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.mylistview);
        waitRows(list, 1);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sp1", open.getStringExtra("spaceid"));
    }

    @Test
    public void foundFinancingProjectIsCollectedAndListedInMyCollections() {
        start();
        // The news entry of type xiangmu lets search find fp1, and the xmstartup record is the
        // project itself.
        String data = "{'collections':{'news':[{'BaseId':'fp1','Name':'智能灌溉项目','Type':'xiangmu'}],"
                + "'xmstartup':[{'base_Id':'fp1','title':'智能灌溉项目','industry':'农业','scale':'500万'}]}}";
        load(data);
        // The key 灌溉 is part of the project's name.
        FinacingSearchActivity search = Robolectric.buildActivity(FinacingSearchActivity.class, new Intent().putExtra("key", "灌溉")).setup().get();
        ListView found = search.findViewById(R.id.expert_search);
        waitRows(found, 1);
        found.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        // The project id is passed as id.
        assertEquals("fp1", open.getStringExtra("id"));

        FinancingActivity project = Robolectric.buildActivity(FinancingActivity.class, open).setup().get();
        waitText(project, R.id.financing_name, "智能灌溉项目");
        project.findViewById(R.id.layout_favorite).performClick();
        waitFavourite((ImageView) project.findViewById(R.id.image_favorite));

        // The collections screen is reached from the user's entrepreneurship page through
        // layout_collect, then the project tab.
        MyEntrepreneurshipActivity me = Robolectric.buildActivity(MyEntrepreneurshipActivity.class, new Intent()).setup().get();
        me.findViewById(R.id.layout_collect).performClick();
        MyEntrepreneurshipCollectActivity mine = Robolectric.buildActivity(MyEntrepreneurshipCollectActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        mine.findViewById(R.id.layout_project).performClick();
        idle();
        FinancingFragment page = (FinancingFragment) page(mine, FinancingFragment.class);
        waitRows((ListView) page.getView().findViewById(R.id.list_view), 1);
    }

    @Test
    public void investmentCaseShowsItsOrganisation() {
        start();
        // financingNme carries the organisation name, which case_org shows.
        String data = "{'collections':{'investcase':[{'id':'ic1','name':'智能灌溉','money':'500万','round':'A轮','financingNme':'青松创投'}]}}";
        load(data);
        InvestCaseActivity a = Robolectric.buildActivity(InvestCaseActivity.class, new Intent().putExtra("id", "ic1")).setup().get();
        waitText(a, R.id.case_name, "智能灌溉");
        assertEquals("青松创投", ((TextView) a.findViewById(R.id.case_org)).getText().toString());
    }

    /** An innovative product is collected, hands that back on leaving, and is uncollected. */
    @Test
    public void innovativeProductIsCollectedAndHandsItsStateBack() {
        start();
        // financeIntroduction sits inside productIntroduction and is shown on page 0.
        load("{'collections':{'innovative':[{'base_Id':'i1','title':'节水泵','productIntroduction':{'financeIntroduction':'融资计划'}}]}}");
        InnovativeDetailActivity a = Robolectric.buildActivity(InnovativeDetailActivity.class, new Intent().putExtra("uid", "i1")).setup().get();
        waitText(a, R.id.innovative_detail_name, "节水泵");
        assertTrue(brief(a, 0).contains("融资计划"));
        a.findViewById(R.id.ll_store).performClick();
        // 已收藏 marks the product as collected; the second click at the end turns the label back to
        // 收藏.
        waitText(a, R.id.tv_store, "已收藏");
        a.onBackPressed();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("m_bIsCollection", false));
        a.findViewById(R.id.ll_store).performClick();
        waitText(a, R.id.tv_store, "收藏");
    }

    /** The text of a detail screen's page. */
    private static String brief(Activity a, int page) {
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.m_viewpager);
        // Selecting the page and then idling lets the pager build that fragment's view.
        pager.setCurrentItem(page);
        idle();
        View v = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        // Reads the data last loaded into the page's WebView with loadDataWithBaseURL.
        return shadowOf((android.webkit.WebView) v.findViewById(R.id.web_brief)).getLastLoadDataWithBaseURL().data;
    }

    /** A project shows a dot per picture and, from its header, each introduction page; contact opens a chat with its creator. */
    @Test
    public void projectDetailShowsPicturesAndPages() {
        start();
        // id_Creator 66 is the user the contact action targets. picList has two entries, giving
        // the two dots, and businessPlan sits under introduction and is shown on page 1.
        load("{'collections':{'xmstartup':[{'base_Id':'p1','title':'智能灌溉','id_Creator':66,'picList':['a','b'],'introduction':{'businessPlan':'卖设备'}}]}}");
        EIProjectDetailActivity a = Robolectric.buildActivity(EIProjectDetailActivity.class, new Intent().putExtra("uid", "p1")).setup().get();
        waitText(a, R.id.e_i_detail_name, "智能灌溉");
        assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.layout_dot)).getChildCount());
        a.findViewById(R.id.layout_e_i_detail_market).performClick();
        // Clicking the market layout selects the tab's text.
        assertTrue(a.findViewById(R.id.text_e_i_detail_market).isSelected());
        assertTrue(brief(a, 1).contains("卖设备"));
        a.findViewById(R.id.ll_online_ask).performClick();
        // The chat is started with a data URI whose targetId query parameter is the creator's id.
        assertEquals("66", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void courseSearchOpensTheFoundCourse() {
        start();
        // A news entry of field PxCourse lets the course search find mc1.
        load("{'collections':{'news':[{'BaseId':'mc1','Name':'创业基础','Type':'chuangye','Field':'PxCourse'}]}}");
        MoocSearchActivity search = Robolectric.buildActivity(MoocSearchActivity.class, new Intent().putExtra("key", "创业")).setup().get();
        ListView found = search.findViewById(R.id.expert_search);
        waitRows(found, 1);
        found.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(MoocActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("mc1", open.getStringExtra("id"));
    }

    /** My collected spaces: listed, opened, and all deleted through the title bar's delete. */
    @Test
    public void collectedSpacesAreListedOpenedAndAllDeleted() {
        start();
        // A fav record owned by the logged-in user, with category space and relId sp2, makes sp2 a
        // collected space.
        load("{'collections':{'space':[{'base_Id':'sp2','cdSpace':{'base_Id':'sp2'}}],"
                + "'fav':[{'kind':'sys','owner':'" + app.GetLocalUserID() + "','relId':'sp2','category':'space'}]}}");
        MyEntrepreneurshipCollectActivity mine = Robolectric.buildActivity(MyEntrepreneurshipCollectActivity.class, new Intent()).setup().get();
        // idle lets the collection screen's space fragment be added before page looks it up.
        idle();
        View spaces = page(mine, MyEntreSpaceListFragment.class).getView();
        final ListView list = spaces.findViewById(R.id.list_view);
        waitRows(list, 1);
        list.performItemClick(null, 0, 0);
        assertEquals("sp2", shadowOf(mine).getNextStartedActivity().getStringExtra("spaceid"));

        // The title bar's base_image_right1 is clicked before the page's button_all_delete, whose
        // confirm dialog the positive button then accepts.
        mine.findViewById(R.id.base_image_right1).performClick();
        spaces.findViewById(R.id.button_all_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 0;
            }
        });
    }

    /** Two of three collected projects chosen and deleted: the third stays listed. */
    @Test
    public void chosenCollectedProjectsAreDeletedAndTheOtherStays() {
        start();
        // Fav records have to name the logged-in user as owner to count as this user's
        // collections.
        String me = String.valueOf(app.GetLocalUserID());
        load("{'collections':{'xmstartup':[{'base_Id':'fp1','baseName':'智能灌溉'},{'base_Id':'fp2','baseName':'节水农业'},{'base_Id':'fp3','baseName':'光伏大棚'}],"
                + "'fav':[{'kind':'sys','owner':'" + me + "','relId':'fp1','category':'xmstartup'},"
                + "{'kind':'sys','owner':'" + me + "','relId':'fp2','category':'xmstartup'},"
                + "{'kind':'sys','owner':'" + me + "','relId':'fp3','category':'xmstartup'}]}}");
        MyEntrepreneurshipCollectActivity mine = Robolectric.buildActivity(MyEntrepreneurshipCollectActivity.class, new Intent()).setup().get();
        mine.findViewById(R.id.layout_project).performClick();
        idle();
        FinancingFragment page = (FinancingFragment) page(mine, FinancingFragment.class);
        final ListView list = page.getView().findViewById(R.id.list_view);
        waitRows(list, 3);
        // setVisible is called before the rows' check boxes are ticked.
        page.setVisible();
        // Ticks fp1 and fp2. Positions add the header count because the ListView's adapter counts
        // its headers.
        for (int row = 0; row < 2; row++) {
            ((android.widget.CheckBox) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.cb_delete)).setChecked(true);
        }
        // Deleting asks for confirmation first, and the positive button accepts it.
        page.getView().findViewById(R.id.button_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        // The remaining row is fp3, 光伏大棚.
        assertEquals("光伏大棚", cell(list, 0, R.id.text_name));
    }
}
