package cn.galvorix.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.mine.info.DefaultImageActivity;
import cn.galvorix.activity.mine.info.SetGenderActivity;
import cn.galvorix.activity.mine.info.SetRegionActivity;
import cn.galvorix.activity.mine.info.SetTextActivity;
import cn.galvorix.activity.mine.info.SetUserInfoActivity;
import cn.galvorix.activity.mine.mycoin.MyCoinActivity;
import cn.galvorix.activity.mine.wealth.EncashmentActivity;
import cn.galvorix.activity.mine.wealth.EncashmentBankActivity;
import cn.galvorix.activity.mine.wealth.EncashmentRecordListActivity;
import cn.galvorix.activity.mine.wealth.EncashmentSuccessActivity;
import cn.galvorix.activity.mine.wealth.MyWealthActivity;
import cn.galvorix.testsupport.AppTest;

public class MineTest extends AppTest {
    /** Logs in a new account with the given nickname. */
    private void user(String name, String nick) {
        account(name, "pw1", "nickname", nick);
        login(name, "pw1");
    }

    private static void set(android.app.Activity a, int id, String text) {
        ((android.widget.TextView) a.findViewById(id)).setText(text);
    }

    private <T extends android.app.Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent(app, c) : i).setup().get();
    }

    private Intent opened(android.app.Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void centreSendsAGuestToLoginAndShowsTheUser() {
        PersonalCenterActivity guest = open(PersonalCenterActivity.class, null);
        assertEquals(cn.galvorix.activity.login.LoginActvity.class.getName(),
                opened(guest, R.id.layout_login_no).getComponent().getClassName());
        user("me", "小王");
        PersonalCenterActivity centre = open(PersonalCenterActivity.class, null);
        assertEquals("昵称：小王", ((TextView) centre.findViewById(R.id.text_nickname)).getText().toString());
    }

    @Test
    public void feedbackFromSettingsReachesServer() {
        user("fb", "fb");
        MySettingActivity settings = open(MySettingActivity.class, null);
        Intent i = opened(settings, R.id.layout_feedback);
        assertEquals(FeedbackActivity.class.getName(), i.getComponent().getClassName());
        FeedbackActivity fb = open(FeedbackActivity.class, i);
        set(fb, R.id.edit_feedback, "太短");
        fb.findViewById(R.id.btn_submit).performClick();
        assertEquals("反馈意见不能少于11个字", ShadowToast.getTextOfLatestToast());
        set(fb, R.id.edit_feedback, "签到页面的地址显示不完整，请修正");
        set(fb, R.id.edit_email, "13912345678");
        fb.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void logoutAnswersTheCentreAndEndsTheSession() {
        user("lo", "lo");
        MySettingActivity settings = open(MySettingActivity.class, null);
        settings.findViewById(R.id.text_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, shadowOf(settings).getResultCode());
        assertFalse(app.IsLogin());
    }

    @Test
    public void nicknameIsSavedOnServer() {
        user("nick", "旧名");
        Intent i = new Intent(app, SetTextActivity.class).putExtra("SET_TYPE", SetTextActivity.SET_USERINFO_NICKNAME);
        SetTextActivity set = open(SetTextActivity.class, i);
        EditText edit = set.findViewById(R.id.set_editText);
        assertEquals("旧名", edit.getText().toString());
        edit.setText("新名");
        set.action_Right1(null);
        waitUntil(() -> set.isFinishing());
        app.Logout();
        login("nick", "pw1");
        assertEquals("新名", app.GetLocalUserInfo().m_szNickName);
    }

    @Test
    public void cashWithdrawalWithinTheBalanceGoesToTheRecords() {
        user("cash", "cash");
        Intent w = new Intent(app, MyWealthActivity.class).putExtra("mymoney", 100.0);
        MyWealthActivity wealth = open(MyWealthActivity.class, w);
        EncashmentActivity amount = open(EncashmentActivity.class, opened(wealth, R.id.enchashment_btn));
        EditText edit = amount.findViewById(R.id.edit_encashment);
        edit.setText("200");
        amount.findViewById(R.id.enchashment_next_btn).performClick();
        assertEquals("当前现金为100.0元，提现不能超出可提现金额", ShadowToast.getTextOfLatestToast());
        edit.setText("50");
        final EncashmentBankActivity bank = open(EncashmentBankActivity.class, opened(amount, R.id.enchashment_next_btn));
        set(bank, R.id.text_select_bank, "中国银行");
        set(bank, R.id.edit_bank_account, "张三");
        set(bank, R.id.edit_bank_number, "6222");
        set(bank, R.id.edit_moblie, "13912345678");
        bank.findViewById(R.id.enchashment_next_btn).performClick();
        assertEquals("银行卡号不能少于16位，请确认卡号是否正确。", ShadowToast.getTextOfLatestToast());
        set(bank, R.id.edit_bank_number, "6222020200112233");
        bank.findViewById(R.id.enchashment_next_btn).performClick();
        waitUntil(() -> bank.isFinishing());
        assertEquals(EncashmentSuccessActivity.class.getName(),
                shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
        final ListView records = Robolectric.buildActivity(EncashmentRecordListActivity.class).setup().get()
                .findViewById(R.id.list_news);
        waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount() == 1);
    }

    private static void load(String json) {
        server.load(new java.io.ByteArrayInputStream(json.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myCoinsShowTheSummaryAndOnlyMyRecords() {
        long me = account("coin", "pw1");
        login("coin", "pw1");
        String rec = "{\"owner\":\"%d\",\"project\":\"签到\",\"type\":\"1\",\"value\":\"5\",\"sumvalue\":\"30\"}";
        load("{\"collections\":{\"jifen\":[" + String.format(rec, me) + "," + String.format(rec, me + 1) + "]}}");
        // the extras the centre's coin entry sends
        Intent i = new Intent(app, MyCoinActivity.class).putExtra("sumscore", "30").putExtra("addscore", "40")
                .putExtra("reducescore", "10").putExtra("logincount", "3");
        MyCoinActivity coins = open(MyCoinActivity.class, i);
        assertEquals("40分", ((TextView) coins.findViewById(R.id.text_in)).getText().toString());
        final ListView list = coins.findViewById(R.id.list_view);
        waitUntil(() -> rows(list) == 1);
    }

    @Test
    public void collectionIsListedOpenedAndDeleted() {
        long me = account("fav", "pw1");
        login("fav", "pw1");
        load("{\"collections\":{\"policy\":[{\"id\":\"88001\",\"m_szNewsID\":\"88001\",\"m_szTitle\":\"创业补贴\"}],"
                + "\"fav\":[{\"kind\":\"sys\",\"owner\":\"" + me + "\",\"relId\":\"88001\",\"category\":\"政策\"}]}}");
        final MyCollectNewActivity favs = open(MyCollectNewActivity.class, null);
        final ListView list = favs.findViewById(R.id.list_collect);
        waitUntil(() -> rows(list) == 1);
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent open = shadowOf(favs).getNextStartedActivity();
        assertEquals("88001", open.getStringExtra("newsid"));
        favs.action_Right1(null);
        ((CheckBox) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.cb_delete))
                .setChecked(true);
        favs.findViewById(R.id.text_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 0);
    }
    @Test
    public void genderRegionAndDefaultAvatarAreSavedOnServer() {
        user("info", "info");
        SetUserInfoActivity info = open(SetUserInfoActivity.class, null);
        SetGenderActivity gender = open(SetGenderActivity.class, opened(info, R.id.userset_gender_layout));
        gender.findViewById(R.id.userset_female_layout).performClick();
        SetRegionActivity region = open(SetRegionActivity.class, opened(info, R.id.userset_location_layout));
        region.findViewById(R.id.layout_province).performClick();
        ListView options = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_options);
        String province = (String) options.getAdapter().getItem(1);
        shadowOf(options).performItemClick(1);
        region.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选选择您的所在地", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.userset_headview_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_default).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        DefaultImageActivity images = open(DefaultImageActivity.class, pick);
        shadowOf((GridView) images.findViewById(R.id.gridview_image)).performItemClick(5);
        images.action_Right1(null);
        shadowOf(info).receiveResult(pick, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        waitUntil(() -> app.GetLocalUserInfo().m_ulUserHeader == 5);
        app.Logout();
        login("info", "pw1");
        assertEquals(1, app.GetLocalUserInfo().m_usGender);
        assertEquals(province, app.GetLocalUserInfo().m_szProvince);
        assertEquals(5, app.GetLocalUserInfo().m_ulUserHeader);
    }
}
