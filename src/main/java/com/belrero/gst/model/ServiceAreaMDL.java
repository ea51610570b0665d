/*
 * Plain data holder for one service-area point: each field is private and exposed through a
 * matching getter and setter with no checks, conversion or side effects, so whatever a caller
 * stores is returned unchanged.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.belrero.gst.common.PoiTypeEnum;

/**
 * Numeric fields start at zero and object fields at null until a setter runs, so a reader cannot
 * tell an unset id from a stored zero.
 */
public class ServiceAreaMDL {
	private int PoiId;
	private int Seq;
	/**
	 * Kept as a double here, while the station model keeps its own Miles as text and converts it
	 * on read.
	 */
	private double Miles;
	private String Direction;
	private String Name;
	private String NickName;
	private String Phone;
	private String RoadOldCode;
	/**
	 * Typed as the shared enum, unlike Status and PointType, which stay free text.
	 */
	private PoiTypeEnum PoiType;
	private String Status;
	private String PointType;
	private String Remark;
	/**
	 * The setter assigns the reference as passed, so the object is shared with the caller, not
	 * copied.
	 */
	private GeoPoint Coor;
	private String Property;
	private int RoadOldId;
	private int RoadLineId;
	private String City;
	
	public int getRoadOldId() {
		return RoadOldId;
	}

	public void setRoadOldId(int roadOldId) {
		RoadOldId = roadOldId;
	}

	public PoiTypeEnum getPoiType() {
		return PoiType;
	}

	public void setPoiType(PoiTypeEnum poiType) {
		PoiType = poiType;
	}

	public String getDirection() {
		return Direction;
	}

	public void setDirection(String direction) {
		Direction = direction;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public int getRoadLineId() {
		return RoadLineId;
	}

	public void setRoadLineId(int roadLineId) {
		RoadLineId = roadLineId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getPoiId() {
		return PoiId;
	}

	public void setPoiId(int poiId) {
		this.PoiId = poiId;
	}

	public String getRoadOldCode() {
		return RoadOldCode;
	}

	public void setRoadOldCode(String roadOldCode) {
		RoadOldCode = roadOldCode;
	}

	public String getPointType() {
		return PointType;
	}

	public void setPointType(String pointType) {
		PointType = pointType;
	}

	public double getMiles() {
		return Miles;
	}

	public void setMiles(double miles) {
		this.Miles = miles;
	}

	public GeoPoint getCoor() {
		return Coor;
	}
	
	public void setCoor(GeoPoint coor) {
		Coor = coor;
	}

	public String getProperty() {
		return Property;
	}

	public void setProperty(String property) {
		this.Property = property;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		this.Phone = phone;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public int getSeq() {
		return Seq;
	}

	public void setSeq(int seq) {
		Seq = seq;
	}
}
