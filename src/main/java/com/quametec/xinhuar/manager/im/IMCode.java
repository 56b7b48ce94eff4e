package com.quametec.xinhuar.manager.im;

/**
 * IM SDK error codes the app compares results against.
 */
public class IMCode {

    public static final int ERR_IMSDK_SIGN_TIME_OUT = 70001;

    public static final int ERR_IMSDK_KICKED_BY_OTHERS = 6208;



}
