/*
 * Describes one point of interest on a road as Gson-mapped fields. The text getters turn a null
 * field into "", and the lane-count and coordinate getters turn null into "0", so callers can show
 * or parse values without null checks. Ids and mileage are stored as strings and converted through
 * ObjectHelper in their getters and setters. Equality and hashing rest only on the parsed POI id,
 * so collections treat two records with the same id as one.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.util.ObjectHelper;

import java.io.Serializable;

public class RoadPoiMDL implements Serializable {
	@SerializedName("poiid")
	private String PoiId;
	@SerializedName("roadoldid")
	private String RoadOldId;

	@SerializedName("stationcode")
	private String StationCode;
	@SerializedName("address")
	private String address;

	@SerializedName("phone")
	private String phone;
	/**
	 * newStationNo has no annotation, so Gson maps it from a key spelled newStationNo.
	 */
	private String newStationNo;
	@SerializedName("entraetclanes")
	private String entraetclanes;
	@SerializedName("exportetclanes")
	private String exportetclanes;
	@SerializedName("exportlanes")
	private String exportlanes;
	@SerializedName("entralanes")
	private String entralanes;
	@SerializedName("entranames")
	private String entranames;
	@SerializedName("exportnames")
	private String exportnames;
	@SerializedName("externalroad")
	private String externalroad;
	@SerializedName("services1")
	private String services1;
	@SerializedName("services2")
	private String services2;
	@SerializedName("services3")
	private String services3;
	@SerializedName("services4")
	private String services4;

	/**
	 * Seq is read as an int straight from JSON, unlike the ids kept as strings, so a non-numeric
	 * seq value makes Gson reject the payload.
	 */
	@SerializedName("seq")
	private int Seq;
	@SerializedName("picx")
	private String picx;
	@SerializedName("picy")
	private String picy;
	@SerializedName("coor_x")
	private String coor_x;
	@SerializedName("coor_y")
	private String coor_y;

	public String getAddress() {
		return address == null ? "" : address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone == null ? "" : phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Lane counts default to "0" rather than "", so the result can go straight to a number parser.
	 * A string that is present but empty is returned unchanged.
	 */
	public String getExportlanes() {
		return exportlanes == null ? "0" : exportlanes;
	}

	public void setExportlanes(String exportlanes) {
		this.exportlanes = exportlanes;
	}

	public String getEntralanes() {
		return entralanes == null ? "0" : entralanes;
	}

	public void setEntralanes(String entralanes) {
		this.entralanes = entralanes;
	}

	public String getExportetclanes() {
		return exportetclanes == null ? "0" : exportetclanes;
	}

	public void setExportetclanes(String exportetclanes) {
		this.exportetclanes = exportetclanes;
	}

	public String getEntraetclanes() {
		return entraetclanes == null ? "0" : entraetclanes;
	}

	public void setEntraetclanes(String entraetclanes) {
		this.entraetclanes = entraetclanes;
	}

	public String getEntranames() {
		return entranames == null ? "" : entranames;
	}

	public void setEntranames(String entranames) {
		this.entranames = entranames;
	}

	public String getExportnames() {
		return exportnames == null ? "" : exportnames;
	}

	public void setExportnames(String exportnames) {
		this.exportnames = exportnames;
	}

	public String getExternalroad() {
		return externalroad == null ? "" : externalroad;
	}

	public void setExternalroad(String externalroad) {
		this.externalroad = externalroad;
	}

	public String getServices1() {
		return services1 == null ? "" : services1;
	}

	public void setServices1(String services1) {
		this.services1 = services1;
	}

	public String getServices2() {
		return services2 == null ? "" : services2;
	}

	public void setServices2(String services2) {
		this.services2 = services2;
	}

	public String getServices3() {
		return services3 == null ? "" : services3;
	}

	public void setServices3(String services3) {
		this.services3 = services3;
	}

	public String getServices4() {
		return services4 == null ? "" : services4;
	}

	public void setServices4(String services4) {
		this.services4 = services4;
	}

	public String getPicx() {
		return picx == null ? "" : picx;
	}

	public void setPicx(String picx) {
		this.picx = picx;
	}

	public String getPicy() {
		return picy == null ? "" : picy;
	}

	public void setPicy(String picy) {
		this.picy = picy;
	}

	/**
	 * Coordinates default to "0" for null, the same way as the lane counts.
	 */
	public String getCoor_x() {
		return coor_x == null ? "0" : coor_x;
	}

	public void setCoor_x(String coor_x) {
		this.coor_x = coor_x;
	}

	public String getCoor_y() {
		return coor_y == null ? "0" : coor_y;
	}

	public void setCoor_y(String coor_y) {
		this.coor_y = coor_y;
	}

	public String getNewStationNo() {
		return newStationNo == null ? "" : newStationNo;
	}

	public void setNewStationNo(String newStationNo) {
		this.newStationNo = newStationNo;
	}

	public String getStationCode() {
		return StationCode == null ? "" : StationCode;
	}

	public void setStationCode(String val) {
		this.StationCode = val;
	}

	/**
	 * The id is stored as text. setRoadOldId(5) stores Convert2String(5), and getRoadOldId parses
	 * it back with Convert2Int.
	 */
	public int getRoadOldId() {
		return ObjectHelper.Convert2Int(RoadOldId);
	}

	public void setRoadOldId(int val) {
		this.RoadOldId = ObjectHelper.Convert2String(val);
	}

	/**
	 * These fields are declared after the methods above but belong to the same object. Code,
	 * Direction, Property, City and RoadOldCode have no annotation, so Gson maps them by their
	 * exact field names.
	 */
	private String Code;
	@SerializedName("pointType")
	private String PointType;

	private GeoPoint Coor;

	private PoiTypeEnum PoiType;

	@SerializedName("nickname")
	private String NickName;

	@SerializedName("name")
	private String Name;

	@SerializedName("miles")
	private String Miles;

	@SerializedName("status")
	private String Status;

	private String RoadOldCode;

	@SerializedName("remark")
	private String Remark;

	private String Direction;

	private String Property;

	private String City;

	public String getCode() {
		return Code == null ? "" : Code;
	}

	public void setCode(String val) {
		this.Code = val;
	}

	/**
	 * The type is derived on each call from the PointType string through
	 * PoiTypeEnum.getPoiTypeEnum. The result therefore follows the pointType JSON key or the last
	 * setPointType value.
	 */
	public PoiTypeEnum getPoiType() {
		return PoiTypeEnum.getPoiTypeEnum(PointType);
	}

	public void setPoiType(PoiTypeEnum val) {
		this.PoiType = val;
	}

	public String getDirection() {
		return Direction == null ? "" : Direction;
	}

	public void setDirection(String val) {
		this.Direction = val;
	}

	public String getNickName() {
		return NickName == null ? "" : NickName;
	}

	public void setNickName(String val) {
		this.NickName = val;
	}

	public String getName() {
		return Name == null ? "" : Name;
	}

	public void setName(String val) {
		this.Name = val;
	}

	public int getPoiId() {
		return ObjectHelper.Convert2Int(PoiId);
	}

	public void setPoiId(int val) {
		this.PoiId = ObjectHelper.Convert2String(val);
	}

	public String getRoadOldCode() {
		return RoadOldCode == null ? "" : RoadOldCode;
	}

	public void setRoadOldCode(String val) {
		this.RoadOldCode = val;
	}

	public String getPointType() {
		return PointType == null ? "" : PointType;
	}

	public void setPointType(String val) {
		this.PointType = val;
	}

	/**
	 * Miles is held as text and parsed as a double on each read. setMiles formats the double back
	 * through Convert2String.
	 */
	public double getMiles() {
		return ObjectHelper.Convert2Double(Miles);
	}

	public void setMiles(double val) {
		this.Miles = ObjectHelper.Convert2String(val);
	}

	public String getProperty() {
		return Property == null ? "" : Property;
	}

	public void setProperty(String val) {
		this.Property = val;
	}

	public String getStatus() {
		return Status == null ? "" : Status;
	}

	public void setStatus(String val) {
		this.Status = val;
	}

	public String getRemark() {
		return Remark == null ? "" : Remark;
	}

	public void setRemark(String val) {
		this.Remark = val;
	}

	public String getCity() {
		return City == null ? "" : City;
	}

	public void setCity(String val) {
		this.City = val;
	}

	public int getSeq() {
		return Seq;
	}

	public void setSeq(int val) {
		this.Seq = val;
	}

	/**
	 * Two POIs are equal when they are the same class and their parsed ids match. Because getClass
	 * is compared, an instance of a subclass never equals a RoadPoiMDL. Name, coordinates and all
	 * other fields play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() == obj.getClass()) {
			RoadPoiMDL other = (RoadPoiMDL) obj;
			return this.getPoiId() == other.getPoiId();
		}
		return false;
	}

	/**
	 * Uses the parsed id as the hash, so objects that are equal by id always share a hash code,
	 * which HashSet and HashMap depend on. Changing the id after the object is placed in such a
	 * collection leaves it stored under the old hash.
	 */
	@Override
	public int hashCode() {
		return getPoiId();
	}
}
