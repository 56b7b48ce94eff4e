/*
 * Decides where the app goes on a cold start, based on a shared client status, the local install
 * and newbie flags, and the stored login token. A second launch into an existing task only asks
 * the login task to re-check its session, then closes. An active incoming or outgoing video call
 * jumps straight back to the call screens. Otherwise it warms up sound, starts the foreground
 * service and fetches the remote config. It then routes to the guide, the login page, or a quick
 * login that picks the main page by account type. Push registration is chosen by device maker.
 */
package com.quametec.xinhuar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.anchor.AnchorMainPageActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallInActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallOutV2Activity;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.LocalStorageManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONConfigResponse;
import com.quametec.xinhuar.network.task.LoginNetworkTask;
import com.quametec.xinhuar.push.HuaweiPushManager;
import com.quametec.xinhuar.services.ForegroundServices;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.SoundEffectManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

public class LaunchActivity extends AppCompatActivity {
    private static final String TAG="LaunchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher tap while the app already has a task would start a second copy, so this
        // instance closes at once instead of restarting the flow.
        if (!isTaskRoot()){

            // getInstance() can return null, presumably before any login task exists, so the
            // re-check is skipped in that case.
            if ( LoginNetworkTask.getInstance()!= null ){
                LoginNetworkTask.getInstance().checkNeedRelogin();
            }
            finish();
            return ;
        }

        setContentView(R.layout.activity_launch);

        // With an incoming call in progress, the anchor main page is started first and the call
        // screen on top of it. Returning here skips the config fetch, push registration and the
        // LAUNCH_PAGE status update, and this activity is not finished.
        if (ClientStatusUtils.getClientStatus() == ClientStatusUtils.ClientStatus.VIDEO_CALL_RECEIVE ) {


            startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setClass(getApplication(), AnchorMainPageActivity.class));
            startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setClass(getApplication(), VideoCallInActivity.class));

            return ;
        }

        // The flag is set before the report is sent and the report result is ignored, so the
        // install is reported at most once, even if that request fails.
        if (!LocalStorageManager.getInstance().isInstalled()) {

            LocalStorageManager.getInstance().setInstalled();

            Api.reportInstall(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {

                }
            });
        }

        // This mirrors the incoming-call case for an outgoing call: the normal main page goes
        // underneath and the outgoing call screen on top.
        if (ClientStatusUtils.getClientStatus() == ClientStatusUtils.ClientStatus.VIDEO_CALL_SEND) {

            startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setClass(getApplication(), MainPageActivity.class));
            startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setClass(getApplication(), VideoCallOutV2Activity.class));

            return;
        }
        Log.d(TAG, "onCreate: ");
        // 启动预热音效池
        SoundEffectManager.getInstance();

        // 开启前台服务
        startService(new Intent(this, ForegroundServices.class));

        // 发送请求
        Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity Api.getConfig: " );
        // Only a response with code 0 moves on. Any other code, and any network error, shows a
        // toast and leaves the user on this page with no retry.
        Api.getConfig(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity Api.getConfig: onSuccess" );
                JSONConfigResponse jsonConfigResponse;
                try {
                    // A body that fails to parse, or an empty one, becomes code -1, so it takes
                    // the same error branch as a server-side error.
                    jsonConfigResponse = Objects.requireNonNull(JSON.parseObject(s, JSONConfigResponse.class));
                } catch (Exception parseException) {
                    // 解析失败
                    jsonConfigResponse = new JSONConfigResponse();
                    jsonConfigResponse.setCode(-1);
                    jsonConfigResponse.setMsg("JSON解析失败");
                }

                Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity Api.getConfig: onSuccess code:"+jsonConfigResponse.getCode() );
                // Users who have finished onboarding go to the token check. Everyone else goes to
                // the guide, and this activity is not finished on that path.
                if (jsonConfigResponse.getCode() == 0) {
                    // 根据配置文件进入下一页

                    if (LocalStorageManager.getInstance().getNotNewbie()) {
                        checkLogin();
                    }
                    else {
                        GuideActivity.startActivity(LaunchActivity.this);
                    }
                }
                else {

                    Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity Api.getConfig: onSuccess error :"+jsonConfigResponse.getMsg() );
                    Toast.makeText(LaunchActivity.this, jsonConfigResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity Api.getConfig: onError  :"+e.getMessage() );
                Toast.makeText(LaunchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // This runs right after the request is issued and before its callback, so the status
        // already reads LAUNCH_PAGE while the config is loading.
        ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.LAUNCH_PAGE);

        registerPush();
    }

    /**
     * The maker name is lowercased with Locale.ENGLISH so the substring match does not depend on
     * the device language. Only Xiaomi and Huawei devices register for push; Meizu and all other
     * makers register nothing here.
     */
    public void registerPush() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {
            MiPushClient.registerPush(this, AppConfig.MIPushAppID, AppConfig.MIPushAppKey);
        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("huawei")) {
            HuaweiPushManager.getInstance().init(this);
        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("meizu")) {

        }
    }

    /**
     * A missing token sends the user to the login page. A stored token is tried through quick
     * login, and every outcome finishes this activity.
     */
    private void checkLogin() {

        // 检查当前登录记录
        String loginToken = LocalStorageManager.getInstance().getToken();

        Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity checkLogin loginToken :"+(loginToken != null ? "present" : "null") );
        if (loginToken == null) {
            // 无记录 进入登录界面
            startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
            finish();
        }
        else {

            new LoginNetworkTask().quickLogin(loginToken, new LoginNetworkTask.LoginCallback() {
                @Override
                public void onSuccess() {
                    Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity checkLogin quickLogin onSuccess AccountManager.getInstance().getAccountType() :"+AccountManager.getInstance().getAccountType() );
                    // Anchor accounts get the anchor main page; any other account type gets the
                    // normal main page.
                    if (AccountManager.getInstance().getAccountType() == AccountManager.AccountType.ANCHOR.getValue() ) {
                        Intent intent = new Intent(LaunchActivity.this, AnchorMainPageActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(LaunchActivity.this, MainPageActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }

                @Override
                public void onWechatRelogin() {
                    Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity checkLogin quickLogin onWechatRelogin :" );

                    // Relogin type 1 makes LoginActivity start the WeChat flow at once; type 2
                    // below starts the QQ flow.
                    LoginActivity.startActivityForRelogin(LaunchActivity.this, 1);
                    finish();
                }

                @Override
                public void onTencentRelogin() {
                    Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity checkLogin quickLogin onTencentRelogin :" );
                    LoginActivity.startActivityForRelogin(LaunchActivity.this, 2);
                    finish();
                }

                @Override
                public void onFail(String message) {
                    Log.d(AppConfig.LOGIN_TRACK_TAG, "lacunchActivity checkLogin quickLogin onFail :"+message );
                    // The failure text is passed on as the loginError extra, which LoginActivity
                    // shows as a long toast.
                    LoginActivity.startActivityForLoginError(LaunchActivity.this, message);
                    finish();
                }
            });
        }
    }

}
