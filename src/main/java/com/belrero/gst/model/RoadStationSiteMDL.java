/*
 * Describes one station site on a road line. Its related camera, side-camera, service-POI, event
 * and vms ids arrive as comma-separated strings, and the list getters split those strings through
 * ObjectHelper.Convert2ListString on every call. getTrafficColor and getPoiId likewise derive
 * typed values from the stored text. Coordinates live only as the coor_x and coor_y strings, which
 * getCoor turns into a GeoPoint and setCoor rewrites from one. Fields and methods are interleaved,
 * so a field may be declared below a method that uses it.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.common.TrafficColorEnum;
import com.belrero.gst.util.ObjectHelper;

import java.util.List;

//站点model
public class RoadStationSiteMDL {
	/**
	 * Each id string can hold several ids joined by commas. They are kept here as raw text and
	 * split only in the list getters.
	 */
	@SerializedName("pointtype")
	private String pointtype;
	@SerializedName("trafficcolor")
	private String trafficColorCode;
	@SerializedName("cctvids")
	private String cctvids;
	@SerializedName("sidecctvids")
	private String sidecctvids;
	@SerializedName("servicepoiids")
	private String servicepoiids;
	@SerializedName("eventids")
	private String eventids;
	@SerializedName("vmsids")
	private String vmsids;

	public String getPointtype() {
		return pointtype;
	}

	public void setPointtype(String pointtype) {
		this.pointtype = pointtype;
	}

	public String getTrafficColorCode() {
		return trafficColorCode;
	}

	public void setTrafficColorCode(String trafficColorCode) {
		this.trafficColorCode = trafficColorCode;
	}

	public String getCctvids() {
		return cctvids;
	}

	public void setCctvids(String cctvids) {
		this.cctvids = cctvids;
	}

	public String getSidecctvids() {
		return sidecctvids;
	}

	public void setSidecctvids(String sidecctvids) {
		this.sidecctvids = sidecctvids;
	}

	public String getServicepoiids() {
		return servicepoiids;
	}

	public void setServicepoiids(String servicepoiids) {
		this.servicepoiids = servicepoiids;
	}

	public String getEventids() {
		return eventids;
	}

	public void setEventids(String eventids) {
		this.eventids = eventids;
	}

	public String getVmsids() {
		return vmsids;
	}

	public void setVmsids(String vmsids) {
		this.vmsids = vmsids;
	}

	public void setPoiId(String poiId) {
		PoiId = poiId;
	}

	public void setMiles(String miles) {
		Miles = miles;
	}

	public void setSpeed(String speed) {
		Speed = speed;
	}

	public void setIcs(String ics) {
		this.ics = ics;
	}

	public void setCCTVIds(List<String> cCTVIds) {
		CCTVIds = cCTVIds;
	}

	public void setSideCCTVIds(List<String> sideCCTVIds) {
		SideCCTVIds = sideCCTVIds;
	}

	public void setServicePoiIds(List<String> servicePoiIds) {
		ServicePoiIds = servicePoiIds;
	}

	public void setEventIds(List<String> eventIds) {
		EventIds = eventIds;
	}

	public void setVMSIds(List<String> vMSIds) {
		VMSIds = vMSIds;
	}

	public void setIcs(List<String> ics) {
		Ics = ics;
	}

	/**
	 * The JSON key is spelled stationevendids, and the annotation must match that spelling exactly
	 * for the value to load.
	 */
	@SerializedName("stationevendids")
	private String Stationevendids;
	public String getStationevendids() {
		return Stationevendids;
	}

	public void setStationevendids(String stationevendids) {
		Stationevendids = stationevendids;
	}

	/**
	 * isConnRoad, RoadCode, RoadLineId and ics have no annotation, so Gson fills them only from
	 * keys with those exact names.
	 */
	private boolean isConnRoad;

	@SerializedName("poiid")
	private String PoiId;

	@SerializedName("coor_x")
	private String coor_x;
	@SerializedName("miles")
	private String Miles;

	public boolean isConnRoad() {
		return isConnRoad;
	}

	public void setConnRoad(boolean isConnRoad) {
		this.isConnRoad = isConnRoad;
	}

	/**
	 * RoadOldId is read as an int directly from JSON, so a non-numeric value makes Gson reject the
	 * payload.
	 */
	@SerializedName("roadoldid")
	private int RoadOldId;

	public String getCoor_x() {
		return coor_x;
	}

	public void setCoor_x(String coor_x) {
		this.coor_x = coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}

	public void setCoor_y(String coor_y) {
		this.coor_y = coor_y;
	}

	@SerializedName("coor_y")
	private String coor_y;

	public double getMiles() {
		return ObjectHelper.Convert2Double(Miles);
	}

	public int getRoadOldId() {
		return RoadOldId;
	}

	public void setRoadOldId(int val) {
		this.RoadOldId = val;
	}

	/**
	 * "\\," is a Java string holding a backslash and a comma. As a regular expression it matches
	 * one literal comma.
	 */
	public List<String> getSideCCTVIds() {
		return ObjectHelper.Convert2ListString(sidecctvids, "\\,");
	}

	public List<String> getVMSIds() {
		return ObjectHelper.Convert2ListString(vmsids, "\\,");
	}

	/**
	 * Splits the string set through setIcs(String), not the list passed to setIcs(List).
	 */
	public List<String> getIcs() {
		return ObjectHelper.Convert2ListString(ics, "\\,");
	}

	private String ics;

	public int getPoiId() {
		return ObjectHelper.Convert2Int(PoiId);
	}

	private List<String> CCTVIds;

	private List<String> SideCCTVIds;

	private List<String> ServicePoiIds;

	private List<String> EventIds;

	private List<String> VMSIds;

	private List<String> Ics;

	public List<String> getEventIds() {
		return ObjectHelper.Convert2ListString(eventids, "\\,");
	}

	public List<String> getServicePoiIds() {
		return ObjectHelper.Convert2ListString(servicepoiids, "\\,");
	}

	private GeoPoint Coor;

	private PoiTypeEnum PoiType;

	private TrafficColorEnum TrafficColor;

	@SerializedName("name")
	private String StationName;

	@SerializedName("stationcode")
	private String StationCode;

	private String RoadCode;

	private int RoadLineId;

	@SerializedName("speed")
	private String Speed;

	public PoiTypeEnum getPoiType() {
		return PoiType;
	}

	public void setPoiType(PoiTypeEnum val) {
		this.PoiType = val;
	}

	public String getRoadCode() {
		return RoadCode;
	}

	public void setRoadCode(String val) {
		this.RoadCode = val;
	}

	public int getRoadLineId() {
		return RoadLineId;
	}

	public void setRoadLineId(int roadLineId) {
		this.RoadLineId = roadLineId;
	}

	public String getStationCode() {
		return StationCode;
	}

	public void setStationCode(String val) {
		this.StationCode = val;
	}

	/**
	 * Latitude comes from coor_y and longitude from coor_x, passed to Convert2GeoPoint in that
	 * order, matching how setCoor below writes them.
	 */
	public GeoPoint getCoor() {
		return ObjectHelper.Convert2GeoPoint(coor_y, coor_x);
	}

	public void setCoor(GeoPoint val) {
		// The E6 getters return degrees times one million as integers, and dividing by the double
		// 1E6 gives decimal degrees. For example, latitudeE6 31230416 becomes 31.230416. A null
		// point throws NullPointerException here.
		this.coor_y = ObjectHelper.Convert2String(val.getLatitudeE6() / 1E6);
		this.coor_x = ObjectHelper.Convert2String(val.getLongitudeE6() / 1E6);
	}

	public TrafficColorEnum getTrafficColor() {
		// Parsed on each call from the raw trafficcolor code through
		// TrafficColorEnum.getTrafficColorEnum.
		return TrafficColorEnum.getTrafficColorEnum(trafficColorCode);
	}

	public void setTrafficColor(TrafficColorEnum val) {
		this.TrafficColor = val;
	}

	public float getSpeed() {
		return ObjectHelper.Convert2Float(Speed);
	}

	public void setSpeed(float speed) {
		// Negative speeds are clamped to zero before storing. The float is joined to "" to form
		// the text, so -3.5 is stored as "0.0" and 42.5 as "42.5".
		if (speed < 0) {
			speed = 0;
		}
		this.Speed = speed + "";
	}

	public List<String> getCCTVIds() {
		return ObjectHelper.Convert2ListString(cctvids, "\\,");
	}

	public String getStationName() {
		return StationName;
	}

	public void setStationName(String val) {
		this.StationName = val;
	}
}
