/*
 * Checks and requests Android runtime permissions for an Activity or support Fragment through one
 * lazily created shared instance. hasPermission reports whether permissions are granted and treats
 * devices below API 23 as granted. applyPermission resolves the caller and asks the system only
 * when at least one permission warrants a rationale; otherwise it shows a toast and returns false.
 * Results arrive later in the caller's onRequestPermissionsResult with the given request code.
 */
package cn.galvorix.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

public class ApplyPermissionUtils {
    /**
     * These codes are returned by judgeActivityAndFragment and must match the case labels 1 and 2
     * in applyPermission.
     */
    private int frag = 1, acty = 2;
    private static ApplyPermissionUtils mCuttingApplyUtils;

    private ApplyPermissionUtils() {
    }

    /**
     * Creates the instance on first call, without synchronization.
     */
    public static ApplyPermissionUtils getCuttingApplyUtils() {
        if (mCuttingApplyUtils == null) {
            mCuttingApplyUtils = new ApplyPermissionUtils();
        }
        return mCuttingApplyUtils;
    }

    /**
     * Returns false for a null context or an empty array. Otherwise it returns true only when
     * every permission is granted, stopping at the first denied one. Below API 23 it returns true
     * without checking.
     */
    public boolean hasPermission(Context mContext, String[] permission) {
        if (mContext == null || permission == null || permission.length < 1) {
            return false;
        }
        boolean flag = true;
        if (canMakeSmores()) {
            for (String str : permission) {
                flag = (PermissionChecker.checkSelfPermission(mContext, str)) == PermissionChecker.PERMISSION_GRANTED;
                if (!flag) {
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Single-permission form. It performs no null check, so the context goes straight to
     * PermissionChecker.
     */
    public boolean hasPermission(Context mContext, String permission) {
        boolean flag = true;
        if (canMakeSmores()) {
            flag = (PermissionChecker.checkSelfPermission(mContext, permission)) == PermissionChecker.PERMISSION_GRANTED;
        }
        return flag;
    }

    public boolean applyPermission(Object obj, String permission[], int request) {
        if (obj == null) {
            return false;
        }

        Activity mActivity = null;
        Fragment mFragment = null;
        // A Fragment is unwrapped to its host Activity. Any object that is neither an Activity nor
        // a Fragment leaves both references null and returns false.
        switch (judgeActivityAndFragment(obj)) {
            case 1:
                mFragment = (Fragment) obj;
                mActivity = mFragment.getActivity();
                break;
            case 2:
                mActivity = (Activity) obj;
                break;
            default:
                break;
        }

        if (mActivity == null && mFragment == null) {
            return false;
        }
        // shouldShowRequestPermissionRationale is false both before the user has ever been asked
        // and after a permanent denial. A request is therefore made only after an earlier plain
        // denial; every other case shows the toast.
        boolean isPhone = false;
        for (String str : permission) {
            isPhone = isPhone || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, str);
        }
        if (!isPhone) {
            CMTool.toast("您拒绝了相关权限");
            return false;
        } else {
            // The request is routed through the fragment so that the result is delivered to the
            // fragment's callback rather than the activity's.
            if (mFragment != null) {
                openCuttion(mFragment, permission, request);
            } else {
                openCuttion(mActivity, permission, request);
            }
            return true;
        }
    }

    private int judgeActivityAndFragment(Object obj) {
        if (obj instanceof Activity) {
            return acty;
        } else if (obj instanceof Fragment) {
            return frag;
        }
        return -1;
    }

    /**
     * 判断系统版本是否不低于23（Android 6.0），低于23无需动态申请权限
     */
    public boolean canMakeSmores() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 onward.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * 动态获取权限，兼容Android 6.0 系统权限
     */
    @SuppressLint("NewApi")
    public void openCuttion(Activity mActivity, String[] strs, int type) {
        // requestPermissions exists only from API 23 and the lint check is suppressed, so callers
        // should check canMakeSmores first.
        mActivity.requestPermissions(strs, type);
    }

    /**
     * 动态获取权限，兼容Android 6.0 系统权限
     */
    @SuppressLint("NewApi")
    public void openCuttion(Fragment mFragment, String[] strs, int type) {
        mFragment.requestPermissions(strs, type);
    }
}
