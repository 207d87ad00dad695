package cn.galvorix.view.localalbum.widget;

import android.app.Dialog;
import android.content.Context;

import cn.galvorix.R;

/**
 * 处理相册选中图片时的进度框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.image_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
