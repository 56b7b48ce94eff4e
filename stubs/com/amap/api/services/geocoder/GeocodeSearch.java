// Stand-in for the AMap search SDK 6.x (com.amap.api.services.geocoder.GeocodeSearch), without AMap's web service:
// reverse geocoding asks the app's stand-in server (GET {xinhuar.server}geo/regeo?lat=&lon=, the server address
// being the system property xinhuar.server) for the place nearest to the point, and hands it to the listener on
// the main thread with code 1000 (success). When the server can't be reached, no answer comes.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GeocodeSearch {
    private static final OkHttpClient http = new OkHttpClient();
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        String url = System.getProperty("xinhuar.server", "http://127.0.0.1:8765/") + "geo/regeo?lat="
                + query.getPoint().getLatitude() + "&lon=" + query.getPoint().getLongitude();
        http.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(JSON.parseObject(response.body().string()).getJSONObject("address")));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRegeocodeSearched(result, 1000);
                    }
                });
            }
        });
    }
}
