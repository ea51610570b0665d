/*
 * Shared string keys. They name the preference file and its entries, the app-config entries that
 * hold data versions and the VIP flag, lookup keys for road, event and favourite values, and the
 * push service's class name and extras. Every value is an identifier that is stored or looked up.
 * Changing a value makes data saved under the old text unreachable, so existing values must stay
 * as they are.
 */
package com.belrero.gst.common;

public class Constants {
	/**
	 * PREFERENCE_NAME names the preference store, and the keys below it name the saved login
	 * fields and the terms-read flag.
	 */
	public final static String PREFERENCE_NAME = "GST_PREFERENCE_NAME";
	public final static String PREFERENCE_AUTOLOGIN = "PREFERENCE_AUTOLOGIN";
	public final static String PREFERENCE_USERID = "PREFERENCE_USERID";
	public final static String PREFERENCE_USERNAME = "PREFERENCE_USERNAME";
	public final static String PREFERENCE_USERPHONE = "PREFERENCE_USERPHONE";
	public final static String PREFERENCE_ISREADTERM = "PREFERENCE_ISREADTERM";

	/**
	 * The stored text is SQL_ATRAVER, which does not match the constant's name. Data already saved
	 * is found only through this exact value.
	 */
	public final static String SQL_AREAVER = "SQL_ATRAVER";
	public final static String SQL_ROADVER = "SQL_ROADVER";
	public final static String SQL_ROADPOIVER = "SQL_ROADPOIVER";
	public final static String SQL_STATIONVER = "SQL_STATIONVER";
	public final static String SQL_ROADOLDVER = "SQL_ROADOLDVER";
	public final static String SQL_ROADNEWVER = "SQL_ROADNEWVER";
	public final static String SQL_ROADNEWPOIVER = "SQL_ROADNEWPOIVER";
	public final static String SQL_ROADRELATEVER = "SQL_ROADRELATEVER";
	public final static String SQL_DEVICEPOIVER = "SQL_DEVICEPOIVER";
	/**
	 * These two names end without VER, but their stored values include it.
	 */
	public final static String SQL_SIMPLEMAPANDROID = "SQL_SIMPLEMAPANDROIDVER";
	public final static String SQL_SIMPLEMAPANDROIDHTML = "SQL_SIMPLEMAPANDROIDHTMLVER";
	public final static String SQL_SIMPLEMAPSVER = "SQL_SIMPLEMAPSVER";
	public final static String SQL_SIMPLEMAPPUBVER = "SQL_SIMPLEMAPPUBVER";
	public final static String SQL_SIMPLEMAPROADOLDVER="SQL_SIMPLEMAPROADOLDVER";
	/**
	 * CurrApplication.loadVip reads this entry through AppConfigDAL.select and treats only the
	 * exact text "1" as VIP.
	 */
	public final static String SQL_ISVIP="SQL_ISVIP";
	public final static String SQL_WEATHERCITYVER="SQL_WEATHERCITYVER";
	
	/**
	 * Except for the empty ones below, each of these values equals its constant's own name.
	 */
	public static final String RoadOldID = "RoadOldID";// 路段
	public static final String RoadNewID = "RoadNewID";// 路线
	public static final String RoadPhone = "RoadPhone";// 路线Phone
	public static final String RoadOldName = "RoadOldName";

	public static final String PoiID = "";
	public static final String StationPoiID = "";

	public static final String EventID = "EventID";
	public static final String FavStatu ="FavStatu";
	public static final String IsFav = "";
	public static final String RoadEventCount="RoadEventCount";
	public static final String LoadEventDetailActivityNameEnum="LoadEventDetailActivityNameEnum";
	
	
	/**
	 * A fully qualified service class name in the form that CommonMethod.isServiceRunning compares
	 * against. The GST_PULLSERVICE_ keys after it match the device and app fields kept in
	 * GlobalData and CurrApplication.
	 */
	public static final String GST_PULLSERVICE_NAME = "com.belrero.gst.PushService";
	public static final String GST_PULLSERVICE_IMEI = "GST_PULLSERVICE_IMEI";
	public static final String GST_PULLSERVICE_URL = "GST_PULLSERVICE_URL";
	public static final String GST_PULLSERVICE_APPNAME = "GST_PULLSERVICE_APPNAME";
	public static final String GST_PULLSERVICE_DEVICEVERSION = "GST_PULLSERVICE_DEVICEVERSION";
	public static final String GST_PULLSERVICE_DEVICEMODEL = "GST_PULLSERVICE_DEVICEMODEL";
	public static final String GST_PULLSERVICE_APPVERSION = "GST_PULLSERVICE_APPVERSION";
}
