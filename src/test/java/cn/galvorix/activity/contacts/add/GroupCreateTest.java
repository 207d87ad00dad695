package cn.galvorix.activity.contacts.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.toDo.ToDoActivity;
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

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Scanning a group's code, asking to join; the creator accepts in the to-do list and the asker is a member. */
    @Test
    public void joinByQrCodeAcceptedByManager() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        server.load(new ByteArrayInputStream(("{\"collections\":{\"group\":[{\"groupid\":\"601\",\"groupname\":\"读书会\","
                + "\"groupcreator\":\"101\"}],\"member\":[{\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"1\"}]}}")
                .getBytes("UTF-8")));
        login("bob", "pw");
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));  // the scan's beep
        QRGroupActivity scan = Robolectric.buildActivity(QRGroupActivity.class).setup().get();
        scan.handleDecode(new com.google.zxing.Result("http://qr.example/site_app/edm.aspx?id=87&groupid=601", null, null,
                com.google.zxing.BarcodeFormat.QR_CODE), null);
        final SearchGroupInfoActivity info = next(scan, SearchGroupInfoActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "读书会".equals(((TextView) info.findViewById(R.id.text_groupname)).getText().toString());
            }
        });
        info.findViewById(R.id.btn_add_chat).performClick();
        AddFriendInfoActivity ask = next(info, AddFriendInfoActivity.class);
        ((EditText) ask.findViewById(R.id.edit_search)).setText("我是Bob");
        ask.findViewById(R.id.base_text_right1).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });

        app.Logout();
        login("alice", "pw");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView list = todo.findViewById(R.id.list_todo);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        list.performItemClick(null, 0, 0);
        final SearchUserInfoActivity request = next(todo, SearchUserInfoActivity.class);
        request.findViewById(R.id.btn_accept).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return request.isFinishing();
            }
        });
        app.Logout();
        login("bob", "pw");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.GetGroupInfo(601) != null;
            }
        });
    }
}
