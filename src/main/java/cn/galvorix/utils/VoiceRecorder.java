/*
 * Records a voice clip to a file in the recording directory while a dialog shows the seconds left
 * and a volume indicator. Start vibrates briefly, shows the dialog, starts the recorder and
 * launches a worker thread that polls the recorder state every 200 ms. Stop or Cancel dismisses
 * the dialog and stamps the end time; the worker also calls Stop itself once 30 seconds have
 * passed. The worker posts messages to a handler on the main looper. That handler refreshes the
 * dialog, shows a toast for clips under one second, or runs the registered callback when a clip
 * finishes.
 */
package cn.galvorix.utils;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvorix.R;

import java.io.File;

// 录音模块。
// 封装录音的三个过程：开始、结束、取消。

public class VoiceRecorder {

    /**
     * The worker compares the Start-to-Stop time against this; for example, a clip stopped after
     * 800 ms is under 1000 ms, so it gets the warning toast instead of the callback.
     */
    private final long MIN_REC_TIME = 1000; // 最小录音时长
    /**
     * The worker calls Stop once the elapsed time reaches this, and updateUI counts down from it.
     */
    private final long MAX_REC_TIME = 30000; // 最大录音时长
    /**
     * The worker sleeps this long between state checks, so the countdown and volume image refresh
     * about five times a second.
     */
    private final long UPDATE_RATE = 200; // 刷新频率

    /**
     * Message codes posted by the worker and dispatched in MyHandler; they only need distinct
     * values.
     */
    private final int MSG_REC_FINISH = 0; // 消息、录音完成
    private final int MSG_REC_TOO_SHORT = 1; // 消息、录音时间过短
    private final int MSG_UPDATE_UI = 2; // 消息、刷新UI
    private final int MSG_REC_CANCEL = 3; // 消息、录音取消

    private Context m_context = null; // 环境
    private Vibrator m_vib = null; // 振动器
    /**
     * Bound to the main looper in the constructor, so every message it handles runs on the UI
     * thread even though the worker thread posts them.
     */
    private Handler m_handler = null; // 消息队列
    private Runnable m_runnable = null; // 任务
    private AudioRecorder m_recorder = null; // 录音器
    /**
     * Set in Start and read by the worker, updateUI and GetLastTimeInSec.
     */
    private long m_ulStartTime; // 开始时间
    /**
     * Set only by Stop or Cancel; the worker subtracts the start time from it to choose between
     * the too-short warning and the finish callback.
     */
    private long m_ulEndTime; // 结束时间

    /**
     * Built on the first showDialog and reused for later recordings; updateUI writes into its
     * indicator and time views.
     */
    private Dialog m_dialogRecord = null; // 录音对话框
    private ImageView m_imgIndicator = null; // 指示器
    private TextView m_textTime = null; // 显示时间

    private Toast m_toastWarn = null; // 警告信息

    /**
     * Points at the file of the most recent Start, even when that recording was cancelled or too
     * short; it is null before any Start.
     */
    private File m_fileRecord; // 最后录音文件

    private RecorderCallBack m_callback; // 录音回调

    // 构造函数
    public VoiceRecorder(Context context) {
        // 录音文件保存位置
        File fileSavePath = new File(CMTool.RECORD_DIR);
        // Creates the recording directory, and any missing parents, up front so that Start can
        // write straight into it.
        if (!fileSavePath.exists()) {
            fileSavePath.mkdirs();
        }

        m_context = context;
        m_vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        m_recorder = new AudioRecorder();
        m_handler = new MyHandler(Looper.getMainLooper());
        m_runnable = new MyRunnable();
    }

    // 函数功能：开始录音
    // 输入参数：szFilename--文件名
    // 输出参数：无
    public void Start(String szFilename) {
        Log.i("RECORD", "RECORD   Start");
        // Pattern {0, 80} with repeat index -1 vibrates once for 80 ms with no initial delay.
        m_vib.vibrate(new long[] {0, 80}, -1); // 震动
        // The dialog and its views must exist before the worker starts, because the worker's first
        // update message makes updateUI write to them.
        showDialog(); // 显示对话框
        // 获取开始时间
        m_ulStartTime = System.currentTimeMillis();

        // 开始录音
        m_fileRecord = new File( CMTool.RECORD_DIR + File.separator + szFilename);
        m_recorder.Start(m_fileRecord);
        // A new worker thread is started on every call; it loops for as long as the recorder
        // reports state 1.
        new Thread(m_runnable).start();
    }

    // 函数功能：结束录音
    // 输入参数：无
    // 输出参数：无
    public void Stop() {
        Log.i("RECORD", "RECORD   Stop");
        // Dismisses only a dialog that exists and is showing, so calling Stop before any Start or
        // twice leaves the dialog alone.
        if (m_dialogRecord != null && m_dialogRecord.isShowing()) {
            m_dialogRecord.dismiss();
        }

        m_recorder.Stop();
        // The end time is taken after the recorder stops; the worker's length check and
        // GetLastTimeInSec read it.
        m_ulEndTime = System.currentTimeMillis();
    }

    // 函数功能：取消录音
    // 输入参数：无
    // 输出参数：无
    public void Cancel() {
        Log.i("RECORD", "RECORD   Cancel");
        if (m_dialogRecord != null && m_dialogRecord.isShowing()) {
            m_dialogRecord.dismiss();
        }

        m_recorder.Cancel();
        // Cancel stamps the end time the same way Stop does, so GetLastTimeInSec also reports a
        // cancelled clip's length.
        m_ulEndTime = System.currentTimeMillis();
    }

    // 函数功能：设置录音回调
    // 输入参数：rcb--录音回调接口
    // 输出参数：无
    public void SetCallBack(RecorderCallBack rcb) {
        m_callback = rcb;
    }

