package cn.galvorix.activity.homePage.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.activity.login.LoginActvity;

import cn.galvorix.R;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.testsupport.AppTest;

public class OrgTest extends AppTest {

    private void start(String collections) {
        String data = "{'accounts':[{'username':'gov','password':'pw1','nickname':'科技局','limit':'5000','daylLimit':'20000'}],'collections':{" + collections + "}}";
        server.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        login("gov", "pw1");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.m_bIsGov;
            }
        });
    }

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
        OrgActivity a = clickTool(2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        assertEquals(OrgPolicySupport.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String concern = "{'collections':{'zwt/myconcern':[{'keyword':'新能源','owner':'" + app.GetLocalUserID() + "'}]}}";
        server.load(new ByteArrayInputStream(concern.getBytes(StandardCharsets.UTF_8)));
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
        a.findViewById(R.id.layout_benchmarking_analysis).performClick();
        assertEquals("请选择对标类别！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_current_area).performClick();
        assertEquals("请选择对标类别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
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
        Intent intent = new Intent().putExtra("list", list).putExtra("member", "").putExtra("msgtitle", "")
                .putExtra("msgintro", "").putExtra("url", "").putExtra("isPost", true);
        OrgSendNoticeActivity a = Robolectric.buildActivity(OrgSendNoticeActivity.class, intent).setup().get();
        assertEquals("您将发通知给1个企业", ((TextView) a.findViewById(R.id.text_count)).getText().toString());
        a.findViewById(R.id.layout_post).performClick();
        assertEquals("请填写通知标题", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.text_notice_title)).setText("申报提醒");
        ((TextView) a.findViewById(R.id.text_notice_context)).setText("本月底前提交材料");
        a.findViewById(R.id.layout_post).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    @Test
    public void companySearchListsOnlyMatchingCompanies() {
        start("'corporation':[{'corpid':'9','corpname':'华光科技有限公司','userid':'6001','industry':'电子信息'},"
                + "{'corpid':'10','corpname':'远洋渔业公司','userid':'6002','industry':'农业'}]");
        OrgManagerListActivity a = Robolectric.buildActivity(OrgManagerListActivity.class, new Intent().putExtra("key", "华光")).setup().get();
        final ListView list = a.findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
    }
}
