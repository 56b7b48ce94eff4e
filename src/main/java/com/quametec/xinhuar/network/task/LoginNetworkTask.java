/*
 * Logs a user in and then loads the data the app needs before it reports success. Each of the four
 * public login methods records the LoginCallback, sets loginStatus to LOGINING_LOGIN_PLATFORM,
 * clears mLoginStatusTable and sends one login request. A zero result code saves the token and
 * calls getHomePageData, which sends 3 or 6 requests in parallel, each tagged with an index. Every
 * request reports to onLoadCompleteByIndex, which calls onFail at the first error or onSuccess
 * once all indexes have succeeded. All this state lives in one object, and the constructor
 * publishes the newest one through the static instance.
 */
package com.quametec.xinhuar.network.task;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ChancedToMeetManager;
import com.quametec.xinhuar.manager.LocalStorageManager;
import com.quametec.xinhuar.manager.im.IMManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseDataConfigResponse;
import com.quametec.xinhuar.network.json.JSONFollowListResponse;
import com.quametec.xinhuar.network.json.JSONLoginResponse;
import com.quametec.xinhuar.network.json.JSONNewcomerListResponse;
import com.quametec.xinhuar.network.json.JSONRecommendListResponse;
import com.quametec.xinhuar.network.json.JSONRequestOnlineStatusResponse;
import com.quametec.xinhuar.wxapi.WechatAPIDelegate;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class LoginNetworkTask {
    /**
     * Login result codes that quickLogin handles. 1012 is retried while retryCount lasts, and 1020
     * sends the user back to a WeChat or Tencent login.
     */
    public static int LOGIN_TOKRN_TIMEP_OUT = 1012;
    public static int LOGIN_TOKEN_EXPIRE = 1020;
    
    /**
     * Values of loginStatus. A successful login moves through 1, 2 and 4, and the first failed
     * data request sets 3.
     */
    public static int LOGINING_NONE = 0;
    public static int LOGINING_LOGIN_PLATFORM = 1;
    public static int LOGINING_GET_DATA = 2;
    public static int LOGINING_ERROR = 3;
    public static int LOGINING_DONE = 4;
    
    /**
     * The login and home-page reply handlers check this, directly or through
     * onLoadCompleteByIndex, and drop the reply when it is null.
     */
    LoginCallback mLoginCallback;
    /**
     * Maps a request index to true. Only successes are stored, so its size counts the distinct
     * indexes that have succeeded.
     */
    private HashMap<Integer, Boolean> mLoginStatusTable;
    private int loginStatus;
    /**
     * Retries left for code 1012. Only the constructor sets it, so retries spent in one login are
     * not restored for a later login on the same instance.
     */
    private int retryCount;
    /**
     * How many successes getHomePageData waits for. It is set to 3 or 6 there before any data
     * request is sent.
     */
    private int mLoadThreads;
    
    private final static String TAG = "LoginNetworkTask";
    /**
     * Newest instance built, and null until the constructor has run once.
     */
    public static LoginNetworkTask instance;
    public static LoginNetworkTask getInstance() {
        return instance;
    }
    
    public LoginNetworkTask() {
    	instance = this;
    	loginStatus = LOGINING_NONE;
        retryCount = 3;
        mLoadThreads = 5;// 进行了5个线程并行
        mLoginStatusTable = new HashMap<>();
    }
    
    /**
     * After this, the login requests' callbacks and the home-page data reports return early and
     * drop late replies.
     */
    public void destory() {
    	mLoginCallback = null;
    }
    
    /**
     * Exchanges a WeChat code for a session, clearing the code held by WechatAPIDelegate before
     * the request goes out. On result 0, the token AccountManager then holds is saved for platform
     * 1 and the data requests start. Any other code, and any transport or parse error, goes to
     * onFail.
     */
    public void wechatLogin(String wechatCode, LoginCallback callback) {
        Log.d(TAG,"wechatLogin: ");
        mLoginCallback = callback;
        loginStatus = LOGINING_LOGIN_PLATFORM;
        mLoginStatusTable.clear();
        WechatAPIDelegate.getInstance().setWechatCode(null);
        Api.wechatLogin(wechatCode, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(mLoginCallback == null)
                    return;
                JSONLoginResponse data = JSONLoginResponse.parseJSON(s);
                if (data.getCode() != 0) {
                	mLoginCallback.onFail(data.getMsg());
                    return;
                }
                LocalStorageManager.getInstance().setToken(1, AccountManager.getInstance().getToken());
                getHomePageData();
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
            @Override
            public void parseError(Call call, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
        });
    }
    
    /**
     * Same flow as wechatLogin with an OpenID and access token. The token is saved for platform 2,
     * and WechatAPIDelegate is left alone.
     */
    public void tencentLogin(String openID, String accessToken, LoginCallback callback) {
        Log.d(TAG,"tencentLogin: ");
        mLoginCallback = callback;
        loginStatus = LOGINING_LOGIN_PLATFORM;
        mLoginStatusTable.clear();
        Api.tencentLogin(openID, accessToken, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(mLoginCallback == null)
                    return;
                JSONLoginResponse data = JSONLoginResponse.parseJSON(s);
                if (data.getCode() != 0) {
                	mLoginCallback.onFail(data.getMsg());
                    return;
                }
                LocalStorageManager.getInstance().setToken(2, AccountManager.getInstance().getToken());
                getHomePageData();
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
            @Override
            public void parseError(Call call, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
        });
    }
    
    /**
     * Same flow with no credentials, and the token is saved for platform 3.
     */
    public void guestLogin(LoginCallback callback) {
        Log.d(TAG,"tencentLogin: ");
        mLoginCallback = callback;
        loginStatus = LOGINING_LOGIN_PLATFORM;
        mLoginStatusTable.clear();
        Api.guestLogin(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(mLoginCallback == null)
                    return;
                JSONLoginResponse data = JSONLoginResponse.parseJSON(s);
                if (data.getCode() != 0) {
                	mLoginCallback.onFail(data.getMsg());
                    return;
                }
                LocalStorageManager.getInstance().setToken(3, AccountManager.getInstance().getToken());
                getHomePageData();
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
            @Override
            public void parseError(Call call, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
        });
    }

    /**
     * Logs in again with a saved access token. On code 0 the token is saved under the platform
     * LocalStorageManager already reports, and the data requests start. On 1020, platform 1 gets
     * onWechatRelogin, 2 gets onTencentRelogin and any other value gets onFail. On 1012 the
     * request is retried while retryCount is above zero: starting at 3, three 1012 replies in a
     * row each retry, and a fourth calls onFail.
     */
    public void quickLogin(final String access_token, final LoginCallback loginCallback) {
        Log.d(AppConfig.LOGIN_TRACK_TAG,"LoginNetworkTask quickLogin");
        mLoginCallback = loginCallback;
        loginStatus = LOGINING_LOGIN_PLATFORM;
        mLoginStatusTable.clear();
        Api.quickLogin(access_token, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.d(AppConfig.LOGIN_TRACK_TAG,"LoginNetworkTask quickLogin.onSuccess mLoginCallback:"+mLoginCallback);
                if(mLoginCallback == null)
                    return;
                JSONLoginResponse data = JSONLoginResponse.parseJSON(s);
                Log.d(AppConfig.LOGIN_TRACK_TAG,"LoginNetworkTask quickLogin.onSuccess loginResponseCode:"+data.getCode());
                if (data.getCode() != 0) {// 不成功
                    if (data.getCode() == LOGIN_TOKEN_EXPIRE) {
                        if (LocalStorageManager.getInstance().getPlatform() == 1) {
                            mLoginCallback.onWechatRelogin();
                        } else if (LocalStorageManager.getInstance().getPlatform() == 2) {
                            mLoginCallback.onTencentRelogin();
                        } else // 游客
                        {
                        	mLoginCallback.onFail("登录失败!");
                        }
                    } else if (data.getCode() == LOGIN_TOKRN_TIMEP_OUT) {
                        if (retryCount > 0) {
                            retryCount --;
                            // The retry re-enters quickLogin, which sets the callback again and
                            // clears the table but keeps the lowered retryCount.
                            quickLogin(access_token, loginCallback);
                        } else {
                            // 重试三次都超时，认为访问不了
                        	Log.d(TAG,"onSuccess: but LOGIN_TOKRN_TIMEP_OUT");
                        	mLoginCallback.onFail(data.getMsg());
                        }
                    } else {
                    	mLoginCallback.onFail(data.getMsg());
                    }
                    return;
                }
                LocalStorageManager.getInstance().setToken(LocalStorageManager.getInstance().getPlatform(), AccountManager.getInstance().getToken());
                getHomePageData();// 请求其他数据
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
            @Override
            public void parseError(Call call, Exception e) {
                if(mLoginCallback == null)
                    return;
            	mLoginCallback.onFail(e.getMessage());
            }
        });
    }
    
    private void innerQuickLogin(final String access_token) {
        Api.quickLogin(access_token, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(mLoginCallback == null)
                    return;
                JSONLoginResponse data = JSONLoginResponse.parseJSON(s);
                if (data.getCode() != 0) {
                    if (data.getCode() == LOGIN_TOKEN_EXPIRE) {
                        if (LocalStorageManager.getInstance().getPlatform() == 1)
                        	mLoginCallback.onWechatRelogin();
                        else if (LocalStorageManager.getInstance().getPlatform() == 2)
                        	mLoginCallback.onTencentRelogin();
                        else // 游客
                        	mLoginCallback.onFail("登录失败");
                    } else if (data.getCode() == LOGIN_TOKRN_TIMEP_OUT) {
                        if (retryCount > 0) {
                            retryCount --;
                            innerQuickLogin(access_token);
                        } else {
                            // 重试三次都超时，认为访问不了
                        	mLoginCallback.onFail("登录失败,验证凭证超时");
                        }
                    } else {
                    	mLoginCallback.onFail(data.getMsg());
                    }
                    return;
                }
                getHomePageData();// 请求其他数据
            }
        });
    }
    
    /**
     * Sends every request at once with indexes 0 to n-1 and sets mLoadThreads to n. Indexes must
     * stay distinct and below n: a repeated index is ignored as already counted, so the count
     * would never be reached.
     */
    private void getHomePageData() {
    	Log.d(AppConfig.LOGIN_TRACK_TAG,"LoginNetworkTask getHomePageData");
    	// Set before any request goes out, because onLoadCompleteByIndex drops every report unless
    	// the status is LOGINING_GET_DATA.
    	loginStatus = LOGINING_GET_DATA;
        if (AccountManager.AccountType.ANCHOR.equal(AccountManager.getInstance().getAccountType())) {
        	// 主播端为3个请求：首页推荐数据、基础配置数据、登录TIM
        	mLoadThreads = 3;
        	getHomePageRecommendList(0);
        	getBaseDataConfig(1);
        	loginTIM(2);
        }
        else {
        	// 用户端为6个请求：首页关注数据、首页推荐数据、新人列表数据、基础配置数据、登录TIM、缘分页数据
        	mLoadThreads = 6;
        	getHomePageFollowList(0);
        	getHomePageRecommendList(1);
        	getHomePageNewcomerList(2);
        	getBaseDataConfig(3);
        	loginTIM(4);
        	getChancedToMeetData(5);
        }
    }
    
    /**
     * Runs per request. The first failure switches to LOGINING_ERROR, so every later report, and
     * any report after LOGINING_DONE, is ignored. That way onFail or onSuccess fires once. Example
     * on the user side: indexes 0 to 4 succeed, which gives size 5; index 5 succeeds, size becomes
     * 6, which equals mLoadThreads, and the login is done.
     */
    private void onLoadCompleteByIndex(int i, int ret, String msg) {
        Log.d(AppConfig.LOGIN_TRACK_TAG,"LoginNetworkTask onLoadCompleteByIndex("+loginStatus+"): id:"+ i +" code:"+ ret +" msg:"+ msg +" loginStatus:"+ loginStatus);
        if(loginStatus != LOGINING_GET_DATA || mLoginCallback == null)
            return;
        Log.d(TAG,"LoginNetworkTask onLoadCompleteByIndex: mLoginStatusTable.get("+i+"):" + mLoginStatusTable.get(i));
        Log.d(TAG,"LoginNetworkTask onLoadCompleteByIndex: code:" + ret);
        // Index -1 comes from the loginTIM call in checkNeedRelogin and never counts toward the
        // login.
        if (i == -1) {
            return;
        }
        // A second report for an index already stored is ignored.
        if (mLoginStatusTable.get(i) == null) {// 未加载完成
            if (ret != 0) {// 不成功
            	loginStatus = LOGINING_ERROR;
            	mLoginCallback.onFail(msg);
            } else {// 成功
                // ret is 0 on this branch, so the stored value is always true and only the key
                // matters.
                mLoginStatusTable.put(i, ret == 0);
                Log.d(TAG,"onLoadCompleteByIndex: mLoginStatusTable.size():" + mLoginStatusTable.size() + "  mLoadThreads:"+mLoadThreads);
                if (mLoginStatusTable.size() == mLoadThreads) {// 全部完成
                	loginStatus = LOGINING_DONE;
                	// AccountManager is marked logged in before the caller's onSuccess runs.
                	AccountManager.getInstance().logined();
                	mLoginCallback.onSuccess();
                }
            }
        }
    }
    
    /**
     * Reports the server's code and message under its index. A transport error reports -1, which
     * fails the whole login.
     */
    private void getHomePageFollowList(final int index) {
        Api.getFollowList(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONFollowListResponse followListResponse = JSONFollowListResponse.parseJSON(s);
                onLoadCompleteByIndex(index, followListResponse.getCode(), followListResponse.getMsg());
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                onLoadCompleteByIndex(index, -1, e.getMessage());
            }
        });
    }
    
    private void getHomePageRecommendList(final int index) {
        Api.getRecommendList(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONRecommendListResponse recommendListResponse = JSONRecommendListResponse.parseJSON(s);
                onLoadCompleteByIndex(index, recommendListResponse.getCode(), recommendListResponse.getMsg());
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                onLoadCompleteByIndex(index, -1, e.getMessage());
            }
        });
    }
    
    private void getHomePageNewcomerList(final int index) {
        Api.getNewcomersList(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // This check also skips parsing once the callback has been cleared.
                if (mLoginCallback != null) {
                    JSONNewcomerListResponse newcomerListResponse = JSONNewcomerListResponse.parseJSON(s);
                    onLoadCompleteByIndex(index, newcomerListResponse.getCode(), newcomerListResponse.getMsg());
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                onLoadCompleteByIndex(index, -1, e.getMessage());
            }
        });
    }

    /**
     * Parses the reply into ChancedToMeetManager, discards the result, and counts the index as a
     * success with code 0. The body does not decide the outcome; only a thrown parse error stops
     * the report. onCacheSuccess does the same for a cached reply, and when both the cached and
     * the network reply arrive, the later one is ignored as a repeat.
     */
    private void getChancedToMeetData(final int index){
        Api.getChancedToMeet(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(mLoginCallback != null){
                    JSON.parseObject(s, ChancedToMeetManager.class);
                    onLoadCompleteByIndex(index, 0, "");
                }
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                if(mLoginCallback != null){
                    JSON.parseObject(s, ChancedToMeetManager.class);
                    onLoadCompleteByIndex(index, 0, "");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                onLoadCompleteByIndex(index, -1, e.getMessage());
            }
        });
    }

    /**
     * Reports the same way as getChancedToMeetData, parsing into JSONBaseDataConfigResponse. It
     * has no callback check of its own, but onLoadCompleteByIndex still drops the report once the
     * callback is null.
     */
    private void getBaseDataConfig(final int index){
        Api.getBaseDataConfig(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSON.parseObject(s, JSONBaseDataConfigResponse.class);
                onLoadCompleteByIndex(index, 0, "");
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                JSON.parseObject(s, JSONBaseDataConfigResponse.class);
                onLoadCompleteByIndex(index, 0, "");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                onLoadCompleteByIndex(index, -1, e.getMessage());
            }
        });
    }

    /**
     * The two relogin methods are called only from quickLogin on code 1020. onFail receives a
     * server message, an exception message or an IM error message.
     */
    public interface LoginCallback {
        void onWechatRelogin();
        void onTencentRelogin();
        void onSuccess();
    	void onFail(String error);
    }

    // 检测服务端离线状态，服务端离线会重新登录TIM
    public void checkNeedRelogin() {
		// Does nothing unless there is a nonzero user id and a non-empty IM signature.
		if (AccountManager.getInstance().getUserID() == 0 ||
                AccountManager.getInstance().getTimUserSign() == null || AccountManager.getInstance().getTimUserSign().equals(""))
			return;
		// Failures of this check, and of the IM login it may start, reach no callback, since
		// onLoadCompleteByIndex drops index -1.
		Api.checkIMOnlineStatus(AccountManager.getInstance().getToken(), new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				JSONRequestOnlineStatusResponse resp = JSONRequestOnlineStatusResponse.parseJSON(s);
				if (resp.getCode() == 0 && !resp.getData().isStatus()) {// 用户已离线，重新登录IM
					// 索引-1不计入登录进度
					loginTIM(-1);
				}
			}
		});
    }
    /**
     * index is the request index for onLoadCompleteByIndex. -1 means outside the login flow.
     */
    private void loginTIM(final int index) {
    	Log.d(AppConfig.LOGIN_TRACK_TAG, "LoginNetworkTask loginTIM");
		IMManager.getInstance().login(AccountManager.getInstance().getUserID(),
				AccountManager.getInstance().getTimUserSign(), new IMManager.OnLoginCallback() {
            @Override
            public void onLoginSuccess() {
    			onLoadCompleteByIndex(index, 0, "");
            }
            @Override
            public void onLoginFail(int code, String msg) {
    			// The IM code is passed through as ret, so onLoadCompleteByIndex treats any
    			// nonzero code as a failed login.
    			onLoadCompleteByIndex(index, code, msg);
            }
        });
    }
}
