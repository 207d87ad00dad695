/*
 * Robolectric tests that follow the "my meeting" screens end to end: tickets and their edit flow,
 * favourites, business cards, returned meetings, sign-up statistics, QR sign-in and the admin
 * sign-in list. Each test starts from the fixture that data() loads, with Amy logged in, then
 * opens screens one after another, handing on each started intent. Lists and network results
 * arrive asynchronously, so assertions wait on row counts, toasts or views before they check text.
 * The scanner is driven by calling handleDecode directly. A shown QR code is read back by decoding
 * its bitmap with ZXing.
 */
package cn.galvorix.activity.mine.mymeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.galvorix.R;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.testsupport.AppTest;

public class MyMeetingMoreTest extends AppTest {
    /**
     * Fixture JSON keyed by collection, written with single quotes that replace() turns into
     * double quotes, so the text needs little escaping. %1$s is Amy's account id and %2$s is
     * Bob's. Meeting 501 carries both tickets; the tests show Amy's ticket (audit_Status 2) as
     * rejected and Bob's (audit_Status 1) as approved. Meeting 503 has status 2 and the opinion
     * that the returned-meeting page shows. Bob's "other" field is itself a JSON string holding
     * one key, because its \" escapes survive the quote replacement.
     */
    static final String DATA = ("{'collections':{'meeting':[{'id':'501','name':'Spring Forum','owner':'%1$s','status':1,'audit_Status':1,'province':'北京市','city':'北京市','banner':'',"
            + "'starttime':'1900000000000','endtime':'1900000000000','ticketOvertime':'1900000000000'},"
            + "{'id':'503','name':'Old Talk','owner':'%1$s','status':2,'province':'北京市','city':'北京市','banner':'',"
            + "'audit_Time':'1700000000000','audit_Opinion':'Poster missing'}],'fav':[{'kind':'meeting','owner':'%1$s','relId':'501'}],"
            + "'user/businesCard':[{'userid':'%1$s','company':'Co A'},{'userid':'%2$s','company':'Co B','position':'CTO'}],'meeting/ticket':["
            + "{'owner':'%1$s','meetingid':'501','name':'Amy','mobile':'13800000001','email':'a@x.cn','code':'246810','signin':'0','audit_Status':'2','other':'{}'},"
            + "{'owner':'%2$s','meetingid':'501','name':'Bob','mobile':'13800000002','code':'135790','signin':'0','audit_Status':'1','other':'{\\\"单位\\\":\\\"Co B\\\"}'}]}}").replace('\'', '"');

    /**
     * Bob's account id, kept for tests that add more of his records after setup.
     */
    private long bob;

    /**
     * Accounts must exist before load(), because their ids fill DATA's owner slots; login comes
     * last, so each test runs as Amy.
     */
    @Before
    public void data() {
        long me = account("amy", "pw1", "nickname", "Amy");
        bob = account("bob", "pw2", "nickname", "Bob");
        load(String.format(DATA, me, bob));
        login("amy", "pw1");
    }

