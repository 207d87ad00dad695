package cn.galvorix.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.mine.info.SetTextActivity;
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

    private Intent opened(android.app.Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void centreSendsAGuestToLoginAndShowsTheUser() {
        PersonalCenterActivity guest = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(cn.galvorix.activity.login.LoginActvity.class.getName(),
                opened(guest, R.id.layout_login_no).getComponent().getClassName());
        user("me", "小王");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("昵称：小王", ((android.widget.TextView) centre.findViewById(R.id.text_nickname)).getText().toString());
    }

    @Test
    public void feedbackFromSettingsReachesServer() {
        user("fb", "fb");
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        Intent i = opened(settings, R.id.layout_feedback);
        assertEquals(FeedbackActivity.class.getName(), i.getComponent().getClassName());
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, i).setup().get();
        ((EditText) fb.findViewById(R.id.edit_feedback)).setText("太短");
        fb.findViewById(R.id.btn_submit).performClick();
        assertEquals("反馈意见不能少于11个字", ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.edit_feedback)).setText("签到页面的地址显示不完整，请修正");
        ((EditText) fb.findViewById(R.id.edit_email)).setText("13912345678");
        fb.findViewById(R.id.btn_submit).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    @Test
    public void logoutAnswersTheCentreAndEndsTheSession() {
        user("lo", "lo");
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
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
        SetTextActivity set = Robolectric.buildActivity(SetTextActivity.class, i).setup().get();
        EditText edit = set.findViewById(R.id.set_editText);
        assertEquals("旧名", edit.getText().toString());
        edit.setText("新名");
        set.action_Right1(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return set.isFinishing();
            }
        });
        app.Logout();
        login("nick", "pw1");
        assertEquals("新名", app.GetLocalUserInfo().m_szNickName);
    }

    @Test
    public void cashWithdrawalWithinTheBalanceGoesToTheRecords() {
        user("cash", "cash");
        Intent w = new Intent(app, MyWealthActivity.class).putExtra("mymoney", 100.0);
        MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class, w).setup().get();
        EncashmentActivity amount = Robolectric.buildActivity(EncashmentActivity.class,
                opened(wealth, R.id.enchashment_btn)).setup().get();
        EditText edit = amount.findViewById(R.id.edit_encashment);
        edit.setText("200");
        amount.findViewById(R.id.enchashment_next_btn).performClick();
        assertEquals("当前现金为100.0元，提现不能超出可提现金额", ShadowToast.getTextOfLatestToast());
        edit.setText("50");
        final EncashmentBankActivity bank = Robolectric.buildActivity(EncashmentBankActivity.class,
                opened(amount, R.id.enchashment_next_btn)).setup().get();
        ((android.widget.TextView) bank.findViewById(R.id.text_select_bank)).setText("中国银行");
        ((EditText) bank.findViewById(R.id.edit_bank_account)).setText("张三");
        ((EditText) bank.findViewById(R.id.edit_bank_number)).setText("6222");
        ((EditText) bank.findViewById(R.id.edit_moblie)).setText("13912345678");
        bank.findViewById(R.id.enchashment_next_btn).performClick();
        assertEquals("银行卡号不能少于16位，请确认卡号是否正确。", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.edit_bank_number)).setText("6222020200112233");
        bank.findViewById(R.id.enchashment_next_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bank.isFinishing();
            }
        });
        assertEquals(EncashmentSuccessActivity.class.getName(),
                shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
        final android.widget.ListView records = Robolectric.buildActivity(EncashmentRecordListActivity.class).setup().get()
                .findViewById(R.id.list_news);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return records.getAdapter() != null && records.getAdapter().getCount()
                        - records.getHeaderViewsCount() - records.getFooterViewsCount() == 1;
            }
        });
    }
}
