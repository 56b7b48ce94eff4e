// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player.widget.PLVideoView): a video view without a decoder.
// It keeps the player state; preparing opens the source on a background thread and reports
// onPrepared, or onError when the source cannot be opened; start() reports the first frame as rendered through
// onInfo. Callbacks come on the main thread. No frame is decoded, so the video size is never known and
// onVideoSizeChanged is not called.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PLVideoView extends FrameLayout {
    private static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_PLAYING = 3, STATE_ERROR = 4;
    private static final int ERROR_CODE_OPEN_FAILED = -2;
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private final SurfaceView mSurfaceView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PLOnPreparedListener mOnPreparedListener;
    private PLOnInfoListener mOnInfoListener;
    private PLOnErrorListener mOnErrorListener;
    private int mState = STATE_IDLE;
    private int mPrepareId;
    private boolean mStartWhenPrepared;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Looping, display aspect ratio and volume are ignored by these empty bodies, unlike the
     * library's PLVideoView, which applies them to playback.
     */
    public void setLooping(boolean looping) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setVideoPath(final String path) {
        mState = STATE_PREPARING;
        mStartWhenPrepared = false;
        final int prepareId = ++mPrepareId;
        final long startTime = System.nanoTime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = open(path);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(prepareId, opened, (int) ((System.nanoTime() - startTime) / 1000000));
                    }
                });
            }
        }, "PLVideoView-prepare").start();
    }

    public void start() {
        if (mState == STATE_PREPARING) {
            mStartWhenPrepared = true;
        } else if (mState == STATE_PREPARED) {
            mState = STATE_PLAYING;
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void stopPlayback() {
        mPrepareId++;
        mState = STATE_IDLE;
        mStartWhenPrepared = false;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    private void onOpened(int prepareId, boolean opened, int preparedTime) {
        if (prepareId != mPrepareId) {
            return;
        }
        if (!opened) {
            mState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(ERROR_CODE_OPEN_FAILED);
            }
            return;
        }
        mState = STATE_PREPARED;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(preparedTime);
        }
        if (mStartWhenPrepared) {
            start();
        }
    }

    /** Opens the source (a URL, or a file path) and reads its first byte. */
    private static boolean open(String path) {
        try {
            InputStream in;
            if (path.contains("://")) {
                URLConnection connection = new URL(path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(path);
            }
            try {
                return in.read() != -1;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
