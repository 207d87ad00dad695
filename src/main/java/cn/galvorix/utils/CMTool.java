package cn.galvorix.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.galvorix.R;
import cn.galvorix.model.ImsUserInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: the storage folders (set by Init), toasts and the progress dialog,
 * sizes, time formats (server times in seconds unless a name says otherwise), the chat emotion
 * codes, avatar and QR-code files, network and traffic state.
 */
public class CMTool {

    /**
     * The application context, set by Init. Until then toast does nothing, and dip2px(float) and
     * the other calls without a context argument fail.
     */
    private static Context m_context;
    /**
     * At most one progress dialog at a time: showing a new one dismisses the old one first.
     */
    private static ProgressDialog m_progressDialog;
    /**
     * Kept so that a new toast cancels the one still showing instead of queueing behind it.
     */
    private static Toast m_toast;

    /** Root of the app's files; the folders below lie under it. Set by InitDirs. */
    public static String MY_ROOT_DIR = "";
    /**
     * These stay empty until InitDirs runs; build paths from them only after it has run.
     */
    public static String PIC_DIR = "";
    public static String RECORD_DIR = "";
    public static String DOWNLOAD_DIR = "";
    public static String UPLOAD_TEMP_DIR = "";
    public static String WEB_DIR = "";
    public static String EVERY_DAY_LISTEN = "";
    /** The device's shared storage, where the local file browser starts. */
    public static String SYSTEM_MEDIA_ROOT = "";

    /** Names of the chat emotions; a message carries emotion i as "/:" + three digits. */
    public static final String[] m_emotionChian = {
            "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
            "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
            "偷笑", "愉快", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "悠闲",
            "奋斗", "咒骂", "疑问", "嘘", "晕", "疯了", "衰", "骷髅", "敲打", "再见"};

    /** Marker of an image in a chat message, shown as [图片]. */
    private static final String IMAGE_MARK = "/:<bo>";

    /**
     * The order gives the group type id: index 0 is type 1, and the last entry, 其他, is type 13 and
     * also the fallback.
     */
    private static final String[] GROUP_TYPES = {
            "同学", "朋友", "同事", "亲友", "兴趣爱好", "行业交流", "生活休闲",
            "学习考试", "游戏", "置业安家", "品牌产品", "粉丝", "其他"};

    /** Sets up the folders under the app's storage and keeps the application context. */
    public static void Init(Context context) {
        // Prefers the application context, so the static field does not keep an activity alive.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Must run before the loop below, because the folders it creates are built from the paths
        // InitDirs sets.
        InitDirs(m_context);
        File media = Environment.getExternalStorageDirectory();
        // With no shared storage, the file browser starts at the app's own root.
        SYSTEM_MEDIA_ROOT = media != null ? media.getAbsolutePath() : MY_ROOT_DIR;
        // Includes the user, group and ticket folders that the save*Bitmap methods write into.
        for (String dir : new String[]{PIC_DIR, PIC_DIR + "/user", PIC_DIR + "/group", PIC_DIR + "/ticket",
                RECORD_DIR, DOWNLOAD_DIR, UPLOAD_TEMP_DIR, WEB_DIR, EVERY_DAY_LISTEN}) {
            new File(dir).mkdirs();
        }
    }

    /**
     * Names the folders under the app's storage. The application does it as soon as it has its context, so the
     * message database (DBMgr.InitDB, called before Init) lies there too.
     */
    public static void InitDirs(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available; the app then uses
        // its internal files folder.
        if (root == null) {
            root = context.getFilesDir();
        }
        MY_ROOT_DIR = root.getAbsolutePath();
        PIC_DIR = MY_ROOT_DIR + "/pic";
        RECORD_DIR = MY_ROOT_DIR + "/record";
        DOWNLOAD_DIR = MY_ROOT_DIR + "/download";
        UPLOAD_TEMP_DIR = MY_ROOT_DIR + "/upload";
        WEB_DIR = MY_ROOT_DIR + "/web";
        EVERY_DAY_LISTEN = MY_ROOT_DIR + "/daylisten";
    }

