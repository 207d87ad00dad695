/*
 * Keeps one shared instance for update handling. The installed version name is read from
 * PackageManager. CheckUpdateImmediately stores that name as the new version name and clears the
 * static m_bNewVersion flag. ShowUpdate puts the stored name into an alert dialog.
 */
package cn.galvorix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import cn.galvorix.R;

/**
 * 版本更新
 * <br>GetVerName取已安装的版本名；CheckUpdateImmediately检查是否有新版本（在子线程调用），
 * 有新版本时m_bNewVersion为true，ShowUpdate弹出提示
 * <br>代码里没有给出查询最新版本的服务器地址，所以检查结果总是"没有新版本"
 */
public class AppUpdate {

    /** 是否有新版本 */
    public static boolean m_bNewVersion = false;

    private static AppUpdate m_instance;

    private final Context m_context;
    private String m_szNewVerName = "";

    private AppUpdate(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold the
        // passed activity.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppUpdate GetInstance(Context context) {
        // Only the first caller's context is used; later calls return the existing instance.
        if (m_instance == null) {
            m_instance = new AppUpdate(context);
        }
        return m_instance;
    }

    /**
     * 已安装的版本名，取不到时返回""
     */
    public static String GetVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null in the package info, and it is then returned as an empty
            // string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 检查是否有新版本，会访问网络，在子线程中调用
     *
     * @return 有新版本时返回true
     */
    public boolean CheckUpdateImmediately() {
        // 没有可查询的最新版本，新版本名与当前相同
        m_szNewVerName = GetVerName(m_context);
        m_bNewVersion = false;
        return m_bNewVersion;
    }

    /**
     * 弹出新版本提示
     */
    public void ShowUpdate(View parent, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The message uses the name stored by the last CheckUpdateImmediately call, and that name
        // is empty before the first check.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_update_title)
                .setMessage(activity.getString(R.string.app_update_message, m_szNewVerName))
                .setPositiveButton(R.string.app_update_ok, null)
                .show();
    }
}
