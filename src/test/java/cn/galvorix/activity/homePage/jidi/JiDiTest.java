package cn.galvorix.activity.homePage.jidi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** The bases list from the home grid, and opening a base. */
public class JiDiTest extends AppTest {

    @Test
    public void basesAreListedAndOpen() {
        String json = "{\"collections\":{\"base\":[{\"base_Id\":\"b1\",\"baseName\":\"创业孵化基地\",\"baseType\":\"孵化器\"}]}}";
        server.load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        JiDiActivity screen = Robolectric.buildActivity(JiDiActivity.class, new Intent(app, JiDiActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(JiDiDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("b1", open.getStringExtra("base_Id"));
        assertEquals("创业孵化基地", open.getStringExtra("baseName"));
    }
}
