/*
 * Tests meeting search and the meeting's group list using shared data: two meetings, one news item
 * and one group. Before each test, data() creates two accounts, sets the second account as the
 * group's creator, and logs in the first one, so the viewer neither owns nor belongs to the group.
 * One test goes from the meetings screen through the general search to the meeting search results
 * and on to a detail intent. The other goes from a meeting detail to its group list.
 */
package cn.galvorix.activity.homePage.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.testsupport.AppTest;

public class MeetingSearchGroupTest extends AppTest {
    /**
     * Written with single quotes and turned into JSON by replacing them with double quotes; %s
     * gets the group creator's account id.
     */
    static final String DATA = ("{'collections':{'meeting':["
            + "{'id':'501','name':'Spring Forum','starttime':'1900000000000','groupid':'77','status':1,'banner':''},"
            + "{'id':'502','name':'Talent Day','status':1,'banner':''}],"
            + "'news':[{'id':'9','title':'Forum news'}],"
            + "'group':[{'groupid':'77','groupname':'Forum Group','groupcreator':'%s','grouptype':'1'}]}}").replace('\'', '"');

    @Before
    public void data() {
        account("amy", "pw1", "nickname", "Amy");
        long bob = account("bob", "pw2", "nickname", "Bob");
        // The group's creator is the second account, not the one that logs in below.
        load(String.format(DATA, bob));
        login("amy", "pw1");
    }

    @Test
    public void searchFromTheMeetingsScreenFindsMeetingsAndOpensTheDetail() {
        MeetingActivity m = open(MeetingActivity.class);
        m.findViewById(R.id.base_image_right2).performClick();
        SearchActivity search = next(m, SearchActivity.class);
        EditText edit = search.findViewById(R.id.edit_search);
        // "Forum" matches "Spring Forum" but not "Talent Day"; the news item is not a meeting, so
        // one meeting row is expected.
        edit.setText("Forum");
        // Firing the search editor action moves from SearchActivity to MeetingSearchActivity.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MeetingSearchActivity s = next(search, MeetingSearchActivity.class);
        final ListView list = s.findViewById(R.id.expert_search);
        // Header and footer views are counted by the adapter, so both are subtracted to get the
        // data rows.
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first data row sits after the headers, so its adapter position is the header count.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(((TextView) row.findViewById(R.id.text_meeting_title)).getText().toString().startsWith("Spring"));
        list.performItemClick(null, 0, 0);
        assertEquals("501", shadowOf(s).getNextStartedActivity().getStringExtra("meetingbaseid"));
    }

    @Test
    public void meetingGroupListedFromTheDetail() {
        MeetingDetailActivity d = Robolectric.buildActivity(MeetingDetailActivity.class,
                new Intent(app, MeetingDetailActivity.class).putExtra("meetingbaseid", "501")).setup().get();
        final TextView title = d.findViewById(R.id.text_title);
        // Waiting for the title makes sure meeting 501 has loaded before the group link is tapped.
        waitUntil(() -> "Spring Forum".equals(title.getText().toString()));
        d.findViewById(R.id.layout_group).performClick();
        // Builds the group screen from the intent the detail started, so the meeting's extras
        // reach it.
        MeetingAddGroupActivity g = Robolectric.buildActivity(MeetingAddGroupActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        final ListView list = g.findViewById(R.id.list_result);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Forum Group", ((ImsGroupInfo) list.getAdapter().getItem(0)).m_szGroupName);
        // not a member yet: the row offers to join
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_add_group).getVisibility());
    }
}