    // ---------------------------------------------------------------- messages and dialogs

    public static void toast(String szText) {
        // Nothing can be shown until Init has run.
        if (m_context == null) {
            return;
        }
        // Cancelling the previous toast means quick repeated calls show only the latest text.
        if (m_toast != null) {
            m_toast.cancel();
        }
        m_toast = Toast.makeText(m_context, szText, Toast.LENGTH_SHORT);
        m_toast.show();
    }

    public static void progressDialogShow(Context context, String szMessage, boolean bCancelable) {
        // Only one dialog reference is kept, so any dialog still showing is closed first.
        progressDialogDismiss();
        m_progressDialog = new ProgressDialog(context);
        m_progressDialog.setMessage(szMessage);
        // Never closes on an outside touch; the back key closes it only when bCancelable is true.
        m_progressDialog.setCancelable(bCancelable);
        m_progressDialog.setCanceledOnTouchOutside(false);
        m_progressDialog.show();
    }

    public static void progressDialogShow(Context context, boolean bCancelable) {
        progressDialogShow(context, "请稍候...", bCancelable);
    }

    public static void progressDialogDismiss() {
        if (m_progressDialog != null) {
            if (m_progressDialog.isShowing()) {
                try {
                    m_progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window has already gone with its screen
                }
            }
            // Cleared even when the dialog was not showing, so the next call starts fresh.
            m_progressDialog = null;
        }
    }

    /** Shows a pop-up below the view. */
    public static void showPopupdown(PopupWindow popupWindow, View parent) {
        popupWindow.showAsDropDown(parent, 0, 0);
    }

