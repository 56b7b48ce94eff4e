/*
 * Keeps one shared Tencent client for an app key given at startup. initWithAppKey must run before
 * getInstance, which returns null until then; getAPI builds the client lazily on its first call.
 */
package com.quametec.xinhuar.wxapi;

import com.quametec.xinhuar.utils.Utils;
import com.tencent.tauth.Tencent;

public class TencentAPIDelegate {
    private static TencentAPIDelegate instance;

    private String appKey;
    private Tencent api;
    private String mWechatCode;

    /**
     * Once an instance exists, later calls are ignored, so a second key never replaces the first.
     */
    public static void initWithAppKey(String appKey){
        if (instance == null)
            instance = new TencentAPIDelegate(appKey);
    }

    public static TencentAPIDelegate getInstance(){
        return instance;
    }

    private TencentAPIDelegate(String appKey){
        this.appKey = appKey;
    }

    public Tencent getAPI(){
        if (this.api == null){
            this.api = Tencent.createInstance(this.appKey, Utils.getRootContext());
        }

        return this.api;
    }

    public String getWechatCode() {
        return mWechatCode;
    }

    public void setWechatCode(String mWechatCode) {
        this.mWechatCode = mWechatCode;
    }
}
