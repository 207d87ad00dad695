package cn.galvorix.activity.contacts.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** Data: accounts Alice (101, friends Bob and Carol), Bob (102), Carol (103); a group 601 of Alice's when withGroup. */
    private void people(boolean withGroup) throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        account("carol", "pw", "userid", "103", "nickname", "Carol");
        server.load(new ByteArrayInputStream(("{\"collections\":{\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\","
                + "\"groupname\":\"同事\"}],\"friend\":[{\"owner\":\"101\",\"friendid\":\"102\",\"groupid\":\"501\"},"
                + "{\"owner\":\"101\",\"friendid\":\"103\",\"groupid\":\"501\"}]"
                + (withGroup ? ",\"group\":[{\"groupid\":\"601\",\"groupname\":\"读书会\",\"groupcreator\":\"101\",\"groupprovince\":\"北京市\"}],"
                + "\"member\":[{\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"creator\"},"
                + "{\"groupid\":\"601\",\"userid\":\"102\",\"membertype\":\"normal\"}]" : "") + "}}").getBytes("UTF-8")));
    }

    /** Another user on a phone of their own: logged out, the app's data started afresh, logged in. */
    private void relogin(String name) {
        app.Logout();
        app.InitAppData();
        login(name, "pw");
    }

    /** The header picked on the picture screen comes back to the form and is sent with the new group. */
    @Test
    public void pickedHeaderGoesWithTheNewGroup() {
        account("alice", "pw", "userid", "101");
        login("alice", "pw");
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        create.findViewById(R.id.layout_group_header).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        GroupHeaderActivity headers = Robolectric.buildActivity(GroupHeaderActivity.class, pick).setup().get();
        headers.findViewById(R.id.base_text_right1).performClick();
        assertEquals("请选择默认头像", ShadowToast.getTextOfLatestToast());
        android.widget.GridView grid = headers.findViewById(R.id.gridview_image);
        grid.performItemClick(null, 7, 7);
        headers.findViewById(R.id.base_text_right1).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(headers).getResultCode(), shadowOf(headers).getResultIntent());
        assertEquals(R.mipmap.group07, shadowOf(((android.widget.ImageView) create.findViewById(R.id.image_group_header))
                .getDrawable()).getCreatedFromResId());
        ((EditText) create.findViewById(R.id.edit_group_name)).setText("读书会");
        choose(create, R.id.layout_group_type, 1);
        choose(create, R.id.layout_province, 1);
        choose(create, R.id.layout_city, 1);
        create.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> !app.GetGroupItem().isEmpty());
        relogin("alice");
        waitUntil(() -> !app.GetGroupItem().isEmpty() && app.GetGroupItem().get(0).m_ulGroupHeader == 7);
    }

    /** From a friend's chat details: a group chat with that friend and one more, all three members. */
    @Test
    public void quickGroupChatWithChosenFriends() throws Exception {
        people(false);
        login("alice", "pw");
        waitUntil(() -> app.GetUserItem(501) != null && app.GetUserItem(501).size() == 2);
        Intent i = new Intent(app, cn.galvorix.activity.contacts.user.UserInfoActivity.class)
                .putExtra("cn.zhenghe.ImsUserInfo", app.GetUserInfo(102));
        cn.galvorix.activity.contacts.user.UserInfoActivity user = Robolectric.buildActivity(
                cn.galvorix.activity.contacts.user.UserInfoActivity.class, i).setup().get();
        user.findViewById(R.id.text_group_chat).performClick();
        cn.galvorix.activity.contacts.group.FastCreateGroupActivity fast = next(user,
                cn.galvorix.activity.contacts.group.FastCreateGroupActivity.class);
        android.widget.ExpandableListView friends = fast.findViewById(R.id.list_friend);
        int g = 0;
        while (((cn.galvorix.model.ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) {
            g++;
        }
        friends.expandGroup(g);
        int carol = app.GetUserItem(501).get(0).m_ImsUserInfo.m_ulUserID == 103 ? 0 : 1;
        friends.performItemClick(null, g + 1 + carol, 0);
        fast.findViewById(R.id.base_text_right1).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
        waitUntil(() -> fast.isFinishing());
        Intent chat = shadowOf(fast).getNextStartedActivity();
        String gid = chat.getData().getQueryParameter("targetId");
        assertEquals("Alice,Bob,Carol", chat.getData().getQueryParameter("title"));
        relogin("carol");
        waitUntil(() -> app.GetGroupInfo(Long.parseLong(gid)) != null);
    }

    /** Searching groups by name on the add-group screen, asking to join; the request reaches the manager's to-do. */
    @Test
    public void foundGroupAsksToJoin() throws Exception {
        people(true);
        login("carol", "pw");
        Intent i = new Intent(app, AddGroupActivity.class).putExtra("key", "读书");
        AddGroupActivity search = Robolectric.buildActivity(AddGroupActivity.class, i).setup().get();
        final ListView list = search.findViewById(R.id.list_result);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 0, 0);
        SearchGroupInfoActivity info = next(search, SearchGroupInfoActivity.class);
        assertEquals("读书会", ((TextView) info.findViewById(R.id.text_groupname)).getText().toString());
        info.findViewById(R.id.btn_add_chat).performClick();
        AddFriendInfoActivity ask = next(info, AddFriendInfoActivity.class);
        ((EditText) ask.findViewById(R.id.edit_search)).setText("我是Carol");
        ask.findViewById(R.id.base_text_right1).performClick();
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        relogin("alice");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView rows = todo.findViewById(R.id.list_todo);
        waitUntil(() -> rows.getAdapter().getCount() > 1);
        cn.galvorix.model.ToDoModel row = (cn.galvorix.model.ToDoModel) rows.getAdapter().getItem(0);
        assertTrue(row.type == 4 && row.fromuid == 103 && row.m_ulGroupId == 601 && row.message.endsWith("我是Carol"));
    }

    /** The group's info screen as its creator opens it from the group chat. */
    private cn.galvorix.activity.contacts.group.GroupInfoActivity groupInfo() {
        return groupInfo("共2人");
    }

    private cn.galvorix.activity.contacts.group.GroupInfoActivity groupInfo(String count) {
        waitUntil(() -> app.GetGroupInfo(601) != null);
        cn.galvorix.activity.contacts.group.GroupInfoActivity info = Robolectric.buildActivity(
                cn.galvorix.activity.contacts.group.GroupInfoActivity.class,
                new Intent(app, cn.galvorix.activity.contacts.group.GroupInfoActivity.class).putExtra("groupid", 601L)).setup().get();
        waitUntil(() -> ((TextView) info.findViewById(R.id.messages_count)).getText().toString().equals(count));
        return info;
    }

    /** Edits one text of the group (name, introduction, notice) or of my card through its edit screen. */
    private <T extends Activity> void edit(Activity from, int row, Class<T> editor, String text) {
        from.findViewById(row).performClick();
        final T screen = next(from, editor);
        ((EditText) screen.findViewById(R.id.set_editText)).setText(text);
        screen.findViewById(R.id.base_text_right1).performClick();
        waitUntil(() -> screen.isFinishing());
    }

    /** The creator renames the group, sets its introduction, notice, region and own card; all is kept. */
    @Test
    public void groupInfoAndSettingsAreKept() throws Exception {
        people(true);
        login("alice", "pw");
        cn.galvorix.activity.contacts.group.GroupInfoActivity info = groupInfo();
        Class<cn.galvorix.activity.contacts.group.SetGroupInfoTextActivity> text = cn.galvorix.activity.contacts.group.SetGroupInfoTextActivity.class;
        edit(info, R.id.layout_header, text, "书友会");
        edit(info, R.id.layout_group_theme, text, "每月读一本书");
        edit(info, R.id.layout_group_bulletin, text, "周六见");
        assertEquals("书友会", ((TextView) info.findViewById(R.id.text_groupname)).getText().toString());
        assertEquals("周六见", ((TextView) info.findViewById(R.id.text_bulletin)).getText().toString());
        info.findViewById(R.id.group_address_layout).performClick();
        cn.galvorix.activity.contacts.group.SetGroupRegionActivity region = next(info, cn.galvorix.activity.contacts.group.SetGroupRegionActivity.class);
        region.findViewById(R.id.layout_province).performClick();
        ListView options = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        final String province = (String) options.getAdapter().getItem(2);
        options.performItemClick(null, 2, 2);
        waitUntil(() -> ((TextView) info.findViewById(R.id.group_address)).getText().toString().equals(province));
        info.findViewById(R.id.group_card_layout).performClick();
        cn.galvorix.activity.contacts.group.GroupMemberSettingActivity card = next(info,
                cn.galvorix.activity.contacts.group.GroupMemberSettingActivity.class);
        edit(card, R.id.userset_nickname_layout, cn.galvorix.activity.contacts.group.GroupMemberSettingTextActivity.class, "书虫");
        idle();
        assertEquals("书虫", ((TextView) card.findViewById(R.id.set_nickname_text)).getText().toString());

        relogin("alice");
        cn.galvorix.activity.contacts.group.GroupInfoActivity again = groupInfo();
        ImsGroupInfo g = app.GetGroupInfo(601);
        assertEquals("书友会|每月读一本书|周六见|" + province, g.m_szGroupName + "|" + g.m_szTheme + "|" + g.m_szBulletin
                + "|" + g.m_szGroupProvince + g.m_szGroupCity);
        again.findViewById(R.id.group_card_layout).performClick();
        card = next(again, cn.galvorix.activity.contacts.group.GroupMemberSettingActivity.class);
        assertEquals("书虫", ((TextView) card.findViewById(R.id.set_nickname_text)).getText().toString());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The member list and a member's info; the creator makes Bob a manager (who may then edit the group), then removes him. */
    @Test
    public void membersManagerAndRemoval() throws Exception {
        people(true);
        login("alice", "pw");
        cn.galvorix.activity.contacts.group.GroupInfoActivity info = groupInfo();
        info.findViewById(R.id.group_member_layout).performClick();
        cn.galvorix.activity.contacts.group.GroupMemberActivity members = next(info, cn.galvorix.activity.contacts.group.GroupMemberActivity.class);
        ListView list = members.findViewById(R.id.list_group_menber);
        assertEquals(2, list.getAdapter().getCount());
        int bob = ((cn.galvorix.model.ImsGroupMemberItem) list.getAdapter().getItem(0)).m_imsUserInfo.m_ulUserID == 102 ? 0 : 1;
        list.performItemClick(null, bob, bob);
        cn.galvorix.activity.contacts.group.GroupMemberInfoActivity member = next(members, cn.galvorix.activity.contacts.group.GroupMemberInfoActivity.class);
        assertEquals("Bob", ((TextView) member.findViewById(R.id.text_groupnickname)).getText().toString());
        member.findViewById(R.id.base_text_right1).performClick();
        android.view.View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.text_set_manager).performClick();
        waitUntil(() -> "设置成功！".equals(toast()));
        popup.findViewById(R.id.text_delete).performClick();  // a manager is not removed before being demoted
        assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

        relogin("bob");
        cn.galvorix.activity.contacts.group.GroupInfoActivity asManager = groupInfo();
        assertEquals(android.view.View.VISIBLE, asManager.findViewById(R.id.add_group_member_layout).getVisibility());

        relogin("alice");
        info = groupInfo();
        info.findViewById(R.id.group_member_layout).performClick();
        members = next(info, cn.galvorix.activity.contacts.group.GroupMemberActivity.class);
        ((ListView) members.findViewById(R.id.list_group_menber)).performItemClick(null, bob, bob);
        member = next(members, cn.galvorix.activity.contacts.group.GroupMemberInfoActivity.class);
        member.findViewById(R.id.base_text_right1).performClick();
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.text_set_manager).performClick();  // 取消管理员资格
        waitUntil(() -> "取消成功！".equals(toast()));
        popup.findViewById(R.id.text_delete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
        waitUntil(() -> "删除群成员成功！".equals(toast()));
        relogin("bob");
        waitUntil(() -> app.m_GroupMgrImpl.GetGroupItem().isEmpty());
    }

    /** Alice invites Carol from the group's info; Carol accepts in her to-do list and is a member. */
    @Test
    public void invitedMemberAcceptsInToDo() throws Exception {
        people(true);
        login("alice", "pw");
        waitUntil(() -> app.GetUserItem(501) != null && app.GetUserItem(501).size() == 2);
        cn.galvorix.activity.contacts.group.GroupInfoActivity info = groupInfo();
        info.findViewById(R.id.add_group_member_layout).performClick();
        cn.galvorix.activity.contacts.group.InviteGroupMemberActivity invite = next(info,
                cn.galvorix.activity.contacts.group.InviteGroupMemberActivity.class);
        android.widget.ExpandableListView friends = invite.findViewById(R.id.list_friend);
        int g = 0;
        while (((cn.galvorix.model.ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) {
            g++;
        }
        friends.expandGroup(g);
        friends.performItemClick(null, g + 1, 0);  // Bob is a member already: no change
        friends.performItemClick(null, g + 2, 0);
        invite.findViewById(R.id.base_text_right1).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
        waitUntil(() -> invite.isFinishing());

        relogin("carol");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView rows = todo.findViewById(R.id.list_todo);
        waitUntil(() -> rows.getAdapter().getCount() > 1);
        assertEquals(1, rows.getAdapter().getCount() - 1);
        rows.performItemClick(null, 0, 0);
        final SearchGroupInfoActivity group = next(todo, SearchGroupInfoActivity.class);
        group.findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> group.isFinishing());
        relogin("carol");
        waitUntil(() -> app.GetGroupInfo(601) != null);
    }

    /** Bob leaves the group; then its creator disbands it. */
    @Test
    public void memberLeavesAndCreatorDisbands() throws Exception {
        people(true);
        login("bob", "pw");
        cn.galvorix.activity.contacts.group.GroupInfoActivity info = groupInfo();
        info.findViewById(R.id.group_exit_layout).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
        waitUntil(() -> "退出群成功！".equals(toast()) && app.GetGroupInfo(601) == null);
        relogin("alice");
        info = groupInfo("共1人");
        info.findViewById(R.id.group_exit_layout).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
        waitUntil(() -> "解散群成功！".equals(toast()));
        relogin("alice");
        waitUntil(() -> app.m_GroupMgrImpl.GetGroupItem().isEmpty());
    }

    /** A member opens the group's chat from its info page, writes in it and opens the group's info from the chat. */
    @Test
    public void groupChatFromGroupInfo() throws Exception {
        people(true);
        login("bob", "pw");
        waitUntil(() -> app.GetGroupInfo(601) != null);
        SearchGroupInfoActivity group = Robolectric.buildActivity(SearchGroupInfoActivity.class,
                new Intent(app, SearchGroupInfoActivity.class).putExtra("groupid", 601L)).setup().get();
        group.findViewById(R.id.btn_add_chat).performClick();  // 发送消息
        Intent open = shadowOf(group).getNextStartedActivity();
        open.setComponent(open.resolveActivity(app.getPackageManager()));
        Activity chat = Robolectric.buildActivity(cn.galvorix.activity.contacts.RYChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.rong_input)).setText("大家好");
        chat.findViewById(R.id.rong_send).performClick();
        idle();
        assertEquals(1, ((ListView) chat.findViewById(R.id.rong_message_list)).getAdapter().getCount());
        chat.findViewById(R.id.base_image_right1).performClick();
        Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(601L, info.getLongExtra("groupid", 0));
        assertEquals("读书会", ((TextView) Robolectric.buildActivity(cn.galvorix.activity.contacts.group.GroupInfoActivity.class, info)
                .setup().get().findViewById(R.id.text_groupname)).getText().toString());
    }
}
