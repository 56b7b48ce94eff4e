/*
 * Login screen. It scrolls a wide background image back and forth and offers WeChat and QQ login,
 * or guest login in testing builds. The intent extras set by its static starters can start a
 * WeChat or QQ relogin at once, or show an earlier login error. A WeChat result arrives as a code
 * stored on WechatAPIDelegate, which onResume picks up. A QQ result arrives through
 * onActivityResult and the Tencent listener. Both then run a LoginNetworkTask whose callbacks open
 * the right main page or show the failure.
 */
package com.quametec.xinhuar.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.anchor.AnchorMainPageActivity;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.network.task.LoginNetworkTask;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.Utils;
import com.quametec.xinhuar.wxapi.TencentAPIDelegate;
import com.quametec.xinhuar.wxapi.WechatAPIDelegate;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements LoginNetworkTask.LoginCallback {
    private final static String TAG = "LoginActivity";
    private LoadingDialog mLoadingDialog;
    private LoginNetworkTask mLoginNetworkTask;
    private IUiListener mTencentListener;

    private ValueAnimator bgAnimation;

    /**
     * The newbie flag makes onCreate skip every relogin and error check.
     */
    public static void startActivityForNewbie(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("newbie", true);
        context.startActivity(intent);
    }

    /**
     * The type must be 1 for WeChat or 2 for QQ. Any other positive value only shows an error
     * toast, and zero or a negative value is treated as no relogin.
     */
    public static void startActivityForRelogin(Context context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("relogin", type);
        context.startActivity(intent);
    }

    public static void startActivityForLoginError(Context context, String message) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("loginError", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A translucent status bar lets the scrolling background show behind it on KitKat and
        // later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_login);

        initBGAnimation();

        initButtonsAction();

        // Both SDK delegates are set up with IDs from ConfigManager before any login step below
        // can call them.
        WechatAPIDelegate.initWithAppKey(ConfigManager.getInstance().getWechatID());
        TencentAPIDelegate.initWithAppKey(ConfigManager.getInstance().getTencentID());

        Intent intent = getIntent();
        // An empty intent reads relogin as 0 and loginError as null, so a plain start just shows
        // the page.
        if (!intent.getBooleanExtra("newbie", false)) {
            int relogin = intent.getIntExtra("relogin", 0);
            if (relogin > 0) {
                if (relogin == 1) {
                    onStartLoginForWechat();
                }
                else if (relogin == 2) {
                    onStartLoginForTencent();
                }
                else {
                    Toast.makeText(this, "登录失败，效验平台错误", Toast.LENGTH_LONG).show();
                }
            }
            else {
                String loginError = intent.getStringExtra("loginError");
                if (loginError != null) {
                    Toast.makeText(this, loginError, Toast.LENGTH_LONG).show();
                }
            }
        }

        ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.LOGIN_PAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The code is cleared before login starts, so returning to this screen again does not send
        // the same WeChat code twice.
        if (WechatAPIDelegate.getInstance().getWechatCode() != null) {
            String wechatCode = WechatAPIDelegate.getInstance().getWechatCode();
            WechatAPIDelegate.getInstance().setWechatCode(null);

            // Any earlier task is destroyed first, so only one login request reports back to this
            // activity.
            if (mLoginNetworkTask != null) {
                mLoginNetworkTask.destory();
                mLoginNetworkTask = null;
            }
            mLoginNetworkTask = new LoginNetworkTask();
            mLoginNetworkTask.wechatLogin(wechatCode, this);
        }
    }

    private void initBGAnimation() {
        final HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.scroll_view);
        LinearLayout container = (LinearLayout)findViewById(R.id.scroll_view_linearlayout);

        // Measuring with 0, 0 (unspecified) gives the container its full content width before
        // layout, which the scroll range needs.
        container.measure(0, 0);

        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // With a single value, the scroll position runs from 0 to the width beyond the screen. For
        // example, 1800 px of content on a 1080 px screen pans 0 to 720 px over 5 s, and then
        // back, because of REVERSE.
        bgAnimation = ValueAnimator.ofInt(container.getMeasuredWidth() - metrics.widthPixels);
        bgAnimation.setDuration(5000);
        bgAnimation.setRepeatCount(ValueAnimator.INFINITE);
        bgAnimation.setRepeatMode(ValueAnimator.REVERSE);
        bgAnimation.setInterpolator(new LinearInterpolator());
        bgAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scrollView.scrollTo((int)animator.getAnimatedValue(), 0);
            }
        });
        bgAnimation.start();
    }

    private void initButtonsAction() {
        View wechatLoginButton = findViewById(R.id.login_button_login_wechat);
        View tencentLoginButton = findViewById(R.id.login_button_login_qq);

        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In testing builds the WeChat button logs in as a guest instead.
                if (AppConfig.isTesting) {
                    onStartLoginForGuest();
                }
                else {
                    onStartLoginForWechat();
                }
            }
        });
        tencentLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartLoginForTencent();
            }
        });
    }

    private void onStartLoginForWechat() {
        // One dialog is reused across attempts until onFail drops it.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.build(this);
        }
        mLoadingDialog.show();

        WXAPIFactory.createWXAPI(Utils.getRootContext(), "YOUR_WECHAT_APP_ID", true);

        // The authorization request is sent through the delegate's API. Its result comes back as a
        // code that onResume reads when this activity returns to the front.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xinhuar";

        WechatAPIDelegate.getInstance().getAPI().sendReq(req);
    }

    /**
     * Guest login shows no loading dialog and calls back into this activity directly.
     */
    private void onStartLoginForGuest() {
        mLoginNetworkTask = new LoginNetworkTask();
        mLoginNetworkTask.guestLogin(this);
    }

    private void onStartLoginForTencent() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.build(this);
        }
        mLoadingDialog.show();

        // The listener is built once and reused, and onActivityResult hands it the SDK result.
        if (mTencentListener == null) {
            mTencentListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    final JSONObject jsonObject = (JSONObject)o;

                    String accessToken = null;
                    String openId = null;
                    // A missing access_token throws before openid is read, so both values can
                    // reach tencentLogin as null.
                    try {
                        accessToken = jsonObject.getString("access_token");
                        openId = jsonObject.getString("openid");
                    }
                    catch(JSONException ignored) {}

                    // Any earlier login task is replaced, so only one request reports back to this
                    // activity.
                    if (mLoginNetworkTask != null) {
                        mLoginNetworkTask.destory();
                        mLoginNetworkTask = null;
                    }
                    mLoginNetworkTask = new LoginNetworkTask();
                    mLoginNetworkTask.tencentLogin(openId, accessToken, LoginActivity.this);
                }

                // An error or a cancel is only logged; the loading dialog stays as it is.
                @Override
                public void onError(UiError uiError) {
                    Log.d(TAG, "onError: " + uiError);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "onCancel: ");
                }
            };
        }

        TencentAPIDelegate.getInstance().getAPI().login(this, "all", mTencentListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The listener is only non-null once a QQ login has started in this instance, so other
        // activity results are ignored.
        if (mTencentListener != null) {
            Tencent.handleResultData(data, mTencentListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // The endless background animation is stopped so it does not outlive the activity.
        bgAnimation.cancel();
    }

    @Override
    public void onSuccess() {
        // The background animation is stopped before leaving, since finish() follows right after.
        bgAnimation.cancel();

        // Routing matches LaunchActivity's quick-login success: anchor accounts get the anchor
        // main page, all others the normal main page.
        if (AccountManager.getInstance().getAccountType() == AccountManager.AccountType.ANCHOR.getValue() ) {
            Intent intent = new Intent(this, AnchorMainPageActivity.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, MainPageActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onWechatRelogin() {

    }

    @Override
    public void onTencentRelogin() {

    }

    @Override
    public void onFail(String message) {
        // The toast uses the root context rather than this activity.
        Toast.makeText(Utils.getRootContext(), message, Toast.LENGTH_SHORT).show();
        // The dialog is dismissed and set to null, so the next attempt builds a fresh one through
        // LoadingDialog.build.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.hide();
            }
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
