/*
 * Holds one road station as Gson reads it from JSON, keeping most values as raw strings and
 * turning them into typed values only when a getter is called. The numeric getters parse their
 * string field through ObjectHelper, and the numeric setters write back through Convert2String, so
 * both paths share the same stored text. The id getters split a comma-separated string into a list
 * on each call.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.common.TrafficColorEnum;
import com.belrero.gst.util.ObjectHelper;

import java.util.List;

public class StationMDL {
	/**
	 * SerializedName ties each annotated field to a lower-case JSON key, so renaming the Java
	 * field does not change the key it is read from.
	 */
	@SerializedName("stationid")
	private String stationid;// 站点ID
	private String Speed;// 站点行车速度
	private TrafficColorEnum TrafficColor;
	/**
	 * Comma-separated text such as "12,15", read back as a list by getEventIds.
	 */
	private String eventids;// 站点事件ID
	private String cctvids;// 站点摄像机ID
	private String servicepoiids;// 站点服务设施ID
	@SerializedName("x")
	private String x;
	@SerializedName("y")
	private String y;
	private String Miles;//距离
	private String PoiId;
	
	private int RoadOldId;
	/**
	 * These typed lists are filled only by their setters; the list getters below read the
	 * comma-separated strings instead.
	 */
	private List<String> SideCCTVIds;
	private List<String> VMSIds;
	private List<String> EventIds;
	private List<String> CCTVIds;
	private List<String> ServicePoiIds;
	
	@SerializedName("stationno")
	private String StationNo;

	@SerializedName("areano")
	private String AreaNo;
	@SerializedName("roadno")
	private String RoadNo;

	private PoiTypeEnum PoiType;

	private String RoadCode;
	private int RoadLineId;

	private GeoPoint Coor;

	private String sidecctvids;
	private String vmsids;
	@SerializedName("itype")
	private String itype;
	
	@SerializedName("stationcode")
	private String StationCode;
	@SerializedName("trafficcolor")
	private String trafficColorCode;
	@SerializedName("stationname")
	private String StationName;// 站点名
	
	public String getStationid() {
		return stationid;
	}
	public void setStationid(String stationid) {
		this.stationid = stationid;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public String getItype() {
		return itype;
	}
	public void setItype(String itype) {
		this.itype = itype;
	}

	public void setPoiId(String poiId) {
		PoiId = poiId;
	}

	
	public void setMiles(String miles) {
		this.Miles = miles;
	}

	public double getMiles() {
		// Parsed from the stored text on every call, so no number is cached between calls.
		return ObjectHelper.Convert2Double(Miles);
	}
	
	public int getRoadOldId() {
		return RoadOldId;
	}

	public void setRoadOldId(int roadOldId) {
		RoadOldId = roadOldId;
	}

	public List<String> getSideCCTVIds() {
		// The pattern "\\," is a regex for a literal comma, so "3,7,9" yields three entries; each
		// call splits the current string again.
		return ObjectHelper.Convert2ListString(sidecctvids, "\\,");
	}

	

	public List<String> getVMSIds() {
		return ObjectHelper.Convert2ListString(vmsids, "\\,");
	}

	

	public int getPoiId() {
		return ObjectHelper.Convert2Int(PoiId);
	}

	
	public List<String> getEventIds() {
		return ObjectHelper.Convert2ListString(eventids, "\\,");
	}

	
	public List<String> getServicePoiIds() {
		return ObjectHelper.Convert2ListString(servicepoiids,"\\,");
	}

	
	public PoiTypeEnum getPoiType() {
		return PoiType;
	}

	public void setPoiType(PoiTypeEnum poiType) {
		PoiType = poiType;
	}

	public int getAreaNo() {
		return ObjectHelper.Convert2Int(AreaNo);
	}

	public void setAreaNo(int areaNo) {
		// Stored as text, the same form the JSON field is read into, and getAreaNo parses it back
		// to an int.
		AreaNo =  ObjectHelper.Convert2String(areaNo);
	}

	public int getRoadNo() {
		return ObjectHelper.Convert2Int(RoadNo);
	}

	public void setRoadNo(int roadNo) {
		RoadNo =  ObjectHelper.Convert2String(roadNo);
	}

	public int getStationNo() {
		return ObjectHelper.Convert2Int(StationNo);
	}

	public void setStationNo(int stationNo) {
		StationNo =  ObjectHelper.Convert2String(stationNo);
	}

	public String getRoadCode() {
		return RoadCode;
	}

	public void setRoadCode(String roadCode) {
		RoadCode = roadCode;
	}

	public int getRoadLineId() {
		return RoadLineId;
	}

	public void setRoadLineId(int roadLineId) {
		RoadLineId = roadLineId;
	}

	public String getStationCode() {
		return StationCode;
	}

	public void setStationCode(String stationcode) {
		this.StationCode = stationcode;
	}

	public GeoPoint getCoor() {
		return Coor;
	}

	public void setCoor(GeoPoint coor) {
		Coor = coor;
	}

	public TrafficColorEnum getTrafficColor() {
		// Derived on every call from the trafficcolor code read from JSON, through the enum's
		// lookup, not from the TrafficColor field.
		return TrafficColorEnum.getTrafficColorEnum(trafficColorCode);
	}
	

	public void setTrafficColor(TrafficColorEnum trafficColor) {
		TrafficColor = trafficColor;
	}

	public float getSpeed() {
		return ObjectHelper.Convert2Float(Speed);
	}

	public void setSpeed(float speed) {
		// Negative speeds are clamped to zero before storing, so -5.0 is saved as "0.0" and 42.5
		// as "42.5", the text that getSpeed parses.
		if(speed<0)
			speed=0;
		this.Speed = speed + "";
	}

	public List<String> getCCTVIds() {
		return ObjectHelper.Convert2ListString(cctvids, "\\,"); 
	}

	
	public String getStationName() {
		return StationName;
	}

	public void setStationName(String stationName) {
		StationName = stationName;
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

	
	public void setVMSIds(List<String> vMSIds) {
		VMSIds = vMSIds;
	}

	
	public void setEventIds(List<String> eventIds) {
		EventIds = eventIds;
	}
	
 

}
