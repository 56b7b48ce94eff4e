/*
 * Receives the WeChat SDK's callback intent and passes it to the shared WechatAPIDelegate handle.
 * When a response arrives, it stores any authorization code there and closes itself.
 * WechatAPIDelegate must already be initialized, or getInstance returns null here.
 */
package com.quametec.xinhuar.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // handleIntent dispatches the delivered request or response to onReq or onResp on this
        // activity.
        WechatAPIDelegate.getInstance().getAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cleared first so a denied, cancelled or failed response leaves no earlier code behind.
        WechatAPIDelegate.getInstance().setWechatCode(null);
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK: {
                SendAuth.Resp authResp = (SendAuth.Resp)resp;
                String code = authResp.code;
                WechatAPIDelegate.getInstance().setWechatCode(code);
            }
            break;
        }

        // Runs for every error code, listed or not.
        this.finish();
    }
}
