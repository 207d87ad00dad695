/*
 * Robolectric tests that drive the to-do screens end to end, from friend-request bulletins and
 * member-picked notices to system pushes, subscription notices, service orders and consultations.
 * Each test creates accounts and server collections through the base class helpers, logs in, and
 * builds the screens with Robolectric. It then works them through clicks and checks rows, toasts,
 * dialogs, started intents and the local database. The push and subscription tests share the
 * static DBMgr store, so they mark external storage as mounted and call DBMgr.InitDB before
 * storing or fetching anything. Several tests log out and back in as another user to see what
 * reached them.
 */
package cn.galvorix.activity.toDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.SearchUserInfoActivity;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.homePage.server.MyServerMessageListActivity;
import cn.galvorix.activity.toDo.mysubscribe.MySubscibeActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.model.ImsSysMsg;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.testsupport.AppTest;

/** The to-do tab: bulletins newest first with their states, ignoring, notices to chosen members; system pushes. */
public class ToDoTest extends AppTest {

    /**
     * Builds one friend-request bulletin as JSON, addressed to user 102 from the given id, with
     * "u" plus that id as sender name. The result field carries the request's state, which the
     * tests below read as 0 pending, 1 agreed, 2 refused and 7 ignored; request("103", "1") is an
     * agreed request from 103.
     */
    private static String request(String from, String result) {
        return "{\"owner\":\"102\",\"type\":\"1\",\"fromuid\":\"" + from + "\",\"touid\":\"102\",\"result\":\"" + result
                + "\",\"fromusername\":\"u" + from + "\",\"msg\":\"hi\",\"time\":\"1700000000\"}";
    }

    /**
     * Four requests are loaded in the order 103, 104, 105, 106 with results 1, 2, 7 and 0, and the
     * list shows them reversed. Row 0 is 106 (pending, 接受) and row 3 is 103 (agreed, 已同意).
     */
    @Test
    public void listsRequestsNewestFirstWithTheirState() throws Exception {
        account("bob", "pw", "userid", "102");
        for (int i = 1; i <= 4; i++) {
            // Gives u1..u4 the ids 103..106: for i = 1 the id is "10" + 3, for i = 4 it is "10" +
            // 6.
            account("u" + i, "pw", "userid", "10" + (2 + i));
        }
        load("{\"collections\":{\"bulletin\":[" + request("103", "1") + ","
                + request("104", "2") + "," + request("105", "7") + "," + request("106", "0") + "]}}");
        login("bob", "pw");
        ToDoActivity todo = todo(4);
        ListView list = todo.findViewById(R.id.list_todo);
        // Expected state text per row, row 0 first; each row view is built straight from the
        // adapter rather than taken from a laid-out list.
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
        // The extra is read as a long with 0 as fallback, so a request that opened without its
        // userid fails here.
        assertEquals(106, intent.getLongExtra("userid", 0));
    }

    /** After a short list, the next user's to-do list still loads its later pages. */
    @Test
    public void nextUsersLaterPagesStillLoad() {
        account("bob", "pw", "userid", "102");
        account("carol", "pw", "userid", "103");
        account("u1", "pw", "userid", "104");
        StringBuilder bulletins = new StringBuilder(request("104", "1"));
        for (int i = 0; i < 12; i++) {
            // Each copy swaps every quoted "102" for "103", which moves both owner and touid to
            // carol. The first entry stays bob's, so bob has one request and carol twelve.
            bulletins.append(",").append(request("104", "1").replace("\"102\"", "\"103\""));
        }
        collections("\"bulletin\":[" + bulletins + "]");
        login("bob", "pw");
        // The controller is kept so the same screen can be paused and resumed after the user
        // changes, instead of building a fresh one.
        ActivityController<ToDoActivity> todo = Robolectric.buildActivity(ToDoActivity.class).setup();
        ListView list = todo.get().findViewById(R.id.list_todo);
        rows(list, 1);
        relogin("carol");
        // On resume the screen must load carol's first page of ten, though bob's list ended after
        // one row. The last adapter row's first child is the load-more control, and clicking it
        // brings in carol's remaining two.
        todo.pause().resume();
        rows(list, 10);
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();  // 加载更多
        rows(list, 12);
    }

