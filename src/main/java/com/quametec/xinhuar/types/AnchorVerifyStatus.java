package com.quametec.xinhuar.types;

/**
 * Review state of an anchor's edited item (photo, video, voice, wechat), the "status" sent by the
 * server. NONE = nothing under review (shown as is).
 */
public enum AnchorVerifyStatus {
    NONE(0),
    VERIFYING(1),
    REJECT(2);
    private int mValue;

    AnchorVerifyStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public boolean equals(int value) {
        return mValue == value;
    }
}
