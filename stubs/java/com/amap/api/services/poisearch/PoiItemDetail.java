// Stand-in for the AMap search SDK's PoiItemDetail (only named in the app's listener; never searched for).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
