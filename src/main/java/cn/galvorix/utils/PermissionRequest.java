/*
 * Asks for Android runtime permissions through the AndPermission library, one method per
 * permission group, and reports the outcome to a caller-supplied PermissionCallback. Each method
 * builds a request with its own integer request code, the permission names and a
 * PermissionListener, then calls start(). The listener checks that the code it receives equals the
 * one it sent before passing on the granted or denied list. Results reach the caller later through
 * the callback, never as return values, and the class keeps no request state between calls.
 */
package cn.galvorix.utils;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Holds no data besides the shared instance; each request method takes its Context and callback as
 * arguments, so any instance behaves the same.
 */
public class PermissionRequest {

    /**
     * Starts null and is set on the first getPermissionUtil() call, then reused.
     */
    private static PermissionRequest m_permissionRequest = null;

    /**
     * Creates the instance on first use and returns that same object afterwards. The check is not
     * synchronized, but since the object carries no state, an extra instance from two concurrent
     * first calls would act identically.
     */
    public static PermissionRequest getPermissionUtil() {
        if (m_permissionRequest == null) {
            m_permissionRequest = new PermissionRequest();
        }
        return m_permissionRequest;
    }

    /**
     * 权限返回回调接口
     */
    public interface PermissionCallback {
        /**
         * Gets the names the library reports as granted, only when the incoming request code
         * matches the one the requesting method sent.
         */
        void onSuccessful(List<String> grantPermissions);
        /**
         * Gets the names reported as denied, under the same request-code match; what to do with a
         * refusal is left to the caller.
         */
        void onFailure(List<String> deniedPermissions);
    }

    //发送短信
    public void requestSendSms(final Context mContext, final PermissionCallback mCallback) {
        // Asks for SEND_SMS under request code 9. Each method here uses a distinct code (5 through
        // 14), and each listener compares against its own, so a result is forwarded only to the
        // callback of the request that carried that code.
        AndPermission.with(mContext).requestCode(9).
                permission(Manifest.permission.SEND_SMS).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // A result tagged with any other code is dropped, and mCallback hears
                        // nothing for it.
                        if(requestCode == 9){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 9){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //获取位置
    public void requestLocation(final Context mContext, final PermissionCallback mCallback){
        // Asks for fine and coarse location together under code 5, so the caller gets a single
        // callback covering both names.
        AndPermission.with(mContext).requestCode(5).
                permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Same code check as the other listeners; a mismatch leaves the callback
                        // uncalled.
                        if(requestCode == 5){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 5){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //打电话
    public void requestCall(final Context mContext, final PermissionCallback mCallback){
        // Asks for CALL_PHONE alone under code 6.
        AndPermission.with(mContext).requestCode(6).
                permission(Manifest.permission.CALL_PHONE).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 6){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 6){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //联系人
    public void requestContact(final Context mContext, final PermissionCallback mCallback){
        // Asks for both READ_CONTACTS and WRITE_CONTACTS under code 7; requestAddContract asks for
        // WRITE_CONTACTS alone under code 14.
        AndPermission.with(mContext).requestCode(7).
                permission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 7){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 7){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //拍照
    public void requestCam(final Context mContext, final PermissionCallback mCallback){
        // Asks for CAMERA alone under code 8; requestCamStorge combines the camera with both
        // storage permissions.
        AndPermission.with(mContext).requestCode(8).
                permission(Manifest.permission.CAMERA).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 8){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 8){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //读取短信
    public void requestReceiveSms(final Context mContext, final PermissionCallback mCallback){
        // Asks only for READ_SMS, under code 10.
        AndPermission.with(mContext).requestCode(10).
                permission(Manifest.permission.READ_SMS).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 10){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 10){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //例如电话权限
    public void requestPhoneState(final Context mContext, final PermissionCallback mCallback){
        // Asks for READ_PHONE_STATE under code 11.
        AndPermission.with(mContext).requestCode(11).
                permission(Manifest.permission.READ_PHONE_STATE).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 11){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 11){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }
    //储存
    public void requestExternalStorge(final Context mContext, final PermissionCallback mCallback){
        // Asks for read and write external storage together under code 12.
        AndPermission.with(mContext).requestCode(12).
                permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 12){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 12){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //storge
    public void requestCamStorge(final Context mContext, final PermissionCallback mCallback){
        // Asks for write storage, read storage and camera in one request under code 13, so the
        // caller receives one result for all three rather than one per permission.
        AndPermission.with(mContext).requestCode(13).
                permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 13){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 13){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

    //add contact
    public void requestAddContract(final Context mContext, final PermissionCallback mCallback){
        // Asks for WRITE_CONTACTS alone under code 14, narrower than requestContact.
        AndPermission.with(mContext).requestCode(14).
                permission(
                        Manifest.permission.WRITE_CONTACTS
                ).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if(requestCode == 14){
                            mCallback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if(requestCode == 14){
                            mCallback.onFailure(deniedPermissions);
                        }
                    }
                }).start();
    }

}
