/*
 * Drives the login screen through Robolectric. It covers registering an account from the screen
 * the login screen opens, resetting a password, and logging in with a right and a wrong password.
 * typeAndLogin builds a fresh login activity, types the credentials and taps login. register fills
 * the register screen using the four-digit code taken from the latest SMS the test server
 * recorded. Each test then waits on the screen finishing or on a toast, because the server's reply
 * arrives asynchronously, and then checks the app's login state.
 */
package cn.galvorix.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.main.MainActivity;
import cn.galvorix.testsupport.AppTest;

public class LoginActvityTest extends AppTest {

    /**
     * Builds a new activity on every call, so a test can log in again after an earlier screen has
     * finished.
     */
    private LoginActvity typeAndLogin(String name, String password) {
        LoginActvity screen = Robolectric.buildActivity(LoginActvity.class, new Intent(app, LoginActvity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_username)).setText(name);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
        // Only starts the login request; callers wait for the reply themselves.
        screen.findViewById(R.id.button_login).performClick();
        return screen;
    }

    /** Fills the register screen the login screen opened (注册, or 找回密码) with the SMS code sent to the number and submits it. */
    private void register(Intent opened, String mobile, String password) {
        RegisterActivity screen = open(RegisterActivity.class, opened);
        set(screen, R.id.edit_mobile, mobile);
        click(screen, R.id.text_sendcode);
        // Waiting for this toast means the code has been sent; reading the SMS list earlier could
        // find no message or an older one.
        waitUntil(() -> "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        List<String> sms = server.smsMessages();
        // Takes the first four consecutive digits of the newest SMS; a message containing "1234"
        // yields "1234".
        Matcher m = Pattern.compile("(\\d{4})").matcher(sms.get(sms.size() - 1));
        assertTrue(m.find());
        set(screen, R.id.edit_code, m.group(1));
        set(screen, R.id.edit_password, password);
        set(screen, R.id.edit_password_again, password);
        click(screen, R.id.button_submit);
        // The register screen finishing is the sign that the submit's reply came back.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void newAccountRegistersAndTheLoginScreenLogsItIn() {
        LoginActvity login = Robolectric.buildActivity(LoginActvity.class, new Intent(app, LoginActvity.class)).setup().get();
        click(login, R.id.base_text_right1); // 注册
        // The intent the login screen started is kept so that the result can be delivered back for
        // that same request.
        Intent opened = next(login);
        register(opened, "13900000001", "newpass1");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Hands the login screen RESULT_OK for the register screen it opened; the test then
        // expects it to log the new account in and finish.
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null);
        waitUntil(login::isFinishing);
        assertTrue(app.IsLogin());
        assertEquals("13900000001", app.GetLocalUserInfo().m_szUserName);
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() {
        // The extra arguments are key/value pairs; the account needs a mobile number so the reset
        // screen can send it a code.
        account("13900000002", "oldpass1", "mobile", "13900000002");
        LoginActvity login = Robolectric.buildActivity(LoginActvity.class, new Intent(app, LoginActvity.class)).setup().get();
        click(login, R.id.button_password); // 找回密码
        register(next(login), "13900000002", "newpass2");
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        LoginActvity again = typeAndLogin("13900000002", "newpass2");
        waitUntil(again::isFinishing);
        assertTrue(app.IsLogin());
    }

    @Test
    public void rightPasswordLogsInAndOpensTheMainScreen() {
        account("alice", "secret1");
        final LoginActvity screen = typeAndLogin("alice", "secret1");
        waitUntil(screen::isFinishing);
        assertTrue(app.IsLogin());
        // A successful login leaves a non-empty static session id.
        assertNotEquals("", MyApplication.m_szSessionId);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        account("alice", "secret1");
        final LoginActvity screen = typeAndLogin("alice", "nope");
        // A wrong password is reported through a toast carrying the server's error text, and the
        // screen stays open.
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(app.IsLogin());
    }
}
