package cn.galvorix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler of the app: writes the crash (app version, device, stack trace) to
 * a log file under the app's folder, then hands the exception to the handler that was installed
 * before, so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context m_context;
    private Thread.UncaughtExceptionHandler m_defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the static instance does not hold a shorter-lived
        // context.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this guard a second init would store this handler as the previous one, and
        // uncaughtException would call itself forever.
        if (current != this) {
            m_defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while logging, Errors included, is swallowed so the exception still reaches
        // the previous handler.
        try {
            saveCrashInfo(ex);
        } catch (Throwable e) {
            // the log is best effort; the crash itself is reported below
        }
        // With no previous handler, only the log is written here.
        if (m_defaultHandler != null) {
            m_defaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Writes crash-&lt;time&gt;.log under the app's crash folder. */
    private void saveCrashInfo(Throwable ex) throws IOException {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo pi = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
            sb.append("versionCode=").append(pi.versionCode).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            // unknown version
        }
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        sb.append(writer.toString());

        // An empty MY_ROOT_DIR means the app's private files folder is used.
        String root = CMTool.MY_ROOT_DIR.length() > 0 ? CMTool.MY_ROOT_DIR : m_context.getFilesDir().getAbsolutePath();
        File dir = new File(root, "crash");
        // The result is not checked; if the folder is missing, FileOutputStream throws and the
        // crash goes unlogged.
        dir.mkdirs();
        // The name has one-second resolution, so two crashes in the same second write to the same
        // file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
