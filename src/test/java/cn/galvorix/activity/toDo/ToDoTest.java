package cn.galvorix.activity.toDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.SearchUserInfoActivity;
import cn.galvorix.testsupport.AppTest;

/** The to-do tab: the user's bulletins newest first, each friend request with its state. */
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
}
