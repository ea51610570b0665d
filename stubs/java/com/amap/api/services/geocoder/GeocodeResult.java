// Stand-in for the AMap search SDK's GeocodeResult (forward geocoding is never requested by the app).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
