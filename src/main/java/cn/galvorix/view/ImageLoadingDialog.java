/*
 * Builds a loading dialog from the MyDialogStyle theme and the image_loading_dialog layout;
 * touching outside it does not close it.
 */
package cn.galvorix.view;

import android.app.Dialog;
import android.content.Context;

import cn.galvorix.R;

/**
 * 加载大图时显示的进度框
 */
public class ImageLoadingDialog extends Dialog {

    public ImageLoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.image_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
