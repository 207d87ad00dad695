/*
 * Callbacks a dialog helper invokes when the dialog is created, when the user interacts with it,
 * and on confirm and cancel. Each callback receives the dialog and an arbitrary payload object.
 */
package cn.galvorix.utils;

import android.app.Dialog;

public interface IDialogAlertListener {
    /**
     * 创建dialog控件
     */
    public void onDialogCreate(Dialog dialog, Object obj);

    /**
     * 用户对dialog控件进行操作
     */
    public void onDialogControl(Dialog dialog, Object obj);

    /**
     * 确定
     */
    public void onDialogOk(Dialog dialog, Object obj);

    /**
     * 取消
     */
    public void onDialogCancel(Dialog dialog, Object obj);
}
