// Stand-in for the AMap search SDK 6.x (com.amap.api.services.geocoder.GeocodeResult): the app only names it in its
// listener; the stand-in does no forward geocoding.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
