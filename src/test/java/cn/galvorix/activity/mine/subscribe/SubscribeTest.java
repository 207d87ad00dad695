package cn.galvorix.activity.mine.subscribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** Subscribing to policy news from my subscriptions' add button. */
public class SubscribeTest extends AppTest {

    @Test
    public void subscribingToCentralNewsAddsTheSubscription() {
        account("ann", "pw1234");
        login("ann", "pw1234");
        final int before = app.m_IMCImpl.GetNewsAlertMark().size();
        SubscribeNewsActivity screen = Robolectric.buildActivity(SubscribeNewsActivity.class,
                new Intent(app, SubscribeNewsActivity.class)).setup().get();
        screen.findViewById(R.id.layout_place).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.list_place)).performItemClick(null, 1, 1);
        ((ListView) popup.findViewById(R.id.list_department)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_subsrcibe).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.m_IMCImpl.GetNewsAlertMark().size() == before + 1;
            }
        });
        assertEquals("中央", app.m_IMCImpl.GetNewsAlertMark().get(before).m_imsNewsAlert.m_strPlace);
    }
}
