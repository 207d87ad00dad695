/*
 * A FrameLayout that holds playback settings and listeners, and drives a buffering indicator and
 * an NEMediaController. start() creates the NEMediaPlayer on first use, hides the indicator and
 * shows the controller; after that, each finished tap toggles the controller. release_resource()
 * drops the player, so the next start() creates a new one. The setters only store values, so they
 * can be called in any order before start().
 */
package cn.galvorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.neliveplayer.NEMediaPlayer;

/**
 * 直播画面，基于网易直播播放器。这里的播放器是一个不出画面的替身（见 stubs/com/netease），
 * 所以本视图只保存播放设置：start() 收起缓冲提示并显示控制条，点画面切换控制条，不产生画面。
 */
public class NEVideoView extends FrameLayout {

    public interface OnLiveCompleteListerner {
        void OnComplete();
    }

    public interface OnLiveErrorListerner {
        void OnError();
    }

    private NEMediaPlayer m_player;
    private NEMediaController m_controller;
    private View m_bufferingIndicator;
    private View m_topToolBar;
    private String m_szPath;
    private int m_nBufferStrategy;
    private int m_nScalingMode;
    private boolean m_bHardwareDecoder;
    private boolean m_bPauseInBackground;
    private OnLiveCompleteListerner m_completeListener;
    private OnLiveErrorListerner m_errorListener;

    public NEVideoView(Context context) {
        this(context, null);
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferStrategy(int nStrategy) {
        m_nBufferStrategy = nStrategy;
    }

    public void setBufferingIndicator(View view) {
        m_bufferingIndicator = view;
    }

    public void setTopToolBar(View view) {
        m_topToolBar = view;
    }

    public void setHardwareDecoder(boolean bHardware) {
        m_bHardwareDecoder = bHardware;
    }

    public void setPauseInBackground(boolean bPause) {
        m_bPauseInBackground = bPause;
    }

    public void setVideoPath(String szPath) {
        m_szPath = szPath;
    }

    public void setMediaController(NEMediaController controller) {
        m_controller = controller;
    }

    /** 0：适应画面；1：全屏。 */
    public void setVideoScalingMode(int nMode) {
        m_nScalingMode = nMode;
    }

    public void setOnLiveCompleteLisener(OnLiveCompleteListerner listener) {
        m_completeListener = listener;
    }

    public void setOnLiveErrorLisener(OnLiveErrorListerner listener) {
        m_errorListener = listener;
    }

    public void start() {
        // The player is created once and reused by later calls until release_resource() clears it.
        if (m_player == null) {
            m_player = new NEMediaPlayer();
        }
        if (m_bufferingIndicator != null) {
            m_bufferingIndicator.setVisibility(View.GONE);
        }
        if (m_controller != null) {
            m_controller.show();
        }
    }

    public void release_resource() {
        m_player = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Toggles only on ACTION_UP, so one tap flips the controller once and not again on down or
        // move.
        if (ev.getAction() == MotionEvent.ACTION_UP && m_controller != null) {
            if (m_controller.isShowing()) {
                m_controller.hide();
            } else {
                m_controller.show();
            }
        }
        // Returning true for every event keeps the gesture with this view; without it, the
        // ACTION_UP of the tap would not reach this method.
        return true;
    }
}
