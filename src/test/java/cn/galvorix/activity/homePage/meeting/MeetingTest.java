/*
 * Robolectric tests of the meeting screens against the test server: the list and its type filter,
 * the detail screen with its favourite and map, the newer detail fed over the event bus, sign-up
 * with an SMS code and extra people under one ticket, and the contacts card deck. Before each
 * test, data() seeds two accounts plus the meeting and business-card collections, then logs in as
 * Amy. Most checks go through waitUntil because the screens fill from server replies. The sign-up
 * tests reach MeetingSignUpActivity through detail() and signUp(), so the detail screen decides
 * whether a sign-up is new or continues an existing ticket.
 */
package cn.galvorix.activity.homePage.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.swipecards.MyContactsActivity;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.testsupport.AppTest;

public class MeetingTest extends AppTest {
    /**
     * Seed data is written with single quotes and turned into JSON by replace. The two %s slots
     * take Amy's and Bob's ids, so each business card belongs to a real account. Meeting 501 is
     * the only one of type 互联网 and the only one with an address, and it has no price field; 502
     * gives the list a second row.
     */
    static final String DATA = ("{'collections':{'meeting':["
            + "{'id':'501','name':'Spring Forum','type':'互联网','city':'北京市','address':'长安街1号','starttime':'1900000000000',"
            + "'ticketOvertime':'1900000000000','banner':'','province':'北京市','quota':100,'people':0,'isShowJoinBtn':1,'status':1,'brief':'<p>agenda</p>','sponsor':'Org A'},"
            + "{'id':'502','name':'Talent Day','type':'人才培养','province':'山东省','city':'济南市','banner':'','quota':100,'isShowJoinBtn':1,'status':1,'brief':''}],"
            + "'user/businesCard':[{'userid':'%s','company':'Co A'},{'userid':'%s','company':'Co B','position':'CTO'}]}}").replace('\'', '"');

    /**
     * Amy's account id, kept for the tests that seed tickets owned by her.
     */
    long me;

    @Before
    public void data() {
        // Amy's mobile 13800000001 is the one the first sign-up enters. Bob exists so that the
        // contacts deck has someone else's card.
        me = account("amy", "pw1", "nickname", "Amy", "mobile", "13800000001", "limit", "5000", "daylLimit", "20000");
        long bob = account("bob", "pw2", "nickname", "Bob");
        // The seed data is filled in with the ids just returned, so the cards' userid values match
        // the two accounts.
        load(String.format(DATA, me, bob));
        login("amy", "pw1");
    }

    private MeetingDetailActivity detail() {
        // Opens meeting 501 through the meetingbaseid extra and returns only after its title has
        // arrived, so callers can click controls that depend on the loaded meeting.
        final MeetingDetailActivity d = open(MeetingDetailActivity.class, new Intent(app, MeetingDetailActivity.class).putExtra("meetingbaseid", "501"));
        final TextView title = d.findViewById(R.id.text_title);
        waitUntil(() -> "Spring Forum".equals(title.getText().toString()));
        return d;
    }

    @Test
    public void listFilteredByTypePopup() {
        MeetingActivity a = open(MeetingActivity.class, new Intent(app, MeetingActivity.class));
        final ListView list = a.findViewById(R.id.list_meeting);
        // Waits for both seeded meetings first, so the later drop to one row comes from the filter
        // and not from a partial load.
        waitUntil(() -> rows(list) == 2);
        a.findViewById(R.id.layout_meet_type).performClick();
        // The popup is read from the application shadow's latest popup window.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        ListView types = p.getContentView().findViewById(R.id.list_view);
        // Position 1 is the 互联网 type. Only meeting 501 has it, so the list goes from 2 rows to 1.
        types.performItemClick(null, 1, 1); // 互联网
        waitUntil(() -> rows(list) == 1);
    }

    @Test
    public void detailShowsMeetingAndTogglesFavourite() {
        MeetingDetailActivity d = detail();
        // Meeting 501 carries no price in the seed data, and the screen shows 免费 for it.
        assertEquals("免费", ((TextView) d.findViewById(R.id.text_price)).getText().toString());
        d.findViewById(R.id.layout_detail_web).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        // The web screen opened from the detail receives the meeting brief, which contains agenda.
        assertTrue(web.getStringExtra("content").contains("agenda"));
        d.findViewById(R.id.base_image_right1).performClick();
        // isCollection is read with a default of false, so a result without the extra keeps the
        // wait going rather than passing it.
        waitUntil(() -> shadowOf(d).getResultIntent() != null && shadowOf(d).getResultIntent().getBooleanExtra("isCollection", false));
        // the server keeps the favourite: a new detail screen shows it, and a click takes it back
        final MeetingDetailActivity again = detail();
        again.findViewById(R.id.base_image_right1).performClick();
        // The default here is true, so only an explicit false extra ends the wait.
        waitUntil(() -> !shadowOf(again).getResultIntent().getBooleanExtra("isCollection", true));
    }

