/*
 * Exercises the meeting screens of the "mine" section against fixture data held by the test
 * server. The @Before step creates two accounts, substitutes their ids into DATA as owners, loads
 * it and logs in as the first account, so every test starts logged in with two meetings and two
 * tickets. The tests cover the ticket list, the sign-up pie chart, sign-in by ticket code, adding
 * and deleting sub-venues, and a draft that is saved, reopened and submitted. Most steps tap a
 * view and then poll with waitUntil, because the screens load their data asynchronously.
 */
package cn.galvorix.activity.mine.mymeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.view.PinChart;

public class MyMeetingTest extends AppTest {
    /**
     * The JSON is written with single quotes, which are turned into double quotes. %1$s is the
     * logged-in account's id and %2$s the second account's id. Meeting 501 has two tickets, one of
     * them signed in; meeting 502 has none.
     */
    static final String DATA = ("{'collections':{'meeting':[{'id':'501','name':'Spring Forum','owner':'%1$s','status':1},"
            + "{'id':'502','name':'Empty Talk','owner':'%1$s','status':1}],'meeting/ticket':["
            + "{'owner':'%1$s','meetingid':'501','name':'Amy','mobile':'13800000001','code':'246810','signin':'0'},"
            + "{'owner':'%2$s','meetingid':'501','name':'Bob','mobile':'13800000002','code':'135790','signin':'1'}]}}").replace('\'', '"');

    @Before
    public void data() {
        // account returns the new account's id, which is formatted into DATA; the arguments after
        // the password are key/value attributes.
        long me = account("amy", "pw1", "nickname", "Amy", "limit", "5000", "daylLimit", "20000");
        long bob = account("bob", "pw2", "nickname", "Bob");
        load(String.format(DATA, me, bob));
        login("amy", "pw1");
    }