    /** A notice sent to a chosen friend lands in the friend's to-do list. */
    @Test
    public void noticeToChosenMemberShowsInTheirToDo() throws Exception {
        aliceWithFriendBob();
        SelectMemberActivity select = Robolectric.buildActivity(SelectMemberActivity.class,
                new Intent(app, SelectMemberActivity.class)).setup().get();
        select.findViewById(R.id.button_next).performClick();  // nobody chosen yet: refused
        assertEquals("请选择要发送的收件人", ShadowToast.getTextOfLatestToast());
        ExpandableListView friends = select.findViewById(R.id.list_friend);
        // The friend's group is found by its id 501 rather than by a fixed position, and the
        // friend is expected as its child 0.
        int g = 0;
        while (((cn.galvorix.model.ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) {
            g++;
        }
        friends.expandGroup(g);
        // The child's packed position is turned into the flat position that performItemClick
        // expects, which needs the group expanded first.
        friends.performItemClick(null, friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        select.findViewById(R.id.button_next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog is accepted and pending work is run before reading the intent the
        // picker started for the notice form.
        idle();
        Intent intent = shadowOf(select).getNextStartedActivity();
        final SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("开会");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("明天九点");
        send.findViewById(R.id.layout_post).performClick();
        // The send is taken as done once the post button is enabled again and a dialog is showing.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return send.findViewById(R.id.layout_post).isEnabled() && ShadowDialog.getLatestDialog().isShowing();
            }
        });

        // After alice logs out, bob's to-do list must hold exactly the one notice, titled 开会.
        app.Logout();
        login("bob", "pw");
        ListView list = todo(1).findViewById(R.id.list_todo);
        assertEquals("开会", text(list.getAdapter().getView(0, null, list), R.id.text_title));
    }

    /** The member picker opens a department into its members; a notice to one of them is sent. */
    @Test
    public void departmentMemberIsPickedAndSentANotice() {
        // The real names are what the picker's member rows show; 鲍勃 is checked at row 2 below.
        account("alice", "pw", "userid", "101", "realname", "爱丽丝");
        account("bob", "pw", "userid", "102", "realname", "鲍勃");
        collections("\"department\":[{\"departid\":\"1\",\"departname\":\"办公室\",\"parentid\":\"0\"}],\"departmember\":["
                + "{\"departid\":\"1\",\"userid\":\"101\"},{\"departid\":\"1\",\"userid\":\"102\"}]");
        login("alice", "pw");
        // Waits until the app holds the one department from the login sync before opening the
        // picker.
        waitUntil(() -> app.GetImsDepartItem().size() == 1);
        SelectMemberActivity select = open(SelectMemberActivity.class, new Intent(app, SelectMemberActivity.class));
        click(select, R.id.btn_department);
        ListView departs = select.findViewById(R.id.list_depart);
        rows(departs, 3); // the department, then the company's members
        assertEquals("办公室", cell(departs, 0, R.id.text_name));
        // Opening the department adds its two members below it, so 3 rows become 5, and row 2 is
        // bob, picked next.
        departs.performItemClick(null, 0, 0);
        rows(departs, 5);
        assertEquals("鲍勃", cell(departs, 2, R.id.text_nickname));
        departs.performItemClick(null, 2, 2);
        click(select, R.id.button_next);
        // Accepts the picker's confirmation; the intent the picker then started opens the notice
        // form.
        confirm();
        SendNoticeActivity send = open(SendNoticeActivity.class, next(select));
        set(send, R.id.text_notice_title, "开会");
        set(send, R.id.text_notice_context, "明天九点");
        click(send, R.id.layout_post);
        // The send counts as done only when the latest alert dialog's message is the success text.
        waitUntil(() -> "您已成功发送通知".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Ignoring a friend request on the requester's page leaves it marked ignored in the list. */
    @Test
    public void ignoredRequestShowsAsIgnored() throws Exception {
        account("bob", "pw", "userid", "102");
        account("u1", "pw", "userid", "103");
        // The request string has a single opening brace, so replace puts id and uid 900 at its
        // start.
        load("{\"collections\":{\"bulletin\":[" + request("103", "0").replace("{", "{\"id\":\"900\",\"uid\":\"900\",") + "]}}");
        login("bob", "pw");
        ToDoActivity todo = todo(1);
        ((ListView) todo.findViewById(R.id.list_todo)).performItemClick(null, 0, 0);
        SearchUserInfoActivity page = Robolectric.buildActivity(SearchUserInfoActivity.class,
                shadowOf(todo).getNextStartedActivity()).setup().get();
        // Ignoring on the requester's page must finish it; a freshly built to-do screen then has
        // to read the request back as 已忽略.
        page.findViewById(R.id.btn_ignore).performClick();
        finished(page);
        ListView again = todo(1).findViewById(R.id.list_todo);
        assertEquals("已忽略", text(again.getAdapter().getView(0, null, again), R.id.text_state));
    }

    /** System pushes: opening the list marks them read, a long press deletes one, the popup clears them all. */
    @Test
    public void sysMsgListMarkReadDeleteAndClear() {
        account("alice", "pw", "userid", "101");
        login("alice", "pw");
        // External storage is marked mounted before DBMgr.InitDB, and pushes are stored only after
        // the database is ready.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DBMgr.InitDB(app.getResources(), false);  // as the welcome screen does once storage is set up
        for (int i = 1; i <= 2; i++) {
            storePush(101, i, "msg", "通知" + i);
        }
        // The unread count is forced to 2 so the test can see that opening the list resets it to
        // 0.
        app.m_IMCImpl.GetSysMsgItem().m_nMsgCount = 2;
        SysMsgListActivity screen = Robolectric.buildActivity(SysMsgListActivity.class,
                new Intent(app, SysMsgListActivity.class)).setup().get();
        assertEquals(0, app.m_IMCImpl.GetSysMsgItem().m_nMsgCount);
        ListView list = screen.findViewById(R.id.msg_list);
        int rows = list.getAdapter().getCount();
        // Calls the long-press listener directly with no view. After confirming, one row goes and
        // the store keeps only 通知1, so row 0 held push 2, whose time 1700000002 is the newer.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertEquals(1, DBMgr.GetSysMsgRecord(101, "msg").size());
        assertEquals("通知1", DBMgr.GetSysMsgRecord(101, "msg").get(0).m_imsSysMsg.m_szMsgTitle);  // the newest went
        // The right title-bar image opens a popup whose all-delete button, once confirmed, clears
        // the rest: rows - 2 and an empty store.
        screen.findViewById(R.id.base_image_right1).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_all_delete).performClick();
        confirm();
        assertEquals(rows - 2, list.getAdapter().getCount());
        assertEquals(0, DBMgr.GetSysMsgRecord(101, "msg").size());
    }

    /** A system push that links a news item: its 查看详情 opens the news. */
    @Test
    public void sysMsgDetailsOpenTheLinkedNews() {
        account("fay", "pw", "userid", "141");
        login("fay", "pw");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBMgr.InitDB(app.getResources(), false);
        // The pushed URL carries id=77, and the news screen must receive exactly that value as
        // web_newsid.
        storePush(141, 1, "msg", "政策更新", "http://www.newsportal.example/xwzx/zxDetail.aspx?id=77");
        SysMsgListActivity screen = open(SysMsgListActivity.class, new Intent(app, SysMsgListActivity.class));
        ListView list = screen.findViewById(R.id.msg_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("查看详情", text(row, R.id.text_more));
        row.findViewById(R.id.text_more).performClick();
        Intent news = next(screen);
        assertEquals(NewsViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("77", news.getStringExtra("web_newsid"));
    }

    /** Reading the system pushes leaves the unread notices' badge on the to-do tab. */
    @Test
    public void readingSystemPushesKeepsTheNoticeBadge() {
        account("erin", "pw", "userid", "131");
        login("erin", "pw");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBMgr.InitDB(app.getResources(), false);
        storePush(131, 31, "msg", "通知1");
        storePush(131, 32, "notice", "通知2");
        // One push of type msg and one of type notice are stored; after the push list has been
        // opened, the push dot must be hidden while the notices' badge still shows 1.
        Robolectric.buildActivity(SysMsgListActivity.class, new Intent(app, SysMsgListActivity.class)).setup();
        ToDoActivity todo = todo(0);
        assertEquals(View.GONE, todo.findViewById(R.id.image_push_dot).getVisibility());
        assertEquals(View.VISIBLE, todo.findViewById(R.id.image_new_dot).getVisibility());
        assertEquals("1", text(todo, R.id.image_new_dot));
    }

    /** A system push stored for the user as the IM stores one on receipt; a later id is newer. */
    private static void storePush(long user, long id, String type, String title) {
        storePush(user, id, type, title, null);
    }

    /**
     * Fills the fields the lists show; the time is 1700000000 plus the id, so id 2 gets 1700000002
     * and is newer than id 1. The url is null for a push with no link.
     */
    private static void storePush(long user, long id, String type, String title, String url) {
        ImsSysMsg m = new ImsSysMsg();
        m.m_szMsgURL = url;
        m.m_ulMsgID = id;
        m.m_szMsgTitle = title;
        m.m_szMsgIntro = "内容";
        m.m_szMsgType = type;
        m.m_ulMsgTime = 1700000000 + id;
        DBMgr.InsertSysMsg(user, m);
    }

    /**
     * Blocks through waitUntil until the activity is finishing, which the tests take as the end of
     * the work its button started.
     */
    private static void finished(final Activity screen) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /**
     * Builds a fresh to-do screen on each call, so it loads again, and hands its list and n to
     * rows as the expected row count.
     */
    private ToDoActivity todo(int n) {
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class).setup().get();
        rows((ListView) todo.findViewById(R.id.list_todo), n);
        return todo;
    }

    /** Notices the server holds for the user reach the local database at login; my subscriptions lists, opens and clears them. */
    @Test
    public void mySubscriptionsListOpenAndClearNotices() throws Exception {
        account("carol", "pw", "userid", "111");
        // The server's immsg record is a notice linking news item 77; the second copy has its type
        // turned to msg and its msgid from 1 to 2.
        String notice = "{\"owner\":\"111\",\"xns\":\"XNS_IM\",\"cmd\":\"FETCH_NEW_SYSMSG\",\"msgid\":\"1\",\"title\":\"订阅更新\","
                + "\"url\":\"http://www.newsportal.example/xwzx/zxDetail.aspx?id=77\",\"type\":\"notice\",\"time\":\"1700000001\"}";
        collections("\"immsg\":[" + notice + "," + notice.replace("notice", "msg").replace("\"1\"", "\"2\"") + "]");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage and database are set up before login here, since login is what fetches the
        // server's messages into the local store.
        DBMgr.InitDB(app.getResources(), false);
        login("carol", "pw");
        // Waits for that fetch to have stored the single notice.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DBMgr.GetSysMsgRecord(111, "notice").size() == 1;
            }
        });
        ToDoActivity todo = todo(0);
        todo.findViewById(R.id.layout_my_subscribe).performClick();
        MySubscibeActivity mine = Robolectric.buildActivity(MySubscibeActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.list_my_subscribe);
        // Only the notice is listed; the msg copy belongs to the system pushes.
        rows(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订阅更新", text(row, R.id.text_title));
        row.findViewById(R.id.text_more).performClick();  // a news link opens the news
        Intent news = shadowOf(mine).getNextStartedActivity();
        assertEquals(NewsViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("77", news.getStringExtra("web_newsid"));
        mine.findViewById(R.id.base_image_right1).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_all_delete).performClick();
        confirm();
        // Clear-all here removes the notice rows only, as the next two assertions check in the
        // store.
        rows(list, 0);
        assertEquals(0, DBMgr.GetSysMsgRecord(111, "notice").size());
        assertEquals(1, DBMgr.GetSysMsgRecord(111, "msg").size());  // system messages stay
    }

    /** Deleting a subscription notice and then loading the next page still shows every other stored notice. */
    @Test
    public void nextPageAfterDeletingANoticeSkipsNone() {
        account("carol", "pw", "userid", "111");
        login("carol", "pw");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBMgr.InitDB(app.getResources(), false);
        // Eleven notices with rising ids, so the first page of ten runs from 订阅11 down to 订阅2.
        for (int i = 1; i <= 11; i++) {
            storePush(111, i, "notice", "订阅" + i);
        }
        MySubscibeActivity mine = open(MySubscibeActivity.class, new Intent(app, MySubscibeActivity.class));
        ListView list = mine.findViewById(R.id.list_my_subscribe);
        rows(list, 10);
        // Deleting row 0 removes 订阅11, leaving ten stored and nine shown. The next page must start
        // at 订阅1, bringing the list back to ten with 订阅1 at row 9; a start that still counted the
        // deleted row would land past 订阅1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        rows(list, 9);
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();  // 加载更多
        rows(list, 10);
        assertEquals("订阅1", cell(list, 9, R.id.text_title));
    }

    /** A system message the server pushes through the IM while the user is away shows in 待办 -> 系统推送 after login. */
    @Test
    public void pushedSystemMessageShowsInSystemPushesAfterLogin() {
        account("dave", "pw", "userid", "121");
        // The command's data packs its fields as <key=value> tags; its title is what row 0 must
        // show, and type msg puts it among the system pushes.
        collections("\"rong/cmd\":[{\"touid\":\"121\",\"name\":\"FETCH_NEW_SYSMSG\",\"data\":"
                + "\"<xns=XNS_IM><cmd=FETCH_NEW_SYSMSG><msgid=5><title=系统维护><intro=今晚升级><type=msg><time=1700000000>\"}]");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBMgr.InitDB(app.getResources(), false);
        login("dave", "pw");
        ToDoActivity todo = todo(0);
        click(todo, R.id.layout_my_push);
        SysMsgListActivity pushes = next(todo, SysMsgListActivity.class);
        ListView list = pushes.findViewById(R.id.msg_list);
        // Rows are polled because the push list fills after it opens.
        waitUntil(() -> rows(list) == 1);
        assertEquals("系统维护", cell(list, 0, R.id.text_title));
    }

    /** Refusing a friend request marks it refused and makes no friends; a deleted row leaves the server. */
    @Test
    public void refusedRequestIsMarkedAndDeletedRowLeavesTheServer() throws Exception {
        account("bob", "pw", "userid", "102");
        account("u1", "pw", "userid", "103");
        account("u2", "pw", "userid", "104");
        // Loaded order is 104 agreed then 103 pending with id 901, so row 0 is 103's pending
        // request.
        collections("\"bulletin\":[" + request("104", "1") + "," + request("103", "0").replace("{", "{\"id\":\"901\",\"uid\":\"901\",") + "]");
        login("bob", "pw");
        ToDoActivity todo = todo(2);
        ListView list = todo.findViewById(R.id.list_todo);
        list.performItemClick(null, 0, 0);
        Intent asked = shadowOf(todo).getNextStartedActivity();
        SearchUserInfoActivity page = Robolectric.buildActivity(SearchUserInfoActivity.class, asked).setup().get();
        page.findViewById(R.id.btn_reject).performClick();
        finished(page);
        // The page's result is handed back to the to-do screen by hand, and row 0 must read 已拒绝
        // without a reload; refusing must not make 103 a friend.
        shadowOf(todo).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("已拒绝", text(list.getAdapter().getView(0, null, list), R.id.text_state));
        assertEquals(false, app.m_IMCImpl.IsMyFriend(103));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        rows(list, 1);
        todo(1);
    }

    /** A service item opens its detail; confirming its order changes the order on the server. */
    @Test
    public void openedItemConfirmsItsOrder() throws Exception {
        account("bob", "pw", "userid", "102");
        // A type 0 bulletin whose data 7001 is the id of a server order in state submit.
        collections("\"bulletin\":[{\"owner\":\"102\",\"type\":\"0\",\"fromuid\":\"103\",\"title\":\"服务订单\",\"data\":\"7001\"}],"
                + "\"sysOrder\":[{\"id\":\"7001\",\"orderStatus\":\"submit\"}]");
        login("bob", "pw");
        ToDoActivity todo = todo(1);
        ((ListView) todo.findViewById(R.id.list_todo)).performItemClick(null, 0, 0);
        Intent open = shadowOf(todo).getNextStartedActivity();
        final ToDoDetailActivity detail = Robolectric.buildActivity(ToDoDetailActivity.class, open).setup().get();
        assertEquals("服务订单", text(detail.getWindow().getDecorView(), R.id.text_to_do_title));
        // Clicks only after the detail screen has marked its confirm layout with tag 1, which it
        // sets asynchronously.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(1).equals(detail.findViewById(R.id.layout_confirm).getTag());
            }
        });
        detail.findViewById(R.id.layout_confirm).performClick();
        finished(detail);
        // Reopened with the same intent, the detail loads the order again and must show 已确认.
        final ToDoDetailActivity again = Robolectric.buildActivity(ToDoDetailActivity.class, open).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "已确认".equals(text(again.getWindow().getDecorView(), R.id.text_confirm));
            }
        });
    }

    /** A consultation to chosen service organisations reaches the organisation with the sender's name and phone. */
    @Test
    public void consultationReachesTheOrganisationWithTheSendersContact() throws Exception {
        account("ann", "pw", "userid", "101");
        // acme is flagged as an agency; the chosen entity points at acme's id 201 and is marked
        // checked.
        account("acme", "pw", "userid", "201", "isAgency", "ok");
        login("ann", "pw");
        ServerOrgEntity agency = new ServerOrgEntity();
        agency.idCreator = 201;
        agency.isCheck = true;
        ArrayList<ServerOrgEntity> chosen = new ArrayList<>();
        chosen.add(agency);
        // the intent the service organisation list sends
        Intent intent = new Intent(app, SendNoticeServerOrgActivity.class).putExtra("list", chosen)
                .putExtra("member", "[{\"userid\":201,\"username\":\"acme\"}]").putExtra("msgtitle", "").putExtra("isPost", true);
        SendNoticeServerOrgActivity send = Robolectric.buildActivity(SendNoticeServerOrgActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("咨询专利");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("申请流程");
        ((EditText) send.findViewById(R.id.text_name)).setText("张三");
        ((EditText) send.findViewById(R.id.text_phone)).setText("1380000000");
        send.findViewById(R.id.layout_post).performClick();  // a phone that is not a mobile number is refused
        assertEquals("请填写正确格式手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.text_phone)).setText("13800000003");
        send.findViewById(R.id.layout_post).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        app.Logout();
        login("acme", "pw");
        // As acme, the one received message opens a detail with the sender's title and name, and
        // its post button dials the sender's phone as a tel: URI.
        MyServerMessageListActivity msgs = Robolectric.buildActivity(MyServerMessageListActivity.class).setup().get();
        ListView list = msgs.findViewById(R.id.list_view);
        rows(list, 1);
        list.performItemClick(null, 0, 0);
        SendNoticeServerOrgDetailActivity detail = Robolectric.buildActivity(SendNoticeServerOrgDetailActivity.class,
                shadowOf(msgs).getNextStartedActivity()).setup().get();
        assertEquals("咨询专利", text(detail.getWindow().getDecorView(), R.id.text_notice_title));
        assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.text_name));
        detail.findViewById(R.id.layout_post).performClick();
        assertEquals("tel:13800000003", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
