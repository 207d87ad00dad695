/*
 * Camera-based QR scanner that turns a decoded code into a meeting sign-in request and, on
 * success, opens the ticket sign-in screen. onResume calls hasSurface, which either opens the
 * camera right away or registers this activity as the surface callback so that surfaceCreated
 * opens it later. initCamera opens the shared CameraManager driver and builds the capture handler,
 * and handleDecode is the public entry point for a decoded Result. handleDecode picks one of two
 * server calls depending on whether a meeting id arrived in the intent. Most failures show a toast
 * and, after one second, Refresh restarts this activity with the same extras so scanning begins
 * again. onPause stops the handler and closes the driver, so every resume reopens the camera from
 * scratch.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.MyScanCaptureActivityHandler;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.decoding.InactivityTimer;
import cn.galvorix.view.camera.CameraManager;
import cn.galvorix.view.camera.ViewfinderView;
import cn.galvorix.viewModel.MeetingViewModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Implements SurfaceHolder.Callback because the camera preview cannot open until the SurfaceView's
 * surface exists.
 */
public class MyScanCodeActivity extends BaseActivity implements
        SurfaceHolder.Callback {

    private ViewfinderView m_viewfinderView;

    private MyScanCaptureActivityHandler m_handler;

    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera directly
     * when the surface outlived a pause, instead of waiting for a callback that will not come
     * again.
     */
    private boolean m_hasSurface;

    private InactivityTimer m_inactivityTimer;

    private MediaPlayer m_mediaPlayer;

    /**
     * Recomputed on every resume and false whenever the ringer is not in normal mode, so the beep
     * follows the phone's current silent or vibrate setting.
     */
    private boolean m_playBeep;

    private boolean m_vibrate;

    /**
     * Applied to both the left and right channels, which plays the beep at 10% of the music stream
     * volume.
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Duration in milliseconds passed to Vibrator.vibrate on each decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    private boolean m_bCode = true;

    public ViewfinderView getM_viewfinderView() {
        return m_viewfinderView;
    }

    public Handler getM_handler() {
        return m_handler;
    }

    public void drawViewfinder() {
        m_viewfinderView.drawViewfinder();

    }

    private MyApplication m_application;
    /**
     * Intent extras copied into fields. The meeting id chooses the decode path and controls the
     * manual-entry button, while the ticket id is only sent with QR sign-in and carried through
     * Refresh.
     */
    private String m_ulMeetingID;
    private String m_ulPlaceID;
    private String m_szTicketID;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_scan_code;
    }

    @Override
    protected void initVariables() {
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");
        m_szTicketID = getIntent().getStringExtra("ticketid");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("扫一扫");
        // The manual ticket-number entry button appears only when a meeting id is present;
        // action_Right1 handles the tap.
        if (!StringUtils.isEmpty(m_ulMeetingID)) {
            setShowRight1(true);
            setTvRight1("输入票号");
        }

        //初始化 CameraManager
        CameraManager.init(getApplication());
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        m_surfaceHolder = m_surfaceView.getHolder();
        // Starts false so the first hasSurface call registers the callback rather than opening a
        // camera with no surface.
        m_hasSurface = false;
        m_inactivityTimer = new InactivityTimer(this);
        m_application = (MyApplication) getApplication();
        // At least one of the meeting id or ticket id is required; when both are empty the
        // activity shows an error toast and finishes.
        if (StringUtils.isEmpty(m_ulMeetingID) && StringUtils.isEmpty(m_szTicketID)) {
            toast("获取会议信息失败！");
            finish();
        }
    }

    @Override
    public void action_Right1(View v) {
        // Passes the meeting and place ids to the manual entry screen and finishes the scanner, so
        // Back does not return to a scanner whose camera is closed.
        Intent intent = new Intent(this, MyInputCodeActivity.class);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasSurface();


    }

    private SurfaceHolder m_surfaceHolder;
    private SurfaceView m_surfaceView;

    /**
     * Runs on every resume and also resets the decode hints and the beep and vibrate flags, so
     * changes to the ringer mode made while paused take effect.
     */
    private void hasSurface() {

        if (m_hasSurface) {
            initCamera(m_surfaceHolder);
        } else {
            m_surfaceHolder.addCallback(this);
            // Push-buffer surfaces are required for camera preview on older Android versions and
            // are ignored on newer ones.
            m_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        }
        // Cleared on each resume; these are the values initCamera hands to a newly created capture
        // handler.
        m_decodeFormats = null;
        m_characterSet = null;
        m_playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // For example, silent or vibrate mode turns the beep off, but vibration stays on because
        // m_vibrate is set unconditionally below.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_playBeep = false;
        }
        initBeepSound();
        m_vibrate = true;


    }

    /**
     * Builds the player only once (while m_mediaPlayer is null) and only when beeping is allowed,
     * preparing the raw beep resource at reduced volume. If an IOException occurs the player stays
     * null, and playBeepSoundAndVibrate then skips the sound.
     */
    private void initBeepSound() {
        if (m_playBeep && m_mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream, which is the stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                m_mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException e) {
                m_mediaPlayer = null;
            }
        }
    }


    /**
     * Quits the handler synchronously before closing the driver, so decoding stops before the
     * camera is released. Nulling the handler makes initCamera build a new one on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (m_handler != null) {
            m_handler.quitSynchronously();
            m_handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        m_inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * If openDriver throws an IOException or RuntimeException, the method returns without creating
     * a handler, so nothing is decoded until the next successful resume. A handler is created only
     * when none exists.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (m_handler == null) {
            m_handler = new MyScanCaptureActivityHandler(this, m_decodeFormats,
                    m_characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated callback opening the camera twice.
        if (!m_hasSurface) {
            m_hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera itself is released in onPause.
        m_hasSurface = false;

    }

    private Vector<BarcodeFormat> m_decodeFormats;

    private String m_characterSet;

    /**
     * Records activity on the inactivity timer, beeps or vibrates, then ignores null or empty
     * text. Without a meeting id, it strips the fixed prefix when present and sends the rest to QR
     * sign-in with the place and ticket ids. With a meeting id, the prefix is required; text
     * without it is rejected and scanning restarts after one second.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String message = obj.getText();
        if (message != null && !message.equals("")) {
            try {
                if (StringUtils.isEmpty(m_ulMeetingID)) {
                    FetchSigninByQrCode(message.replace("http://meeting.example/site_app/edm.aspx?id=87&", ""), m_ulPlaceID, m_szTicketID);
                } else {
                    if (message.contains("http://meeting.example/site_app/edm.aspx?id=87&")) {
                        message = message.replace("http://meeting.example/site_app/edm.aspx?id=87&", "");
                        // Drops the first 11 characters after the prefix. For example, a
                        // 15-character remainder leaves 4. A remainder shorter than 11 throws
                        // StringIndexOutOfBoundsException, which the catch below turns into an
                        // error toast and a rescan.
                        message = message.substring(11);
                        FetchSigninMeetingTicket(message, m_ulPlaceID, m_ulMeetingID);
                    } else {
                        toast("读取失败,非票据二维码！");
                        // The 1000 ms delay keeps the toast visible before Refresh replaces the
                        // activity.
                        new android.os.Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Refresh();
                            }
                        }, 1000);
                    }
                }
            } catch (Exception ex) {
                // Any exception thrown while preparing or starting either request ends here and
                // leads to the same delayed rescan.
                toast("读取异常！");
                new android.os.Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Refresh();
                    }
                }, 1000);
            }

        }
    }


    /**
     * Beeps only when a prepared player exists, and vibrates for 200 ms on every decode because
     * m_vibrate is always true after a resume.
     */
    private void playBeepSoundAndVibrate() {
        if (m_playBeep && m_mediaPlayer != null) {
            m_mediaPlayer.start();
        }
        if (m_vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Copies the returned ticket fields plus the current meeting and place ids into
     * MeetingCodeSignActivity, then finishes the scanner so it is not left holding the camera
     * underneath.
     */
    private void FetchMeetingTicket(ImsMeetingTicket imsMeetingTicket) {
        Intent intent = new Intent(this, MeetingCodeSignActivity.class);
        intent.putExtra("name", imsMeetingTicket.base_Name);
        intent.putExtra("mobile", imsMeetingTicket.mobile);
        intent.putExtra("email", imsMeetingTicket.email);
        intent.putExtra("other", imsMeetingTicket.other);
        intent.putExtra("ticketid", imsMeetingTicket.base_Id);
        intent.putExtra("addtime", imsMeetingTicket.base_CreateTime);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Sends the session id kept on the application object along with the code, place and ticket
     * id. A success whose ret is "Error" maps the error text to a toast and rescans after one
     * second. Any other success posts the ticket on the default EventBus and opens the sign-in
     * screen.
     */
    private void FetchSigninByQrCode(String code, String zsPlaceID, String szTicketID) {
        String szSSID = m_application.m_szSessionId;
        Call<ImsMeetingTicket> call = UtilHttpRequest.getIMeetingResources().OnSigninByQrCode(szSSID, code, zsPlaceID, szTicketID);
        MeetingViewModel.GetSigninMeetingTicket(MyScanCodeActivity.this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsMeetingTicket model = (ImsMeetingTicket) obj;
                if (!StringUtils.isEmpty(model.ret) && model.ret.equals("Error")) {
                    if (model.error.equals("Code Null Error")) {
                        toast("二维码异常,请重试");
                    } else if (model.error.equals("TicketId Null Error") || model.error.equals("Ticket Error")) {
                        toast("门票异常,请重试");
                    } else if (model.error.equals("Code Error")) {
                        toast("二维码无效,请重试");
                    } else {
                        toast("网络异常,请稍后重试");
                    }

                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else {
                    // Posted before the sign-in screen opens, so subscribers receive the ticket
                    // while this activity is finishing.
                    EventBus.getDefault().post(model);
                    FetchMeetingTicket(model);
                }
            }

            @Override
            public void onFailure(String string) {
                // A null message restarts immediately with no toast. Otherwise the substring
                // checks run in order and the first match wins; for example, a message containing
                // "creator_error" gives the cannot-scan toast.
                if (string == null) {
                    Refresh();
                } else if (string.contains("creator_error")) {
                    toast("无法扫描该活动门票！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else if (string.contains("time_error")) {
                    toast("该活动门票已过期！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else if (string.contains("Error")) {
                    toast("签到失败！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else if (string.contains("Code Error")) {
                    toast("读取门票失败！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else {
                    toast("服务器异常！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Same request shape, but keyed by meeting id. A success whose ret is "Error" shows a toast
     * and does not restart scanning, and a good ticket opens the sign-in screen without an
     * EventBus post.
     */
    private void FetchSigninMeetingTicket(String code, String ulPlaceID, String ulMeetingID) {
        String szSSID = m_application.m_szSessionId;
        Call<ImsMeetingTicket> call = UtilHttpRequest.getIMeetingResources().GetSigninMeetingTicket(szSSID, code, ulPlaceID, ulMeetingID);

        MeetingViewModel.GetSigninMeetingTicket(MyScanCodeActivity.this, call, new ResultObjectCallBack() {

            @Override
            public void onSuccess(Object obj) {
                ImsMeetingTicket model = (ImsMeetingTicket) obj;
                if (!StringUtils.isEmpty(model.ret) && model.ret.equals("Error")) {
                    toast("签到失败，二维码信息有误！");
                } else {
                    FetchMeetingTicket(model);
                }
            }

            @Override
            public void onFailure(String string) {
                // Uses the same ordered substring mapping and delayed rescan as the QR sign-in
                // failure handler.
                if (string == null) {
                    Refresh();
                } else if (string.contains("creator_error")) {
                    toast("无法扫描该活动门票！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else if (string.contains("time_error")) {
                    toast("该活动门票已过期！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else if (string.contains("Error")) {
                    toast("签到失败！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else if (string.contains("Code Error")) {
                    toast("读取门票失败！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                } else {
                    toast("服务器异常！");
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Refresh();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Finishes and starts a fresh instance with the same three extras, so the camera, handler and
     * decode state are all rebuilt from onCreate.
     */
    private void Refresh() {
        finish();
        Intent intent_refresh = new Intent(this, MyScanCodeActivity.class);
        intent_refresh.putExtra("meetingid", m_ulMeetingID);
        intent_refresh.putExtra("placeid", m_ulPlaceID);
        intent_refresh.putExtra("ticketid", m_szTicketID);
        startActivity(intent_refresh);
    }

    /**
     * Rewinds the player after each beep, so the next start() plays again from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
