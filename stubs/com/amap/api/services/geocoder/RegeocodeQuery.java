// Stand-in for the AMap search SDK 6.x (com.amap.api.services.geocoder.RegeocodeQuery): the point to look up. The
// stand-in server answers with the nearest place it knows, so the radius and coordinate type are not used.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
