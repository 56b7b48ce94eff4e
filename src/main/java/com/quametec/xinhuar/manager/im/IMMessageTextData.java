/*
 * Holds the string taken from a text element of a received message.
 */
package com.quametec.xinhuar.manager.im;

public class IMMessageTextData extends IMMessageBaseData {
    private String mText;

    public IMMessageTextData(String mText) {
        this.mText = mText;
    }

    public String getText() {
        return mText;
    }
}
