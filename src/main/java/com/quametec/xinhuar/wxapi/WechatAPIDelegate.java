/*
 * Keeps one shared WeChat API handle for an app key given at startup, plus the last authorization
 * code that WXEntryActivity stores. initWithAppKey must run first, since getInstance returns null
 * until then.
 */
package com.quametec.xinhuar.wxapi;

import com.quametec.xinhuar.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatAPIDelegate {
    private static WechatAPIDelegate instance;

    private String appKey;
    private IWXAPI api;
    private String mWechatCode;

    public static void initWithAppKey(String appKey){
        if (instance == null)
            instance = new WechatAPIDelegate(appKey);
    }

    public static WechatAPIDelegate getInstance(){
        return instance;
    }

    private WechatAPIDelegate(String appKey){
        this.appKey = appKey;
    }

    public IWXAPI getAPI(){
        if (this.api == null){
            // Created from the root context and registered with the app key only once, on first
            // use.
            this.api = WXAPIFactory.createWXAPI(Utils.getRootContext(), this.appKey, false);
            this.api.registerApp(this.appKey);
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
