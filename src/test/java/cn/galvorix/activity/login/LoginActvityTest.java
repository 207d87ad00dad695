package cn.galvorix.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.main.MainActivity;
import cn.galvorix.testsupport.AppTest;

public class LoginActvityTest extends AppTest {

    private LoginActvity typeAndLogin(String name, String password) {
        LoginActvity screen = Robolectric.buildActivity(LoginActvity.class, new Intent(app, LoginActvity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_username)).setText(name);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        return screen;
    }

    @Test
    public void rightPasswordLogsInAndOpensTheMainScreen() {
        account("alice", "secret1");
        final LoginActvity screen = typeAndLogin("alice", "secret1");
        waitUntil(screen::isFinishing);
        assertTrue(app.IsLogin());
        assertNotEquals("", MyApplication.m_szSessionId);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        account("alice", "secret1");
        final LoginActvity screen = typeAndLogin("alice", "nope");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(app.IsLogin());
    }
}
