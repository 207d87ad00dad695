package cn.galvorix.activity.homePage.policy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.impl.SetMgr;

/** The policy screen's lists by type and place, and the policy and interpretation searches. */
public class PolicyTest extends AppTest {

    private void news(String rows) {
        load("{\"collections\":{\"news\":[" + rows + "]}}");
    }

    @Test
    public void policyTabListsTheChosenTypeAndPlace() {
        news("{\"m_szTitle\":\"江苏人才政策\",\"newstype\":\"政策快讯\",\"province\":\"江苏省\"},"
                + "{\"m_szTitle\":\"北京人才政策\",\"newstype\":\"政策快讯\",\"province\":\"北京市\"},"
                + "{\"m_szTitle\":\"江苏项目申报\",\"newstype\":\"申报快讯\",\"province\":\"江苏省\"}");
        // The place picker saves "region -department -province -city -district -place ".
        SetMgr.PutString("policy", " - -江苏省 - - - ");
        PolicyActivity screen = Robolectric.buildActivity(PolicyActivity.class,
                new Intent(app, PolicyActivity.class).putExtra("which", 1)).setup().get();
        ListView list = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsPolicyFragment) {
                list = (ListView) f.getView().findViewById(R.id.list_news);
            }
        }
        rows(list, 1);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_name);
        assertEquals("江苏人才政策", title.getText().toString());
    }

    @Test
    public void tabsShowTheirTitles() {
        PolicyActivity screen = Robolectric.buildActivity(PolicyActivity.class, new Intent(app, PolicyActivity.class)).setup().get();
        assertEquals("申报快讯", text(screen, R.id.text_declare));
        assertEquals("最新政策", text(screen, R.id.text_policy));
        assertEquals("政策解读", text(screen, R.id.text_interpretation));
    }

    @Test
    public void searchesKeepToTheirField() {
        news("{\"Name\":\"人才补贴申报\",\"UpdateTime\":\"/Date(1500000000000)/\",\"Field\":\"ShenBao\"},{\"Name\":\"人才补贴解读\",\"UpdateTime\":\"/Date(1500000000000)/\",\"Field\":\"ZcRead\"},"
                + "{\"Name\":\"园区管理办法\",\"UpdateTime\":\"/Date(1500000000000)/\",\"Field\":\"ShenBao\"}");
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
}
