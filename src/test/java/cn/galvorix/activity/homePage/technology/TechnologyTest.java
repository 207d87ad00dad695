package cn.galvorix.activity.homePage.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.CompanyActivity;
import cn.galvorix.activity.mine.mytechnology.MyCollectRequireListFragment;
import cn.galvorix.activity.mine.mytechnology.MyRequireActivity;
import cn.galvorix.activity.mine.mytechnology.MyRequireApproveListFragment;
import cn.galvorix.activity.mine.mytechnology.MySupplyActivity;
import cn.galvorix.activity.mine.mytechnology.MyTechnologyCollectActivity;
import cn.galvorix.activity.mine.mytechnology.MySupplyDraftListFragment;
import cn.galvorix.activity.mine.mytechnology.PostTechnologyActivity;
import cn.galvorix.activity.toDo.SendNoticeActivity;
import cn.galvorix.testsupport.AppTest;

public class TechnologyTest extends AppTest {

    private static final String DATA = "{'accounts':[{'username':'tech','password':'pw1','nickname':'技术员','limit':'5000','daylLimit':'20000'}],'collections':{"
            + "'technology/Demand':[{'id':'d1','technologyid':'d1','title':'锂电池回收工艺','industry':'新能源','imsUserInfo':{'m_ulUserID':5003}}],"
            + "'expert':[{'id':'e1','expertid':'71','expertname':'王教授','userid':'5001','professionaltitle':'教授','intro':'材料学'}],"
            + "'news':[{'BaseId':'5002','Name':'华光科技有限公司','Type':'zhuanjia','Field':'Company'}]}}";

    private void start() {
        server.load(new ByteArrayInputStream(DATA.getBytes(StandardCharsets.UTF_8)));
        login("tech", "pw1");
    }

    private static void waitFor(Callable<Boolean> c) {
        waitUntil(c);
    }

