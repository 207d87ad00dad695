package cn.galvorix.activity.contacts.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.testsupport.AppTest;

/** Creating a group from the add-contact screen, and the rules the form checks first. */
public class GroupCreateTest extends AppTest {

    /** Opens a choice's popup and picks its row. */
    private void choose(GroupCreateActivity screen, int layout, int row) {
        screen.findViewById(layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.list_options);
        options.performItemClick(null, row, row);
    }

    @Test
    public void createdGroupIsListedAsMine() {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        login("alice", "pw");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        add.findViewById(R.id.layout_create_group).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(GroupCreateActivity.class.getName(), intent.getComponent().getClassName());
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.edit_group_name)).setText("读书会");
        choose(create, R.id.layout_group_type, 1);
        choose(create, R.id.layout_province, 1);
        choose(create, R.id.layout_city, 1);
        create.findViewById(R.id.btn_ok).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (ImsGroupInfo g : app.GetGroupItem()) {
                    if ("读书会".equals(g.m_szGroupName) && g.m_ulCreatorID == 101) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void formNeedsShortNameTypeAndPlace() {
        account("alice", "pw", "userid", "101");
        login("alice", "pw");
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        EditText name = create.findViewById(R.id.edit_group_name);
        create.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选选填写您的群名字", ShadowToast.getTextOfLatestToast());
        name.setText("一二三四五六七八九十一");
        create.findViewById(R.id.btn_ok).performClick();
        assertEquals("群组长度不能超过10个字", ShadowToast.getTextOfLatestToast());
        name.setText("读书会");
        create.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选选择您的群分类", ShadowToast.getTextOfLatestToast());
        choose(create, R.id.layout_group_type, 1);
        create.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选选择您的所在地", ShadowToast.getTextOfLatestToast());
    }
}
