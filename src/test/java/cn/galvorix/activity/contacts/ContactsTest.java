package cn.galvorix.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.AddFriendActivity;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.activity.toDo.ToDoActivity;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.testsupport.AppTest;

/** The contacts tab and adding a friend, against the backend stand-in. */
public class ContactsTest extends AppTest {

    private void data(String json) throws Exception {
        server.load(new ByteArrayInputStream(json.getBytes("UTF-8")));
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The next screen a screen started, opened with the app's own intent. */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent.getComponent() == null) {
            // an implicit intent (the chat's rong:// address) goes where the manifest's filters send it
            intent.setComponent(intent.resolveActivity(from.getPackageManager()));
        }
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return open(c, intent);
    }

    @Test
    public void tabShowsFriendsByGroupGroupsAndDepartments() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        data("{\"collections\":{\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\",\"groupname\":\"同事\"}],"
                + "\"friend\":[{\"owner\":\"101\",\"friendid\":\"102\",\"groupid\":\"501\"}],"
                + "\"group\":[{\"groupid\":\"601\",\"groupname\":\"项目群\",\"groupcreator\":\"101\"}],"
                + "\"member\":[{\"groupid\":\"601\",\"userid\":\"101\",\"membertype\":\"1\"}],"
                + "\"department\":[{\"departid\":\"701\",\"departname\":\"研发部\",\"parentid\":\"0\"}],"
                + "\"departmember\":[{\"departid\":\"701\",\"userid\":\"101\"}]}}");
        login("alice", "pw");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.m_DepartMgrImpl.GetImsDepartItem().size() == 1 && app.GetGroupItem().size() == 1
                        && app.GetUserItem(501) != null && app.GetUserItem(501).size() == 1;
            }
        });
        ContactsActivity tab = open(ContactsActivity.class, new Intent(app, ContactsActivity.class));
        ExpandableListView friends = tab.findViewById(R.id.list_friend);
        boolean found = false;
        for (int i = 0; i < friends.getExpandableListAdapter().getGroupCount(); i++) {
            ImsGroupItem g = (ImsGroupItem) friends.getExpandableListAdapter().getGroup(i);
            found |= g.m_ulGroupID == 501 && "同事".equals(g.m_szGroupName) && friends.getExpandableListAdapter().getChildrenCount(i) == 1;
        }
        assertTrue(found);
        assertEquals(1, ((ListView) tab.findViewById(R.id.list_my_group)).getAdapter().getCount());
        assertEquals(2, ((ListView) tab.findViewById(R.id.list_depart)).getAdapter().getCount());  // the department and its member
    }

    @Test
    public void friendRequestShowsInToDoAndAcceptingMakesFriends() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        login("alice", "pw");
        final AddFriendActivity search = open(AddFriendActivity.class, new Intent(app, AddFriendActivity.class));
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText("bob");
        edit.onEditorAction(0);
        final ListView result = search.findViewById(R.id.list_result);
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
        send.findViewById(R.id.base_text_right1).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });

        app.Logout();
        login("bob", "pw");
        final ToDoActivity todo = open(ToDoActivity.class, new Intent(app, ToDoActivity.class));
        final ListView list = todo.findViewById(R.id.list_todo);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        list.performItemClick(null, 0, 0);
        Activity request = next(todo, cn.galvorix.activity.contacts.add.SearchUserInfoActivity.class);
        request.findViewById(R.id.btn_accept).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.m_IMCImpl.IsMyFriend(101);
            }
        });
    }

    /** A friend's details from the friends page and a chat with the friend through the IM stand-in. */
    @Test
    public void chatWithFriendShowsMessageInConversation() throws Exception {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        data("{\"collections\":{\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\",\"groupname\":\"同事\"}],"
                + "\"friend\":[{\"owner\":\"101\",\"friendid\":\"102\",\"groupid\":\"501\"}]}}");
        login("alice", "pw");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.GetUserItem(501) != null && app.GetUserItem(501).size() == 1;
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class);
        shadowOf(c.get()).setParent(host);
        ContactsActivity tab = c.setup().get();
        ExpandableListView friends = tab.findViewById(R.id.list_friend);
        int g = 0;
        while (((ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) {
            g++;
        }
        friends.expandGroup(g);
        friends.performItemClick(null, friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        Activity info = next(tab, UserInfosActivity.class);
        info.findViewById(R.id.btn_chat).performClick();
        Activity chat = next(info, RYChatActivity.class);
        ((EditText) chat.findViewById(R.id.rong_input)).setText("你好 Bob");
        chat.findViewById(R.id.rong_send).performClick();
        idle();
        ListView messages = chat.findViewById(R.id.rong_message_list);
        assertEquals(1, messages.getAdapter().getCount());
    }
}
