/*
 * Runs a QR scanning screen that reads a code from the camera preview and opens a group or user
 * detail screen when the text carries this app's link prefix. The camera is opened only once a
 * preview surface exists: onResume opens it at once if the surface is already there, and otherwise
 * waits for surfaceCreated. initCamera opens the driver and creates the CaptureActivityHandler.
 * onPause stops that handler and closes the driver, so every resume builds them again.
 * handleDecode receives each decoded result, then beeps or vibrates and routes on the text.
 */
package cn.galvorix.activity.contacts.add;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.decoding.CaptureActivityHandler;
import cn.galvorix.utils.decoding.InactivityTimer;
import cn.galvorix.view.camera.CameraManager;
import cn.galvorix.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * 群二维码界面
 *
 */
public class QRGroupActivity extends BaseActivity implements
        Callback {

    /**
     * Null whenever the camera is closed. It is set in initCamera, cleared in onPause, and handed
     * out by getM_Handler.
     */
    private CaptureActivityHandler m_Handler;
    private ViewfinderView m_viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it can open
     * the camera now or must wait for the callback.
     */
    private boolean m_hasSurface;
    private Vector<BarcodeFormat> m_decodeFormats;
    private String m_characterSet;
    private InactivityTimer m_inactivityTimer;
    private MediaPlayer m_mediaPlayer;
    private boolean m_playBeep;
    private boolean m_vibrate;
    /**
     * Applied to both left and right channels as a fraction of the music stream's volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;


    @Override
    public int getMainLayout() {
        return R.layout.activity_qrgroup;
    }

    @Override
    protected void initVariables() {
        // Must run before onResume and onPause call CameraManager.get().
        CameraManager.init(getApplication());
        m_hasSurface = false;
        m_inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        setTitle("扫一扫");
    }

    @Override
    protected void loadData() {

        updateSuccessView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (m_hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reset on every resume and passed as null to the new handler by initCamera.
        m_decodeFormats = null;
        m_characterSet = null;

        m_playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off, while vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_playBeep = false;
        }
        initBeepSound();
        m_vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the decode handler before the driver closes, so no decode keeps running against a
        // released camera.
        if (m_Handler != null) {
            m_Handler.quitSynchronously();
            m_Handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        m_inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening fails, the method returns without a handler, and nothing is decoded until
            // a later resume tries again.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Keeps a second handler from being made when both onResume and surfaceCreated reach this
        // point.
        if (m_Handler == null) {
            m_Handler = new CaptureActivityHandler(this, m_decodeFormats,
                    m_characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera, which avoids a double open.
        if (!m_hasSurface) {
            m_hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_hasSurface = false;

    }

    public ViewfinderView getM_viewfinderView() {
        return m_viewfinderView;
    }

    public Handler getM_Handler() {
        return m_Handler;
    }

    public void drawViewfinder() {
        m_viewfinderView.drawViewfinder();
    }

    public void handleDecode(Result result, Bitmap barcode) {
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        String resultString = result.getText();

        // An empty or null result is ignored, and the screen stays open.
        if (resultString == null || resultString.equals("")) {


        } else {

            try {
                //判断是否是本应用的二维码
               boolean isTrue= resultString.contains("http://qr.example/site_app/edm.aspx?id=87&");

               // Example: after the prefix is removed, "groupid=123" becomes "123" once the first
               // 8 characters are dropped, and "userid=45" becomes "45" once 7 are dropped.
               String uploueTr = "";
                // A prefixed text that holds neither key gets no navigation and no finish here.
                if(isTrue){
                    uploueTr = resultString.replace("http://qr.example/site_app/edm.aspx?id=87&","");
                    //查询群
                    if(uploueTr.contains("groupid")){
                        uploueTr = uploueTr.substring(8);
                        //结束当前扫描页面并跳转到群组详情界面
                        Intent intent = new Intent(QRGroupActivity.this, SearchGroupInfoActivity.class);
                        intent.putExtra("groupid",Long.parseLong(uploueTr));
                        startActivity(intent);
                        finish();
                    }else  if(uploueTr.contains("userid")){
                        //查询用户
                        uploueTr = uploueTr.substring(7);
                        //结束当前扫描页面并跳转到用户详情界面
                        Intent intent = new Intent(QRGroupActivity.this, SearchUserInfoActivity.class);
                        intent.putExtra("userid",Long.parseLong(uploueTr));
                        startActivity(intent);
                        finish();
                    }
                }else{
                    //其他二维码则提示
                    toast("未查询到该用户！");

                    finish();
                }

            } catch (Exception e) {
                toast("未查询到该用户！");
                finish();
            }
        }
    }

    private void initBeepSound() {
        // The player is built once and reused on later resumes. It stays null while the ringer is
        // not in normal mode.
        if (m_playBeep && m_mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                m_mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor can be closed as soon as setDataSource has taken it.
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed setup leaves the player null, so playBeepSoundAndVibrate only vibrates.
                m_mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (m_playBeep && m_mediaPlayer != null) {
            m_mediaPlayer.start();
        }
        if (m_vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final OnCompletionListener beepListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the next start() play the beep again from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

}
