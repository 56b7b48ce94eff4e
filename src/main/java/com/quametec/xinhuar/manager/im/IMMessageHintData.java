/*
 * Holds the hint string parsed from a custom message with msgType 2.
 */
package com.quametec.xinhuar.manager.im;

public class IMMessageHintData extends IMMessageBaseData {
    private String mHint;

    public IMMessageHintData(String mHint) {
        this.mHint = mHint;
    }

    public String getHint() {
        return mHint;
    }
}