    @Test
    public void technologyScreenListsDemandsAndOpensOne() {
        start();
        TechnologyNewActivity a = Robolectric.buildActivity(TechnologyNewActivity.class, new Intent()).setup().get();
        idle();
        TechnologyRequrieFragment page = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TechnologyRequrieFragment) {
                page = (TechnologyRequrieFragment) f;
            }
        }
        final ListView list = page.getView().findViewById(R.id.list_news);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TechnologyViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d1", open.getStringExtra("technologyid"));
    }

    @Test
    public void collectedDemandIsListedInMyCollections() {
        start();
        Intent intent = new Intent().putExtra("technologyid", "d1").putExtra("technologytype", "require");
        TechnologyViewActivity view = Robolectric.buildActivity(TechnologyViewActivity.class, intent).setup().get();
        waitText(view, R.id.text_name, "锂电池回收工艺");
        view.findViewById(R.id.base_image_right2).performClick();

        MyTechnologyCollectActivity mine = Robolectric.buildActivity(MyTechnologyCollectActivity.class, new Intent()).setup().get();
        idle();
        MyCollectRequireListFragment page = null;
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCollectRequireListFragment) {
                page = (MyCollectRequireListFragment) f;
            }
        }
        final ListView list = page.getView().findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
    }

    @Test
    public void expertOpenedByUserIdIsFollowedAndStaysFollowed() {
        start();
        Intent byUser = new Intent().putExtra("userid", 5001L);
        final ExpertViewActivity a = Robolectric.buildActivity(ExpertViewActivity.class, byUser).setup().get();
        waitText(a, R.id.text_name, "王教授");
        assertEquals("收藏", ((TextView) a.findViewById(R.id.text_favorite)).getText().toString());
        a.findViewById(R.id.layout_favorite).performClick();
        waitText(a, R.id.text_favorite, "已收藏");

        ExpertViewActivity again = Robolectric.buildActivity(ExpertViewActivity.class, new Intent().putExtra("expertid", "e1")).setup().get();
        waitText(again, R.id.text_favorite, "已收藏");
    }

    @Test
    public void companySearchOpensTheCompanyByUserId() {
        start();
        Intent intent = new Intent().putExtra("key", "华光").putExtra("company", true);
        ExpertSearchActivity a = Robolectric.buildActivity(ExpertSearchActivity.class, intent).setup().get();
        final ListView list = a.findViewById(R.id.expert_search);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CompanyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5002L, open.getLongExtra("userid", 0));
    }

    @Test
    public void noticeToExpertsNeedsATitleThenIsSent() {
        start();
        Intent intent = new Intent().putExtra("member", "[{\"userid\":5001,\"username\":\"王教授\"}]")
                .putExtra("msgtitle", "").putExtra("msgintro", "").putExtra("url", "");
        SendNoticeActivity a = Robolectric.buildActivity(SendNoticeActivity.class, intent).setup().get();
        assertEquals("王教授", ((TextView) a.findViewById(R.id.text_member)).getText().toString());
        a.findViewById(R.id.layout_post).performClick();
        assertEquals("请填写通知标题", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.text_notice_title)).setText("评审会");
        ((TextView) a.findViewById(R.id.text_notice_context)).setText("周五下午两点");
        a.findViewById(R.id.layout_post).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    /** Opens a field's own screen from the form and hands its answer back, as that screen does. */
    private static void answer(PostTechnologyActivity a, int row, Intent data) {
        a.findViewById(row).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void technologyIsSavedAsDraftOnceEveryFieldIsValid() {
        start();
        PostTechnologyActivity a = Robolectric.buildActivity(PostTechnologyActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.layout_save).performClick();
        assertEquals("请正确填写名称！", ShadowToast.getTextOfLatestToast());

        answer(a, R.id.layout_name, new Intent().putExtra("SET_TEXT", "固态电池电解质"));
        answer(a, R.id.layout_industry, new Intent().putExtra("SET_INDUSTRY_TOP", "新能源-储能"));
        answer(a, R.id.layout_way, new Intent().putExtra("SET_WAY_TYPE", "技术转让"));
        answer(a, R.id.layout_maturity_type, new Intent().putExtra("SET_MATURITY_TYPE", (short) 1));
        answer(a, R.id.layout_state, new Intent().putExtra("SET_STATUS_TYPE", (short) 0));
        answer(a, R.id.layout_type, new Intent().putExtra("SET_INFORMATION_TYPE", (short) 0));
        answer(a, R.id.layout_technical_overview, new Intent().putExtra("SET_TEXT", "太短"));
        a.findViewById(R.id.layout_save).performClick();
        assertEquals("技术概况最少输入20字以上！", ShadowToast.getTextOfLatestToast());

        answer(a, R.id.layout_technical_overview, new Intent().putExtra("SET_TEXT", "一种用于固态锂电池的硫化物电解质及其低成本制备工艺"));
        a.findViewById(R.id.layout_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已保存为草稿".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(a.isFinishing());

        MySupplyActivity mine = Robolectric.buildActivity(MySupplyActivity.class, new Intent()).setup().get();
        idle();
        MySupplyDraftListFragment drafts = null;
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MySupplyDraftListFragment) {
                drafts = (MySupplyDraftListFragment) f;
            }
        }
        final ListView list = drafts.getView().findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
    }

    private static void waitText(final android.app.Activity a, final int id, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void myDemandsAreListedByStatus() {
        start();
        String me = String.valueOf(app.GetLocalUserID());
        String data = "{'collections':{'technology/Demand':[{'id':'m1','title':'草稿需求','publishtype':'01','owner':'" + me + "'},"
                + "{'id':'m2','title':'已通过需求','publishtype':'03','owner':'" + me + "'}]}}";
        server.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        MyRequireActivity mine = Robolectric.buildActivity(MyRequireActivity.class, new Intent()).setup().get();
        mine.findViewById(R.id.layout_approve).performClick();
        idle();
        MyRequireApproveListFragment approved = null;
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyRequireApproveListFragment) {
                approved = (MyRequireApproveListFragment) f;
            }
        }
        final ListView list = approved.getView().findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
