/*
 * Robolectric tests of the government tools reached from OrgActivity's grid and of the screens
 * behind them. They cover company management, sending and ticking notices, area picking, company
 * search, benchmarking, decision support, and the choice screens for offices, ranks and groups.
 * Most tests first call start(), which seeds one government account with the given collections,
 * logs in and waits until the app marks the user as government. For such a user, grid cell 0 opens
 * company management, 1 the notice list and 2 policy or decision support. Screens are built
 * directly through Robolectric, and the results are read from started intents, result intents,
 * toasts and dialogs.
 */
package cn.galvorix.activity.homePage.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.activity.login.LoginActvity;

import cn.galvorix.R;
import cn.galvorix.model.BenchmarkingTypeModel;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.model.MyConcernModel;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.testsupport.AppTest;

public class OrgTest extends AppTest {

    /**
     * The account has government set to ok. The collections text is spliced inside the collections
     * object, so passing "" seeds none.
     */
    private void start(String collections) {
        String data = "{'accounts':[{'username':'gov','password':'pw1','nickname':'科技局','government':'ok','limit':'5000','daylLimit':'20000'}],'collections':{" + collections + "}}";
        load(data);
        login("gov", "pw1");
        // The wait makes sure the tool checks that follow already see a government user.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.m_bIsGov;
            }
        });
    }

    /**
     * Builds and resumes OrgActivity with setup(), then clicks the grid cell at position. The
     * caller reads what that click started.
     */
    private OrgActivity clickTool(int position) {
        OrgActivity a = Robolectric.buildActivity(OrgActivity.class, new Intent()).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        return a;
    }

    @Test
    public void governmentUserOpensCompanyManagement() {
        start("");
        OrgActivity a = clickTool(0);
        assertEquals(OrgCompanyManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decisionSupportAsksForConcernsFirst() {
        start("");
        // With no concern stored, tool 2 goes to OrgPolicySupport. The wait uses peek, so the
        // intent stays queued for the assertion.
        OrgActivity a = clickTool(2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        assertEquals(OrgPolicySupport.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Loads one concern owned by the logged-in user; the same click then opens
        // DecisionSupportActivity instead.
        String concern = "{'collections':{'zwt/myconcern':[{'keyword':'新能源','owner':'" + app.GetLocalUserID() + "'}]}}";
        load(concern);
        ((GridView) a.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        assertEquals(DecisionSupportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void benchmarkingAsksForTheCategoryBeforeAnythingElse() {
        start("");
        OrgBenchmarkingAnalysisActivity a = Robolectric.buildActivity(OrgBenchmarkingAnalysisActivity.class, new Intent()).setup().get();
        // Both controls refuse while no category is chosen: each shows a toast, only the first
        // with a trailing exclamation mark, and nothing is started.
        a.findViewById(R.id.layout_benchmarking_analysis).performClick();
        assertEquals("请选择对标类别！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_current_area).performClick();
        assertEquals("请选择对标类别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        // start() is not called here, so no one is logged in and tool 1 goes to LoginActvity.
        OrgActivity a = clickTool(1);
        assertEquals(LoginActvity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeIsSentToTheChosenCompanies() {
        start("");
        ArrayList<ImsCompany> list = new ArrayList<>();
        ImsCompany company = new ImsCompany();
        company.m_ulUserID = 6001;
        company.m_strCorpname = "华光科技有限公司";
        list.add(company);
        // One chosen company, an empty title and text, and isPost true. The header counts the
        // list, so 1 company gives the text checked below.
        Intent intent = new Intent().putExtra("list", list).putExtra("member", "").putExtra("msgtitle", "")
                .putExtra("msgintro", "").putExtra("url", "").putExtra("isPost", true);
        OrgSendNoticeActivity a = Robolectric.buildActivity(OrgSendNoticeActivity.class, intent).setup().get();
        assertEquals("您将发通知给1个企业", ((TextView) a.findViewById(R.id.text_count)).getText().toString());
        a.findViewById(R.id.layout_post).performClick();
        // Posting with an empty title is refused with this toast.
        assertEquals("请填写通知标题", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.text_notice_title)).setText("申报提醒");
        ((TextView) a.findViewById(R.id.text_notice_context)).setText("本月底前提交材料");
        a.findViewById(R.id.layout_post).performClick();
        // With a title and text filled in, the post ends in an alert dialog; only its appearance
        // is checked.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    @Test
    public void noticeListShowsCompaniesToTick() {
        start("'corporation':[{'corpid':'9','corpname':'华光科技有限公司','userid':'6001','industry':'电子信息'}]");
        OrgNoticeListActivity a = next(clickTool(1), OrgNoticeListActivity.class);
        final ListView list = a.findViewById(R.id.list_view);
        // Waits until the first child after the headers is a company row with a name, because that
        // slot can hold the footer while the list loads.
        waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount()
                && list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.text_name) != null);  // the company row, not the footer
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("华光科技有限公司", text(row, R.id.text_name));
        assertEquals("添加", text(row, R.id.image_check));
        // Ticking flips the row's label from 添加 to 取消 and sets the count to 1. The row is fetched
        // again after idle() instead of reusing the old view.
        row.findViewById(R.id.image_check).performClick();
        idle();
        assertEquals("取消", text(list.getChildAt(list.getHeaderViewsCount()), R.id.image_check));
        assertEquals("1", text(a, R.id.text_count));
    }

    @Test
    public void areaPickerOffersNoOtherCitysDistrictsForAnUnlistedGovernmentCity() {
        // Like start(), but the account also has province 广东省 and city 广州地区, which start() cannot
        // add.
        load("{'accounts':[{'username':'gov','password':'pw1','nickname':'科技局','government':'ok','province':'广东省',"
                + "'city':'广州地区','limit':'5000','daylLimit':'20000'}],'collections':{}}");
        login("gov", "pw1");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.m_bIsGov;
            }
        });
        OrgNoticeListActivity a = next(clickTool(1), OrgNoticeListActivity.class);
        a.findViewById(R.id.layout_area).performClick();
        // The area popup and then the district popup are both read as the application's latest
        // popup window.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.layout_district).performClick();
        ListView districts = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        // For this city the district list holds a single option, 全部.
        assertEquals(1, districts.getAdapter().getCount());
        assertEquals("全部", cell(districts, 0, R.id.text_place));
    }

    @Test
    public void companySearchListsOnlyMatchingCompanies() {
        start("'corporation':[{'corpid':'9','corpname':'华光科技有限公司','userid':'6001','industry':'电子信息'},"
                + "{'corpid':'10','corpname':'远洋渔业公司','userid':'6002','industry':'农业'}]");
        // Opened with key 华光; of the two seeded companies, only 华光科技有限公司 contains it.
        OrgManagerListActivity a = Robolectric.buildActivity(OrgManagerListActivity.class, new Intent().putExtra("key", "华光")).setup().get();
        final ListView list = a.findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the adapter holds more than its footers.
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        // Rows are the adapter count minus headers and footers, which leaves one matching company.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
    }

    @Test
    public void nonGovernmentUserIsRefusedTheTools() {
        // A plain account. The flag is set to true first, so the wait below ends only once login
        // has cleared it.
        account("citizen", "pw1");
        app.m_bIsGov = true;
        login("citizen", "pw1");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.m_bIsGov;
            }
        });
        OrgActivity a = clickTool(0);
        // Tool 0 then refuses with a toast and starts nothing.
        assertEquals("您好！该权限只针对政府用户开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void managementOfficeChoicesToggleAndComeBack() {
        // Starts with 分管处2, toggles two options and confirms with the right button; the value
        // returned is 分管处3.
        SetManagementOfficeActivity a = Robolectric.buildActivity(SetManagementOfficeActivity.class,
                new Intent().putExtra("SET_MANAGEMENT_OFFICE", "分管处2")).setup().get();
        a.findViewById(R.id.layout_results_transferring).performClick();
        a.findViewById(R.id.layout_exclusive_licence).performClick();
        a.findViewById(R.id.base_text_right1).performClick();
        assertEquals("分管处3", shadowOf(a).getResultIntent().getStringExtra("SET_MANAGEMENT_OFFICE"));
    }

    /**
     * Builds a CmdPacket holding id and name attributes, from which the two model types below are
     * constructed.
     */
    private static CmdPacket packet(String id, String name) {
        CmdPacket p = new CmdPacket();
        p.PutAttrib("id", id);
        p.PutAttrib("name", name);
        return p;
    }

    private static BenchmarkingTypeModel item(String id, String name) {
        return new BenchmarkingTypeModel(packet(id, name));
    }

    @Test
    public void rankChoiceIsAddedToTheSelectionAndReturned() {
        ArrayList<MyConcernModel> ranks = new ArrayList<>();
        // A single rank, r1. Clicking its row and then the right button returns it first in the
        // ids list.
        ranks.add(new MyConcernModel(packet("r1", "处级")));
        SetOrgActivity a = Robolectric.buildActivity(SetOrgActivity.class, new Intent().putExtra("isrank", true)
                .putParcelableArrayListExtra("list", ranks)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // getView with a null convertView builds a fresh row, and clicking its layout_org still
        // selects the rank.
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_org).performClick();
        a.findViewById(R.id.base_text_right1).performClick();
        ArrayList<MyConcernModel> ids = shadowOf(a).getResultIntent().getParcelableArrayListExtra("ids");
        assertEquals("r1", ids.get(0).getM_szID());
    }

    @Test
    public void benchmarkingResultShowsEachAreaAgainstTheFirst() {
        // Two values for category c1, year 2016 and key 专利数: 200 for 张掖市 and 250 for 酒泉市.
        start("'zwt/markanalysis/markvalue':[{'categoryid':'c1','time':'2016','keywordname':'专利数','areaname':'张掖市','value':'200'},"
                + "{'categoryid':'c1','time':'2016','keywordname':'专利数','areaname':'酒泉市','value':'250'}]");
        ArrayList<BenchmarkingTypeModel> areas = new ArrayList<>();
        areas.add(item("a2", "酒泉市"));
        ArrayList<BenchmarkingTypeModel> keys = new ArrayList<>();
        keys.add(item("k1", "专利数"));
        // 张掖市 is the base area and 酒泉市 the only compared one. With one key, the result has one
        // row.
        Intent intent = new Intent().putExtra("category", "c1").putExtra("area", item("a1", "张掖市"))
                .putParcelableArrayListExtra("areas", areas).putExtra("time", 2016).putParcelableArrayListExtra("keys", keys);
        AnalysisResultActivity a = Robolectric.buildActivity(AnalysisResultActivity.class, intent).setup().get();
        final ListView list = a.findViewById(R.id.scroll_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        android.view.ViewGroup cells = list.getAdapter().getView(0, null, list).findViewById(R.id.layout_content);
        // The base cell shows its plain value. The other cell shows its change against the base:
        // (250 − 200) / 200 = 0.25, so 250(+25%).
        assertEquals("200", cell(cells, 0));
        assertEquals("250(+25%)", cell(cells, 1));
    }

    private static String cell(android.view.ViewGroup cells, int i) {
        // Reads the text_conten view inside the i-th child of a result row's layout_content.
        return ((TextView) cells.getChildAt(i).findViewById(R.id.text_conten)).getText().toString();
    }

    @Test
    public void companyGroupNeedsAName() {
        // With isAdd true, committing without a name gives a toast. With 重点企业 entered, it reports
        // success and finishes.
        OrgAddGroupActivity a = Robolectric.buildActivity(OrgAddGroupActivity.class, new Intent().putExtra("isAdd", true)).setup().get();
        a.findViewById(R.id.text_commit).performClick();
        assertEquals("请填写分组名！", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.edit_groupname)).setText("重点企业");
        a.findViewById(R.id.text_commit).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void companyDetailShowsTheCompanyAndSendsItANotice() {
        start("'corporation':[{'id':'6001','corpid':'9','corpname':'华光科技有限公司','userid':'6001'}]");
        // Opens the company by userid 6001, which the seeded corporation record carries. The wait
        // ends once the expandable list has an adapter.
        final OrgDetailActivity a = Robolectric.buildActivity(OrgDetailActivity.class, new Intent().putExtra("userid", 6001L)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.ExpandableListView) a.findViewById(R.id.expandablelistview)).getExpandableListAdapter() != null;
            }
        });
        // The message button starts a screen whose list extra holds this company, the same extra
        // OrgSendNoticeActivity reads above.
        a.findViewById(R.id.text_im).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        ArrayList<ImsCompany> sel = open.getParcelableArrayListExtra("list");
        assertEquals("华光科技有限公司", sel.get(0).m_strCorpname);
    }

    @Test
    public void decisionSupportListsTheConcernProvincesPolicyNewsOnly() {
        // Loads the server data resource before start() adds one 北京市 policy item. The concern is
        // the province 甘肃省, with groupid -1.
        server.loadResource("standin/server/data.json");
        start("'news':[{'newsid':'3002','title':'北京市科技创新政策','newstype':'政策快讯','province':'北京市'}]");
        collections("'zwt/myconcern':[{'groupid':'-1','name':'甘肃省','owner':'" + app.GetLocalUserID() + "'}]");
        OrgActivity org = clickTool(2);
        waitUntil(() -> shadowOf(org).peekNextStartedActivity() != null);
        DecisionSupportActivity a = next(org, DecisionSupportActivity.class);
        assertEquals("政策快讯", text(a, R.id.text_policy));
        // Fragment 0 is the policy tab; its list is read from the fragment's own view.
        final ListView list = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_news);
        waitUntil(() -> rows(list) > 0);
        // Exactly two rows, and neither is the seeded 北京市 item, which lies outside the concern
        // province.
        assertEquals(2, rows(list));
        assertEquals("创新创业孵化基地认定办法", cell(list, 0, R.id.text_name));
        assertEquals("全市科技成果转化工作会议召开", cell(list, 1, R.id.text_name));
    }

    /** The industry trends tab, preloaded beside the policy tab, empties when a new search finds nothing. */
    @Test
    public void aHiddenDecisionTabEmptiesWhenTheNewSearchFindsNothing() {
        // One 产业动态 item in 甘肃省, the province named by the concern below.
        start("'news':[{'newsid':'3003','title':'光伏产业集群动态','newstype':'产业动态','province':'甘肃省'}]");
        collections("'zwt/myconcern':[{'groupid':'-1','name':'甘肃省','owner':'" + app.GetLocalUserID() + "'}]");
        OrgActivity org = clickTool(2);
        waitUntil(() -> shadowOf(org).peekNextStartedActivity() != null);
        DecisionSupportActivity a = next(org, DecisionSupportActivity.class);
        // Fragment 1 is the trends tab, which exists before it is selected.
        Fragment trends = a.getSupportFragmentManager().getFragments().get(1);
        assertTrue(trends instanceof DecisionIndustryTrendsFragment);
        final ListView list = trends.getView().findViewById(R.id.list_news);
        // The preloaded tab shows its one item before any search.
        waitUntil(() -> rows(list) == 1);
        set(a, R.id.edit_search, "无此动态");
        ((TextView) a.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After a search with a keyword that matches nothing, the hidden tab must drop its old
        // row.
        waitUntil(() -> rows(list) == 0);
    }
}