    /**
     * Opens Amy's only ticket: my meeting, then the ticket list, then a click on its first row,
     * then the detail screen from the intent that click started.
     */
    private MeetingTicketDetailActivity myTicket() {
        Activity t = fromMyMeeting(R.id.layout_meeting_tacket, MeetingTicketActivity.class, 1);
        return open(MeetingTicketDetailActivity.class, shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void ticketDetailShowsCodeAndLetsARejectedSignUpBeEdited() {
        MeetingTicketDetailActivity d = myTicket();
        assertEquals("NO.:246810", ((TextView) d.findViewById(R.id.text_code)).getText().toString());
        assertNotNull(((ImageView) d.findViewById(R.id.image_scan)).getDrawable());
        assertEquals("审核未通过，请点击修改", ((TextView) d.findViewById(R.id.text_verify_infor)).getText().toString());

        // In the data Amy's ticket is rejected, so this row is clickable and opens the editor for
        // the sign-up.
        d.findViewById(R.id.layout_unverify_infor).performClick();
        MeetingEditActivity e = open(MeetingEditActivity.class, shadowOf(d).getNextStartedActivity());
        ((EditText) e.findViewById(R.id.edit_name)).setText("Amy Li");
        e.findViewById(R.id.button_enter).performClick();
        // Saving is asynchronous; the editor only finishes once the update is done, so waiting for
        // that keeps the result code check from running too early.
        waitUntil(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // A new ticket list, loaded afresh, shows that the new name reached the stored ticket and
        // not just the screen that edited it.
        final ListView again = open(MeetingTicketActivity.class, new Intent(app, MeetingTicketActivity.class)).findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(again) == 1);
        assertEquals("Amy Li", ((ImsMeetingTicket) again.getAdapter().getItem(0)).base_Name);
    }

    @Test
    public void signUpDetailShowsTheRejectedSignUpAsEdited() {
        final ListView tickets = open(MeetingTicketActivity.class, new Intent(app, MeetingTicketActivity.class)).findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(tickets) == 1);
        ImsMeetingTicket t = (ImsMeetingTicket) tickets.getAdapter().getItem(0);
        // The sign-up screen reads the m_-prefixed fields, so the test copies the list's values
        // into them before passing the ticket as the "meetingticket" extra.
        t.m_szTicketName = t.base_Name;
        t.m_szOther = t.other;
        t.m_ulTicketStatus = t.audit_Status;
        t.m_imsMeeting.m_ulTicketOverTime = t.m_imsMeeting.m_ulEndTime = 1900000000L;
        MeetingSignOKActivity ok = open(MeetingSignOKActivity.class, new Intent(app, MeetingSignOKActivity.class).putExtra("meetingticket", t));
        ok.findViewById(R.id.layout_unverify_infor).performClick();
        Intent edit = shadowOf(ok).getNextStartedActivity();
        MeetingEditActivity e = open(MeetingEditActivity.class, edit);
        ((EditText) e.findViewById(R.id.edit_name)).setText("Amy Li");
        e.findViewById(R.id.button_enter).performClick();
        waitUntil(e::isFinishing);
        // Robolectric does not return results between activities on its own; the editor's code and
        // data are handed back so the sign-up screen's result handling runs and shows the new
        // name.
        shadowOf(ok).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("Amy Li", ((TextView) ok.findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void signInRowsShowTheHolderAndLeaveTheCachedMeetingAddress() {
        // The "sigin" extra set to true opens the ticket list in its sign-in form, where each row
        // shows the holder's name and mobile instead of an address.
        final ListView sign = open(MeetingTicketActivity.class, new Intent(app, MeetingTicketActivity.class).putExtra("sigin", true))
                .findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(sign) == 1);
        assertEquals("姓名：Amy  |  手机号：13800000001", cell(sign, 0, R.id.text_address));
        // The index skips any header rows to reach the first ticket. The fixture gives the meeting
        // no address, and the row's meeting still holds an empty one.
        assertEquals("", ((ImsMeetingTicket) sign.getAdapter().getItem(sign.getHeaderViewsCount())).meeting.address);
    }

    /** Opens the screen a row of MyMeetingActivity starts, and waits for its list to show n rows. */
    private Activity fromMyMeeting(int row, Class<? extends Activity> c, int n) {
        MyMeetingActivity my = open(MyMeetingActivity.class, new Intent(app, MyMeetingActivity.class));
        my.findViewById(row).performClick();
        Activity a = open(c, shadowOf(my).getNextStartedActivity());
        final ListView list = a.findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(list) == n);
        // Clicks the first list position, which starts the next screen on the returned activity;
        // callers read that intent from it.
        list.performItemClick(null, 0, 0);
        return a;
    }

    @Test
    public void favouritesListOpensTheMeeting() {
        Activity f = fromMyMeeting(R.id.layout_meeting_favourite, MeetingFavouriteActivity.class, 1);
        // Amy's favourite refers to meeting 501, so the favourite row opens the meeting with that
        // id.
        assertEquals("501", shadowOf(f).getNextStartedActivity().getStringExtra("meetingbaseid"));
    }

    @Test
    public void cardsListShowsOthersCardsAndTheirDetail() {
        // Only one row is expected: the fixture has Amy's own card and Bob's, and only Bob's is
        // listed.
        Activity c = fromMyMeeting(R.id.layout_idcard, MyCardsActivity.class, 1);
        UserCardActivity u = open(UserCardActivity.class, shadowOf(c).getNextStartedActivity());
        // not a friend: the company and position only
        assertEquals("Co B", ((TextView) u.findViewById(R.id.text_company)).getText().toString());
        assertEquals("CTO", ((TextView) u.findViewById(R.id.text_position)).getText().toString());
    }

    @Test
    public void cardsListLoadsTheNextPage() {
        // Each pass makes a new account and a card for it. With Bob's card that is 17 other
        // people's cards.
        for (int i = 0; i < 16; i++) {
            collections("\"user/businesCard\":[{\"userid\":\"" + account("user" + i, "pw") + "\",\"company\":\"Co " + i + "\"}]");
        }
        MyCardsActivity c = open(MyCardsActivity.class, new Intent(app, MyCardsActivity.class));
        final ListView list = c.findViewById(R.id.list_meeting_ticket);
        // The first page holds 16 of the 17 cards. Clicking the first child of the last adapter
        // item, the footer, loads the 17th.
        waitUntil(() -> rows(list) == 16);
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick(); // 加载更多
        waitUntil(() -> rows(list) == 17);
    }

    @Test
    public void returnedMeetingShowsItsReason() {
        // Meeting 503, with status 2, is the one expected on the returned page.
        MyMeetingManagerActivity m = open(MyMeetingManagerActivity.class, new Intent(app, MyMeetingManagerActivity.class));
        m.findViewById(R.id.layout_return).performClick();
        idle();
        Fragment f = fragment(m, MyMeetingReturnListFragment.class);
        final ListView list = f.getView().findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(list) == 1);
        // The row view is built by the adapter rather than taken from the screen; its more button
        // shows the check action, whose click starts the reason screen from the manager activity.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.image_more).performClick();
        row.findViewById(R.id.text_check).performClick();
        MeetingReturnReasonActivity r = open(MeetingReturnReasonActivity.class, shadowOf(m).getNextStartedActivity());
        assertEquals("Poster missing", ((TextView) r.findViewById(R.id.text_reason)).getText().toString());
    }

    @Test
    public void signUpStatisticsOfAManagedMeetingNameTheMembers() {
        MyMeetingManagerActivity m = open(MyMeetingManagerActivity.class, new Intent(app, MyMeetingManagerActivity.class));
        m.findViewById(R.id.layout_approve).performClick();
        idle();
        Fragment f = fragment(m, MyMeetingApproveListFragment.class);
        final ListView list = f.getView().findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        // The approved meeting's row opens its management screen. tv_2 is expected to reach "2",
        // matching the two tickets of meeting 501.
        MeetingManageNewActivity manage = next(m, MeetingManageNewActivity.class);
        waitText(manage, R.id.tv_2, "2");
        manage.findViewById(R.id.ll_2).performClick(); // 报名
        View table = next(manage, MeetingStatisticsActivity.class).findViewById(R.id.contentView);
        // Statistics load asynchronously; both sign-ups must appear as numbered cells, Amy first
        // and Bob second.
        waitUntil(() -> cells(table).contains("|1　Amy|") && cells(table).contains("|2　Bob|"));
    }

    /** The texts of the table's cells, each between bars. */
    private static String cells(View v) {
        // A TextView adds its text and a closing bar. A group adds an opening bar and then each
        // child in order, so a group holding a TextView "x" gives "|x|", and any other kind of
        // view gives a single "|".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        String s = "|";
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            s += cells(((android.view.ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** The scanner as the intent opens it, handed a decoded QR code (silent: no beep sound). */
    private MyScanCodeActivity scan(Intent i, String text) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Calling handleDecode directly skips the camera; the Result holds only the text and the
        // QR_CODE format, with no raw bytes or points.
        MyScanCodeActivity s = open(MyScanCodeActivity.class, i);
        s.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return s;
    }

    /**
     * The meetingid and placeid extras open the scanner the way the admin signs tickets in for
     * meeting 501.
     */
    private MyScanCodeActivity adminScan(String text) {
        return scan(new Intent(app, MyScanCodeActivity.class).putExtra("meetingid", "501").putExtra("placeid", "0"), text);
    }

    @Test
    public void scannedTicketIsSignedIn() {
        // A link of a different form, with no ticketcode parameter, is refused with a toast and
        // starts nothing.
        adminScan("http://other.example/x");
        assertEquals("读取失败,非票据二维码！", ShadowToast.getTextOfLatestToast());
        // 135790 is Bob's ticket code in the fixture, so the sign screen that starts is for Bob.
        final MyScanCodeActivity s = adminScan("http://meeting.example/site_app/edm.aspx?id=87&ticketcode=135790");
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent sign = shadowOf(s).getNextStartedActivity();
        assertEquals(MeetingCodeSignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("Bob", sign.getStringExtra("name"));
    }

    @Test
    public void signInShowsTheTicketsOtherAnswers() {
        final MyScanCodeActivity s = adminScan("http://meeting.example/site_app/edm.aspx?id=87&ticketcode=135790");
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        MeetingCodeSignActivity sign = open(MeetingCodeSignActivity.class, shadowOf(s).getNextStartedActivity());
        LinearLayout other = sign.findViewById(R.id.layout_other);
        // Bob's "other" JSON holds one key, so the screen adds exactly one row, formatted as key,
        // colon, value.
        assertEquals(1, other.getChildCount());
        assertEquals("单位：Co B", ((TextView) other.getChildAt(0).findViewById(R.id.text_other)).getText().toString());
    }

    @Test
    public void ticketHolderScansTheMeetingsCode() throws Exception {
        // The meeting's own QR code as the admin screen shows it; Amy then scans it from her
        // ticket.
        String text = shownCode(open(MyMeetingScanCodeActivity.class,
                new Intent(app, MyMeetingScanCodeActivity.class).putExtra("meetingid", "501")));

        MeetingTicketDetailActivity d = myTicket();
        d.findViewById(R.id.btn_signin).performClick();
        // The scanner is opened with the intent the ticket's sign-in button started, so it runs in
        // the holder's mode, not the admin's.
        final MyScanCodeActivity s = scan(shadowOf(d).getNextStartedActivity(), text);
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("Amy", shadowOf(s).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void refreshedCodeIsTheMeetingsNewCode() throws Exception {
        MyMeetingScanCodeActivity code = open(MyMeetingScanCodeActivity.class,
                new Intent(app, MyMeetingScanCodeActivity.class).putExtra("meetingid", "501"));
        String before = shownCode(code);
        // The right title button asks to renew the code; confirm() accepts its dialog, and the
        // success toast marks the server's reply.
        code.findViewById(R.id.base_text_right1).performClick();
        confirm();
        waitUntil(() -> "二维码更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        String after = shownCode(code);
        // The new code must differ from the old one.
        assertNotEquals(before, after);
        // the screen opened again shows the same new code from the server
        assertEquals(after, shownCode(open(MyMeetingScanCodeActivity.class,
                new Intent(app, MyMeetingScanCodeActivity.class).putExtra("meetingid", "501"))));
    }

    /** The text of the QR code the screen shows, once made from the server's reply. */
    /** The text of the QR code the screen shows, read as the pure code image it is. */
    private static String shownCode(MyMeetingScanCodeActivity code) throws Exception {
        final ImageView img = code.findViewById(R.id.image_scan);
        // the layout's placeholder is a bitmap too: wait for the code made from the server's reply
        waitUntil(() -> img.getDrawable() instanceof BitmapDrawable && shadowOf(img.getDrawable()).getCreatedFromResId() != R.mipmap.ic_launcher);
        // The bitmap is copied into ARGB ints, one per pixel in row order, which is the form
        // RGBLuminanceSource takes.
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells the reader the image is only the code, with no background to search.
        // decode throws if no code is found, hence throws Exception.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void signUpListShowsAMemberAndTheAdminSignsOneIn() {
        // placeid "-1" lists both tickets of meeting 501, so two rows are expected: Amy at
        // position 0 and Bob at position 1.
        MyMeetingSiginListActivity l = open(MyMeetingSiginListActivity.class, new Intent(app, MyMeetingSiginListActivity.class)
                .putExtra("meetingid", "501").putExtra("placeid", "-1"));
        final ListView list = l.findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(list) == 2);
        list.performItemClick(null, 1, 0);
        MyMeetingSigninDeatilActivity d = open(MyMeetingSigninDeatilActivity.class, shadowOf(l).getNextStartedActivity());
        assertEquals("Bob", ((TextView) d.findViewById(R.id.text_name)).getText().toString());
        assertEquals("审核通过！", ((TextView) d.findViewById(R.id.text_hint)).getText().toString());

        // Pressing the sign-in button with no row checked only shows a toast.
        l.findViewById(R.id.base_text_right1).performClick();
        assertEquals("请选择签到人员！", ShadowToast.getTextOfLatestToast());
        // The check is clicked on a row view the adapter builds, not the one on screen; the
        // assertion that follows depends on that click marking Bob in the adapter's data.
        list.getAdapter().getView(1, null, list).findViewById(R.id.image_check).performClick();
        l.findViewById(R.id.base_text_right1).performClick();
        waitUntil(() -> rows(list) == 1); // Bob is signed in: only Amy is left to sign in
        assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInDetailShowsTheExtraFieldsOnceAfterReturningToIt() {
        // Adds a third ticket for meeting 501, Cat's, whose "other" JSON holds one key, so the
        // list grows to three rows with Cat at position 2.
        collections("\"meeting/ticket\":[{\"owner\":\"" + bob + "\",\"meetingid\":\"501\",\"name\":\"Cat\",\"signin\":\"0\","
                + "\"audit_Status\":\"1\",\"other\":\"{\\\"公司\\\":\\\"Co C\\\"}\"}]");
        MyMeetingSiginListActivity l = open(MyMeetingSiginListActivity.class, new Intent(app, MyMeetingSiginListActivity.class)
                .putExtra("meetingid", "501").putExtra("placeid", "-1"));
        final ListView list = l.findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(list) == 3);
        list.performItemClick(null, 2, 0);
        // A controller is kept, unlike open(), so the test can drive the screen through pause,
        // stop and restart afterwards.
        ActivityController<MyMeetingSigninDeatilActivity> d = Robolectric.buildActivity(MyMeetingSigninDeatilActivity.class,
                shadowOf(l).getNextStartedActivity()).setup();
        assertEquals("Cat", ((TextView) d.get().findViewById(R.id.text_name)).getText().toString());
        d.pause().stop().restart().start().resume(); // back from the dialer
        ViewGroup other = d.get().findViewById(R.id.layout_other);
        // Only one extra field row may exist after the screen returns; adding the rows again on
        // restart would give two.
        assertEquals(1, other.getChildCount());
    }

    /** The manager screen's page of the given kind. */
    private static Fragment fragment(MyMeetingManagerActivity m, Class<? extends Fragment> c) {
        // Returns the first attached fragment of the class, or null if none is attached; the
        // callers then dereference it without a check.
        for (Fragment x : m.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(x)) {
                return x;
            }
        }
        return null;
    }
}
