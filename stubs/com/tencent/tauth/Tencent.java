// Stand-in for the QQ Connect open SDK (com.tencent.tauth.Tencent), without the QQ app. The device's QQ account is
// one openid per app id (kept in the app's preferences); login signs it in with a new access token and reports
// {"openid":..,"access_token":..} to the listener on the main thread.
// handleResultData reads a sign-in result handed back in an activity result: extra "key_response" (the JSON
// text) -> onComplete, or "key_error_code"/"key_error_msg"/"key_error_detail" -> onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {
    private static final String KEY_RESPONSE = "key_response";
    private static final String KEY_ERROR_CODE = "key_error_code";

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences preferences = mContext.getSharedPreferences("tauth", Context.MODE_PRIVATE);
        String openId = preferences.getString("openid_" + mAppId, null);
        if (openId == null) {
            openId = newId();
            preferences.edit().putString("openid_" + mAppId, openId).apply();
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", openId).put("access_token", newId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /** Returns false, calling nothing, when the data holds no sign-in result. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            return false;
        }
        if (data.hasExtra(KEY_RESPONSE)) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "bad response", e.getMessage()));
            }
            return true;
        }
        if (data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        return false;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }
}
