/*
 * Robolectric tests that drive the group screens by clicks and typing, against accounts and server
 * collections seeded through the AppTest helpers. They check results both on screen and in the
 * app's group lists. relogin switches to another user, so one test can see a change from the
 * creator's side and then from a member's side. choose and pick open a row's popup and click one
 * option. people seeds Alice's friends and, if asked, group 601. groupInfo opens group 601's info
 * page and waits for its member count. edit goes through a text editor screen and can first try a
 * value that must be refused.
 */
package cn.galvorix.activity.contacts.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.RYChatActivity;
import cn.galvorix.activity.contacts.group.*;
import cn.galvorix.activity.contacts.user.UserInfoActivity;
import cn.galvorix.activity.toDo.ToDoActivity;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.testsupport.AppTest;

/** Groups: creating, finding and joining, info and settings, members, the group chat; and the rules they check. */
public class GroupCreateTest extends AppTest {

    /** Opens a choice's popup and picks its row. */
    private void choose(GroupCreateActivity screen, int layout, int row) {
        // The click opens a PopupWindow, and the app shadow's latest popup is read straight away,
        // so no other popup may open between the click and the read.
        screen.findViewById(layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.list_options);
        // No row view is passed; the row index is used as both position and id.
        options.performItemClick(null, row, row);
    }

    /** The group is created with the header picked on the picture screen (none picked: a prompt). */
    @Test
    public void createdGroupIsListedAsMine() {
        // User id 101 is the creator id that the later check on m_ulCreatorID expects.
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        login("alice", "pw");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        click(add, R.id.layout_create_group);
        GroupCreateActivity create = next(add, GroupCreateActivity.class);
        click(create, R.id.layout_group_header);
        // The header screen is started for a result; the same intent builds GroupHeaderActivity
        // and later carries its result back.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        GroupHeaderActivity headers = Robolectric.buildActivity(GroupHeaderActivity.class, pick).setup().get();
        // Confirming before any picture is picked gives this toast and does not finish the picker.
        click(headers, R.id.base_text_right1);
        assertEquals("请选择默认头像", toast());
        ((android.widget.GridView) headers.findViewById(R.id.gridview_image)).performItemClick(null, 7, 7);
        // With grid item 7 picked, the confirm sets the result; receiveResult hands the code and
        // intent to the create screen under the original request intent.
        click(headers, R.id.base_text_right1);
        shadowOf(create).receiveResult(pick, shadowOf(headers).getResultCode(), shadowOf(headers).getResultIntent());
        android.widget.ImageView image = create.findViewById(R.id.image_group_header);
        // Picking grid item 7 should show the drawable made from R.mipmap.group07.
        assertEquals(R.mipmap.group07, shadowOf(image.getDrawable()).getCreatedFromResId());
        type(create, R.id.edit_group_name, "读书会");
        // Row 1 is taken in each of the type, province and city popups so that every field the
        // form checks is filled.
        choose(create, R.id.layout_group_type, 1);
        choose(create, R.id.layout_province, 1);
        choose(create, R.id.layout_city, 1);
        click(create, R.id.btn_ok);
        // This condition is met once the app's group list holds a group with this name whose
        // creator is 101.
        waitUntil(() -> app.GetGroupItem().stream().anyMatch(g -> "读书会".equals(g.m_szGroupName) && g.m_ulCreatorID == 101));
        // After logging in again, the header index read back must still be 7, so the picked header
        // was kept and not only shown.
        relogin("alice");
        waitUntil(() -> !app.GetGroupItem().isEmpty() && app.GetGroupItem().get(0).m_ulGroupHeader == 7);
    }

    /**
     * The form reports only the first rule that fails on each submit, so each step fixes one field
     * and expects the next toast: name, length, type, then place.
     */
    @Test
    public void formNeedsShortNameTypeAndPlace() {
        account("alice", "pw", "userid", "101");
        login("alice", "pw");
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        click(create, R.id.btn_ok);
        assertEquals("请选选填写您的群名字", toast());
        // This name has eleven characters, one more than the ten-character limit that the toast
        // names.
        type(create, R.id.edit_group_name, "一二三四五六七八九十一");
        click(create, R.id.btn_ok);
        assertEquals("群组长度不能超过10个字", toast());
        type(create, R.id.edit_group_name, "读书会");
        click(create, R.id.btn_ok);
        assertEquals("请选选择您的群分类", toast());
        choose(create, R.id.layout_group_type, 1);
        click(create, R.id.btn_ok);
        assertEquals("请选选择您的所在地", toast());
    }

