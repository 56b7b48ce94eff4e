// Stand-in for the AMap location SDK 4.x (com.amap.api.location.AMapLocationClient), without AMap's positioning
// service: startLocation() answers once, on the main thread, with the fix the device reports (Android's last known
// location from the network provider, else GPS); with none, with error code 13. stopLocation() drops an answer not
// yet given.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            LocationManager device = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = device.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (fix == null) fix = device.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            listener.onLocationChanged(fix != null ? new AMapLocation(fix, 0, "success")
                    : new AMapLocation(new Location(LocationManager.NETWORK_PROVIDER), 13, "the device has no location fix"));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        main.post(answer);
    }

    public void stopLocation() {
        main.removeCallbacks(answer);
    }
}
