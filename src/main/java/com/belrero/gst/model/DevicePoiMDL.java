/*
 * Gson fills these device fields from lowercase JSON keys, where numbers such as deviceid,
 * roadoldid and miles arrive as strings and are converted by ObjectHelper only when read. Type and
 * direction codes stay raw and become enum lookups on each read, and the position is held as two
 * decimal-degree strings rebuilt into a GeoPoint on demand. Identity for equals and hashCode rests
 * on the converted device id alone.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.common.DeviceTypeEnum;
import com.belrero.gst.common.DirectionTypeEnum;
import com.belrero.gst.util.ObjectHelper;

/**
 * 设备结构
 */
public class DevicePoiMDL {
    /**
     * coor_x holds longitude and coor_y latitude in decimal degrees, matching how setCoor writes
     * them and the y, x order getCoor passes on.
     */
    @SerializedName("coor_x")
    private String coor_x;

    public String getCoor_x() {
        return coor_x;
    }

    public void setCoor_x(String coor_x) {
        this.coor_x = coor_x;
    }

    @SerializedName("coor_y")
    private String coor_y;

    public String getCoor_y() {
        return coor_y;
    }

    public void setCoor_y(String coor_y) {
        this.coor_y = coor_y;
    }

    private boolean breakCCTV;

    public boolean isBreakCCTV() {
        return breakCCTV;
    }

    public void setBreakCCTV(boolean breakCCTV) {
        this.breakCCTV = breakCCTV;
    }

    /**
     * Miles is stored as the JSON string, so each read re-parses it and each write re-formats the
     * double.
     */
    public double getMiles() {
        return ObjectHelper.Convert2Double(Miles);
    }

    public void setMiles(double val) {
        Miles = ObjectHelper.Convert2String(val);
    }

    @SerializedName("remark")
    private String Remark;

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String val) {
        Remark = val;
    }

    private String Time;

    public String getTime() {
        return Time;
    }

    public void setTime(String val) {
        Time = val;
    }

    public int getDeviceId() {
        return ObjectHelper.Convert2Int(DeviceId);
    }

    public void setDeviceId(int val) {
        DeviceId = ObjectHelper.Convert2String(val);
    }

    @SerializedName("deviceid")
    private String DeviceId;

    public int getRoadOldId() {
        return ObjectHelper.Convert2Int(RoadOldId);
    }

    public void setRoadOldId(int val) {
        RoadOldId = ObjectHelper.Convert2String(val);
    }

    @SerializedName("roadoldid")
    private String RoadOldId;
    @SerializedName("miles")
    private String Miles;

    public String getName() {
        return Name;
    }

    public void setName(String val) {
        Name = val;
    }

    @SerializedName("name")
    private String Name;

    public String getDeviceTypeCode() {
        return DeviceTypeCode;
    }

    public void setDeviceTypeCode(String val) {
        DeviceTypeCode = val;
    }

    @SerializedName("devicetype")
    private String DeviceTypeCode;

    /**
     * Derived from DeviceTypeCode on every call; the DeviceType field written by setDeviceType is
     * not consulted here.
     */
    public DeviceTypeEnum getDeviceType() {
        return DeviceTypeEnum.getDeviceTypeEnum(DeviceTypeCode);
    }

    public void setDeviceType(DeviceTypeEnum val) {
        DeviceType = val;
    }

    private DeviceTypeEnum DeviceType;

    public String getDirectionCode() {
        return DirectionCode;
    }

    public void setDirectionCode(String val) {
        DirectionCode = val;
    }

    @SerializedName("direction")
    private String DirectionCode;

    /**
     * Same pattern as getDeviceType: the result comes from DirectionCode, not from the
     * DirectionType field.
     */
    public DirectionTypeEnum getDirectionType() {
        return DirectionTypeEnum.getDirectionTypeEnum(DirectionCode);
    }

    public void setDirectionType(DirectionTypeEnum val) {
        DirectionType = val;
    }

    private DirectionTypeEnum DirectionType;

    public GeoPoint getCoor() {
        return ObjectHelper.Convert2GeoPoint(coor_y, coor_x);
    }

    /**
     * GeoPoint keeps microdegrees, so dividing by 1000000 gives decimal degrees, e.g. latitudeE6
     * 31230416 becomes 31.230416. val must be non-null because its getters are called directly.
     */
    public void setCoor(GeoPoint val) {
        coor_y = ObjectHelper.Convert2String((double) val.getLatitudeE6()
                / 1000000);
        coor_x = ObjectHelper.Convert2String((double) val.getLongitudeE6()
                / 1000000);
    }

    /**
     * Two records are equal when both are DevicePoiMDL of the same runtime class and their device
     * ids convert to the same int; name, position and type are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean isequals;
        if (o == null) {
            isequals = false;
        } else if (getClass() == o.getClass()) {
            DevicePoiMDL a = (DevicePoiMDL) o;
            if (this.getDeviceId() == a.getDeviceId()) {
                isequals = true;
            } else {
                isequals = false;
            }
        } else {
            isequals = false;
        }
        return isequals;
    }

    /**
     * Returns the same int that equals compares, so equal records always share a hash code.
     */
    @Override
    public int hashCode() {
        return getDeviceId();
    }

}
