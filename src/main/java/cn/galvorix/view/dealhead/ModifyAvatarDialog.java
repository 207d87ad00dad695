/*
 * Shows a fixed layout of up to four buttons and routes their clicks to three abstract hooks that
 * a subclass implements, with the dialog itself as the click listener for all of them.
 */
package cn.galvorix.view.dealhead;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.galvorix.R;

/**
 * 选择图片来源的对话框：默认头像、相册、拍照
 * <br>调用者实现三个doGoTo方法；hideDefault为true时不显示"默认头像"（非头像的图片）
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

    public ModifyAvatarDialog(Context context) {
        this(context, false);
    }

    public ModifyAvatarDialog(Context context, boolean hideDefault) {
        super(context);
        setContentView(R.layout.modify_avatar_dialog);
        View btnDefault = findViewById(R.id.btn_avatar_default);
        // GONE rather than INVISIBLE, so hiding the default option also frees its space.
        btnDefault.setVisibility(hideDefault ? View.GONE : View.VISIBLE);
        btnDefault.setOnClickListener(this);
        findViewById(R.id.btn_avatar_img).setOnClickListener(this);
        findViewById(R.id.btn_avatar_phone).setOnClickListener(this);
        findViewById(R.id.btn_avatar_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button, or any other view sending clicks here, dismisses; the three
        // hooks leave the dialog open, so each implementation decides whether to dismiss it.
        if (id == R.id.btn_avatar_default) {
            doGoToDefault();
        } else if (id == R.id.btn_avatar_img) {
            doGoToImg();
        } else if (id == R.id.btn_avatar_phone) {
            doGoToPhone();
        } else {
            dismiss();
        }
    }

    /** 默认头像 */
    public abstract void doGoToDefault();

    /** 相册 */
    public abstract void doGoToImg();

    /** 拍照 */
    public abstract void doGoToPhone();
}
