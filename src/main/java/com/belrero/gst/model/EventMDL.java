/*
 * Gson fills these event fields from lowercase JSON keys, mostly as raw strings; times are parsed
 * into Date, miles into double and roadoldid into int through ObjectHelper on each read. The
 * position comes from an explicitly set GeoPoint when present, otherwise from the coor_y and
 * coor_x strings. Equality and hashing combine the event id with the event type code, so one id
 * under two types counts as two events. Several fields expose two accessor pairs under different
 * spellings that share one backing field.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.util.ObjectHelper;

import java.util.Date;

/**
 * 事件结构
 */
public class EventMDL {

    @SerializedName("eventstatus")
    private String EventStatus;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Both getEventtype and getEventTypeCode read the same Eventtype field, so setting either
     * spelling changes what both return.
     */
    public String getEventstatus() {
        return EventStatus;
    }

    public String getEventtype() {
        return Eventtype;
    }

    @SerializedName("eventtype")
    private String Eventtype;

    public void setEventstatus(String eventstatus) {
        EventStatus = eventstatus;
    }

    public String getIntime() {
        return intime;
    }

    public void setEventtype(String eventtype) {
        Eventtype = eventtype;
    }

    @SerializedName("intime")
    private String intime;

    public String getSeq() {
        return seq;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    @SerializedName("seq")
    private String seq;

    /**
     * getStartnodename and getStartNodeName, with their setters, all share StartNodeName.
     */
    public String getStartnodename() {
        return StartNodeName;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    @SerializedName("startnodename")
    private String StartNodeName;

    public String getTrafficsplitcode() {
        return trafficsplitcode;
    }

    public void setStartnodename(String startnodename) {
        StartNodeName = startnodename;
    }

    public void setTrafficsplitcode(String trafficsplitcode) {
        this.trafficsplitcode = trafficsplitcode;
    }

    @SerializedName("trafficsplitcode")
    private String trafficsplitcode;

    public String getAjust_x() {
        return ajust_x;
    }

    public void setAjust_x(String ajust_x) {
        this.ajust_x = ajust_x;
    }

    private String ajust_x;

    public String getAjust_y() {
        return ajust_y;
    }

    public void setAjust_y(String ajust_y) {
        this.ajust_y = ajust_y;
    }

    private String ajust_y;

    @SerializedName("eventid")
    private String eventId;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Converts the stored roadoldid string on each call; the setter takes the raw string, so the
     * getter and setter types differ.
     */
    public int getRoadOldId() {
        return ObjectHelper.Convert2Int(roadOldId);
    }

    public void setRoadOldId(String roadOldId) {
        this.roadOldId = roadOldId;
    }

    @SerializedName("roadoldid")
    private String roadOldId;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @SerializedName("shortname")
    private String shortName;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @SerializedName("remark")
    private String remark;

    /**
     * occTime, overTime and createTime are stored as strings from JSON and parsed to Date by
     * ObjectHelper at each read; their setters accept the unparsed strings.
     */
    public Date getOccTime() {
        return ObjectHelper.Convert2Date(occTime);
    }

    public void setOccTime(String occTime) {
        this.occTime = occTime;
    }

    @SerializedName("occtime")
    private String occTime;

    public Date getOverTime() {
        return ObjectHelper.Convert2Date(overTime);
    }

    /**
     * Bound to the JSON key planovertime, not overtime.
     */
    @SerializedName("planovertime")
    private String overTime;

    public Date getCreateTime() {
        return ObjectHelper.Convert2Date(createTime);
    }

    @SerializedName("createtime")
    private String createTime;

    public double getMiles() {
        return ObjectHelper.Convert2Double(miles);
    }

    @SerializedName("miles")
    private String miles;

    public String getOccPlace() {
        return occPlace;
    }

    public void setOccPlace(String occPlace) {
        this.occPlace = occPlace;
    }

    @SerializedName("occplace")
    private String occPlace;

    public String getStartNodeName() {
        return StartNodeName;
    }

    public void setStartNodeName(String startNodeName) {
        StartNodeName = startNodeName;
    }

    public String getStartStake() {
        return StartStake;
    }

    public void setStartStake(String startStake) {
        StartStake = startStake;
    }

    @SerializedName("startstake")
    private String StartStake;

    public String getEndNodeName() {
        return EndNodeName;
    }

    public void setEndNodeName(String endNodeName) {
        EndNodeName = endNodeName;
    }

    @SerializedName("endnodename")
    private String EndNodeName;

    public String getEndStake() {
        return EndStake;
    }

    public void setEndStake(String endStake) {
        EndStake = endStake;
    }

    @SerializedName("endstake")
    private String EndStake;

    public String getEventCauseName() {
        return EventCauseName;
    }

    public void setEventCauseName(String eventCauseName) {
        EventCauseName = eventCauseName;
    }

    @SerializedName("eventcausename")
    private String EventCauseName;

    public String getEventTypeCode() {
        return Eventtype;
    }

    public void setEventTypeCode(String eventTypeCode) {
        Eventtype = eventTypeCode;
    }

    /**
     * EventType holds only what setEventType stored; unlike NoticeMDL it is not derived from the
     * Eventtype code.
     */
    public EventTypeEnum getEventType() {
        return EventType;
    }

    public void setEventType(EventTypeEnum eventType) {
        EventType = eventType;
    }

    private EventTypeEnum EventType;

    /**
     * Null is reported as an empty string, but getCoor reads the raw fields, so it still sees
     * null.
     */
    public String getCoor_x() {
        return coor_x == null ? "" : coor_x;
    }

    public void setCoor_x(String coor_x) {
        this.coor_x = coor_x;
    }

    @SerializedName("coor_x")
    private String coor_x;

    public String getCoor_y() {
        return coor_y == null ? "" : coor_y;
    }

    public void setCoor_y(String coor_y) {
        this.coor_y = coor_y;
    }

    @SerializedName("coor_y")
    private String coor_y;

    /**
     * An explicit GeoPoint set through setCoor wins; only while Coor is null is the point rebuilt
     * from coor_y (latitude) and coor_x (longitude) on each call.
     */
    public GeoPoint getCoor() {
        return Coor == null ? ObjectHelper.Convert2GeoPoint(coor_y, coor_x)
                : Coor;
    }

    public void setCoor(GeoPoint coor) {
        Coor = coor;
    }

    private GeoPoint Coor;

    /**
     * Equal when the other object has the same runtime class and both eventId and Eventtype match,
     * with null matching only null via eq.
     */
    @Override
    public boolean equals(Object o) {
        boolean isequels;
        if (o == null) {
            isequels = false;
        } else if (getClass() == o.getClass()) {
            EventMDL event = (EventMDL) o;
            if (eq(this.getEventId(), event.getEventId()) && eq(this.getEventtype(), event.getEventtype())) {
                isequels = true;
            } else {
                isequels = false;
            }
        } else {
            isequels = false;
        }
        return isequels;
    }

    /**
     * Hashes exactly the two fields equals compares, e.g. eventId null and Eventtype null give 31
     * * 0 + 0 = 0, keeping equal events on equal hashes.
     */
    @Override
    public int hashCode() {
        int result = eventId == null ? 0 : eventId.hashCode();
        return 31 * result + (Eventtype == null ? 0 : Eventtype.hashCode());
    }

    /**
     * Null-safe comparison: two nulls are equal, one null and one value are not.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

}
