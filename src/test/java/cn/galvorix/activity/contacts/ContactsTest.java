/*
 * Drives the contacts tab and the screens reached from it (friend search and requests, friend
 * groups, chats, chat settings and history, keyword search, phone-contact recommendations, user
 * and company details) under Robolectric. Each test seeds accounts and JSON collections, logs a
 * user in, and then waits with waitUntil for the asynchronous loads before it reads adapters,
 * views, toasts or started intents. Screens are chained with next(activity, Class), and the
 * private helpers details, chatWithBob, answer and row keep that chaining short. A contacts tab
 * opened on its own is first given a plain parent activity, because it runs as a child activity of
 * the main screen. PhoneBook answers contact queries from a static array that a test fills before
 * it registers the provider.
 */
package cn.galvorix.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.AddContactActivity;
import cn.galvorix.activity.contacts.add.AddFriendActivity;
import cn.galvorix.activity.contacts.add.AddFriendInfoActivity;
import cn.galvorix.activity.contacts.add.ChooseFriendGroupActivity;
import cn.galvorix.activity.contacts.add.ContactRecommendActivity;
import cn.galvorix.activity.contacts.add.ManagerUserGroupActivity;
import cn.galvorix.activity.contacts.add.SearchUserInfoActivity;
import cn.galvorix.activity.contacts.group.GroupChatActivity;
import cn.galvorix.activity.contacts.search.SearchContactWordActivity;
import cn.galvorix.activity.contacts.search.SearchDepartmentMemberActivity;
import cn.galvorix.activity.contacts.search.SearchMoreChattingRecordsActivity;
import cn.galvorix.activity.contacts.user.ChatHistoryActivity;
import cn.galvorix.activity.contacts.user.SearchFriendActivity;
import cn.galvorix.activity.contacts.user.UpdateFriendGroupActivity;
import cn.galvorix.activity.contacts.user.UserChatActivity;
import cn.galvorix.activity.contacts.user.UserInfoActivity;
import cn.galvorix.activity.contacts.user.UserInfoSettingActivity;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.activity.toDo.ToDoActivity;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.UploadFileUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The contacts tab, friends, friend groups and chats, against the backend stand-in and the IM stand-in. */
public class ContactsTest extends AppTest {

