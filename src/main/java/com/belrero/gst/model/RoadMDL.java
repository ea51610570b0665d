/*
 * Road segment record: roadcode, roadno, areano and roadname come from JSON through Gson, roadno
 * and areano as strings converted to int by ObjectHelper on access. The rest are plain fields set
 * by callers. Stations and service areas are collected in lists that start empty and grow through
 * addStation and addServiceArea, which clearStation and clearService empty; setStations and
 * setServiceAreas replace those lists outright.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.util.ObjectHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 路段结构
 */
public class RoadMDL {
    @SerializedName("roadcode")
    private String RoadCode;

    public String getRoadCode() {
        return RoadCode;
    }

    public void setRoadCode(String val) {
        RoadCode = val;
    }

    /**
     * Kept as the JSON string; getRoadNo and setRoadNo convert through ObjectHelper on every
     * access.
     */
    @SerializedName("roadno")
    private String RoadNo;

    public int getRoadNo() {
        return ObjectHelper.Convert2Int(RoadNo);
    }

    public void setRoadNo(int val) {
        RoadNo = ObjectHelper.Convert2String(val);
    }

    /**
     * Same string-backed int pattern as RoadNo.
     */
    @SerializedName("areano")
    private String AreaNo;

    public int getAreaNo() {
        return ObjectHelper.Convert2Int(AreaNo);
    }

    public void setAreaNo(int val) {
        AreaNo = ObjectHelper.Convert2String(val);
    }

    private String City;

    /**
     * Created up front so addStation and clearStation work before any setStations call.
     */
    private List<StationMDL> Stations = new LinkedList<StationMDL>();

    /**
     * Created up front for the same reason as Stations.
     */
    private List<ServiceAreaMDL> ServiceAreas = new LinkedList<ServiceAreaMDL>();

    public void clearStation() {
        Stations.clear();
    }

    public void clearService() {
        ServiceAreas.clear();
    }

    /**
     * Appends to whatever list is current, including one supplied by setStations, so that list
     * must be non-null and modifiable.
     */
    public void addStation(StationMDL val) {
        Stations.add(val);
    }

    public void addServiceArea(ServiceAreaMDL val) {
        ServiceAreas.add(val);
    }

    private String NickName;

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String val) {
        NickName = val;
    }

    /**
     * A double here, unlike the string-backed miles of other model classes.
     */
    private double Miles;

    public double getMiles() {
        return Miles;
    }

    public void setMiles(double val) {
        Miles = val;
    }

    private String Property;

    public String getProperty() {
        return Property;
    }

    public void setProperty(String val) {
        Property = val;
    }

    private int Status;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int val) {
        Status = val;
    }

    private String Remark;

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String val) {
        Remark = val;
    }

    private String PointType;

    public String getPointType() {
        return PointType;
    }

    public void setPointType(String val) {
        PointType = val;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String val) {
        City = val;
    }

    private int Seq;

    public int getSeq() {
        return Seq;
    }

    public void setSeq(int val) {
        Seq = val;
    }

    private String Code;

    public String getCode() {
        return Code;
    }

    public void setCode(String val) {
        Code = val;
    }

    private GeoPoint Coor;

    public GeoPoint getCoor() {
        return Coor;
    }

    public void setCoor(GeoPoint val) {
        Coor = val;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this road.
     */
    public List<ServiceAreaMDL> getServiceAreas() {
        return ServiceAreas;
    }

    /**
     * Swaps in the caller's list, which later addServiceArea and clearService calls then change.
     */
    public void setServiceAreas(List<ServiceAreaMDL> val) {
        ServiceAreas = val;
    }

    public List<StationMDL> getStations() {
        return Stations;
    }

    /**
     * Swaps in the caller's list, which later addStation and clearStation calls then change.
     */
    public void setStations(List<StationMDL> val) {
        Stations = val;
    }

    private int PoiId;

    public int getPoiId() {
        return PoiId;
    }

    public void setPoiId(int val) {
        PoiId = val;
    }

    private String RoadOldCode;

    public String getRoadOldCode() {
        return RoadOldCode;
    }

    public void setRoadOldCode(String val) {
        RoadOldCode = val;
    }

    @SerializedName("roadname")
    private String RoadName;

    public String getRoadName() {
        return RoadName;
    }

    public void setRoadName(String val) {
        RoadName = val;
    }

}
