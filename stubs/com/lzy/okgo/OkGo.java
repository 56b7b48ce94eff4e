// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo): init and the POST builder the app's Api/FileAPI use.
// Every request goes to one shared okhttp 3 client; callbacks run on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.PostRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class OkGo {
    private static OkHttpClient client;
    private static Handler delivery;
    /** last good body per cache key (in memory) */
    private static final Map<String, String> cache = new ConcurrentHashMap<>();

    public static void init(Application app) {
        client = new OkHttpClient();
        delivery = new Handler(Looper.getMainLooper());
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static Handler getDelivery() {
        return delivery;
    }

    public static Map<String, String> getCache() {
        return cache;
    }
}