    /**
     * Checks that each of the three lists on the tab (friends by group, my groups, departments)
     * shows what the server holds for Alice.
     */
    @Test
    public void tabShowsFriendsByGroupGroupsAndDepartments() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        // Seeds friend group 501 owned by 101 and holding 102, group 601 with 101 as a member, and
        // department 701 with 101 as its only member.
        load("{\"collections\":{\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\",\"groupname\":\"同事\"}],"
                + "\"friend\":[{\"owner\":\"101\",\"friendid\":\"102\",\"groupid\":\"501\"}],"
                + "\"group\":[{\"groupid\":\"601\",\"groupname\":\"项目群\",\"groupcreator\":\"101\"}],"
                + "\"member\":[{\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"1\"}],"
                + "\"department\":[{\"departid\":\"701\",\"departname\":\"研发部\",\"parentid\":\"0\"}],"
                + "\"departmember\":[{\"departid\":\"701\",\"userid\":\"101\"}]}}");
        login("alice", "pw");
        // The tab reads these lists as it is created, so the test waits until the department list,
        // the group list and friend group 501 each hold exactly one entry.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.m_DepartMgrImpl.GetImsDepartItem().size() == 1 && app.GetGroupItem().size() == 1
                        && app.GetUserItem(501) != null && app.GetUserItem(501).size() == 1;
            }
        });
        ContactsActivity tab = open(ContactsActivity.class, new Intent(app, ContactsActivity.class));
        ExpandableListView friends = tab.findViewById(R.id.list_friend);
        boolean found = false;
        // The friends list may hold groups other than 501, so every group is checked rather than a
        // fixed index, and the OR makes a single matching group enough.
        for (int i = 0; i < friends.getExpandableListAdapter().getGroupCount(); i++) {
            ImsGroupItem g = (ImsGroupItem) friends.getExpandableListAdapter().getGroup(i);
            found |= g.m_ulGroupID == 501 && "同事".equals(g.m_szGroupName) && friends.getExpandableListAdapter().getChildrenCount(i) == 1;
        }
        assertTrue(found);
        // The only group is 601.
        assertEquals(1, ((ListView) tab.findViewById(R.id.list_my_group)).getAdapter().getCount());
        assertEquals(2, ((ListView) tab.findViewById(R.id.list_depart)).getAdapter().getCount());  // the department and its member
    }

    /**
     * Alice finds Bob and sends him a request; then Bob logs in, opens the request from his to-do
     * list and accepts it.
     */
    @Test
    public void friendRequestShowsInToDoAndAcceptingMakesFriends() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        login("alice", "pw");
        final AddFriendActivity search = open(AddFriendActivity.class, new Intent(app, AddFriendActivity.class));
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText("bob");
        // Submits the typed name through the edit box's editor-action listener, the same as the
        // keyboard action key.
        edit.onEditorAction(0);
        final ListView result = search.findViewById(R.id.list_result);
        // The search runs asynchronously, so the test waits until the result adapter has more than
        // one row before it clicks row 0.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result.getAdapter().getCount() > 1;
            }
        });
        result.performItemClick(null, 0, 0);
        Activity info = next(search, cn.galvorix.activity.contacts.user.UserInfosActivity.class);
        info.findViewById(R.id.btn_add_friend).performClick();
        final Activity send = next(info, cn.galvorix.activity.contacts.add.AddFriendInfoActivity.class);
        ((EditText) send.findViewById(R.id.edit_search)).setText("我是Alice");
        // base_text_right1 is the header button that sends the request with the typed greeting.
        send.findViewById(R.id.base_text_right1).performClick();
        // The test takes the appearance of a dialog as the sign that the request has been handled.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });

        // Alice logs out first so that the to-do list opened next belongs to Bob.
        app.Logout();
        login("bob", "pw");
        final ToDoActivity todo = open(ToDoActivity.class, new Intent(app, ToDoActivity.class));
        final ListView list = todo.findViewById(R.id.list_todo);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // Row 0 is the request from Alice.
        list.performItemClick(null, 0, 0);
        Activity request = next(todo, cn.galvorix.activity.contacts.add.SearchUserInfoActivity.class);
        request.findViewById(R.id.btn_accept).performClick();
        // Accepting completes asynchronously, so the test waits until Bob's friend list contains
        // 101.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.m_IMCImpl.IsMyFriend(101);
            }
        });
    }

    /** A friend's details from the friends page and a chat with the friend through the IM stand-in. */
    @Test
    public void chatWithFriendShowsMessageInConversation() throws Exception {
        aliceWithFriendBob();
        // The tab is a child activity, so it gets a plain host activity as its parent before
        // setup.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class);
        shadowOf(c.get()).setParent(host);
        ContactsActivity tab = c.setup().get();
        ExpandableListView friends = tab.findViewById(R.id.list_friend);
        int g = 0;
        // Looks up the position of group 501 by its id instead of assuming an index; this relies
        // on aliceWithFriendBob having created 501.
        while (((ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) {
            g++;
        }
        // The group has to be expanded before its child has a flat list position.
        friends.expandGroup(g);
        // getPackedPositionForChild packs group g and child 0 into one long, and
        // getFlatListPosition turns that into the row index that performItemClick expects.
        friends.performItemClick(null, friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        Activity info = next(tab, UserInfosActivity.class);
        info.findViewById(R.id.btn_chat).performClick();
        Activity chat = next(info, RYChatActivity.class);
        ((EditText) chat.findViewById(R.id.rong_input)).setText("你好 Bob");
        chat.findViewById(R.id.rong_send).performClick();
        // Runs the pending main-looper work so that the sent message reaches the message list.
        idle();
        ListView messages = chat.findViewById(R.id.rong_message_list);
        assertEquals(1, messages.getAdapter().getCount());
    }

    /** Waits for the friend groups: the app's own three, then the account's 我的好友, 同事 and 旧组. */
    private void waitFriends() {
        // Group 501 holding one user means Bob has been loaded, and a count of six means the
        // server's groups have been added to the app's own.
        waitUntil(() -> app.GetUserItem(501) != null && app.GetUserItem(501).size() == 1 && app.GetUserGroupItem().size() == 6);
    }

    /** A user's details as the friends page opens them. */
    private UserInfosActivity details(ImsUserInfo user) {
        // The extra key must match the one UserInfosActivity reads; the user goes in as a
        // Parcelable and comes back out with getParcelableExtra.
        Intent intent = new Intent(app, UserInfosActivity.class);
        intent.putExtra("cn.zhenghe.ImsUserInfo", user);
        return open(UserInfosActivity.class, intent);
    }

    /**
     * Opens Bob's (102) details, presses chat there and returns the chat screen that this starts.
     */
    private Activity chatWithBob() {
        UserInfosActivity info = details(app.GetUserInfo(102));
        click(info, R.id.btn_chat);
        return next(info, RYChatActivity.class);
    }

    /** Types text (if any) into the latest dialog's edit box and presses its positive button. */
    private static void answer(String text) {
        // Acts on the most recent alert dialog, so it has to be called right after the click that
        // shows the dialog.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A null text leaves the dialog's edit box alone, for dialogs that only ask for
        // confirmation.
        if (text != null) ((EditText) d.findViewById(R.id.edittext_add)).setText(text);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button so that the caller can assert on its result right
        // away.
        idle();
    }

    /**
     * Builds a new row view from the adapter with no convertView, so the row shows the current
     * data and its child views carry the listeners the adapter sets.
     */
    private static android.view.View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The manager screen lists the account's three friend groups; names must be unique, and a
     * group that still holds friends cannot be deleted.
     */
    @Test
    public void managerAddsRenamesAndDeletesFriendGroups() throws Exception {
        aliceWithFriendBob();
        Activity add = open(AddContactActivity.class);
        click(add, R.id.layout_create_user_group);
        Activity manager = next(add, ManagerUserGroupActivity.class);
        ListView list = manager.findViewById(R.id.list_group_manager);
        // The three rows are 我的好友, 同事 and 旧组.
        assertEquals(3, list.getAdapter().getCount());
        click(manager, R.id.layout_add);
        // 同事 already exists, so nothing is added and only the toast appears.
        answer("同事");
        assertEquals("已存在该分组", ShadowToast.getTextOfLatestToast());
        click(manager, R.id.layout_add);
        answer("家人");
        // 家人 is added as the fourth row, at index 3.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Row 2 is 旧组, which is renamed 老同学.
        row(list, 2).findViewById(R.id.layout_groupname).performClick();
        answer("老同学");
        waitUntil(() -> ShadowToast.showedToast("修改组名成功"));
        // Pressing img_delete and then layout_cancel on the same row is the delete sequence this
        // screen uses.
        row(list, 1).findViewById(R.id.img_delete).performClick();  // 同事 holds Bob: it stays
        row(list, 1).findViewById(R.id.layout_cancel).performClick();
        assertEquals("该分组下存在用户，不能删除。", ShadowToast.getTextOfLatestToast());
        // Row 3 is the empty group 家人, so this deletion goes through and the list drops back to
        // three rows.
        row(list, 3).findViewById(R.id.img_delete).performClick();
        row(list, 3).findViewById(R.id.layout_cancel).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        relogin("alice");  // the groups come back from the server
        waitFriends();
        // The app's own three groups come first, so the account's third group, now renamed, sits
        // at index 5 of the six.
        assertEquals("老同学", app.GetUserGroupItem().get(5).m_szGroupName);
    }

    /**
     * Opens the chat settings first so the test can check later that deleting Bob closes that
     * screen too.
     */
    @Test
    public void settingsMoveFriendToAnotherGroupThenDeleteFriend() throws Exception {
        aliceWithFriendBob();
        Activity chat = chatWithBob();
        click(chat, R.id.base_image_right1);
        Activity chatSettings = next(chat, UserInfoActivity.class);
        // Opens Bob's details separately; deleting the friend has to finish this screen, the
        // friend settings and the chat settings.
        UserInfosActivity info = details(app.GetUserInfo(102));
        click(info, R.id.base_image_right1);
        Activity settings = next(info, UserInfoSettingActivity.class);
        click(settings, R.id.layout_update_friend_group);
        Activity move = next(settings, UpdateFriendGroupActivity.class);
        ((ListView) move.findViewById(R.id.list_user_group)).performItemClick(null, 3, 0);  // 我的好友 twice, 同事, 旧组
        // The move screen closes itself once the server has accepted the move.
        waitUntil(move::isFinishing);
        relogin("alice");  // the server keeps the move
        waitUntil(() -> app.m_IMCImpl.GetUserItem(102) != null);
        // Bob moved from 501 into 旧组 (502).
        assertEquals(502, app.m_IMCImpl.GetUserItem(102).m_ulGroupID);
        // On the friend settings screen, btn_chat with its confirmation dialog removes the friend.
        click(settings, R.id.btn_chat);
        answer(null);
        // The removal is asynchronous, so the test waits until 102 is no longer a friend and the
        // settings screen is finishing.
        waitUntil(() -> !app.m_IMCImpl.IsMyFriend(102) && settings.isFinishing());
        assertTrue(info.isFinishing() && chatSettings.isFinishing());
    }

    @Test
    public void chatSettingsShowAMemberWhoIsNoFriend() throws Exception {
        aliceWithFriendBob();
        ImsUserInfo carol = new ImsUserInfo();
        // account returns the new user's id, which becomes the only field set on Carol.
        carol.m_ulUserID = account("carol", "pw", "userid", "103", "nickname", "Carol");
        UserInfosActivity info = details(carol);
        click(info, R.id.btn_chat);
        Activity chat = next(info, RYChatActivity.class);
        click(chat, R.id.base_image_right1);
        Activity settings = next(chat, UserInfoActivity.class); // given only Carol's id
        // The name is not in the intent, so it can only come from the server after the screen asks
        // for user 103.
        waitText(settings, R.id.text_user_name, "Carol");
    }

    /**
     * Alice sends Carol a request and picks 旧组; once Carol accepts, Alice's copy of Carol has to
     * be in that group.
     */
    @Test
    public void friendRequestFilesTheNewFriendInTheChosenGroup() throws Exception {
        aliceWithFriendBob();
        ImsUserInfo carol = new ImsUserInfo();
        carol.m_ulUserID = account("carol", "pw", "userid", "103", "nickname", "Carol");
        carol.m_szNickName = "Carol";
        Intent intent = new Intent(app, AddFriendInfoActivity.class);
        intent.putExtra("cn.zhenghe.ImsUserInfo", carol);
        // The type extra tells AddFriendInfoActivity that the target is a user.
        intent.putExtra("type", "user");
        Activity send = open(AddFriendInfoActivity.class, intent);
        click(send, R.id.layout_set_group);
        Activity choose = next(send, ChooseFriendGroupActivity.class);
        ((ListView) choose.findViewById(R.id.list_user_group)).performItemClick(null, 3, 0);
        idle();
        // The chosen group's name is shown on the request screen after it returns.
        assertEquals("旧组", text(send, R.id.text_groupname));
        click(send, R.id.base_text_right1);
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // Carol accepts the request from her own to-do list.
        relogin("carol");
        ListView todo = open(ToDoActivity.class).findViewById(R.id.list_todo);
        waitUntil(() -> todo.getAdapter().getCount() > 1);
        todo.performItemClick(null, 0, 0);
        next((Activity) todo.getContext(), SearchUserInfoActivity.class).findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> app.m_IMCImpl.IsMyFriend(101));
        relogin("alice");
        waitUntil(() -> app.m_IMCImpl.GetUserItem(103) != null);
        // Alice's copy of Carol (103) is filed in group 502, the one chosen when the request was
        // sent.
        assertEquals(502, app.m_IMCImpl.GetUserItem(103).m_ulGroupID);
    }

    /**
     * Bob is the only entry in the recent list, and tapping it opens a private chat.
     */
    @Test
    public void recentListShowsChattedFriendAndOpensTheChat() throws Exception {
        aliceWithFriendBob();
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class);
        shadowOf(c.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        ContactsActivity tab = c.setup().get();
        ListView recent = tab.findViewById(R.id.list_recent);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Bob", text(row(recent, 0), R.id.text_nickname));
        recent.performItemClick(null, 0, 0);
        // A private chat from the recent list opens UserChatActivity, not RYChatActivity.
        next(tab, UserChatActivity.class);
    }

    /** Without recent chats the recent page shows its no-data view; a group chatted in is listed from the server. */
    @Test
    public void recentPageShowsNoDataOrTheGroupsChattedIn() throws Exception {
        // Carol has no friends or groups, so the recent page shows its no-data layout.
        account("carol", "pw", "userid", "103", "nickname", "Carol");
        login("carol", "pw");
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class);
        shadowOf(c.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        ContactsActivity empty = c.setup().get();
        waitUntil(() -> empty.findViewById(R.id.layout_recent_no_data).getVisibility() == android.view.View.VISIBLE);

        account("alice", "pw", "userid", "101", "nickname", "Alice");
        // The member row's chattime and msg fields mark group 601 as recently chatted in for
        // Alice.
        load("{\"collections\":{\"group\":[{\"groupid\":\"601\",\"groupname\":\"项目群\",\"groupcreator\":\"101\"}],"
                + "\"member\":[{\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"1\",\"chattime\":\"1700000000\",\"msg\":\"明天开会\"}]}}");
        relogin("alice");
        // A new tab is built because the earlier one was created for Carol's session.
        c = Robolectric.buildActivity(ContactsActivity.class);
        shadowOf(c.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        ListView recent = c.setup().get().findViewById(R.id.list_recent);
        waitUntil(() -> recent.getAdapter().getCount() == 1);
        assertEquals("项目群", text(row(recent, 0), R.id.text_nickname));
    }

    /**
     * Sends two messages to Bob, then checks the pin and mute switches, the history search and
     * clearing the history.
     */
    @Test
    public void chatSettingsPinMuteShowSearchAndClearHistory() throws Exception {
        aliceWithFriendBob();
        Activity chat = chatWithBob();
        // Sends two messages, of which only the second contains 开会.
        for (String s : new String[]{"你好 Bob", "明天开会"}) {
            ((EditText) chat.findViewById(R.id.rong_input)).setText(s);
            click(chat, R.id.rong_send);
        }
        click(chat, R.id.base_image_right1);
        // Peeks at the intent without removing it, so next() can still take it and the same intent
        // can open a second settings screen.
        Intent toSettings = shadowOf(chat).peekNextStartedActivity();
        Activity settings = next(chat, UserInfoActivity.class);
        ((CompoundButton) settings.findViewById(R.id.checkbox_top)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.checkbox_ingnore)).setChecked(true);
        Activity again = open(UserInfoActivity.class, toSettings);  // the switches come back from the IM library
        assertTrue(((CompoundButton) again.findViewById(R.id.checkbox_top)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.checkbox_ingnore)).isChecked());
        click(settings, R.id.layout_log);
        Activity history = next(settings, ChatHistoryActivity.class);
        ListView records = history.findViewById(R.id.chat_list);
        // The history lists both messages sent above.
        assertEquals(2, records.getAdapter().getCount());
        ((EditText) history.findViewById(R.id.edit_search_history)).setText("开会");
        // Filtering on 开会 keeps only 明天开会.
        assertEquals(1, records.getAdapter().getCount());
        click(history, R.id.base_text_right1);
        // Confirms the clear-history dialog, which empties the list.
        answer(null);
        assertEquals(0, records.getAdapter().getCount());
        click(settings, R.id.layout_log);
        // A newly opened history is empty too, so the clear also applies to the stored messages.
        assertEquals(0, ((ListView) next(settings, ChatHistoryActivity.class).findViewById(R.id.chat_list)).getAdapter().getCount());
    }

    @Test
    public void searchFindsChatRecordsAndOpensTheMatches() throws Exception {
        aliceWithFriendBob();
        // Sends 周五开会 followed by the id to each of five conversations, 102 to 106.
        for (int id = 102; id <= 106; id++) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "" + id, TextMessage.obtain("周五开会 " + id));
        }
        // A message in 102 that does not match, so that conversation holds two messages with only
        // one match.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "102", TextMessage.obtain("你好"));
        Activity search = open(SearchContactWordActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("开会");
        ListView list = search.findViewById(R.id.pinnedSectionListView1);
        // Five conversations match but only four are shown, so row 5 is the "more" row.
        assertEquals(6, list.getAdapter().getCount());  // the header, four conversations and "more"
        list.performItemClick(null, 5, 0);
        Activity more = next(search, SearchMoreChattingRecordsActivity.class);
        ListView found = more.findViewById(R.id.ac_lv_more_info_list_detail_info);
        // The "more" screen lists all five matching conversations.
        assertEquals(5, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        Activity history = next(more, ChatHistoryActivity.class);
        // The first match's history shows a single record.
        assertEquals(1, ((ListView) history.findViewById(R.id.chat_list)).getAdapter().getCount());
    }

    /** The phone's contacts: rows of name and number. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static so that a test can set the rows before it registers the provider; the value
         * carries over to later tests until it is set again.
         */
        static String[][] rows = {};
        public boolean onCreate() { return true; }
        /**
         * Ignores the selection, arguments and sort order, and returns every row under the
         * requested columns; each row needs one value per column, because MatrixCursor.addRow
         * throws on a count mismatch.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (String[] r : rows) c.addRow(r);
            return c;
        }
        /**
         * Only query is used; the remaining operations do nothing.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void recommendListsPhoneContactsWithMobileNumbers() throws Exception {
        aliceWithFriendBob();
        // Carol's number has a +86 prefix and spaces, Office has a landline with a dash, and Dan
        // has a bare mobile number.
        PhoneBook.rows = new String[][]{{"Carol", "+86 139 0000 0003"}, {"Office", "010-6512"}, {"Dan", "13800000004"}};
        // Registers PhoneBook under the contacts authority, so the recommendation screen's contact
        // queries reach it.
        Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        Activity add = open(AddContactActivity.class);
        click(add, R.id.layout_contact_recommend);
        ListView list = next(add, ContactRecommendActivity.class).findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 2);  // the number with a dash is left out
        // "+86 139 0000 0003" is shown as 13900000003, without the country prefix and the spaces.
        assertEquals("13900000003", text(row(list, 0), R.id.text_phonenumber));
        // Carol is not a user of the app, so her row offers 邀请.
        assertEquals("邀请", text(row(list, 0), R.id.text_add));
    }

    /** A stranger's details: the server's copy fills the page; the header opens the big image. */
    @Test
    public void detailsShowTheServersCopyAndOpenTheBigHeader() throws Exception {
        aliceWithFriendBob();
        ImsUserInfo carol = new ImsUserInfo();
        // The mobile number is stored only on the server, so showing it proves that the server's
        // copy filled the page.
        carol.m_ulUserID = account("carol", "pw", "userid", "103", "nickname", "Carol", "mobile", "13900000003");
        UserInfosActivity info = details(carol);
        waitUntil(() -> "Carol".equals(text(info, R.id.text_nickname)));
        assertEquals("13900000003", text(info, R.id.text_mobile));
        // Carol is not a friend, so the not-friend layout is visible.
        assertEquals(android.view.View.VISIBLE, info.findViewById(R.id.layout_not_friend).getVisibility());
        click(info, R.id.image_scan);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());  // the user's QR card
        click(info, R.id.image_header);
        next(info, BigImageViewActivity.class);
    }

    /** Friends 张102..张106 are also colleagues, Bob only a friend: the search's "more" rows open only the matches. */
    @Test
    public void searchMoreListsMatchingFriendsAndColleaguesAndOpensThem() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        StringBuilder friend = new StringBuilder(), member = new StringBuilder();
        // Ids 102 to 106 get nicknames 张102 to 张106 and 107 gets Bob; all six become friends in
        // group 501 and members of department 701.
        for (int id = 102; id <= 107; id++) {
            account("u" + id, "pw", "userid", "" + id, "nickname", id < 107 ? "张" + id : "Bob");
            friend.append(",{\"owner\":\"101\",\"friendid\":\"" + id + "\",\"groupid\":\"501\"}");
            member.append(",{\"departid\":\"701\",\"userid\":\"" + id + "\"}");
        }
        load("{\"collections\":{\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\",\"groupname\":\"同事\"}],"
                + "\"friend\":[" + friend.substring(1) + "],\"departmember\":[" + member.substring(1) + "]}}");
        login("alice", "pw");
        // Waits until all six friends are in group 501.
        waitUntil(() -> app.GetUserItem(501) != null && app.GetUserItem(501).size() == 6);
        Activity search = open(SearchContactWordActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("张");
        ListView list = search.findViewById(R.id.pinnedSectionListView1);
        waitUntil(() -> list.getAdapter().getCount() == 13);  // 联系人: header, four, more; a spacer; 同事: header, four, more
        // Row 5 is the friends section's "more" row.
        list.performItemClick(null, 5, 0);
        Activity friends = next(search, SearchFriendActivity.class);
        ListView found = friends.findViewById(R.id.list_result);
        // Footer views count as list items, so they are subtracted; the five 张 friends are left.
        assertEquals(5, found.getCount() - found.getFooterViewsCount());
        ((EditText) friends.findViewById(R.id.edit_search)).setText("张104");
        // Typing 张104 narrows the list to that friend.
        assertEquals(1, found.getCount() - found.getFooterViewsCount());
        found.performItemClick(null, 0, 0);
        // The chat intent names the friend in the URI's targetId query parameter.
        assertEquals("104", shadowOf(friends).peekNextStartedActivity().getData().getQueryParameter("targetId"));
        next(friends, RYChatActivity.class);
        // Row 12, the last, is the colleagues section's "more" row.
        list.performItemClick(null, 12, 0);
        Activity colleagues = next(search, SearchDepartmentMemberActivity.class);
        ListView members = colleagues.findViewById(R.id.list_result);
        waitUntil(() -> members.getCount() - members.getFooterViewsCount() == 5);
        members.performItemClick(null, 0, 0);
        // The first colleague is 102, and its details screen gets the user as a Parcelable extra.
        assertEquals(102, next(colleagues, UserInfosActivity.class).getIntent().<ImsUserInfo>getParcelableExtra("cn.zhenghe.ImsUserInfo").m_ulUserID);
    }

    /** The company page as the technology pages open it (by the owner's user id): calling and chatting reach the owner. */
    @Test
    public void companyPageShowsTheServersCopyAndReachesTheOwner() throws Exception {
        aliceWithFriendBob();
        // The corporation is stored under the owner's user id, 102, with mobile 13900000002.
        load("{\"collections\":{\"corporation\":[{\"id\":\"102\",\"corpid\":\"9\",\"corpname\":\"华光科技\","
                + "\"userid\":\"102\",\"industry\":\"电子信息\",\"mobile\":\"13900000002\"}]}}");
        // The id is passed as a long (102L), the form the company screen reads.
        Activity company = open(CompanyActivity.class, new Intent(app, CompanyActivity.class).putExtra("userid", 102L));
        waitUntil(() -> "华光科技".equals(text(company, R.id.text_name)));
        assertEquals("电子信息", text(company, R.id.text_industry));
        click(company, R.id.layout_call);
        // The call button dials the company's mobile number as a tel: URI.
        assertEquals("tel:13900000002", shadowOf(company).getNextStartedActivity().getDataString());
        click(company, R.id.layout_im);
        next(company, RYChatActivity.class);
    }

    /** A text sent in a group chat stays a text bubble after it is tapped (only pictures open the viewer). */
    @Test
    public void groupChatTextBubbleStaysTextWhenTapped() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        // The chattime and msg on the member row put group 601 in Alice's recent list.
        load("{\"collections\":{\"group\":[{\"groupid\":\"601\",\"groupname\":\"项目群\",\"groupcreator\":\"101\"}],"
                + "\"member\":[{\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"1\",\"chattime\":\"1700000000\",\"msg\":\"明天开会\"}]}}");
        login("alice", "pw");
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class);
        shadowOf(c.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        ContactsActivity tab = c.setup().get();
        ListView recent = tab.findViewById(R.id.list_recent);
        waitUntil(() -> recent.getAdapter().getCount() == 1);
        recent.performItemClick(null, 0, 0);
        Activity chat = next(tab, GroupChatActivity.class);
        set(chat, R.id.edit_message, "周五聚餐");
        click(chat, R.id.button_send);
        idle();
        ListView list = chat.findViewById(R.id.list_chat);
        // The last row is the message that was just sent.
        int last = list.getAdapter().getCount() - 1;
        row(list, last).findViewById(R.id.layout_chatform).performClick();
        idle();
        // The row is rebuilt after the tap so that it shows the adapter's state at that point.
        android.view.View bubble = row(list, last);
        assertEquals(android.view.View.VISIBLE, bubble.findViewById(R.id.text_message).getVisibility());
        assertEquals("周五聚餐", text(bubble, R.id.text_message));
    }

    /** Two pictures sent at once whose files are gone: each failure names its own message, so that one is marked failed. */
    @Test
    public void failedChatPicturesAreReportedByTheirOwnMessages() throws Exception {
        // The two messages get different times, because a failure is reported by the time of its
        // message.
        ImsMessage first = new ImsMessage();
        first.m_ulTime = 1700000001;
        ImsMessage second = new ImsMessage();
        second.m_ulTime = 1700000002;
        final List<String> failed = new ArrayList<>();
        // The paths point to files that do not exist, so both uploads fail.
        UploadFileUtil.UploadChatImage(Arrays.asList("/gone/a.bmp", "/gone/b.bmp"), Arrays.asList(first, second), app,
                new ResultStringCallBack() {
                    public void onSuccess(Map<String, String> map) {
                    }

                    public void onFailure(String time) {
                        failed.add(time);
                    }
                });
        // Each failure is reported once with its message's m_ulTime as a decimal string, and the
        // list is the assertion message so that a failure shows what was reported.
        assertTrue(failed.toString(), failed.contains("1700000001") && failed.contains("1700000002"));
    }
}
