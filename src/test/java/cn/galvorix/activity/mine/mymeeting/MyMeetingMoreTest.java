package cn.galvorix.activity.mine.mymeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

public class MyMeetingMoreTest extends AppTest {
    static final String DATA = ("{'collections':{'meeting':[{'id':'501','name':'Spring Forum','owner':'%1$s','status':1,"
            + "'starttime':'1900000000000','endtime':'1900000000000','ticketOvertime':'1900000000000'}],'meeting/ticket':["
            + "{'owner':'%1$s','meetingid':'501','name':'Amy','mobile':'13800000001','email':'a@x.cn','code':'246810','signin':'0','audit_Status':'2','other':'{}'},"
            + "{'owner':'%2$s','meetingid':'501','name':'Bob','mobile':'13800000002','code':'135790','signin':'0','audit_Status':'1'}]}}").replace('\'', '"');

    @Before
    public void data() {
        long me = account("amy", "pw1", "nickname", "Amy");
        long bob = account("bob", "pw2", "nickname", "Bob");
        server.load(new ByteArrayInputStream(String.format(DATA, me, bob).getBytes()));
        login("amy", "pw1");
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static int rows(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test
    public void ticketDetailShowsCodeAndLetsARejectedSignUpBeEdited() {
        MyMeetingActivity my = open(MyMeetingActivity.class, new Intent(app, MyMeetingActivity.class));
        my.findViewById(R.id.layout_meeting_tacket).performClick();
        MeetingTicketActivity t = open(MeetingTicketActivity.class, shadowOf(my).getNextStartedActivity());
        final ListView list = t.findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(list) == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        MeetingTicketDetailActivity d = open(MeetingTicketDetailActivity.class, shadowOf(t).getNextStartedActivity());
        assertEquals("NO.:246810", ((TextView) d.findViewById(R.id.text_code)).getText().toString());
        assertNotNull(((ImageView) d.findViewById(R.id.image_scan)).getDrawable());
        assertEquals("审核未通过，请点击修改", ((TextView) d.findViewById(R.id.text_verify_infor)).getText().toString());

        d.findViewById(R.id.layout_unverify_infor).performClick();
        MeetingEditActivity e = open(MeetingEditActivity.class, shadowOf(d).getNextStartedActivity());
        ((EditText) e.findViewById(R.id.edit_name)).setText("Amy Li");
        e.findViewById(R.id.button_enter).performClick();
        waitUntil(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        t = open(MeetingTicketActivity.class, new Intent(app, MeetingTicketActivity.class));
        final ListView again = t.findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(again) == 1);
        assertEquals("Amy Li", ((cn.galvorix.model.ImsMeetingTicket) again.getAdapter().getItem(again.getHeaderViewsCount())).base_Name);
    }
}
