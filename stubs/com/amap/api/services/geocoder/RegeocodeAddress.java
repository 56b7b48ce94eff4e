// Stand-in for the AMap search SDK 6.x (com.amap.api.services.geocoder.RegeocodeAddress): the parts of an address
// as the stand-in server's geo/regeo answers them.
package com.amap.api.services.geocoder;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final JSONObject place;
    private final List<RegeocodeRoad> roads = new ArrayList<>();

    RegeocodeAddress(JSONObject place) {
        this.place = place;
        for (String road : place.getJSONArray("roads").toJavaList(String.class)) roads.add(new RegeocodeRoad(road));
    }

    public String getFormatAddress() {
        return place.getString("formatAddress");
    }

    public String getCity() {
        return place.getString("city");
    }

    public String getDistrict() {
        return place.getString("district");
    }

    public String getNeighborhood() {
        return place.getString("neighborhood");
    }

    public String getBuilding() {
        return place.getString("building");
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
