/*
 * Opened for a result by AnchorMoneyActivity with request code 4096; it saves the entered text
 * together with the current account token.
 */
package com.quametec.xinhuar.activity.anchor;

import android.app.Activity;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;

/**
 * Editor for the withdrawal account: the text editor sending Api.anchorEditAlipayAccount.
 */
public class AnchorMoneyAlipayActivity extends AnchorMinePageEditTextDataActivity {

    /**
     * Builds the intent with the inherited buildIntent from the title, hint and original value, so
     * the result comes back under requestCode.
     */
    public static void startActivity(Activity activity,int requestCode,String title,String hint,String orgi){
        activity.startActivityForResult(buildIntent(activity,AnchorMoneyAlipayActivity.class,title,hint,orgi),requestCode);
    }

    @Override
    protected void request(String value,StringCallback callback){
        Api.anchorEditAlipayAccount(AccountManager.getInstance().getToken(),value,callback);
    }
}
