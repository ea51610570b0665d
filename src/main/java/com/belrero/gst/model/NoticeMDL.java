/*
 * Notice record filled by Gson from lowercase JSON keys and kept entirely as strings. The only
 * computed value is the event type, looked up from the raw type code each time it is read.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;
import com.belrero.gst.common.EventTypeEnum;

/**
 * 通告
 */
public class NoticeMDL {
    /**
     * eventId, roadOldId, remark, occTime and shortName have package access, so code in this
     * package can change them without the setters.
     */
    @SerializedName("eventid")
    String eventId;

    @SerializedName("eventtype")
    private String eventTypeCode;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getRoadOldId() {
        return roadOldId;
    }

    public void setRoadOldId(String roadOldId) {
        this.roadOldId = roadOldId;
    }

    @SerializedName("roadoldid")
    String roadOldId;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @SerializedName("remark")
    String remark;

    public String getOccTime() {
        return occTime;
    }

    public void setOccTime(String occTime) {
        this.occTime = occTime;
    }

    @SerializedName("occtime")
    String occTime;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @SerializedName("shortname")
    String shortName;

    public String getEventTypeCode() {
        return eventTypeCode;
    }

    public void setEventTypeCode(String eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    /**
     * Converts the stored code on every call through EventTypeEnum.getEventTypeEnum, so it always
     * reflects the latest setEventTypeCode; there is no cached enum field.
     */
    public EventTypeEnum getEventType() {
        return EventTypeEnum.getEventTypeEnum(getEventTypeCode());
    }
}
