/*
 * Holds two custom permission name strings as constants, one for a location service and one for
 * push messages.
 */
package com.belrero.gst;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		public static final java.lang.String JPUSH_MESSAGE = "com.belrero.gst.permission.JPUSH_MESSAGE";
	}
}
