/*
 * Thin subclass of ImageLoadingDialog that only passes its context to the parent constructor.
 */
package cn.galvorix.view.localalbum.widget;

import android.content.Context;

import cn.galvorix.view.ImageLoadingDialog;

/**
 * 处理相册选中图片时的进度框
 */
public class LoadingDialog extends ImageLoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
