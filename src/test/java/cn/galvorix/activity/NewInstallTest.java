package cn.galvorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.galvorix.db.DBMgr;

/**
 * A new install: the application starts before the storage permission is granted, so the welcome screen is the
 * one that opens the message database, and it does so under the app's own storage.
 */
@RunWith(RobolectricTestRunner.class)
public class NewInstallTest {
    @Test
    public void welcomeScreenCreatesTheMessageDatabaseInTheAppsStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage must read as mounted, or the database file is not created in the app's external
        // files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The welcome screen asks for permissions by starting another screen. That screen's class
        // is taken from the intent, not named here.
        Intent ask = shadowOf(app).getNextStartedActivity(); // the permission screen
        Activity permission = Robolectric.buildActivity(
                Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Granting through the shadow and then delivering the result is what the user's tap does.
        // The results from new int[n] are all 0, PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(asked); // the user allows them
        permission.onRequestPermissionsResult(1, asked, new int[asked.length]);

        // The file exists only if the welcome screen opened the database after the grant, under
        // the app's own external directory.
        assertTrue(new File(app.getExternalFilesDir(null), "im_msg_version_2.db").isFile());
        // Writing and reading back the last login shows the opened database works, not only that
        // its file exists.
        DBMgr.UpdateLastLoginUser("ann", "pw1234");
        assertEquals("ann", DBMgr.GetLastLoginUsername());
    }
}