    /** Scanning a group's code, asking to join; the creator accepts in the to-do list and the asker is a member. */
    @Test
    public void joinByQrCodeAcceptedByManager() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        // Group 601 belongs to 101 and has a single creator member row, so Bob starts outside it.
        collections("\"group\":[{\"groupid\":\"601\",\"groupname\":\"读书会\",\"groupcreator\":\"101\"}],"
                + "\"member\":[{\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"creator\"}]");
        login("bob", "pw");
        // Every data source gets media info of 100 ms, so the player for the beep that plays on a
        // scan can be prepared under Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));  // the scan's beep
        QRGroupActivity scan = Robolectric.buildActivity(QRGroupActivity.class).setup().get();
        // The decoded text is a URL carrying groupid=601, the group seeded above; the next screen
        // is expected to show that group.
        scan.handleDecode(new com.google.zxing.Result("http://qr.example/site_app/edm.aspx?id=87&groupid=601", null, null,
                com.google.zxing.BarcodeFormat.QR_CODE), null);
        final SearchGroupInfoActivity info = next(scan, SearchGroupInfoActivity.class);
        // The group's name arrives later, so the test waits for the text instead of reading it at
        // once.
        waitUntil(() -> "读书会".equals(text(info, R.id.text_groupname)));
        click(info, R.id.btn_add_chat);
        AddFriendInfoActivity ask = next(info, AddFriendInfoActivity.class);
        type(ask, R.id.edit_search, "我是Bob");
        click(ask, R.id.base_text_right1);
        // A dialog appearing is taken as the sign that the join request was sent.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        // The creator logs in to handle the request from her to-do list.
        relogin("alice");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView list = todo.findViewById(R.id.list_todo);
        // Row 0 is clicked as the request only after the adapter counts more than one row.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 0, 0);
        final SearchUserInfoActivity request = next(todo, SearchUserInfoActivity.class);
        click(request, R.id.btn_accept);
        waitUntil(() -> request.isFinishing());
        relogin("bob");
        // Bob sees group 601 only after the creator has accepted.
        waitUntil(() -> app.GetGroupInfo(601) != null);
    }

    /** Alice (101, friends Bob 102 and Carol 103 in her group 501); with a group: 601 读书会, Alice's, Bob a member. */
    private void people(boolean withGroup) throws Exception {
        // Ids 101, 102 and 103 are the ones that pickCarol, bobsSettings and the member checks
        // compare against.
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        account("carol", "pw", "userid", "103", "nickname", "Carol");
        // Bob and Carol are both in Alice's friend group 501, in that order in the seed; group 601
        // is added only when withGroup is true, with Alice as creator and Bob as a normal member.
        collections("\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\",\"groupname\":\"同事\"}],\"friend\":[{\"owner\":\"101\","
                + "\"friendid\":\"102\",\"groupid\":\"501\"},{\"owner\":\"101\",\"friendid\":\"103\",\"groupid\":\"501\"}]"
                + (withGroup ? ",\"group\":[{\"groupid\":\"601\",\"groupname\":\"读书会\",\"groupcreator\":\"101\"}],\"member\":[{"
                + "\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"creator\"},{\"groupid\":\"601\",\"userid\":\"102\","
                + "\"membertype\":\"normal\"}]" : ""));
    }

    /**
     * This overload takes a View so that popup content views can be clicked; activities are
     * clicked through the click inherited from AppTest.
     */
    private static void click(android.view.View v, int id) {
        v.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Button -1 is DialogInterface.BUTTON_POSITIVE, so this confirms the latest alert dialog.
     */
    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks friend 103 (Carol) in a friend picker's group 501, where friend 102 is the first. */
    private void pickCarol(Activity picker) {
        // The positions used below are flat list positions, so every group above 501 must be
        // collapsed and the list must have no header rows.
        android.widget.ExpandableListView friends = picker.findViewById(R.id.list_friend);
        int g = 0;
        // The loop walks group indexes until it finds id 501; if that group is missing, getGroup
        // runs past the end.
        while (((ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) {
            g++;
        }
        // Once group g is expanded, its own row is at flat position g and its first child at g +
        // 1.
        friends.expandGroup(g);
        // Carol's offset comes from the order of app.GetUserItem(501), taken to match the
        // adapter's child order; for example, with 501 at index 2 and Bob first, Carol is at 2 + 1
        // + 1 = 4.
        friends.performItemClick(null, g + 1 + (app.GetUserItem(501).get(0).m_ImsUserInfo.m_ulUserID == 103 ? 0 : 1), 0);
    }

    /** The group's info screen as the group chat opens it, once its members are in. */
    private GroupInfoActivity groupInfo(final String count) {
        // Group 601 must be in the app's data before its info page is built, or the page would
        // open with nothing to load.
        waitUntil(() -> app.GetGroupInfo(601) != null);
        final GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(app, GroupInfoActivity.class).putExtra("groupid", 601L)).setup().get();
        // Count strings such as 共2人 give the number of members, so the wait also confirms that the
        // member list has loaded.
        waitUntil(() -> text(info, R.id.messages_count).equals(count));
        return info;
    }

    /** Edits a text on its edit screen; a refused value first when given (with the toast it gets). */
    private <T extends Activity> void edit(Activity from, int row, Class<T> editor, String value, String... refused) {
        click(from, row);
        final T screen = next(from, editor);
        // The refused value must leave the editor open, so the accepted value is then typed on the
        // same screen.
        if (refused.length > 0) {
            type(screen, R.id.set_editText, refused[0]);
            click(screen, R.id.base_text_right1);
            assertEquals(refused[1], toast());
        }
        type(screen, R.id.set_editText, value);
        click(screen, R.id.base_text_right1);
        // The editor finishes only when the save is accepted, so this wait stands in for a
        // successful save.
        waitUntil(() -> screen.isFinishing());
    }

    /** From a friend's chat details: a group chat with that friend and one more; all three are members. */
    @Test
    public void quickGroupChatWithChosenFriends() throws Exception {
        people(false);
        login("alice", "pw");
        // The picker lists friends from group 501, so both must be loaded first or pickCarol finds
        // no child rows.
        waitUntil(() -> app.GetUserItem(501) != null && app.GetUserItem(501).size() == 2);
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app, UserInfoActivity.class).putExtra("cn.zhenghe.ImsUserInfo", app.GetUserInfo(102))).setup().get();
        click(user, R.id.text_group_chat);
        final FastCreateGroupActivity fast = next(user, FastCreateGroupActivity.class);
        pickCarol(fast);
        click(fast, R.id.base_text_right1);
        // Confirming the dialog creates the group with Alice, Bob and Carol.
        ok();
        waitUntil(() -> fast.isFinishing());
        // The chat is started with a Uri whose title is the three nicknames joined by commas and
        // whose targetId is the new group's id.
        android.net.Uri chat = shadowOf(fast).getNextStartedActivity().getData();
        assertEquals("Alice,Bob,Carol", chat.getQueryParameter("title"));
        final long gid = Long.parseLong(chat.getQueryParameter("targetId"));
        // Carol's login must see the new group, so the server stored her membership.
        relogin("carol");
        waitUntil(() -> app.GetGroupInfo(gid) != null);
    }

    /** With only the friend it started from, the quick group chat is a chat with that friend. */
    @Test
    public void quickGroupChatWithOneFriendIsAPrivateChat() throws Exception {
        people(false);
        login("alice", "pw");
        // Only friend 102 is given and no one else is picked.
        FastCreateGroupActivity fast = Robolectric.buildActivity(FastCreateGroupActivity.class, new Intent(app,
                FastCreateGroupActivity.class).putExtra("friendid", 102L).putExtra("friendname", "Bob")).setup().get();
        click(fast, R.id.base_text_right1);
        // With no other friend picked, the chat's targetId is Bob's user id 102, not a group id.
        assertEquals("102", shadowOf(fast).getNextStartedActivity().getData().getQueryParameter("targetId"));
        // The screen finishes without creating any group.
        assertTrue(fast.isFinishing() && app.GetGroupItem().isEmpty());
    }

    /** Carol finds groups by name (not her own) and asks to join 读书会. */
    @Test
    public void foundGroupAsksToJoin() throws Exception {
        people(true);
        // Group 602 also contains 读书 but has Carol as a member; the search must leave it out and
        // keep only 601.
        collections("\"group\":[{\"groupid\":\"602\",\"groupname\":\"读书角\"}],\"member\":[{\"groupid\":\"602\",\"userid\":\"103\"}]");
        login("carol", "pw");
        waitUntil(() -> app.GetGroupInfo(602) != null);
        AddGroupActivity search = Robolectric.buildActivity(AddGroupActivity.class,
                new Intent(app, AddGroupActivity.class).putExtra("key", "读书")).setup().get();
        final ListView list = search.findViewById(R.id.list_result);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        // The count is 2 because the adapter also counts the footer row.
        assertEquals(2, list.getAdapter().getCount());  // 读书会 and the list's footer
        list.performItemClick(null, 0, 0);
        SearchGroupInfoActivity info = next(search, SearchGroupInfoActivity.class);
        assertEquals("读书会", text(info, R.id.text_groupname));
        click(info, R.id.btn_add_chat);
        AddFriendInfoActivity ask = next(info, AddFriendInfoActivity.class);
        type(ask, R.id.edit_search, "我是Carol");
        click(ask, R.id.base_text_right1);
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);  // sent: see the QR code test for the rest
    }

    /** Among her own groups, Alice finds those whose name holds the text she types. */
    @Test
    public void ownGroupsAreFoundByTheTypedName() throws Exception {
        people(true);
        // Alice now belongs to both 601 and 602, and both names contain 读书.
        collections("\"group\":[{\"groupid\":\"602\",\"groupname\":\"读书角\"}],\"member\":[{\"groupid\":\"602\",\"userid\":\"101\"}]");
        login("alice", "pw");
        waitUntil(() -> app.GetGroupInfo(601) != null && app.GetGroupInfo(602) != null);
        SearchGroupActivity search = open(SearchGroupActivity.class,
                new Intent(app, SearchGroupActivity.class).putExtra("key", "读书"));
        ListView list = search.findViewById(R.id.list_result);
        // Both of her groups match 读书; typing the full name 读书会 narrows the list to one.
        assertEquals(2, rows(list));
        type(search, R.id.edit_search, "读书会");
        assertEquals(1, rows(list));
        // The first data row sits after any header rows, hence the offset by the header count.
        assertEquals("读书会", ((ImsGroupInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).m_szGroupName);
    }

    /** The creator renames the group, sets its introduction, notice, region and her card; all is kept. An empty name and
     *  a phone that is no mobile number are refused. */
    @Test
    public void groupInfoAndSettingsAreKept() throws Exception {
        people(true);
        login("alice", "pw");
        // Alice and Bob make 共2人.
        final GroupInfoActivity info = groupInfo("共2人");
        // An empty name is tried first and must give the empty-name toast before 书友会 is saved.
        edit(info, R.id.layout_header, SetGroupInfoTextActivity.class, "书友会", "", "群名称不能为空！");
        edit(info, R.id.layout_group_theme, SetGroupInfoTextActivity.class, "每月读一本书");
        edit(info, R.id.layout_group_bulletin, SetGroupInfoTextActivity.class, "周六见");
        // The name and the notice show on the info page as soon as their editors finish.
        assertEquals("书友会|周六见", text(info, R.id.text_groupname) + "|" + text(info, R.id.text_bulletin));
        click(info, R.id.group_address_layout);
        click(next(info, SetGroupRegionActivity.class), R.id.layout_province);
        ListView options = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        // The name at option 2 is read before the click so it can be compared with the address
        // text.
        final String province = (String) options.getAdapter().getItem(2);
        options.performItemClick(null, 2, 2);
        // With only a province picked, the address shows just the province name.
        waitUntil(() -> text(info, R.id.group_address).equals(province));
        click(info, R.id.group_card_layout);
        GroupMemberSettingActivity card = next(info, GroupMemberSettingActivity.class);
        edit(card, R.id.userset_nickname_layout, GroupMemberSettingTextActivity.class, "书虫");
        // 12345 is not a mobile number and is refused; an eleven-digit number starting with 138 is
        // accepted.
        edit(card, R.id.userset_cellphone_layout, GroupMemberSettingTextActivity.class, "13800000000", "12345", "请填写正确手机号");

        ((android.widget.CompoundButton) info.findViewById(R.id.checkbox_open)).setChecked(true);
        // Runs the work queued by the checked change before the relogin below.
        idle();
        relogin("alice");
        GroupInfoActivity again = groupInfo("共2人");
        ImsGroupInfo g = app.GetGroupInfo(601);
        // After logging in again the open setting reads 是, so the checkbox change was saved.
        assertEquals("是", text(again, R.id.group_show));
        // The city part adds nothing, so the stored place equals the province alone; the name,
        // theme and notice come back as saved.
        assertEquals("书友会|每月读一本书|周六见|" + province, g.m_szGroupName + "|" + g.m_szTheme + "|" + g.m_szBulletin
                + "|" + g.m_szGroupProvince + g.m_szGroupCity);
        click(again, R.id.group_card_layout);
        card = next(again, GroupMemberSettingActivity.class);
        // The card's nickname and phone come back as saved.
        assertEquals("书虫|13800000000", text(card, R.id.set_nickname_text) + "|" + text(card, R.id.set_cellphone_text));
    }

    /** A group placed in a city and then in another province keeps no city, on its page and on the server. */
    @Test
    public void anotherProvinceDropsTheGroupsCity() throws Exception {
        people(true);
        login("alice", "pw");
        final GroupInfoActivity info = groupInfo("共2人");
        click(info, R.id.group_address_layout);
        SetGroupRegionActivity region = next(info, SetGroupRegionActivity.class);
        // Province 2 and then city 1 are picked; the address shows the two names joined with
        // nothing between them.
        final String place = pick(region, R.id.layout_province, 2) + pick(region, R.id.layout_city, 1);
        waitUntil(() -> text(info, R.id.group_address).equals(place));
        // Picking province 3 afterwards leaves only that province in the address.
        final String province = pick(region, R.id.layout_province, 3);
        waitUntil(() -> text(info, R.id.group_address).equals(province));
        relogin("alice");
        waitUntil(() -> app.GetGroupInfo(601) != null);
        ImsGroupInfo g = app.GetGroupInfo(601);
        // The server copy keeps no city either: province plus city equals the new province alone.
        assertEquals(province, g.m_szGroupProvince + g.m_szGroupCity);
    }

    /** Opens the region's row and picks row i of its popup list; returns the picked name. */
    private String pick(Activity region, int row, int i) {
        click(region, row);
        ListView options = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        // The option's name is read before the click, because the popup may close once an option
        // is picked.
        String name = (String) options.getAdapter().getItem(i);
        options.performItemClick(null, i, i);
        return name;
    }

    /** Opens Bob's info from the member list and his settings popup; returns the popup. */
    private android.view.View bobsSettings(GroupInfoActivity info) {
        click(info, R.id.group_member_layout);
        GroupMemberActivity members = next(info, GroupMemberActivity.class);
        ListView list = members.findViewById(R.id.list_group_menber);
        // The member list holds exactly Alice and Bob.
        assertEquals(2, list.getAdapter().getCount());
        // Bob's row is 0 if the first member is 102, otherwise 1.
        int bob = ((ImsGroupMemberItem) list.getAdapter().getItem(0)).m_imsUserInfo.m_ulUserID == 102 ? 0 : 1;
        list.performItemClick(null, bob, bob);
        GroupMemberInfoActivity member = next(members, GroupMemberInfoActivity.class);
        assertEquals("Bob", text(member, R.id.text_groupnickname));
        // The right title button opens the member popup; its content view is returned for the View
        // overload of click.
        click(member, R.id.base_text_right1);
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The creator makes Bob a manager (he may then edit the group; he is not removed while one), then removes him. */
    @Test
    public void membersManagerAndRemoval() throws Exception {
        people(true);
        login("alice", "pw");
        android.view.View popup = bobsSettings(groupInfo("共2人"));
        click(popup, R.id.text_set_manager);
        // Bob is now a manager.
        waitUntil(() -> "设置成功！".equals(toast()));
        click(popup, R.id.text_delete);
        // While Bob is a manager the delete action opens no confirm dialog, so the latest alert
        // dialog is still null.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        relogin("bob");  // a manager may add members
        // Bob, as manager, sees the add-member row.
        assertEquals(android.view.View.VISIBLE, groupInfo("共2人").findViewById(R.id.add_group_member_layout).getVisibility());
        relogin("alice");
        popup = bobsSettings(groupInfo("共2人"));
        // The same row toggles the role, so a second click takes the manager role away.
        click(popup, R.id.text_set_manager);  // 取消管理员资格
        waitUntil(() -> "取消成功！".equals(toast()));
        click(popup, R.id.text_delete);
        // Once Bob is back to a normal member, the delete asks for confirmation and removes him.
        ok();
        waitUntil(() -> "删除群成员成功！".equals(toast()));
        relogin("bob");
        // Bob's group list is empty once the removal has reached the server.
        waitUntil(() -> app.m_GroupMgrImpl.GetGroupItem().isEmpty());
    }

    /** Alice invites Carol, who accepts in her to-do list; Bob leaves; Alice disbands the group. */
    @Test
    public void inviteAcceptLeaveAndDisband() throws Exception {
        people(true);
        login("alice", "pw");
        // The invite picker lists group 501's friends, so both must be loaded first.
        waitUntil(() -> app.GetUserItem(501) != null && app.GetUserItem(501).size() == 2);
        GroupInfoActivity info = groupInfo("共2人");
        click(info, R.id.add_group_member_layout);
        final InviteGroupMemberActivity invite = next(info, InviteGroupMemberActivity.class);
        pickCarol(invite);
        click(invite, R.id.base_text_right1);
        // Confirming the dialog sends the invite to Carol.
        ok();
        waitUntil(() -> invite.isFinishing());
        relogin("carol");
        ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class, new Intent(app, ToDoActivity.class)).setup().get();
        final ListView rows = todo.findViewById(R.id.list_todo);
        // Row 0 is clicked as the invite only after more than one row is counted.
        waitUntil(() -> rows.getAdapter().getCount() > 1);
        rows.performItemClick(null, 0, 0);
        final SearchGroupInfoActivity group = next(todo, SearchGroupInfoActivity.class);
        click(group, R.id.btn_accept);
        waitUntil(() -> group.isFinishing());

        relogin("bob");
        // Carol's acceptance makes three members; a normal member's exit row leaves the group.
        click(groupInfo("共3人"), R.id.group_exit_layout);
        ok();
        // Leaving also takes group 601 out of Bob's local data.
        waitUntil(() -> "退出群成功！".equals(toast()) && app.GetGroupInfo(601) == null);
        relogin("alice");
        // For the creator the same exit row disbands the group, whose count is back to 2.
        click(groupInfo("共2人"), R.id.group_exit_layout);
        ok();
        waitUntil(() -> "解散群成功！".equals(toast()));
        relogin("carol");
        // Carol's group list is empty after the disband.
        waitUntil(() -> app.m_GroupMgrImpl.GetGroupItem().isEmpty());
    }

    /** A member opens the group's chat from its info page, writes in it, and opens the group's info from the chat. */
    @Test
    public void groupChatFromGroupInfo() throws Exception {
        people(true);
        login("bob", "pw");
        waitUntil(() -> app.GetGroupInfo(601) != null);
        SearchGroupInfoActivity group = Robolectric.buildActivity(SearchGroupInfoActivity.class,
                new Intent(app, SearchGroupInfoActivity.class).putExtra("groupid", 601L)).setup().get();
        // For a member this button sends a message instead of asking to join.
        click(group, R.id.btn_add_chat);  // 发送消息
        Intent open = shadowOf(group).getNextStartedActivity();
        // The started intent names no class, so its component is resolved through the package
        // manager before the chat screen is built from it.
        open.setComponent(open.resolveActivity(app.getPackageManager()));
        Activity chat = Robolectric.buildActivity(RYChatActivity.class, open).setup().get();
        type(chat, R.id.rong_input, "大家好");
        click(chat, R.id.rong_send);
        idle();
        // Sending one text puts exactly one row in the message list.
        assertEquals(1, ((ListView) chat.findViewById(R.id.rong_message_list)).getAdapter().getCount());
        click(chat, R.id.base_image_right1);
        // The chat's right image opens the group's info for a result; the group's name on that
        // page confirms it is 601.
        Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("读书会", text(Robolectric.buildActivity(GroupInfoActivity.class, info).setup().get(), R.id.text_groupname));
    }
}
