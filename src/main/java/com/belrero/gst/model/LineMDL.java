/*
 * Mutable holder for a route with no Gson annotations: direction, sequence and type numbers, start
 * and end city, station name and station code, end-point GeoPoints, and lists of events, weather
 * cities and road segments. Every list and string starts null until set, while Dir starts at 1.
 * The getters hand out the stored list references directly, so callers that add to a returned list
 * change this route's contents.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;

import java.util.List;

/**
 * 路线结构
 */
public class LineMDL {
    /**
     * Starts at 1 rather than 0, so a route whose direction is never set still reports direction
     * 1.
     */
    private int Dir = 1;

    public int getDir() {
        return Dir;
    }

    public void setDir(int val) {
        Dir = val;
    }

    /**
     * Null until setEvents is called; the list passed in is stored as given.
     */
    private List<EventMDL> Events;

    public List<EventMDL> getEvents() {
        return Events;
    }

    public void setEvents(List<EventMDL> val) {
        Events = val;
    }

    private String GoogleMapApiUrl;

    public String getGoogleMapApiUrl() {
        return GoogleMapApiUrl;
    }

    public void setGoogleMapApiUrl(String val) {
        GoogleMapApiUrl = val;
    }

    /**
     * Same rule as Events: stored by reference and null until assigned.
     */
    private List<WeatherCityPoiMDL> WeatherCitys;

    public List<WeatherCityPoiMDL> getWeatherCitys() {
        return WeatherCitys;
    }

    public void setWeatherCitys(List<WeatherCityPoiMDL> val) {
        WeatherCitys = val;
    }

    /**
     * FromCoorPoint and ToCoorPoint are the route's two end points, each independent of the city
     * and station strings.
     */
    private GeoPoint FromCoorPoint;

    public GeoPoint getFromCoorPoint() {
        return FromCoorPoint;
    }

    public void setFromCoorPoint(GeoPoint val) {
        FromCoorPoint = val;
    }

    private GeoPoint ToCoorPoint;

    public GeoPoint getToCoorPoint() {
        return ToCoorPoint;
    }

    public void setToCoorPoint(GeoPoint val) {
        ToCoorPoint = val;
    }

    /**
     * Road segments in the order the caller supplies; nothing here sorts them or checks them
     * against Seq.
     */
    private List<RoadOldMDL> Roads;

    public List<RoadOldMDL> getRoads() {
        return Roads;
    }

    public void setRoads(List<RoadOldMDL> val) {
        Roads = val;
    }

    private int Seq;

    public int getSeq() {
        return Seq;
    }

    public void setSeq(int val) {
        Seq = val;
    }

    private String IconFile;

    public String getIconFile() {
        return IconFile;
    }

    public void setIconFile(String val) {
        IconFile = val;
    }

    private String FromCity;

    public String getFromCity() {
        return FromCity;
    }

    public void setFromCity(String val) {
        FromCity = val;
    }

    private String FromStation;

    public String getFromStation() {
        return FromStation;
    }

    public void setFromStation(String val) {
        FromStation = val;
    }

    private String ToCity;

    public String getToCity() {
        return ToCity;
    }

    public void setToCity(String val) {
        ToCity = val;
    }

    /**
     * Each end of the route keeps a station code and a display name in separate fields, which
     * nothing here keeps in step.
     */
    private String ToStationCode;

    public String getToStationCode() {
        return ToStationCode;
    }

    public void setToStationCode(String val) {
        ToStationCode = val;
    }

    private String ToStation;

    public String getToStation() {
        return ToStation;
    }

    public void setToStation(String val) {
        ToStation = val;
    }

    private String FromStationCode;

    public String getFromStationCode() {
        return FromStationCode;
    }

    public void setFromStationCode(String val) {
        FromStationCode = val;
    }

    private int UserId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int val) {
        UserId = val;
    }

    private int Type;

    public int getType() {
        return Type;
    }

    public void setType(int val) {
        Type = val;
    }

    private int RoadLineId;

    public int getRoadLineId() {
        return RoadLineId;
    }

    public void setRoadLineId(int val) {
        RoadLineId = val;
    }

}
