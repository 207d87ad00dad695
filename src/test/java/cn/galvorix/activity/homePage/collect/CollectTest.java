package cn.galvorix.activity.homePage.collect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** My collected policies, opened from the policy screen's menu. */
public class CollectTest extends AppTest {

    @Test
    public void collectedPolicyIsListedAndOpens() {
        long me = account("ann", "pw1234");
        String json = "{\"collections\":{\"news\":[{\"id\":\"5001\",\"m_szNewsID\":\"5001\",\"m_szTitle\":\"科技创新券申报通知\",\"m_szType\":\"政策快讯\"},"
                + "{\"id\":\"5002\",\"m_szNewsID\":\"5002\",\"m_szTitle\":\"人才引进补贴办法\",\"m_szType\":\"政策快讯\"}],"
                + "\"fav\":[{\"kind\":\"news\",\"relId\":\"5001\",\"owner\":\"" + me + "\"}]}}";
        server.load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        login("ann", "pw1234");
        MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class,
                new Intent(app, MyCollectActivity.class)).setup().get();
        ListView found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFavoriteListFragment) {
                found = (ListView) f.getView().findViewById(R.id.list_news);
            }
        }
        final ListView list = found;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsHistoryViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5001", open.getStringExtra("newsid"));
    }
}
