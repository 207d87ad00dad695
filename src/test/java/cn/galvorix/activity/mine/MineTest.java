/*
 * Robolectric tests that drive the app's personal-centre screens end to end: the centre itself,
 * settings, profile editing, cash withdrawal, coins, favourites and business cards. Each test
 * creates an account through inherited helpers, logs in, opens activities, clicks their views,
 * then checks toasts, dialogs, started intents, or what a fresh login returns. Server-side saves
 * are proved by logging out and back in, so the local user info is reloaded rather than trusted
 * from memory. Background work is awaited with polling `waitUntil` calls. The `Traffic` shadow
 * replaces `TrafficStats` counts for the settings test, and its static `rx` field is shared
 * between that test and the shadowed calls.
 */
package cn.galvorix.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.server.MyServerOrderBuyActivity;
import cn.galvorix.activity.mine.info.DefaultImageActivity;
import cn.galvorix.activity.mine.info.SetGenderActivity;
import cn.galvorix.activity.mine.info.SetRegionActivity;
import cn.galvorix.activity.mine.info.SetTextActivity;
import cn.galvorix.activity.mine.info.SetUserInfoActivity;
import cn.galvorix.activity.mine.mycoin.MyCoinActivity;
import cn.galvorix.activity.mine.mycoin.MyCoinDetailActivity;
import cn.galvorix.activity.mine.mymeeting.MyCardsActivity;
import cn.galvorix.activity.mine.mytechnology.MyTechnologyActivity;
import cn.galvorix.activity.mine.wealth.EncashmentActivity;
import cn.galvorix.activity.mine.wealth.EncashmentBankActivity;
import cn.galvorix.activity.mine.wealth.EncashmentRecordListActivity;
import cn.galvorix.activity.mine.wealth.EncashmentSuccessActivity;
import cn.galvorix.activity.mine.wealth.MyWealthActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.main.MainActivity;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.dealhead.CropImageActivity;

/**
 * Builds on `AppTest`, which supplies the `app` instance and the account, login, load, open, set,
 * rows, cell and wait helpers used throughout.
 */
public class MineTest extends AppTest {
    /** Logs in a new account with the given nickname. */
    private void user(String name, String nick) {
        // Every account made here gets the password "pw1", so later `login(name, "pw1")` calls in
        // the same test reuse it.
        account(name, "pw1", "nickname", nick);
        login(name, "pw1");
    }

    @Test
    public void centreSendsAGuestToLoginAndShowsTheUser() {
        PersonalCenterActivity guest = open(PersonalCenterActivity.class);
        // A guest tapping the not-logged-in header is sent to the login screen instead of seeing
        // any profile.
        assertEquals(cn.galvorix.activity.login.LoginActvity.class.getName(),
                opened(guest, R.id.layout_login_no).getComponent().getClassName());
        user("me", "小王");
        // A new centre is opened after login because the guest instance was built while no user
        // was logged in.
        PersonalCenterActivity centre = open(PersonalCenterActivity.class);
        assertEquals("昵称：小王", ((TextView) centre.findViewById(R.id.text_nickname)).getText().toString());
    }

