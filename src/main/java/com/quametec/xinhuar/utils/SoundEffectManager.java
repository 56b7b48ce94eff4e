/*
 * Lazily created singleton that loads four sound resources into one SoundPool and plays them on
 * request. The ring loops until stopped and is tracked by its stream ID, so only one ring plays at
 * a time. The connecting sound keeps its last stream ID, so it can be stopped. Utils' root context
 * must be set before the first getInstance call.
 */
package com.quametec.xinhuar.utils;

import android.media.AudioManager;
import android.media.SoundPool;

import com.quametec.xinhuar.R;

public class SoundEffectManager {

    private static SoundEffectManager instance;
    private SoundPool mSoundPool;
    private int mVideoCallConnectingID;
    /**
     * Stream ID returned by the last connecting play; stopVideoCallConnecting uses it.
     */
    private int mVideoCallConnectingStopID;
    private int mVideoCallRingID;
    private int mVideoCallHandUpID;
    private int mMessageNewID;

    /**
     * -1 means no ring is playing. It stops playVideoCallRing from starting a second loop and
     * stops stopVideoCallRing from acting twice.
     */
    private int mVideoCallRingStopID = -1;

    public static SoundEffectManager getInstance() {
        if (instance == null) {
            instance = new SoundEffectManager();
        }
        return instance;
    }

    private SoundEffectManager() {
        // Up to 5 streams can play at once, on the music stream.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
        // load returns sound IDs at once but decodes in the background. A play issued before
        // decoding finishes may be silent.
        mVideoCallConnectingID = mSoundPool.load(Utils.getRootContext(), R.raw.avchat_connecting, 1);
        mVideoCallRingID = mSoundPool.load(Utils.getRootContext(), R.raw.avchat_ring, 1);
        mVideoCallHandUpID = mSoundPool.load(Utils.getRootContext(), R.raw.hang_up, 1);
        mMessageNewID = mSoundPool.load(Utils.getRootContext(), R.raw.new_message, 1);
    }

    public void playVideoCallConnecting() {
        // Loop count 0 plays the sound once.
        mVideoCallConnectingStopID = mSoundPool.play(mVideoCallConnectingID, 1, 1, 1, 0, 1.0f);
    }

    public void stopVideoCallConnecting() {
        mSoundPool.stop(mVideoCallConnectingStopID);
    }

    public void playVideoCallRing() {
        if (mVideoCallRingStopID == -1) {
            // Loop count -1 repeats until stop is called with this stream ID.
            mVideoCallRingStopID = mSoundPool.play(mVideoCallRingID, 1, 1, 1, -1, 1.0f);
        }
    }

    public void stopVideoCallRing() {
        if (mVideoCallRingStopID != -1) {
            mSoundPool.stop(mVideoCallRingStopID);
            mVideoCallRingStopID = -1;
        }
    }

    public void playVideoCallHandUp() {
        mSoundPool.play(mVideoCallHandUpID, 1, 1, 1, 0, 1.0f);
    }

    public void playMessageNew() {
        mSoundPool.play(mMessageNewID, 1, 1, 1, 0, 1.0f);
    }
}
