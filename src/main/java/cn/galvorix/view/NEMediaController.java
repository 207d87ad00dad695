/*
 * A control-bar container that tracks whether it is showing and calls an optional listener on each
 * show() or hide(). Neither call checks the current state, so two show() calls notify twice;
 * isShowing() reports the last call.
 */
package cn.galvorix.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 直播画面的播放控制条：显示、隐藏时通知播放页（播放页据此显示或收起自己的工具栏）。
 */
public class NEMediaController extends FrameLayout {

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    private OnShownListener m_shownListener;
    private OnHiddenListener m_hiddenListener;
    /**
     * Starts false; only show() and hide() change it.
     */
    private boolean m_bShowing;

    public NEMediaController(Context context) {
        super(context);
    }

    public void setOnShownListener(OnShownListener listener) {
        m_shownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        m_hiddenListener = listener;
    }

    public boolean isShowing() {
        return m_bShowing;
    }

    public void show() {
        m_bShowing = true;
        if (m_shownListener != null) {
            m_shownListener.onShown();
        }
    }

    public void hide() {
        m_bShowing = false;
        if (m_hiddenListener != null) {
            m_hiddenListener.onHidden();
        }
    }
}