    @Test
    public void feedbackFromSettingsReachesServer() {
        user("fb", "fb");
        MySettingActivity settings = open(MySettingActivity.class);
        Intent i = opened(settings, R.id.layout_feedback);
        assertEquals(FeedbackActivity.class.getName(), i.getComponent().getClassName());
        FeedbackActivity fb = open(FeedbackActivity.class, i);
        set(fb, R.id.edit_feedback, "太短");
        fb.findViewById(R.id.btn_submit).performClick();
        // "太短" has only two characters, so validation stops the submit with the minimum-length
        // toast before anything is sent.
        assertEquals("反馈意见不能少于11个字", ShadowToast.getTextOfLatestToast());
        set(fb, R.id.edit_feedback, "签到页面的地址显示不完整，请修正");
        set(fb, R.id.edit_email, "13912345678");
        fb.findViewById(R.id.btn_submit).performClick();
        // With a long enough text and a contact, the submission goes through and the reply appears
        // as an alert dialog; only its appearance is awaited, not its wording.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void logoutAnswersTheCentreAndEndsTheSession() {
        user("lo", "lo");
        MySettingActivity settings = open(MySettingActivity.class);
        settings.findViewById(R.id.text_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The settings screen reports logout to the centre with result code 100, which the centre
        // is expected to act on.
        assertEquals(100, shadowOf(settings).getResultCode());
        assertFalse(app.IsLogin());
    }

    @Test
    public void nicknameIsSavedOnServer() {
        user("nick", "旧名");
        Intent i = new Intent(app, SetTextActivity.class).putExtra("SET_TYPE", SetTextActivity.SET_USERINFO_NICKNAME);
        SetTextActivity set = open(SetTextActivity.class, i);
        EditText edit = set.findViewById(R.id.set_editText);
        // The editor opens prefilled with the current nickname, showing the screen read the
        // logged-in user's info.
        assertEquals("旧名", edit.getText().toString());
        edit.setText("新名");
        // `action_Right1` is the title bar's right-hand action; passing null works because the
        // save path does not use the clicked view.
        set.action_Right1(null);
        // The screen finishes only after the save completes, so waiting for `isFinishing` orders
        // the save before the relogin below.
        waitUntil(() -> set.isFinishing());
        app.Logout();
        login("nick", "pw1");
        // Logging in again reloads user info from the server, so this proves the nickname was
        // stored remotely and not just cached.
        assertEquals("新名", app.GetLocalUserInfo().m_szNickName);
    }

    @Test
    public void cashWithdrawalWithinTheBalanceGoesToTheRecords() {
        user("cash", "cash");
        // The "mymoney" extra is the balance the withdrawal limit is checked against.
        Intent w = new Intent(app, MyWealthActivity.class).putExtra("mymoney", 100.0);
        MyWealthActivity wealth = open(MyWealthActivity.class, w);
        EncashmentActivity amount = open(EncashmentActivity.class, opened(wealth, R.id.enchashment_btn));
        EditText edit = amount.findViewById(R.id.edit_encashment);
        edit.setText("200");
        amount.findViewById(R.id.enchashment_next_btn).performClick();
        // 200 exceeds the 100.0 balance, so the step is refused; the toast prints the balance as a
        // double, hence "100.0".
        assertEquals("当前现金为100.0元，提现不能超出可提现金额", ShadowToast.getTextOfLatestToast());
        edit.setText("50");
        // 50 is within the balance, so this tap moves on to the bank-details screen.
        final EncashmentBankActivity bank = open(EncashmentBankActivity.class, opened(amount, R.id.enchashment_next_btn));
        set(bank, R.id.text_select_bank, "中国银行");
        set(bank, R.id.edit_bank_account, "张三");
        set(bank, R.id.edit_bank_number, "6222");
        set(bank, R.id.edit_moblie, "13912345678");
        bank.findViewById(R.id.enchashment_next_btn).performClick();
        // "6222" has 4 digits, short of the 16 the bank form demands.
        assertEquals("银行卡号不能少于16位，请确认卡号是否正确。", ShadowToast.getTextOfLatestToast());
        set(bank, R.id.edit_bank_number, "6222020200112233");
        bank.findViewById(R.id.enchashment_next_btn).performClick();
        waitUntil(() -> bank.isFinishing());
        assertEquals(EncashmentSuccessActivity.class.getName(),
                shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
        final ListView records = Robolectric.buildActivity(EncashmentRecordListActivity.class).setup().get()
                .findViewById(R.id.list_news);
        // Header and footer rows are subtracted so only data rows count; exactly one means the 50
        // withdrawal was recorded.
        waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount() == 1);
    }

    @Test
    public void myCoinsShowTheSummaryAndOnlyMyRecords() {
        long me = account("coin", "pw1");
        login("coin", "pw1");
        // The record template takes the owner id through `%d`; everything else is identical
        // between the two loaded records.
        String rec = "{\"owner\":\"%d\",\"project\":\"签到\",\"type\":\"1\",\"value\":\"5\",\"sumvalue\":\"30\"}";
        // One record belongs to this user and one to id me + 1, so the list must filter by owner.
        load("{\"collections\":{\"jifen\":[" + String.format(rec, me) + "," + String.format(rec, me + 1) + "]}}");
        // the extras the centre's coin entry sends
        Intent i = new Intent(app, MyCoinActivity.class).putExtra("sumscore", "30").putExtra("addscore", "40")
                .putExtra("reducescore", "10").putExtra("logincount", "3");
        MyCoinActivity coins = open(MyCoinActivity.class, i);
        // The income total comes straight from the "addscore" extra with the 分 suffix added.
        assertEquals("40分", ((TextView) coins.findViewById(R.id.text_in)).getText().toString());
        final ListView list = coins.findViewById(R.id.list_view);
        // Only one of the two loaded records may show, the one whose owner is this user.
        waitUntil(() -> rows(list) == 1);
    }

    @Test
    public void collectionIsListedOpenedAndDeleted() {
        long me = account("fav", "pw1");
        login("fav", "pw1");
        // The favourite points at the policy item through relId "88001", so the list has to join
        // the two collections.
        load("{\"collections\":{\"policy\":[{\"id\":\"88001\",\"m_szNewsID\":\"88001\",\"m_szTitle\":\"创业补贴\"}],"
                + "\"fav\":[{\"kind\":\"sys\",\"owner\":\"" + me + "\",\"relId\":\"88001\",\"category\":\"政策\"}]}}");
        final MyCollectNewActivity favs = open(MyCollectNewActivity.class);
        final ListView list = favs.findViewById(R.id.list_collect);
        waitUntil(() -> rows(list) == 1);
        // Position getHeaderViewsCount() is the first data row, since header views come before
        // data in the list.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent open = shadowOf(favs).getNextStartedActivity();
        // The opened screen receives the news id from the joined policy item.
        assertEquals("88001", open.getStringExtra("newsid"));
        // The right title action comes before ticking the row's delete box and pressing delete.
        favs.action_Right1(null);
        ((CheckBox) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.cb_delete))
                .setChecked(true);
        favs.findViewById(R.id.text_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the success toast and the emptied list are awaited, since the delete finishes
        // asynchronously.
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 0);
    }
    @Test
    public void genderRegionAndDefaultAvatarAreSavedOnServer() {
        user("info", "info");
        SetUserInfoActivity info = open(SetUserInfoActivity.class);
        SetGenderActivity gender = open(SetGenderActivity.class, opened(info, R.id.userset_gender_layout));
        // Tapping the female row is the whole gender change; the relogin below expects gender
        // value 1.
        gender.findViewById(R.id.userset_female_layout).performClick();
        SetRegionActivity region = open(SetRegionActivity.class, opened(info, R.id.userset_location_layout));
        region.findViewById(R.id.layout_province).performClick();
        ListView options = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        // Item 1's text is kept to compare with the province the server returns after relogin.
        String province = (String) options.getAdapter().getItem(1);
        shadowOf(options).performItemClick(1);
        region.findViewById(R.id.btn_ok).performClick();
        // With only a province picked, OK is refused with a toast, yet the province alone must
        // still reach the server, as checked below.
        assertEquals("请选选择您的所在地", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.userset_headview_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_default).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        DefaultImageActivity images = open(DefaultImageActivity.class, pick);
        // Grid position 5 is the chosen default avatar, and it shows up as header value 5.
        shadowOf((GridView) images.findViewById(R.id.gridview_image)).performItemClick(5);
        images.action_Right1(null);
        // Robolectric does not route results between activities, so the avatar screen's result is
        // handed to the info screen by hand.
        shadowOf(info).receiveResult(pick, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        // The avatar save is asynchronous, so the test waits for the local header to change before
        // logging out.
        waitUntil(() -> app.GetLocalUserInfo().m_ulUserHeader == 5);
        app.Logout();
        login("info", "pw1");
        assertEquals(1, app.GetLocalUserInfo().m_usGender);
        assertEquals(province, app.GetLocalUserInfo().m_szProvince);
        assertEquals(5, app.GetLocalUserInfo().m_ulUserHeader);
    }

    @Test
    public void aNewProvinceClearsTheOldCityAndDistrictOnServer() {
        // The account starts with a full address so the test can see the city and district being
        // cleared.
        account("move", "pw1", "province", "北京市", "city", "北京市", "region", "东城区");
        login("move", "pw1");
        SetRegionActivity region = open(SetRegionActivity.class, new Intent(app, SetRegionActivity.class)
                .putExtra("province", "北京市").putExtra("city", "北京市").putExtra("region", "东城区"));
        region.findViewById(R.id.layout_province).performClick();
        ListView options = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        // Picking a new province without going on to choose a city is enough to change the stored
        // address.
        shadowOf(options).performItemClick(2); // 广东省, and no city chosen
        // Each poll logs out and back in, because the server's values only show up in a fresh
        // login's user info.
        waitUntil(() -> {
            app.Logout();
            login("move", "pw1");
            // City and district must be stored as empty strings, not left as the old values.
            return "广东省".equals(app.GetLocalUserInfo().m_szProvince) && "".equals(app.GetLocalUserInfo().m_szCity)
                    && "".equals(app.GetLocalUserInfo().m_szRegion);
        });
    }

    @Test
    public void centreOpensEachOfItsEntries() {
        user("walk", "走");
        MainActivity main = open(MainActivity.class);
        // Tab index 4 hosts the new personal centre as a child activity of the main screen.
        main.setCurrentTab(4);
        PersonalCenterNewActivity centre = (PersonalCenterNewActivity) main.getLocalActivityManager().getCurrentActivity();
        shadowOf(centre).setParent(main); // Robolectric's child activities keep no parent
        // The two arrays are parallel: each id at index n must start the screen class at the same
        // index.
        int[] ids = {R.id.image_head, R.id.layout_login, R.id.image_setting, R.id.layout1, R.id.layout2, R.id.layout3};
        Class<?>[] screens = {SetUserInfoActivity.class, SetUserInfoActivity.class, MySettingActivity.class,
                MyServerOrderBuyActivity.class, MyCollectNewActivity.class, MySettingActivity.class};
        for (int n = 0; n < ids.length; n++) {
            Intent i = opened(centre, ids[n]);
            assertEquals(screens[n].getName(), i.getComponent().getClassName());
            // Each target is built with the very intent the centre produced, so a screen that
            // fails on its extras breaks the test.
            Robolectric.buildActivity(screens[n].asSubclass(Activity.class), i).setup();
        }
        centre.findViewById(R.id.image_scan).performClick();
        // The scan button opens a dialog that shows the logged-in user's nickname.
        assertEquals("走", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_nickname)));
        // the older centre's grids: each label opens its screen
        PersonalCenterActivity old = open(PersonalCenterActivity.class);
        shadowOf(old).setParent(main);
        int opened = 0;
        for (int grid : new int[] {R.id.gridview_business, R.id.gridview_tool, R.id.gridview_OA}) {
            GridView g = old.findViewById(grid);
            for (int n = 0; n < g.getAdapter().getCount(); n++) {
                shadowOf(g).performItemClick(n);
                // Each click is counted only if it started an activity; taking the intent also
                // clears it before the next click.
                opened += shadowOf(old).getNextStartedActivity() != null ? 1 : 0;
            }
        }
        // Across the three grids, 13 items start a screen; any other items start none.
        assertEquals(13, opened);
    }

    @Test
    public void signatureAndAGalleryPhotoAreSavedOnServer() throws Exception {
        // The returned user id is needed to query the server's user page below.
        final long me = account("sig", "pw1");
        login("sig", "pw1");
        SetUserInfoActivity info = open(SetUserInfoActivity.class);
        final SetTextActivity sign = open(SetTextActivity.class, opened(info, R.id.userset_theme_layout));
        set(sign, R.id.set_editText, "天天向上");
        sign.action_Right1(null);
        waitUntil(() -> sign.isFinishing());
        // A real 300x200 PNG is written so the pick-then-crop path has an image it can decode.
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.findViewById(R.id.userset_headview_layout).performClick();
        Intent pick = opened(ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_img), info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked photo arrives as a file URI, as a gallery pick would deliver it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the picked photo makes the info screen start the cropper, taken here as its
        // next started activity.
        Intent crop = shadowOf(info).getNextStartedActivity();
        CropImageActivity cropper = open(CropImageActivity.class, crop);
        cropper.findViewById(R.id.btn_crop_ok).performClick();
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // the server counts the photos a user set
        waitUntil(() -> new Scanner(new URL(Cmd.HttpUrl + "v2/user/" + me).openStream(), "UTF-8").useDelimiter("\\A").next()
                .contains("headerphoto=1"));
        app.Logout();
        login("sig", "pw1");
        assertEquals("天天向上", app.GetLocalUserInfo().m_szTheme);
        assertEquals(1, app.GetLocalUserInfo().m_ulHeaderPhoto);
    }

    /**
     * Clicks a view, then takes and removes the next intent from Robolectric's started-activity
     * queue for the given activity; gives null when nothing was started.
     */
    private Intent opened(View view, Activity from) {
        view.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(View v) {
        // The view must be a `TextView`; anything else fails with a `ClassCastException`.
        return ((TextView) v).getText().toString();
    }

    @Test
    public void myCardIsSavedOnServerAndShownToAnotherHolder() {
        // Real name and mobile are set up front so the card forms can be checked for prefilled
        // values.
        account("card", "pw1", "realname", "张三", "mobile", "13912345678");
        long peer = account("peer", "pw1");
        // A business-card entry for the peer is loaded so that, after relogin, the peer has a card
        // list to look at.
        load("{\"collections\":{\"user/businesCard\":[{\"userid\":\"" + peer + "\"}]}}");
        login("card", "pw1");
        final MyCardsActivity cards = open(MyCardsActivity.class);
        // A one-element array holds the intent because the lambda cannot assign to a local
        // variable.
        final Intent[] next = new Intent[1];
        // With no card yet, the cards screen starts the fill-in form by itself, so the test waits
        // for that start.
        waitUntil(() -> (next[0] = shadowOf(cards).getNextStartedActivity()) != null); // no card yet: fill one in
        final PersonalInfoaActivity card = open(PersonalInfoaActivity.class, next[0]);
        assertEquals("张三", text(card, R.id.edit_name));
        card.findViewById(R.id.button_next).performClick();
        // The company field starts empty, so the first tap of next is refused.
        assertEquals("公司名称不能为空!", ShadowToast.getTextOfLatestToast());
        set(card, R.id.edit_companyname, "星火科技");
        set(card, R.id.edit_job, "经理");
        final PersonalInfosActivity contact = open(PersonalInfosActivity.class, opened(card, R.id.button_next));
        // The contact step carries over the mobile number from the account.
        assertEquals("13912345678", text(contact, R.id.edit_mobile));
        set(contact, R.id.edit_email, "zhang@");
        contact.findViewById(R.id.button_next).performClick();
        assertEquals("邮箱格式有误，请填写正确的邮箱！", ShadowToast.getTextOfLatestToast());
        set(contact, R.id.edit_email, "zhang@example.com");
        contact.findViewById(R.id.button_next).performClick();
        // A successful save finishes both form steps, the contact screen and the earlier card
        // screen.
        waitUntil(() -> contact.isFinishing() && card.isFinishing());
        app.Logout();
        login("peer", "pw1");
        final ListView list = open(MyCardsActivity.class).findViewById(R.id.list_meeting_ticket);
        waitUntil(() -> rows(list) == 1);
        // The peer sees the saved company in the first row, so the card reached the server and is
        // shared.
        assertEquals("星火科技", cell(list, 0, R.id.card_company));
    }

    /**
     * Replaces `TrafficStats` per-uid counts: received bytes come from the settable `rx`, and sent
     * bytes are fixed at 500.
     */
    @Implements(TrafficStats.class)
    public static class Traffic {
        static long rx;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 500;
        }
    }

    /**
     * Confirms the latest alert dialog, then idles so the work behind the confirm runs before the
     * next assertion.
     */
    private static void dialogOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @Config(shadows = Traffic.class)
    public void settingsClearMessagesShowTrafficAboutAndVote() throws Exception {
        long me = account("set", "pw1");
        login("set", "pw1");
        // External storage is marked mounted before the database and record directory are used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBMgr.InitDB(app.getResources(), false); // as the welcome screen does once storage is set up
        ImsMessage msg = new ImsMessage();
        msg.m_ulFromUserID = 77;
        msg.m_ulToUserID = me;
        msg.m_szMessage = "你好";
        // The message goes into the database and, on the next line, into the in-memory list
        // separately, so the two clear actions can be told apart.
        DBMgr.InsertImsMsg(me, msg);
        app.m_IMCImpl.AddImsMessageItem(msg, 1);
        final File voice = new File(CMTool.RECORD_DIR, "a.amr");
        // 2048 zero bytes make the data size shown as 2048 / 1024 = "2.00KB".
        Files.write(voice.toPath(), new byte[2048]);
        MySettingActivity settings = open(MySettingActivity.class);
        final ClearsMessageActivity clear = open(ClearsMessageActivity.class, opened(settings, R.id.layout_clear_message));
        waitUntil(() -> text(clear, R.id.text_data_size).equals("2.00KB"));
        assertEquals(1, DBMgr.GetImsMsg(me, me, 77, 10).size());
        clear.findViewById(R.id.layout_clear_index_msg).performClick();
        dialogOk();
        // Clearing the index messages empties the database copy, while the in-memory list still
        // holds its one item.
        assertEquals(0, DBMgr.GetImsMsg(me, me, 77, 10).size());
        assertEquals(1, app.m_IMCImpl.GetImsMessageItem().size());
        clear.findViewById(R.id.layout_clear_all_record).performClick();
        dialogOk();
        // Clearing all records is what empties the in-memory message list.
        assertEquals(0, app.m_IMCImpl.GetImsMessageItem().size());
        clear.findViewById(R.id.layout_clear_data).performClick();
        dialogOk();
        // Clearing data deletes the voice file from the record directory.
        waitUntil(() -> !voice.exists());
        // today's traffic counts from the first look of the day
        Traffic.rx = 1000;
        Intent i = opened(settings, R.id.layout_traffic_stats);
        // The first look of the day records the current count as the baseline, so today's traffic
        // reads "0B".
        assertEquals("0B", text(open(SetTrafficStatsActivity.class, i), R.id.text_today));
        Traffic.rx = 3048;
        SetTrafficStatsActivity traffic = open(SetTrafficStatsActivity.class, i);
        // Total is rx + tx = 3048 + 500 = 3548 bytes, and 3548 / 1024 ≈ 3.46, giving "3.46KB".
        assertEquals("3.46KB", text(traffic, R.id.text_all));
        // Today's received bytes are 3048 − 1000 (the baseline) = 2048, shown as "2.00KB".
        assertEquals("2.00KB", text(traffic, R.id.text_today_rx));
        MyAboutActivity about = open(MyAboutActivity.class, opened(settings, R.id.layout_about));
        assertEquals("V 1.0", text(about, R.id.text_version));
        about.findViewById(R.id.layout_update).performClick();
        // The update check answers with an alert saying the app is already current.
        assertEquals("您的软件已经是最新版啦!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        final MyAboutVersionActivity notes = open(MyAboutVersionActivity.class, opened(about, R.id.layout_version));
        // The release-notes page cannot load in this setup, so its error layout is the expected
        // result.
        waitUntil(() -> notes.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE); // no notes page here
        VoteActivity vote = open(VoteActivity.class, opened(settings, R.id.layout_vote));
        assertEquals("问卷调查", text(vote, R.id.base_text_title));
        // The survey page is loaded with the session id appended as the ssid query parameter.
        assertTrue(shadowOf((WebView) vote.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("?ssid=" + MyApplication.m_szSessionId));
    }

    @Test
    public void coinRulesShowThePrivilegesAndWaysToEarn() {
        user("rule", "rule");
        // Only the total is passed; the rules screen reads it through the coins screen's right
        // title action.
        MyCoinActivity coins = open(MyCoinActivity.class, new Intent(app, MyCoinActivity.class).putExtra("sumscore", "30"));
        coins.action_Right1(null);
        MyCoinDetailActivity rules = open(MyCoinDetailActivity.class, shadowOf(coins).getNextStartedActivity());
        idle();
        // The total is shown with a line break before the 积分 label.
        assertEquals("30\n积分", text(rules, R.id.text_coin));
        assertEquals("积分特权", text(rules, R.id.text_menu_declare));
        // The second privilege row shows a cost of −2000.
        assertEquals("-2000", cell((ListView) rules.findViewById(R.id.list_news), 1, R.id.text_integral_add));
        rules.findViewById(R.id.text_menu_policy).performClick();
        idle();
        ListView ways = rules.findViewById(R.id.list_coin_get);
        // Switching to the earn tab lists three ways to earn coins.
        assertEquals(3, ways.getAdapter().getCount());
        // The first way's "go" link leads to the screen for publishing technology.
        Intent publish = opened(ways.getAdapter().getView(0, null, ways).findViewById(R.id.text_goto), rules);
        assertEquals(MyTechnologyActivity.class.getName(), publish.getComponent().getClassName());
    }
}
