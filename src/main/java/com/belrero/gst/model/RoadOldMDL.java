/*
 * Holds one road record from the older route data as Gson-mapped fields, most of them kept as the
 * raw JSON strings. The numeric getters getSeq, getAreano, getCCTVCount, getRoadOldId and getMiles
 * parse those strings through ObjectHelper on each call, and their setters format the number back
 * into the stored string, so the string stays the only stored value. The station, service-area and
 * POI lists start empty and are filled or emptied in place through the add and clear methods.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.util.ObjectHelper;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: RoadOldMDL
 * @Description: 旧版路线model
 */
public class RoadOldMDL implements Serializable {

	/**
	 * These annotation values are the JSON keys Gson reads. Renaming the Java field is harmless,
	 * but changing an annotation value stops that key from loading.
	 */
	@SerializedName("seq")
	private String seq;
	@SerializedName("areano")
	private String areano;
	@SerializedName("coor_x")
	private String coor_x;
	@SerializedName("coor_y")
	private String coor_y;
	@SerializedName("direction1")
	private String direction1;
	@SerializedName("direction2")
	private String direction2;
	@SerializedName("picurl")
	private String picurl;

	@SerializedName("newcode")
	private String NewCode;

	/**
	 * These counters have no JSON key annotation, so Gson fills them only from keys spelled
	 * eventCount and conCount. Otherwise they keep their initial 0 until a setter changes them.
	 */
	private int eventCount = 0;
	private int conCount = 0;

	@SerializedName("iconfile")
	private String IcoFile;

	@SerializedName("cctvnumber")
	private String CCTVCount;

	@SerializedName("roadoldid")
	private String RoadOldId;

	@SerializedName("roadoldcode")
	private String RoadOldCode;

	@SerializedName("shortname")
	private String ShortName;

	private GeoPoint Coor;

	@SerializedName("startend")
	private String StartEnd;

	@SerializedName("status")
	private String Status;

	@SerializedName("remark")
	private String Remark;

	/**
	 * SpeedLimit, Phone and Miles carry no annotation, so Gson maps them from keys spelled exactly
	 * like the field names, including the capital letters.
	 */
	private int SpeedLimit;

	private String Phone;

	/**
	 * The lists are created empty so that the add and clear methods work on a fresh object. If a
	 * setter passes null, later add or clear calls throw NullPointerException.
	 */
	private List<StationMDL> Stations = new LinkedList<StationMDL>();

	private List<RoadPoiMDL> ServiceAreas = new LinkedList<RoadPoiMDL>();

	private List<RoadPoiMDL> RoadPois = new LinkedList<RoadPoiMDL>();

	private String Miles;

	public String getPicurl() {
		// Returns an empty string in place of null, so callers need no null check.
		return picurl == null ? "" : picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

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

	public String getDirection1() {
		return direction1;
	}

	public void setDirection1(String direction1) {
		this.direction1 = direction1;
	}

	public String getDirection2() {
		return direction2;
	}

	public void setDirection2(String direction2) {
		this.direction2 = direction2;
	}

	/**
	 * Parsed from the stored string on each call. setAreano(12) stores Convert2String(12), and
	 * getAreano parses that text again with Convert2Int.
	 */
	public int getAreano() {
		return ObjectHelper.Convert2Int(this.areano);
	}

	public void setAreano(int areano) {
		this.areano = ObjectHelper.Convert2String(areano);
	}

	public int getSeq() {
		return ObjectHelper.Convert2Int(this.seq);
	}

	public void setSeq(int seq) {
		this.seq = ObjectHelper.Convert2String(seq);
	}

	public String getNewCode() {
		return this.NewCode;
	}

	public void setNewCode(String newCode) {
		this.NewCode = newCode;
	}

	public int getEventCount() {
		return eventCount;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

	public int getConCount() {
		return conCount;
	}

	public void setConCount(int conCount) {
		this.conCount = conCount;
	}

	public String getIcoFile() {
		return IcoFile;
	}

	public void setIcoFile(String val) {
		this.IcoFile = val;
	}

	public int getCCTVCount() {
		return ObjectHelper.Convert2Int(CCTVCount);
	}

	public void setCCTVCount(int val) {
		this.CCTVCount = ObjectHelper.Convert2String(val);
	}

	/**
	 * Returns the held list itself, not a copy, so the caller's changes show up in this object.
	 */
	public List<RoadPoiMDL> getRoadPois() {
		return RoadPois;
	}

	public void setRoadPois(List<RoadPoiMDL> val) {
		this.RoadPois = val;
	}

	/**
	 * Appends to whatever list is currently held, including one handed in through setRoadPois.
	 */
	public void addRoadPoi(RoadPoiMDL val) {
		this.RoadPois.add(val);
	}

	public void clearRoadPois() {
		this.RoadPois.clear();
	}

	public int getRoadOldId() {
		return ObjectHelper.Convert2Int(RoadOldId);
	}

	public void setRoadOldId(int val) {
		this.RoadOldId = ObjectHelper.Convert2String(val);
	}

	public List<RoadPoiMDL> getServiceAreas() {
		return ServiceAreas;
	}

	public void setServiceAreas(List<RoadPoiMDL> val) {
		this.ServiceAreas = val;
	}

	public List<StationMDL> getStations() {
		return Stations;
	}

	public void setStations(List<StationMDL> val) {
		this.Stations = val;
	}

	public void clearStation() {
		this.Stations.clear();
	}

	public void clearService() {
		this.ServiceAreas.clear();
	}

	public void addStation(StationMDL val) {
		this.Stations.add(val);
	}

	public void addServiceArea(RoadPoiMDL val) {
		this.ServiceAreas.add(val);
	}

	public String getRoadOldCode() {
		return RoadOldCode;
	}

	public void setRoadOldCode(String val) {
		this.RoadOldCode = val;
	}

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String val) {
		this.ShortName = val;
	}

	/**
	 * The point is rebuilt from the two coordinate strings on every call: coor_y goes in as the
	 * first argument to Convert2GeoPoint and coor_x as the second.
	 */
	public GeoPoint getCoor() {
		return ObjectHelper.Convert2GeoPoint(coor_y, coor_x);
	}

	public void setCoor(GeoPoint val) {
		this.Coor = val;
	}

	/**
	 * Miles is kept as text. The double comes from Convert2Double on each read, and setMiles
	 * stores Convert2String of the value.
	 */
	public double getMiles() {
		return ObjectHelper.Convert2Double(Miles);
	}

	public void setMiles(double val) {
		this.Miles = ObjectHelper.Convert2String(val);
	}

	public String getStartEnd() {
		return StartEnd;
	}

	public void setStartEnd(String val) {
		this.StartEnd = val;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String val) {
		this.Status = val;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String val) {
		this.Remark = val;
	}

	public int getSpeedLimit() {
		return SpeedLimit;
	}

	public void setSpeedLimit(int val) {
		this.SpeedLimit = val;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String val) {
		this.Phone = val;
	}

}
