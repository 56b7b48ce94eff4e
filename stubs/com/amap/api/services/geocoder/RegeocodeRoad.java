// Stand-in for the AMap search SDK 6.x (com.amap.api.services.geocoder.RegeocodeRoad): a road at the address.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
