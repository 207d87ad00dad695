/*
 * Wraps MediaRecorder to record microphone audio as narrow-band AMR at 8000 Hz into a file, and
 * tracks whether it is stopped, recording or cancelled. Start builds a fresh recorder each time.
 * Stop and Cancel both stop and release the recorder and differ only in the state they leave,
 * which lets a caller tell a finished recording from a discarded one. GetAmplitude returns a real
 * value only while recording.
 */
package cn.galvorix.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class AudioRecorder {

    /**
     * 8000 Hz is the sampling rate AMR-NB works at.
     */
    private final int SAMPLE_RATE_IN_HZ = 8000;
    public final static short REC_STOP = 0;
    public final static short REC_RECORDING = 1;
    public final static short REC_CANCEL = 2;

    /**
     * Starts as REC_STOP; only a successful start in Start moves it to REC_RECORDING.
     */
    private short m_status = REC_STOP;
    private MediaRecorder m_recorder;

    public short GetState() {
        return m_status;
    }

    public void Start(File file) {
        // A Start call made while already recording is ignored, and its file argument is dropped.
        if (m_status != REC_RECORDING) {
            try {
                //开始录音
                m_recorder = new MediaRecorder();
                // MediaRecorder requires source, format and encoder, then output file, then
                // prepare, then start, in that order; any other order throws
                // IllegalStateException.
                m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                m_recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
                m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                m_recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
                m_recorder.setOutputFile(file.getAbsolutePath());
                m_recorder.prepare();
                m_recorder.start();
                m_status = REC_RECORDING;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, Stop releases the partly built recorder and resets the state to
                // REC_STOP.
                Stop();
            }
        }
    }

    public void Stop() {
        Log.i("RECORD", "RECORD   m_recorder.stop()");
        if (m_recorder != null) {
            try {
                //关闭录音
                m_recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release runs even when stop throws, which happens if no valid audio was
                // captured, so the native recorder is always freed.
                m_recorder.release();
            }
            m_recorder = null;
        }
        m_status = REC_STOP;
    }

    public void Cancel() {
        Log.i("RECORD", "RECORD   m_recorder.cancel()");
        if (m_recorder != null) {
            try {
                //关闭录音
                m_recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                m_recorder.release();
            }
            m_recorder = null;
        }
        // Same teardown as Stop, but the state is left as REC_CANCEL.
        m_status = REC_CANCEL;
    }

    public double GetAmplitude() {
        if (m_status == REC_RECORDING && m_recorder != null) {
            try {
                // getMaxAmplitude returns the peak since the previous call, so polling yields a
                // peak per interval. The method returns 0 when not recording or on error.
                return m_recorder.getMaxAmplitude();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