    // 函数功能：获取最后一个录音文件
    // 输入参数：无
    // 输出参数：无
    public File GetLastRecordFile() {
        return m_fileRecord;
    }

    // 函数功能：获取最后一个录音的时间长度
    // 输入参数：无
    // 输出参数：无
    public int GetLastTimeInSec() {
        // Integer division truncates toward zero; for example, 2999 ms gives 2 seconds.
        return (int) ((m_ulEndTime - m_ulStartTime) / 1000);
    }

    // 函数功能：录音完成后执行，调用录音回调
    // 输入参数：无
    // 输出参数：无
    private void onFinish() {
        // With no callback registered, a finished recording produces no notification.
        if (m_callback != null) {
            m_callback.method();
        }
    }

    // 函数功能：录音取消后执行
    // 输入参数：无
    // 输出参数：无
    private void onCancel() {

    }

    // 函数功能：显示录音对话框
    // 输入参数：无
    // 输出参数：无
    private void showDialog() {
        // The dialog and its views are created once; later calls only show the same dialog again.
        if (m_dialogRecord == null) {
            m_dialogRecord = new Dialog(m_context, R.style.MyDialogStyle);
            m_dialogRecord.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_dialogRecord.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            m_dialogRecord.setContentView(R.layout.my_dialog); // 设置内容View
            m_imgIndicator = (ImageView) m_dialogRecord.findViewById(R.id.dialog_img); // 获取音量指示器
            m_textTime = (TextView) m_dialogRecord.findViewById(R.id.text_time); // 获取时钟显示
        }
        m_dialogRecord.show();
    }

    // 函数功能：显示警告信息
    // 输入参数：无
    // 输出参数：无
    private void showWarnToast() {
        Log.i("RECORD", "RECORD   showWarnToast");
        // The toast and its image-and-text layout are built once and reused for every too-short
        // warning.
        if (m_toastWarn == null) {
            m_toastWarn = new Toast(m_context);
            LinearLayout linearLayout = new LinearLayout(m_context);

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(20, 20, 20, 20);

            ImageView imageView = new ImageView(m_context);
            imageView.setImageResource(R.mipmap.voice_to_short);

            TextView mTv = new TextView(m_context);
            mTv.setText("不足1秒 取消发送");
            mTv.setTextSize(14);
            mTv.setTextColor(Color.WHITE);

            linearLayout.addView(imageView);
            linearLayout.addView(mTv);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundResource(R.mipmap.record_bg);

            m_toastWarn.setView(linearLayout);
            m_toastWarn.setGravity(Gravity.CENTER, 0, 0);
        }
        m_toastWarn.show();
    }

    // 函数功能：刷新UI显示
    private void updateUI() {
        long ulCurTime = System.currentTimeMillis();
        // Seconds left before the 30 s limit, truncated; for example, after 4300 ms, (30000 -
        // 4300) / 1000 = 25.
        long ulRemainTimeInSec = (MAX_REC_TIME - (ulCurTime - m_ulStartTime)) / 1000;
        m_textTime.setText(String.format("%d", ulRemainTimeInSec));

        // Maps the recorder's amplitude to one of fourteen indicator images. The thresholds double
        // at first (200, 400, 800, 1600, 3200) and then rise in steps up to 28000; for example,
        // 1000 lies between 800 and 1600 and shows image 04.
        double voiceValue = m_recorder.GetAmplitude();
        if (voiceValue < 200.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_01);
        } else if (voiceValue > 200.0 && voiceValue < 400) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_02);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_03);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_04);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_05);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_08);
        } else if (voiceValue > 10000.0 && voiceValue < 14000) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_09);
        } else if (voiceValue > 14000.0 && voiceValue < 17000) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_10);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_11);
        } else if (voiceValue > 20000.0 && voiceValue < 24000) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_12);
        } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_13);
        } else if (voiceValue > 28000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_14);
        }
    }

    // 内部类：消息处理
    private class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so onFinish, the toast and the view updates all happen
            // there.
            switch (msg.what) {
                case MSG_REC_FINISH: // 录音完成
                    onFinish();
                    break;
                case MSG_REC_TOO_SHORT: // 录音太短
                    showWarnToast();
                    break;
                case MSG_UPDATE_UI: // 刷新显示
                    updateUI();
                    break;
                case MSG_REC_CANCEL: // 录音取消
                    onCancel();
                    break;
                default:
                    break;
            }
        }
    }

    // 任务
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            while (m_recorder.GetState() == 1) { // 判断当前状态
                Log.i("RECORD", "RECORD   recording...");
                // 判断是否超时
                if (System.currentTimeMillis() - m_ulStartTime >= MAX_REC_TIME) {
                    Stop();
                    break;
                }

                try {
                    Thread.sleep(UPDATE_RATE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Posting the update instead of calling updateUI directly keeps view changes on
                // the main thread.
                m_handler.sendEmptyMessage(MSG_UPDATE_UI); // 发送刷新前端界面消息
            }

            // Once the loop ends, the recorder state picks the outcome: state 0 leads to the
            // length check, state 2 to the cancel message, and any other state sends nothing.
            if (m_recorder.GetState() == 0) {
                if (m_ulEndTime - m_ulStartTime < MIN_REC_TIME) {
                    m_handler.sendEmptyMessage(MSG_REC_TOO_SHORT);
                } else {
                    m_handler.sendEmptyMessage(MSG_REC_FINISH);
                }
            } else if (m_recorder.GetState() == 2) {
                m_handler.sendEmptyMessage(MSG_REC_CANCEL);
            }
        }
    }

    // 接口
    public interface RecorderCallBack {
        public void method();
    }
}
