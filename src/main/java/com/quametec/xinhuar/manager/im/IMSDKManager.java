/*
 * Wraps the Tencent IM SDK's TIMManager for app-wide use; initSDK must run first, since it assigns
 * mIMManager and every other method goes through that field. login stores the user signature so
 * that a dropped connection can log in again with the account manager's user id. Login results,
 * forced logouts and expired signatures go to the single OnLoginStatusCallback. During initSDK
 * this object registers itself as the SDK's connection and user-status listener, which is how
 * onDisconnected, onForceOffline and the other overrides get called.
 */
package com.quametec.xinhuar.manager.im;

import android.os.Environment;
import android.util.Log;

import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.utils.Utils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipSettings;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;

public class IMSDKManager implements TIMConnListener, TIMUserStatusListener {
    private static final String TAG = "IMSDKManager";

    private static IMSDKManager instance;

    private TIMManager mIMManager;

    private OnLoginStatusCallback onLoginStatusCallback;

    public static IMSDKManager getInstance() {
        if (instance == null) {
            instance = new IMSDKManager();
        }
        return instance;
    }

    private IMSDKManager() {

    }

    public void initSDK() {
        mIMManager = TIMManager.getInstance();
        // 初始化，开启log输出，输出级别DEBUG
        TIMSdkConfig config = new TIMSdkConfig(AppConfig.timAppID)
                .enableCrashReport(false)
                .enableLogPrint(true)
                .setLogLevel(TIMLogLevel.DEBUG)
                .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/timlog/");

        TIMFriendshipSettings settings = new TIMFriendshipSettings();
        TIMGroupSettings groupSettings = new TIMGroupSettings();

        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setFriendshipSettings(settings);
        userConfig.setGroupSettings(groupSettings);

        userConfig.setConnectionListener(this);
        userConfig.setUserStatusListener(this);

        // Each extension wraps the previous config, so the groupExt passed to setUserConfig
        // carries the friendship, message and group settings together.
        TIMUserConfigSnsExt snsExt = new TIMUserConfigSnsExt(userConfig);
        snsExt.enableFriendshipStorage(true);

        TIMUserConfigMsgExt msgExt = new TIMUserConfigMsgExt(snsExt);
        msgExt.enableStorage(true);
        msgExt.enableReadReceipt(true);

        TIMUserConfigGroupExt groupExt = new TIMUserConfigGroupExt(msgExt);
        groupExt.enableGroupStorage(false);

        mIMManager.init(Utils.getRootContext().getApplicationContext(), config);

        // 在 TIMManager init之后设置需要处理的配置项
        mIMManager.setUserConfig(groupExt);
    }

    /**
     * Registers the offline push token; both outcomes are ignored, so a failure is not reported to
     * the caller.
     */
    public void setPushToken(TIMOfflinePushToken tokenParams) {
        mIMManager.setOfflinePushToken(tokenParams, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    public void addMessageListener(TIMMessageListener messageListener) {
        mIMManager.addMessageListener(messageListener);
    }

    /**
     * Stores userSig before the call so onDisconnected can reuse it. Error 6208 starts another
     * login with the same credentials and skips the callback; any other error reaches onLoginError
     * when a callback is set.
     */
    public void login(final int userID, final String userSig) {
        Log.d(AppConfig.LOGIN_TRACK_TAG, "IMSDKManager.login: " + userID);
        this.userSig = userSig;
        mIMManager.login(String.valueOf(userID), userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.d(AppConfig.LOGIN_TRACK_TAG, "IMSDKManager.login.onError: " + i + "  " + s);
                if (i == 6208) {//auth timeout
                    login(userID, userSig);
                    return;
                }
                if (onLoginStatusCallback != null)
                    onLoginStatusCallback.onLoginError(i, s);
            }

            @Override
            public void onSuccess() {
                Log.d(AppConfig.LOGIN_TRACK_TAG, "IMSDKManager.login.onSuccess: onLoginStatusCallback:" + onLoginStatusCallback);

                // Offline push is switched on only when a callback is registered; without one, a
                // successful login does nothing further.
                if (onLoginStatusCallback != null) {
                    TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                    settings.setEnabled(true);
                    mIMManager.setOfflinePushSettings(settings);

                    onLoginStatusCallback.onLoginSuccess();
                }
            }
        });
    }

    public void logout() {
        mIMManager.logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Signature from the latest login call, reused by onDisconnected.
     */
    private String userSig;

    public void setOnLoginStatusCallback(OnLoginStatusCallback onLoginStatusCallback) {
        this.onLoginStatusCallback = onLoginStatusCallback;
    }

    /**
     * Conversation ids are the decimal user id, the same form login sends as the identifier.
     */
    public TIMConversation getConversation(TIMConversationType type, int userId) {
        return mIMManager.getConversation(type, String.valueOf(userId));
    }

    @Override
    public void onConnected() {
        Log.d(AppConfig.LOGIN_TRACK_TAG, "IMSDKManager.onConnected: ");
    }

    @Override
    public void onDisconnected(int i, String s) {
        //断开连接后重新登录
        Log.d(AppConfig.LOGIN_TRACK_TAG, "IMSDKManager.onDisconnected: " + s);
        // Logs in again with the account manager's current user id and the signature stored by the
        // last login call.
        login(AccountManager.getInstance().getUserID(), userSig);
    }

    @Override
    public void onWifiNeedAuth(String s) {
        //Wifi 需要认证
        Log.d(AppConfig.LOGIN_TRACK_TAG, "IMSDKManager.onWifiNeedAuth: ");
    }


    @Override
    public void onForceOffline() {
        Log.d(TAG, "onForceOffline: ");

        if (onLoginStatusCallback != null)
            onLoginStatusCallback.onForceOffline();
    }

    /**
     * Only forwarded to the callback; unlike onDisconnected, no new login is started here.
     */
    @Override
    public void onUserSigExpired() {
        Log.d(TAG, "onUserSigExpired: ");
        if (onLoginStatusCallback != null)
            onLoginStatusCallback.onUserSigExpired();
    }

    /**
     * Single receiver of login events; setOnLoginStatusCallback replaces any previous one.
     */
    public interface OnLoginStatusCallback {
        void onLoginSuccess();

        void onLoginError(int i, String s);

        //强制下线
        void onForceOffline();

        //密钥过期
        void onUserSigExpired();
    }

}
