package com.quametec.xinhuar.manager;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quametec.xinhuar.utils.Utils;

/**
 * Wraps one AMap location client and one reverse geocoder; both report their results back to this
 * object.
 */
public class LocationManager implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private static LocationManager instance;

    private AMapLocationClient mLocationClient;

    private OnLocationListener mOnLocationListener;
    private LatLonPoint mUserLonPoint;

    private GeocodeSearch mGeocoderSearch;

    public static LocationManager getInstance(){
        if (instance == null){
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance can also be made outside getInstance, and each
     * instance registers its own listeners.
     */
    public LocationManager() {

        mLocationClient = new AMapLocationClient(Utils.getRootContext());
        mLocationClient.setLocationListener(this);

        mGeocoderSearch = new GeocodeSearch(Utils.getRootContext());
        mGeocoderSearch.setOnGeocodeSearchListener(this);

        AMapLocationClientOption option = new AMapLocationClientOption();

        // 设置定位场景
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        // 设置定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        // 单次定位
        option.setOnceLocation(true);

        // 获取精确位置
        option.setOnceLocationLatest(true);

        mLocationClient.setLocationOption(option);

    }

    /**
     * Stopping first means a repeated call restarts the single fix instead of overlapping the one
     * in progress.
     */
    public void location(){
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    public LatLonPoint getUserLonPoint(){
        return mUserLonPoint;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix is only logged. mUserLonPoint keeps its last good value and stays null
        // until the first success.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mUserLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    public void setOnLocationListener(OnLocationListener listener){
        mOnLocationListener = listener;
    }

    /**
     * 请求逆地理编码
     */
    public void requestRegeocodePosition(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        mGeocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 获取随机的地址
     */
    public boolean requestRandomPosition() {
        // There is no base point before the first successful fix, so nothing is requested and
        // false tells the caller.
        if (mUserLonPoint == null){
            return false;
        }

        // Each offset falls in [0, 0.02) degrees and is only ever added, so the random point
        // always lies on the same side of the user.
        double offsetLon  = Math.random() * 0.02;
        double offsetLat = Math.random() * 0.02;

        LatLonPoint latLonPoint = new LatLonPoint(mUserLonPoint.getLatitude() + offsetLat, mUserLonPoint.getLongitude() + offsetLon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        mGeocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

        return true;
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only a success (code 1000) passes its address on; a failed lookup has no result to pass.
        if (mOnLocationListener != null && rCode == 1000) {
            mOnLocationListener.onRegeocodeSearched(regeocodeResult.getRegeocodeAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * Receives reverse geocoding results from both request methods.
     */
    public interface OnLocationListener {
        void onRegeocodeSearched(RegeocodeAddress regeocodeAddress);
    }
}
