package com.quametec.xinhuar.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Records the microphone to an AAC (.m4a) file in the app's cache folder. While recording, the
 * listener gets the level in dB and the elapsed milliseconds every 100 ms on the main thread.
 */
public class AudioRecoderUtils {

    private MediaRecorder mMediaRecorder;
    private String mFilePath;
    private long mStartTime;
    private OnAudioStatusUpdateListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaRecorder == null) {
                return;
            }
            int amplitude = mMediaRecorder.getMaxAmplitude();
            double decibel = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (mListener != null) {
                mListener.onRecordUpdate(decibel, System.currentTimeMillis() - mStartTime);
            }
            // The listener may have stopped the recording.
            if (mMediaRecorder != null) {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    public interface OnAudioStatusUpdateListener {
        void onRecordUpdate(double decibel, long mSecond);
        void onRecordStop(String filePath, long mSecond);
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        mListener = listener;
    }

    public void startRecord() {
        mFilePath = new File(Utils.getRootContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a").getPath();
        mMediaRecorder = new MediaRecorder();
        mStartTime = System.currentTimeMillis();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            // Reported as a stop after 0 ms, which the caller discards as too short.
            mStartTime = System.currentTimeMillis();
            stopRecord();
            return;
        }
        mHandler.postDelayed(mUpdateTask, 100);
    }

    public void stopRecord() {
        if (release()) {
            if (mListener != null) {
                mListener.onRecordStop(mFilePath, System.currentTimeMillis() - mStartTime);
            }
        }
    }

    public void cancelRecord() {
        if (release()) {
            new File(mFilePath).delete();
        }
    }

    private boolean release() {
        if (mMediaRecorder == null) {
            return false;
        }
        mHandler.removeCallbacks(mUpdateTask);
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the file is then unusable anyway.
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        return true;
    }
}
