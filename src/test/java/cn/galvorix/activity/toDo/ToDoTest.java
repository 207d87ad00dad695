package cn.galvorix.activity.toDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.SearchUserInfoActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.model.ImsSysMsg;
import cn.galvorix.testsupport.AppTest;

/** The to-do tab: bulletins newest first with their states, ignoring, notices to chosen members; system pushes. */
public class ToDoTest extends AppTest {

    private static String request(String from, String result) {
        return "{\"owner\":\"102\",\"type\":\"1\",\"fromuid\":\"" + from + "\",\"touid\":\"102\",\"result\":\"" + result
                + "\",\"fromusername\":\"u" + from + "\",\"msg\":\"hi\",\"time\":\"1700000000\"}";
    }

    @Test
    public void listsRequestsNewestFirstWithTheirState() throws Exception {
        account("bob", "pw", "userid", "102");
        for (int i = 1; i <= 4; i++) {
            account("u" + i, "pw", "userid", "10" + (2 + i));
        }
        server.load(new ByteArrayInputStream(("{\"collections\":{\"bulletin\":[" + request("103", "1") + ","
                + request("104", "2") + "," + request("105", "7") + "," + request("106", "0") + "]}}").getBytes("UTF-8")));
        login("bob", "pw");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView list = todo.findViewById(R.id.list_todo);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 5; // four rows and the load-more footer
            }
        });
        String[] states = {"接受", "已忽略", "已拒绝", "已同意"};
        for (int i = 0; i < states.length; i++) {
            TextView state = list.getAdapter().getView(i, null, list).findViewById(R.id.text_state);
            assertEquals(states[i], state.getText().toString());
        }
        // an ignored request does not open; a pending one opens the requester's page with its answers
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(todo).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(todo).getNextStartedActivity();
        assertEquals(SearchUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(106, intent.getLongExtra("userid", 0));
    }

    /** A notice sent to a chosen friend lands in the friend's to-do list. */
    @Test
    public void noticeToChosenMemberShowsInTheirToDo() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        server.load(new ByteArrayInputStream(("{\"collections\":{\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\","
                + "\"groupname\":\"g\"}],\"friend\":[{\"owner\":\"101\",\"friendid\":\"102\",\"groupid\":\"501\"}]}}").getBytes("UTF-8")));
        login("alice", "pw");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.GetUserItem(501) != null && app.GetUserItem(501).size() == 1;
            }
        });
        SelectMemberActivity select = Robolectric.buildActivity(SelectMemberActivity.class,
                new Intent(app, SelectMemberActivity.class)).setup().get();
        ExpandableListView friends = select.findViewById(R.id.list_friend);
        int g = 0;
        while (((cn.galvorix.model.ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) {
            g++;
        }
        friends.expandGroup(g);
        friends.performItemClick(null, friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        select.findViewById(R.id.button_next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(select).getNextStartedActivity();
        final SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("开会");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("明天九点");
        send.findViewById(R.id.layout_post).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return send.findViewById(R.id.layout_post).isEnabled() && ShadowDialog.getLatestDialog().isShowing();
            }
        });

        app.Logout();
        login("bob", "pw");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView list = todo.findViewById(R.id.list_todo);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.text_title);
        assertEquals("开会", title.getText().toString());
    }

    /** Ignoring a friend request on the requester's page leaves it marked ignored in the list. */
    @Test
    public void ignoredRequestShowsAsIgnored() throws Exception {
        account("bob", "pw", "userid", "102");
        account("u1", "pw", "userid", "103");
        server.load(new ByteArrayInputStream(("{\"collections\":{\"bulletin\":[" + request("103", "0").replace("{", "{\"id\":\"900\",\"uid\":\"900\",") + "]}}").getBytes("UTF-8")));
        login("bob", "pw");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView list = todo.findViewById(R.id.list_todo);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        list.performItemClick(null, 0, 0);
        final SearchUserInfoActivity page = Robolectric.buildActivity(SearchUserInfoActivity.class,
                shadowOf(todo).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.btn_ignore).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        final ListView again = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get()
                .findViewById(R.id.list_todo);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return again.getAdapter().getCount() == 2
                        && "已忽略".equals(((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.text_state)).getText().toString());
            }
        });
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** System pushes: opening the list marks them read, a long press deletes one, the popup clears them all. */
    @Test
    public void sysMsgListMarkReadDeleteAndClear() {
        account("alice", "pw", "userid", "101");
        login("alice", "pw");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DBMgr.InitDB(app.getResources(), false);  // as the welcome screen does once storage is set up
        for (int i = 1; i <= 2; i++) {
            ImsSysMsg m = new ImsSysMsg();
            m.m_ulMsgID = i;
            m.m_szMsgTitle = "通知" + i;
            m.m_szMsgIntro = "内容";
            m.m_szMsgType = "msg";
            m.m_ulMsgTime = 1700000000 + i;
            DBMgr.InsertSysMsg(101, m);
        }
        app.m_IMCImpl.GetSysMsgItem().m_nMsgCount = 2;
        SysMsgListActivity screen = Robolectric.buildActivity(SysMsgListActivity.class,
                new Intent(app, SysMsgListActivity.class)).setup().get();
        assertEquals(0, app.m_IMCImpl.GetSysMsgItem().m_nMsgCount);
        ListView list = screen.findViewById(R.id.msg_list);
        int rows = list.getAdapter().getCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertEquals(1, DBMgr.GetSysMsgRecord(101, "msg").size());
        assertEquals("通知1", DBMgr.GetSysMsgRecord(101, "msg").get(0).m_imsSysMsg.m_szMsgTitle);  // the newest went
        screen.findViewById(R.id.base_image_right1).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_all_delete).performClick();
        confirm();
        assertEquals(rows - 2, list.getAdapter().getCount());
        assertEquals(0, DBMgr.GetSysMsgRecord(101, "msg").size());
    }
}