    /** The newer detail screen shows the meeting that the sign-up or the meeting editor sends on the bus. */
    @Test
    public void newDetailShowsTheMeetingItIsSent() {
        // Opened with a long meetingid. The title checked below comes from the ImsMeeting posted
        // on the default EventBus.
        MeetingNewDetailActivity d = open(MeetingNewDetailActivity.class,
                new Intent(app, MeetingNewDetailActivity.class).putExtra("meetingid", 501L));
        ImsMeeting meeting = new ImsMeeting();
        meeting.m_ulMeetingID = 501;
        meeting.m_szName = "Spring Forum";
        meeting.m_szBrief = "<p>agenda</p>";
        meeting.m_bIsChange = true;
        // Posted after the screen is open, because a plain EventBus post reaches only subscribers
        // that are already registered.
        EventBus.getDefault().post(meeting);
        assertTrue(shown(d));
        assertEquals("Spring Forum", text(d, R.id.text_title));
    }

    @Test
    public void detailOpensTheMapOfTheMeetingsPlace() {
        // Set before the detail screen opens. The entry's address matches 501's 长安街1号, and its
        // latitude 39.9050 is the value the map intent is checked for.
        System.setProperty("location.places", "会场:长安街1号@39.9050,116.4010");
        MeetingDetailActivity d = detail();
        View nav = d.findViewById(R.id.layout_navigation);
        // Waits for the navigation row to become visible before clicking it.
        waitUntil(() -> nav.getVisibility() == View.VISIBLE);
        nav.performClick();
        MeetingMapActivity map = next(d, MeetingMapActivity.class);
        // 39.9050 from the property arrives as 39.905; the 1e-9 delta absorbs double rounding.
        assertEquals(39.905, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
        // System properties are process-wide, so this one is removed once the map has been
        // checked.
        System.clearProperty("location.places");
    }

    /** Whether the screen started an activity of class c (the permission screen may come first). */
    private static boolean started(Activity a, Class<?> c) {
        // Reads started intents one at a time until one targets c, and returns false when the
        // queue runs dry. Every intent it reads is consumed, including any before the match, so a
        // later call sees only later starts.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens 501's detail, presses enter and opens the sign-up screen from the intent the detail
     * started. It then fills the first person's name, mobile and e-mail into the fields with ids
     * 1000 to 1002.
     */
    private MeetingSignUpActivity signUp(String mobile) {
        MeetingDetailActivity d = detail();
        d.findViewById(R.id.layout_enter).performClick();
        MeetingSignUpActivity s = open(MeetingSignUpActivity.class, shadowOf(d).getNextStartedActivity());
        ((EditText) s.findViewById(1000)).setText("Amy Li");
        ((EditText) s.findViewById(1001)).setText(mobile);
        ((EditText) s.findViewById(1002)).setText("amy@example.com");
        return s;
    }

    @Test
    public void signUpNeedsTheSmsCodeThenASecondPersonJoinsOnTheTicketOnce() {
        MeetingSignUpActivity s = signUp("13800000001");
        s.findViewById(R.id.text_sendcode).performClick();
        // threadsEnd is called before the server's SMS log is read.
        waitUntil(() -> "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        threadsEnd(MeetingSignUpActivity.class);
        // The code is the first run of four digits in the first SMS the server recorded.
        Matcher m = Pattern.compile("(\\d{4})").matcher(server.smsMessages().get(0));
        assertTrue(m.find());
        String code = m.group(1);
        EditText edit = s.findViewById(R.id.edit_code);
        // Picks a wrong code that always differs from the real one: 1111, or 2222 when the real
        // code is 1111.
        edit.setText(code.equals("1111") ? "2222" : "1111");
        s.findViewById(R.id.button_enter).performClick();
        // A wrong code gives this toast and starts no ticket screen.
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(started(s, MeetingTicketDetailActivity.class));
        edit.setText(code);
        s.findViewById(R.id.button_enter).performClick();
        // With the right code the screen finishes and opens the ticket detail.
        waitUntil(() -> s.isFinishing());
        assertTrue(started(s, MeetingTicketDetailActivity.class));

        // the detail now continues the sign-up under the ticket: a second person joins on it; that mobile again is refused
        MeetingSignUpActivity again = signUp("13900000002");
        // Amy now holds a ticket, so the detail opens sign-up with mark continue. In this mode
        // enter succeeds without any SMS code.
        assertEquals("continue", again.getIntent().getStringExtra("mark"));
        again.findViewById(R.id.button_enter).performClick();
        waitUntil(again::isFinishing);
        assertTrue(started(again, MeetingTicketDetailActivity.class));
        // Entering the same mobile 13900000002 a second time is refused with a toast, and the
        // screen stays open.
        MeetingSignUpActivity twice = signUp("13900000002");
        twice.findViewById(R.id.button_enter).performClick();
        waitUntil(() -> "该手机号已报名！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());
    }

    /**
     * Under Amy's ticket she signs up a first person whose mobile has already joined, and a second person; the server
     * refuses the first, she changes that mobile and submits again: both join.
     */
    @Test
    public void signUpRefusedForAJoinedMobileSucceedsWithAnotherOne() {
        // Seeds ticket 9001, owned by Amy, so that sign-up continues under it. Ticket 9002, with
        // owner 0, already holds 13900000003, the mobile the first person uses below.
        load(("{'collections':{'meeting/ticket':[{'id':'9001','owner':'" + me + "','userid':'" + me + "','meetingid':'501',"
                + "'name':'Amy Li','mobile':'13800000001','email':'amy@example.com'},"
                + "{'id':'9002','owner':'0','meetingid':'501','name':'Carl','mobile':'13900000003','email':'carl@example.com'}]}}").replace('\'', '"'));
        MeetingSignUpActivity s = signUp("13900000003");
        assertEquals("continue", s.getIntent().getStringExtra("mark"));
        // The right button adds a second person's block, whose fields have ids 2000 to 2002.
        s.findViewById(R.id.base_text_right1).performClick(); // 代报名
        ((EditText) s.findViewById(2000)).setText("Dan");
        ((EditText) s.findViewById(2001)).setText("13900000004");
        ((EditText) s.findViewById(2002)).setText("dan@example.com");
        s.findViewById(R.id.button_enter).performClick();
        // The server refuses because 13900000003 has already joined. The screen stays open, so
        // only the first mobile has to change.
        waitUntil(() -> "该手机号已报名！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) s.findViewById(1001)).setText("13900000005");
        // Submits both people again; the second block still holds Dan.
        s.findViewById(R.id.button_enter).performClick();
        waitUntil(s::isFinishing);
        // the ticket shown last is the second person's
        Intent ticket = next(s);
        assertEquals(MeetingTicketDetailActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("13900000004", ((ImsMeetingTicket) ticket.getParcelableExtra("meetingticket")).mobile);
    }

    /** Under Amy's ticket she adds two more people and cancels the first of them: the one left joins. */
    @Test
    public void signUpAfterACancelSendsThePersonLeft() {
        // Only Amy's own ticket is seeded, so sign-up continues under it and no mobile is already
        // taken.
        load(("{'collections':{'meeting/ticket':[{'id':'9001','owner':'" + me + "','userid':'" + me + "','meetingid':'501',"
                + "'name':'Amy Li','mobile':'13800000001','email':'amy@example.com'}]}}").replace('\'', '"'));
        MeetingSignUpActivity s = signUp("13900000006");
        s.findViewById(R.id.base_text_right1).performClick(); // 代报名
        // The second click adds another block. The first added block uses ids 2000 to 2002 and the
        // second uses 3000 to 3002.
        s.findViewById(R.id.base_text_right1).performClick();
        ((EditText) s.findViewById(2000)).setText("Fay");
        ((EditText) s.findViewById(2001)).setText("13900000007");
        ((EditText) s.findViewById(2002)).setText("fay@example.com");
        // Cancels the block in the view with id 1, which holds Fay's entries, so Gus's block is
        // the one left.
        s.findViewById(1).findViewById(R.id.text_cancel).performClick();
        ((EditText) s.findViewById(3000)).setText("Gus");
        ((EditText) s.findViewById(3001)).setText("13900000008");
        ((EditText) s.findViewById(3002)).setText("gus@example.com");
        s.findViewById(R.id.button_enter).performClick();
        waitUntil(s::isFinishing);
        Intent ticket = next(s);
        assertEquals(MeetingTicketDetailActivity.class.getName(), ticket.getComponent().getClassName());
        // The ticket shown is Gus's, 13900000008, which shows the cancelled person was not sent.
        assertEquals("13900000008", ((ImsMeetingTicket) ticket.getParcelableExtra("meetingticket")).mobile);
    }

    @Test
    public void topCardOfTheContactsDeckIsTheFirstCard() {
        // Carl's card makes the deck two cards long, Bob's and Carl's, while Amy's own card is
        // left out.
        long carl = account("carl", "pw3", "nickname", "Carl");
        collections("'user/businesCard':[{'userid':'CARL','company':'Co C'}]".replace("CARL", String.valueOf(carl)).replace('\'', '"'));
        MyContactsActivity c = open(MyContactsActivity.class, new Intent(app, MyContactsActivity.class));
        final android.widget.AdapterView<?> deck = c.findViewById(R.id.frame);
        // Waits for both cards and for a selected view, which is the card on top.
        waitUntil(() -> deck.getAdapter().getCount() == 2 && deck.getSelectedView() != null);
        // The top card's company is compared with the adapter's item 0 rather than a fixed name,
        // so the check does not depend on card order.
        assertEquals(((ImsUserInfo) deck.getAdapter().getItem(0)).m_szCompany, text(deck.getSelectedView(), R.id.text_company));
    }

    @Test
    public void contactsShowOtherPeoplesCards() {
        MyContactsActivity c = open(MyContactsActivity.class, new Intent(app, MyContactsActivity.class));
        final android.widget.AdapterView<?> deck = c.findViewById(R.id.frame);
        // Of the two seeded cards only Bob's is listed; Amy's own card, Co A, is left out.
        waitUntil(() -> deck.getAdapter().getCount() == 1);
        assertEquals("Co B", ((ImsUserInfo) deck.getAdapter().getItem(0)).m_szCompany);
    }
}