    @Test
    public void myTicketsListed() {
        MyMeetingActivity my = Robolectric.buildActivity(MyMeetingActivity.class, new Intent(app, MyMeetingActivity.class)).setup().get();
        my.findViewById(R.id.layout_meeting_tacket).performClick();
        MeetingTicketActivity t = Robolectric.buildActivity(MeetingTicketActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        final ListView list = t.findViewById(R.id.list_meeting_ticket);
        // Header and footer views are subtracted from the count. Only one of the two tickets has
        // the logged-in account as owner, so one row is expected.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }

    private MyMeetingPinChartActivity chart(String meeting) {
        return Robolectric.buildActivity(MyMeetingPinChartActivity.class,
                new Intent(app, MyMeetingPinChartActivity.class).putExtra("meetingid", meeting)).setup().get();
    }

    @Test
    public void pieChartSharesComeFromTheSignUps() {
        final MyMeetingPinChartActivity c = chart("501");
        final PinChart pie = c.findViewById(R.id.view_chart1);
        // two sign-ups, one signed in: 1 of 3 parts is "应到", 2 of 3 "实到"
        waitUntil(() -> pie.humidity.length == 4);
        assertArrayEquals(new float[]{0, 120, 240, 0}, pie.humidity, 0f);
        assertEquals("实到(2)人【实际签到人数】", ((TextView) c.findViewById(R.id.text_3)).getText().toString());

        // Meeting 502 has no tickets, so its chart shows the empty-state text instead of shares.
        final MyMeetingPinChartActivity none = chart("502");
        final TextView label = none.findViewById(R.id.text_chart1);
        waitUntil(() -> "暂无报名人数".equals(label.getText().toString()));
    }

    private MyInputCodeActivity input(String code) {
        MyInputCodeActivity a = Robolectric.buildActivity(MyInputCodeActivity.class,
                new Intent(app, MyInputCodeActivity.class).putExtra("meetingid", "501").putExtra("placeid", "")).setup().get();
        ((EditText) a.findViewById(R.id.text_ticket_no)).setText(code);
        // Tapping the scan button submits the typed code.
        a.findViewById(R.id.button_scan).performClick();
        return a;
    }

    @Test
    public void signInByTicketCode() {
        // A code of only spaces is rejected before any request is made, which is why the toast is
        // checked without waiting.
        input("  ");
        assertEquals("票号不能为空", ShadowToast.getTextOfLatestToast());
        // 246810 is the code of the unsigned ticket for meeting 501, so the sign screen is opened
        // with that ticket holder's name.
        final MyInputCodeActivity ok = input("246810");
        // peek leaves the intent in place so that the next line can take it.
        waitUntil(() -> shadowOf(ok).peekNextStartedActivity() != null);
        Intent sign = shadowOf(ok).getNextStartedActivity();
        assertEquals(MeetingCodeSignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("Amy", sign.getStringExtra("name"));
    }

    private static void addPlace(MeetingPlaceManagerActivity m, String name) {
        m.findViewById(R.id.layout_add).performClick();
        // The dialog opened by the add tap is the latest one, and its custom view is the name
        // field.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the add request's reply be handled before the caller checks the list.
        idle();
    }

    @Test
    public void placesAddedOnceAndDeleted() {
        // Unlike the other screens here, this one is given the meeting id as a long extra.
        MeetingPlaceManagerActivity m = Robolectric.buildActivity(MeetingPlaceManagerActivity.class,
                new Intent(app, MeetingPlaceManagerActivity.class).putExtra("meetingid", 501L)).setup().get();
        assertTrue(shown(m));
        final ListView list = m.findViewById(R.id.list_group_manager);
        addPlace(m, "Hall A");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Adding the same name a second time is refused with a toast, so the list keeps one entry.
        addPlace(m, "Hall A");
        assertEquals("已存在该分会场", ShadowToast.getTextOfLatestToast());
        // Builds the only row's view directly and taps its delete control, which should empty the
        // list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_cancel).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void savedDraftReopensAsSavedAndIsSubmitted() throws Exception {
        MyMeetingPostMeetingActivity p = Robolectric.buildActivity(MyMeetingPostMeetingActivity.class,
                new Intent(app, MyMeetingPostMeetingActivity.class)).setup().get();
        // With nothing filled in, the save stops at its first check, the meeting category.
        p.findViewById(R.id.layout_save).performClick();
        assertEquals("请选择会议分类", ShadowToast.getTextOfLatestToast());
        // what the set-text, type and location screens hand back
        int[] ids = {R.id.text_type, R.id.text_name, R.id.text_location, R.id.text_specific_location, R.id.text_starttime,
                R.id.text_endtime, R.id.text_host, R.id.text_signup_endtime, R.id.text_selltikettime, R.id.text_number,
                R.id.text_notice_telephone, R.id.text_email, R.id.text_meetingcontent};
        // Each value belongs to the view id at the same index in ids.
        String[] values = {"互联网", "Autumn Summit", "北京市,北京市,东城区", "长安街2号", "2030-01-10 09:00", "2030-01-10 18:00",
                "Org A", "2030-01-05 09:00", "2030-01-01 09:00", "100", "13800000001", "a@example.com", "agenda"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) p.findViewById(ids[i])).setText(values[i]);
        }
        p.findViewById(R.id.layout_save).performClick();
        assertEquals("请上传会议宣传海报", ShadowToast.getTextOfLatestToast());
        // the poster upload's reply (the file server's name for the picture)
        java.lang.reflect.Field poster = MyMeetingPostMeetingActivity.class.getDeclaredField("m_imsgeUrl");
        poster.setAccessible(true);
        poster.set(p, "poster.png");
        p.findViewById(R.id.layout_save).performClick();
        // The screen finishes once the draft has been saved.
        waitUntil(p::isFinishing);
        assertEquals("已成功保存草稿", ShadowToast.getTextOfLatestToast());

        MyMeetingManagerActivity m = Robolectric.buildActivity(MyMeetingManagerActivity.class,
                new Intent(app, MyMeetingManagerActivity.class)).setup().get();
        final ListView drafts = m.findViewById(R.id.list_meeting_ticket);
        // The manager lists drafts; exactly one data row is expected once it has loaded.
        waitUntil(() -> drafts.getAdapter() != null && drafts.getAdapter().getCount() - drafts.getHeaderViewsCount() - drafts.getFooterViewsCount() == 1);
        // The first data row sits right after the header views.
        android.view.View row = drafts.getChildAt(drafts.getHeaderViewsCount());
        row.findViewById(R.id.image_more).performClick();
        // The more button opens the row's actions, and text_contact is the edit action.
        row.findViewById(R.id.text_contact).performClick(); // 编辑
        MyMeetingPostMeetingActivity draft = next(m, MyMeetingPostMeetingActivity.class);
        // The reopened draft must show every value that was saved, which proves the round trip.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], ((TextView) draft.findViewById(ids[i])).getText().toString());
        }
        // Submitting the reopened draft sends it for review, after which the screen finishes.
        draft.findViewById(R.id.layout_submit).performClick();
        waitUntil(draft::isFinishing);
        assertEquals("已成功提交审核", ShadowToast.getTextOfLatestToast());
    }
}
