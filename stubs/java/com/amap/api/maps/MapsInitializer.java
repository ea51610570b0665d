// Stand-in for the AMap SDK's MapsInitializer: the offline map directory.
package com.amap.api.maps;

public final class MapsInitializer {
	public static String sdcardDir;
}