    /** Slides a row's option panel in from the right. */
    public static void showTools(Context context, View view) {
        // Starts one full width of the view to the right (1f of itself) and ends in its place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(200);
        // Made visible before the animation starts, so the slide can be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /** Slides a row's option panel out and removes it from the row. */
    public static void hideTools(Context context, final View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, the panel is removed, not just hidden; to show it again it
                // must be added back to a row.
                hideToolsFast(null, view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /** Removes a row's option panel at once. */
    public static void hideToolsFast(Context context, View view) {
        view.clearAnimation();
        view.setVisibility(View.GONE);
        // Detaches the panel only when it has a ViewGroup parent. A second call finds no parent
        // and does nothing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void showSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // showSoftInput needs a view. Without a focused view the keyboard is toggled instead,
        // which hides it if it is already up.
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Shares a page through the system's share sheet (title, text and link). The other
     * arguments belong to the share panel's extra actions (favourite, the item key, the image).
     */
    public static void showShare(String szTitle, String szUrl, String szText, boolean bSilent,
                                 View.OnClickListener favoriteListener, String szKey, Context context,
                                 String szImageUrl) {
        // Falls back to the application context when no context is given.
        Context ctx = context != null ? context : m_context;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, szTitle);
        // The text is turned into plain text and followed by the link on its own line. A null
        // szText gives an empty line, then the link.
        intent.putExtra(Intent.EXTRA_TEXT, HtmlText(szText == null ? "" : szText) + "\n" + szUrl);
        Intent chooser = Intent.createChooser(intent, "分享");
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(ctx instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(chooser);
    }

    /**
     * Opens the one-to-one chat with a user (e.g. the publisher of an item, or the service
     * account), titled with the user's name as the chat's user-info provider knows it.
     */
    public static void jumpContact(Activity activity, long ulUserId) {
        UserInfo info = RongIM.getInstance().getUserInfo(String.valueOf(ulUserId));
        // The name may not be known yet; the chat then opens with an empty title.
        String title = info != null && info.getName() != null ? info.getName() : "";
        RongIM.getInstance().startPrivateChat(activity, String.valueOf(ulUserId), title);
    }

    // ---------------------------------------------------------------- sizes

    public static int dip2px(float dpValue) {
        return dip2px(m_context, dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 rather
        // than being cut to 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int Dp2Px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: 5 px at density 1.5 is 3.33 dp, which gives 3.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowsWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getWindowsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth() {
        return getScreenWidth(m_context);
    }

    public static int getWindowHeight() {
        return getWindowsHeight(m_context);
    }

    /**
     * Sizes a view to one of nCount columns across the screen (less nMarginDp) with the
     * aspect ratio nWidth:nHeight.
     */
    public static void setHeightLinearLayout(Context context, View view, int nWidth, int nHeight,
                                             float nCount, float nMarginDp) {
        // Example: a 1080 px screen, a 20 dp margin at density 3 (60 px) and 3 columns give (1080
        // - 60) / 3 = 340 px wide. A 4:3 ratio then gives 340 * 3 / 4 = 255 px high. nWidth 0
        // throws ArithmeticException.
        int width = (int) ((getScreenWidth(context) - Dp2Px(context, nMarginDp)) / nCount);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * nHeight / nWidth);
        view.setLayoutParams(params);
    }

    public static void setHeightRelativeLayout(Context context, View view, int nWidth, int nHeight,
                                               float nCount, float nMarginDp) {
        int width = (int) ((getScreenWidth(context) - Dp2Px(context, nMarginDp)) / nCount);
        // The same sizing as setHeightLinearLayout, for a view whose parent is a RelativeLayout;
        // the params type must match the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * nHeight / nWidth);
        view.setLayoutParams(params);
    }

    /** Fits an image of nImageWidth x nImageHeight into nMaxWidth x nMaxHeight: {width, height}. */
    public static int[] compressionImage(int nMaxWidth, int nMaxHeight, int nImageWidth, int nImageHeight) {
        int[] result = new int[]{nImageWidth, nImageHeight};
        // When the image size is unknown, the image takes the whole box.
        if (nImageWidth <= 0 || nImageHeight <= 0) {
            result[0] = nMaxWidth;
            result[1] = nMaxHeight;
            return result;
        }
        // Only shrinks: a smaller image keeps its size. Example: 2000x1000 into 800x800 scales by
        // min(0.4, 0.8) = 0.4, giving 800x400.
        if (nImageWidth > nMaxWidth || nImageHeight > nMaxHeight) {
            float scale = Math.min((float) nMaxWidth / nImageWidth, (float) nMaxHeight / nImageHeight);
            result[0] = (int) (nImageWidth * scale);
            result[1] = (int) (nImageHeight * scale);
        }
        return result;
    }

    /** A byte count as B, KB, MB or GB. */
    public static String getFileSize(long ulSize) {
        // Uses binary units: 1536 gives 1.50KB. Below 1024 the count is shown as bytes, without
        // decimals.
        if (ulSize < 1024) {
            return ulSize + "B";
        } else if (ulSize < 1024L * 1024) {
            return String.format(Locale.CHINA, "%.2fKB", ulSize / 1024.0);
        } else if (ulSize < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fMB", ulSize / 1024.0 / 1024);
        }
        return String.format(Locale.CHINA, "%.2fGB", ulSize / 1024.0 / 1024 / 1024);
    }

    public static String GetFormatTraffic(long ulBytes) {
        return getFileSize(ulBytes);
    }

    // ---------------------------------------------------------------- times

    private static String format(String szPattern, long ulMillis) {
        // A new SimpleDateFormat on every call, because the class is not thread-safe. It uses the
        // device's time zone.
        return new SimpleDateFormat(szPattern, Locale.CHINA).format(new Date(ulMillis));
    }

    /** Now, in seconds. */
    public static long getUnixTime() {
        return System.currentTimeMillis() / 1000;
    }

    /** Now, in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * A server time text in milliseconds: "/Date(1500000000000)/" or digits as they are, else a
     * date "yyyy-MM-dd HH:mm:ss" (also with a 'T', or a date alone). 0 when there is none.
     */
    public static long getFormatedTimes(String szTime) {
        if (szTime == null || szTime.trim().length() == 0) {
            return 0;
        }
        String sz = szTime.trim();
        // /Date(...)/ and plain digits are taken as milliseconds. Only the first run of digits is
        // read, so a zone suffix such as +0800 is ignored.
        if (sz.startsWith("/Date(") || sz.matches("\\d+")) {
            Matcher m = Pattern.compile("\\d+").matcher(sz);
            return m.find() ? Long.parseLong(m.group()) : 0;
        }
        // Turns an ISO 'T' into a space and cuts fractional seconds, so ...T10:20:30.500 is read
        // as 10:20:30.
        sz = sz.replace('T', ' ');
        int dot = sz.indexOf('.');
        if (dot > 0) {
            sz = sz.substring(0, dot);
        }
        // Tried longest first. parse(String) accepts trailing text, so trying "yyyy-MM-dd" first
        // would silently drop the time part.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(sz).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        // 0 when nothing matches; the formatters below then show time zero instead of an empty
        // text.
        return 0;
    }

    /** True when the time (seconds) has passed. */
    public static boolean getCompareToTime(long ulTime) {
        // Takes seconds. A value in milliseconds is far larger than now in seconds, so it never
        // counts as passed.
        return ulTime < getUnixTime();
    }

    /** yyyy-MM-dd HH:mm:ss from seconds. */
    public static String getAllTime(long ulTime) {
        // Seconds in, multiplied by 1000; passing milliseconds here gives a date far in the
        // future.
        return format("yyyy-MM-dd HH:mm:ss", ulTime * 1000);
    }

    /** yyyy-MM-dd HH:mm:ss from milliseconds. */
    public static String getAllTimes(long ulTime) {
        return format("yyyy-MM-dd HH:mm:ss", ulTime);
    }

    /** yyyy-MM-dd HH:mm from milliseconds. */
    public static String getAllTimeMinutes(long ulTime) {
        return format("yyyy-MM-dd HH:mm", ulTime);
    }

    /** yyyy-MM-dd from milliseconds. */
    public static String getAllTimesDate(long ulTime) {
        return format("yyyy-MM-dd", ulTime);
    }

    /** yyyy-MM-dd from milliseconds. */
    public static String getDayTimes(long ulTime) {
        return format("yyyy-MM-dd", ulTime);
    }

    /** yyyy-MM-dd from seconds. */
    public static String getDayTime(long ulTime) {
        return format("yyyy-MM-dd", ulTime * 1000);
    }

    /** yyyy-MM-dd HH:mm from seconds. */
    public static String getDateTime(long ulTime) {
        return format("yyyy-MM-dd HH:mm", ulTime * 1000);
    }

    /** MM-dd HH:mm from seconds. */
    public static String getUnyearTime(long ulTime) {
        return format("MM-dd HH:mm", ulTime * 1000);
    }

    /** HH:mm from seconds. */
    public static String getHourAndMin(long ulTime) {
        return format("HH:mm", ulTime * 1000);
    }

    /** The month ("MM月") of a time in seconds. */
    public static String getMonth(long ulTime) {
        return format("MM月", ulTime * 1000);
    }

    /** The day of the month ("dd") of a time in seconds. */
    public static String getDay(long ulTime) {
        return format("dd", ulTime * 1000);
    }

    /** Time left until a time in seconds: "剩余N天", hours or minutes. */
    public static String getDifferDayTime(long ulTime) {
        // Example: 90000 s left (25 h) gives 剩余1天, 3000 s gives 剩余50分钟, and less than a minute
        // still shows 1 minute.
        long diff = ulTime - getUnixTime();
        if (diff <= 0) {
            return "已截止";
        }
        if (diff >= 24 * 3600) {
            return "剩余" + (diff / (24 * 3600)) + "天";
        }
        if (diff >= 3600) {
            return "剩余" + (diff / 3600) + "小时";
        }
        return "剩余" + Math.max(1, diff / 60) + "分钟";
    }

    /** Whole days from now until a server time text (at least 0). */
    public static long getDays(String szTime) {
        long diff = getFormatedTimes(szTime) - System.currentTimeMillis();
        // Rounds down, so 47 hours left counts as 1 day.
        return diff <= 0 ? 0 : diff / (24L * 3600 * 1000);
    }

    /** A time relative to now: 刚刚, N分钟前, N小时前, N天前, or the date. */
    public static String getRecentlyTime(Date date) {
        // A date in the future gives a negative difference and shows 刚刚. From 30 days on, the date
        // is shown instead.
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return (diff / 60) + "分钟前";
        } else if (diff < 24 * 3600) {
            return (diff / 3600) + "小时前";
        } else if (diff < 30L * 24 * 3600) {
            return (diff / (24 * 3600)) + "天前";
        }
        return format("yyyy-MM-dd", date.getTime());
    }

    private static boolean isToday(long ulMillis) {
        // Compares local yyyyMMdd texts, so "today" means the calendar day, not the last 24 hours.
        return format("yyyyMMdd", ulMillis).equals(format("yyyyMMdd", System.currentTimeMillis()));
    }

    private static boolean isThisYear(long ulMillis) {
        return format("yyyy", ulMillis).equals(format("yyyy", System.currentTimeMillis()));
    }

    /** A news time in seconds: HH:mm today, MM-dd this year, else yyyy-MM-dd. */
    public static String getNewsFormatedTime(long ulTime) {
        long ms = ulTime * 1000;
        if (isToday(ms)) {
            return format("HH:mm", ms);
        }
        return isThisYear(ms) ? format("MM-dd", ms) : format("yyyy-MM-dd", ms);
    }

    public static String getNewsFormatedTime(Date date) {
        // Converts milliseconds to seconds for the overload above; the milliseconds are dropped.
        return getNewsFormatedTime(date.getTime() / 1000);
    }

    /** A news time in seconds as a date, yyyy-MM-dd. */
    public static String getNewsFormatedTimeNo(long ulTime) {
        return format("yyyy-MM-dd", ulTime * 1000);
    }

    /** A chat time mark in seconds: HH:mm today, else MM-dd HH:mm or yyyy-MM-dd HH:mm. */
    public static String getFormatedTime(long ulTime) {
        long ms = ulTime * 1000;
        if (isToday(ms)) {
            return format("HH:mm", ms);
        }
        return isThisYear(ms) ? format("MM-dd HH:mm", ms) : format("yyyy-MM-dd HH:mm", ms);
    }

    /** A recent-contact time in seconds: HH:mm today, else MM-dd or yyyy-MM-dd. */
    public static String getFormatedTimeContact(long ulTime) {
        return getNewsFormatedTime(ulTime);
    }

    /** A registration time in seconds as a date. */
    public static String getFormatedTimeCard(long ulTime) {
        return format("yyyy-MM-dd", ulTime * 1000);
    }

    /** A server time text as yyyy-MM-dd HH:mm. */
    public static String getMeetingTime(String szTime) {
        // A text that cannot be parsed gives 0, which is formatted as time zero in the device's
        // zone rather than as an empty text.
        return format("yyyy-MM-dd HH:mm", getFormatedTimes(szTime));
    }

    /** A server time text as yyyy-MM-dd HH:mm. */
    public static String getMinutesTime(String szTime) {
        return getMeetingTime(szTime);
    }

    /** A server time text as yyyy-MM-dd HH:mm:ss. */
    public static String getFormatDateTime(String szTime) {
        return format("yyyy-MM-dd HH:mm:ss", getFormatedTimes(szTime));
    }

    /** A server time text as yyyy-MM-dd HH:mm. */
    public static String getTimeFormated(String szTime) {
        return getMeetingTime(szTime);
    }

    /** A server time text as yyyy-MM-dd. */
    public static String getYYYYMMDD(String szTime) {
        return format("yyyy-MM-dd", getFormatedTimes(szTime));
    }

    /** A server time text as yyyy.MM.dd. */
    public static String getYYYYMMDD1(String szTime) {
        return format("yyyy.MM.dd", getFormatedTimes(szTime));
    }

    /** First moment of a month (nMonth 1-12), in seconds. */
    public static long getMonthStartDay(int nYear, int nMonth) {
        Calendar c = Calendar.getInstance();
        // clear() also zeroes the milliseconds, which set(...) alone would leave at the current
        // value.
        c.clear();
        // Calendar months are 0-based, hence nMonth - 1.
        c.set(nYear, nMonth - 1, 1, 0, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Last second of a month (nMonth 1-12), in seconds. */
    public static long getMonthEndDay(int nYear, int nMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The 0-based month nMonth is the next month. The lenient Calendar rolls 12 over into
        // January of the next year, and one second before that is the month's last second.
        c.set(nYear, nMonth, 1, 0, 0, 0);
        return c.getTimeInMillis() / 1000 - 1;
    }

    // ---------------------------------------------------------------- text

    /** The key wrapped in red for Html.fromHtml. */
    public static String SetRedText(String szText) {
        return "<font color='#E53935'>" + szText + "</font>";
    }

    /** The plain text of an HTML fragment. */
    public static String HtmlText(String szHtml) {
        if (szHtml == null) {
            return "";
        }
        // trim drops the trailing newlines that fromHtml adds after block elements.
        return Html.fromHtml(szHtml).toString().trim();
    }

    public static boolean isInteger(String sz) {
        return sz != null && sz.matches("-?\\d+");
    }

    public static boolean isNumber(String sz) {
        // Accepts neither an exponent nor a leading '+'; ".5" and "5." are rejected.
        return sz != null && sz.matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean getIsMobile(String sz) {
        // Exactly 11 digits starting with 1, with no separators and no country code.
        return sz != null && sz.matches("^1\\d{10}$");
    }

    public static boolean getIsEmail(String sz) {
        return sz != null && sz.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /** The first run of 4 to 6 digits in a text (an SMS verification code), or "". */
    public static String getNum(String sz) {
        if (sz == null) {
            return "";
        }
        // A longer run of digits yields its first six: "12345678" gives "123456".
        Matcher m = Pattern.compile("\\d{4,6}").matcher(sz);
        return m.find() ? m.group() : "";
    }

    /** The name of a group type (1-13). */
    public static String getGroupType(long ulType) {
        // Anything out of range, including 0, maps to 其他 instead of throwing.
        if (ulType >= 1 && ulType <= GROUP_TYPES.length) {
            return GROUP_TYPES[(int) ulType - 1];
        }
        return GROUP_TYPES[GROUP_TYPES.length - 1];
    }

    /** The type of a group type name; an unknown or empty name is the last type (其他). */
    public static long getGroupTypeID(String szType) {
        int i = Arrays.asList(GROUP_TYPES).indexOf(szType);
        // Example: 同学 gives 1 and 其他 gives 13; an unknown name also gives 13.
        return i < 0 ? GROUP_TYPES.length : i + 1;
    }

    /** The device a user is on, from the session's client name. */
    public static String getOnlineClient(String szClient) {
        if (szClient == null) {
            return "";
        }
        String sz = szClient.toLowerCase(Locale.US);
        // Only these three words mean a phone; any other client name, including an empty one,
        // counts as a computer.
        if (sz.contains("android") || sz.contains("ios") || sz.contains("phone")) {
            return "手机在线";
        }
        return "电脑在线";
    }

    public static List<String> getMessageKey(Map<String, String> map) {
        // A copy of the keys, so changing the list leaves the map untouched.
        return new ArrayList<String>(map.keySet());
    }

    public static List<String> getMapKey(Map<String, Object> map) {
        return new ArrayList<String>(map.keySet());
    }

    /** The text as sent: "&&$&name&$&&" from the emotion keyboard becomes the emotion's code. */
    public static String ChinaToEmotionReplace(String szText) {
        if (szText == null) {
            return null;
        }
        for (int i = 0; i < m_emotionChian.length; i++) {
            // Codes are always three digits (%03d), so EmotionToChianReplace's pattern /:(\d{3})
            // can read them back.
            szText = szText.replace("&&$&" + m_emotionChian[i] + "&$&&", String.format(Locale.US, "/:%03d", i));
        }
        return szText;
    }

    /** A received text for display: each emotion code becomes "[name]". */
    public static String EmotionToChianReplace(String szText) {
        if (szText == null) {
            return null;
        }
        Matcher m = Pattern.compile("/:(\\d{3})").matcher(szText);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int i = Integer.parseInt(m.group(1));
            // A code past the end of the table is left as written.
            String name = i < m_emotionChian.length ? "[" + m_emotionChian[i] + "]" : m.group();
            // quoteReplacement stops '$' or '\' in a name from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(name));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A received text for display: each image marker becomes [图片]. */
    public static String EmotionReplace(String szText) {
        if (szText == null) {
            return null;
        }
        return szText.replace(IMAGE_MARK, "[图片]");
    }

    // ---------------------------------------------------------------- avatars and files

    /** The server's photo of a user. */
    public static String getHeaderUrl(long ulHeaderPhoto, long ulUserId) {
        // The photo id is part of the address, so a changed photo gives a different address.
        return Cmd.HttpUrl + "v1/image/headerimage/" + ulUserId + "/" + ulHeaderPhoto;
    }

    /** The user's photo, or the built-in avatar when the user has none. */
    public static String getUserHeaderImageUrl(long ulHeaderPhoto, long ulUserHeader, long ulUserId) {
        // A value of 0 or below means the user has no photo.
        if (ulHeaderPhoto > 0) {
            return getHeaderUrl(ulHeaderPhoto, ulUserId);
        }
        return "android.resource://" + getPackageName() + "/mipmap/header_big";
    }

    /** A built-in group avatar (group01 ...) as a resource address. */
    public static String getGroupHeaderUrl(String szFaceId) {
        return "android.resource://" + getPackageName() + "/mipmap/" + szFaceId;
    }

    private static String getPackageName() {
        // Before Init, the package of R is used instead of the context's package.
        return m_context != null ? m_context.getPackageName() : R.class.getPackage().getName();
    }

    /** Local copy of a user's photo: PIC_DIR/user/&lt;userid&gt;-&lt;photo&gt;.bmp. */
    public static String getHeadPhotoPath(Context app, ImsUserInfo imsUserInfo) {
        // Must match the path in saveUserBitmap so a saved photo is found again. The file holds
        // PNG data despite its .bmp name.
        return String.format(PIC_DIR + "/%s/%s-%s.bmp", "user", imsUserInfo.m_ulUserID, imsUserInfo.m_ulHeaderPhoto);
    }

    /** Saves a user's QR card as PIC_DIR/user/&lt;userid&gt;-scan.bmp. */
    public static void saveUserBitmap(Bitmap bitmap, long ulUserId) {
        // Uses "scan" in place of the photo id, so the QR card cannot collide with a numbered
        // photo file.
        SaveBmp(bitmap, new File(String.format(PIC_DIR + "/%s/%s-%s.bmp", "user", ulUserId, "scan")));
    }

    /** Saves a user's photo as PIC_DIR/user/&lt;userid&gt;-&lt;photo&gt;.bmp. */
    public static void saveUserBitmap(Bitmap bitmap, long ulUserId, long ulHeaderPhoto) {
        SaveBmp(bitmap, new File(String.format(PIC_DIR + "/%s/%s-%s.bmp", "user", ulUserId, ulHeaderPhoto)));
    }

    public static void saveGroupBitmap(Bitmap bitmap, long ulGroupId) {
        SaveBmp(bitmap, new File(String.format(PIC_DIR + "/%s/%s-%s.bmp", "group", ulGroupId, "scan")));
    }

    public static void saveTicketBitmap(Bitmap bitmap, String szTicketId) {
        SaveBmp(bitmap, new File(String.format(PIC_DIR + "/%s/%s-%s.bmp", "ticket", szTicketId, "ticketscan")));
    }

    /** Writes the bitmap as PNG; true when it was written. */
    public static boolean SaveBmp(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        // Creates missing folders first, so saving works even if the folders from Init are gone.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. compress returns false when
            // it fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // closed
                }
            }
        }
    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes half the memory of ARGB_8888 per pixel, but has no alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    public static void CopyFile(String szFrom, String szTo) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(szFrom);
            out = new FileOutputStream(szTo);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end. Stopping on 0 as well does no harm, because a file read
            // into a non-empty buffer returns at least one byte until the end.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** A QR code of the text, 400 px square. */
    public static Bitmap Create2DCode(Context context, String szText) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // UTF-8, so Chinese text is encoded as intended.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        int size = 400;
        // The matrix's own width and height are read back below rather than assumed to be exactly
        // 400.
        BitMatrix matrix = new MultiFormatWriter().encode(szText, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) sits at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // ---------------------------------------------------------------- device state

    public static boolean CheckNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** -1 none, else ConnectivityManager.TYPE_WIFI / TYPE_MOBILE ... */
    public static int GetNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // -1 when there is no network or it is not connected; this cannot be confused with
        // TYPE_MOBILE, which is 0.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** The HTTP status of a GET of the address, or -1 when it cannot be reached. */
    public static int getRespStatus(String szUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(szUrl).openConnection();
            // 5 s each to connect and to read, so an unreachable host returns -1 in about that
            // time. Must run off the main thread, where Android throws
            // NetworkOnMainThreadException, which is not an IOException and is not caught here.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            return conn.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no process list, the app counts as not in the foreground.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName.equals(context.getPackageName())) {
                // Only the process named after the package counts; other processes of the app are
                // ignored.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean getCameraPermission(Context context) {
        return hasPermissions(context, Manifest.permission.CAMERA);
    }

    public static boolean getVoicePermission(Context context) {
        return hasPermissions(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean getVideoChatPermission(Context context) {
        return hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static int uid(Context context) {
        return context.getApplicationInfo().uid;
    }

    private static long traffic(long bytes) {
        // UNSUPPORTED (-1) becomes 0, so the day's base and its differences stay non-negative.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    /** Bytes received by the app since the device started. */
    public static long GetAllTrafficRxBytes(Context context) {
        return traffic(TrafficStats.getUidRxBytes(uid(context)));
    }

    public static long GetAllTrafficTxBytes(Context context) {
        return traffic(TrafficStats.getUidTxBytes(uid(context)));
    }

    /** Bytes received today: the count now less the count noted at the first call of the day. */
    public static long GetTodayTrafficRxBytes(Context context) {
        return today(context, "rx", GetAllTrafficRxBytes(context));
    }

    public static long GetTodayTrafficTxBytes(Context context) {
        return today(context, "tx", GetAllTrafficTxBytes(context));
    }

    private static long today(Context context, String szKey, long ulNow) {
        // One preferences file holds both rx and tx, under the keys rx_day, rx_base, tx_day and
        // tx_base.
        android.content.SharedPreferences sp = context.getSharedPreferences("cmtool_traffic", Context.MODE_PRIVATE);
        String day = format("yyyyMMdd", System.currentTimeMillis());
        // A new base is noted on the day's first call, and also when the count is below the base,
        // as after a reboot resets the counters.
        if (!day.equals(sp.getString(szKey + "_day", "")) || sp.getLong(szKey + "_base", 0) > ulNow) {
            sp.edit().putString(szKey + "_day", day).putLong(szKey + "_base", ulNow).apply();
        }
        // Example: with a base of 5 MB noted in the morning and 12 MB now, the result is 7 MB.
        // Traffic before the day's first call is not counted.
        return ulNow - sp.getLong(szKey + "_base", ulNow);
    }

    // ---------------------------------------------------------------- option lists

    public static List<String> getTechnologyIndustryList() {
        // A new list on each call, so callers may add or remove entries.
        return new ArrayList<String>(Arrays.asList("电子信息", "生物医药", "新材料", "新能源", "先进制造",
                "节能环保", "现代农业", "文化创意", "现代服务业", "其他"));
    }

    public static List<String> getBankList() {
        return new ArrayList<String>(Arrays.asList("中国工商银行", "中国农业银行", "中国银行", "中国建设银行",
                "交通银行", "招商银行", "中国邮政储蓄银行", "兴业银行", "浦发银行", "中信银行", "民生银行", "光大银行"));
    }
}
