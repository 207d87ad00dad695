package cn.galvorix.activity.homePage.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import cn.galvorix.activity.mine.mytechnology.PostTechnologyActivity;
import cn.galvorix.activity.toDo.SendNoticeActivity;
import cn.galvorix.testsupport.AppTest;

public class TechnologyTest extends AppTest {

    private static final String DATA = "{'accounts':[{'username':'tech','password':'pw1','nickname':'技术员','limit':'5000','daylLimit':'20000'}],'collections':{"
            + "'technology/Demand':[{'technologyid':'d1','title':'锂电池回收工艺','industry':'新能源'}],"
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

    @Test
    public void postingATechnologyChecksItsFieldsInOrder() {
        start();
        PostTechnologyActivity a = Robolectric.buildActivity(PostTechnologyActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.layout_post).performClick();
        assertEquals("请正确填写名称！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.layout_post).isEnabled());
    }

    private static void waitText(final android.app.Activity a, final int id, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }
}
