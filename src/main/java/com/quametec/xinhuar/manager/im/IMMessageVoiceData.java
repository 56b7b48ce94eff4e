/*
 * Holds the duration and path from a custom voice message (msgType 1); IMMessage builds it only
 * when both keys are present.
 */
package com.quametec.xinhuar.manager.im;

public class IMMessageVoiceData extends IMMessageBaseData {
    private int mDuration;
    private String mPath;

    public IMMessageVoiceData(int duration, String path) {

        mDuration = duration;
        mPath = path;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getPath() {
        return mPath;
    }
}
