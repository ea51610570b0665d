/*
 * Road network record filled by Gson from lowercase JSON keys and kept mostly as raw strings. Only
 * roadnewid is exposed as an int, converted by ObjectHelper on each read and write; miles,
 * direction and passpoint keep their JSON string form.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;
import com.belrero.gst.util.ObjectHelper;

/**
 * 路网结构
 */
public class RoadNewMDL {

    /**
     * Re-parses the stored roadnewid string on every call.
     */
    public int getRoadNewId() {
        return ObjectHelper.Convert2Int(RoadNewId);
    }

    public void setRoadNewId(int val) {
        RoadNewId = ObjectHelper.Convert2String(val);
    }

    @SerializedName("roadnewid")
    private String RoadNewId;
    @SerializedName("remark")
    private String Remark;

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String val) {
        Remark = val;
    }

    @SerializedName("code")
    private String Code;

    public String getCode() {
        return Code;
    }

    public void setCode(String val) {
        Code = val;
    }

    /**
     * Field and accessors use the spelling IcoFile, but the JSON key is iconfile.
     */
    @SerializedName("iconfile")
    private String IcoFile;

    public String getIcoFile() {
        return IcoFile;
    }

    public void setIcoFile(String val) {
        IcoFile = val;
    }

    @SerializedName("direction")
    private String Direction;

    public String getDirection() {
        return Direction;
    }

    public void setDirection(String val) {
        Direction = val;
    }

    @SerializedName("name")
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String val) {
        Name = val;
    }

    private String RoadNewCode;

    public String getRoadNewCode() {
        return RoadNewCode;
    }

    public void setRoadNewCode(String val) {
        RoadNewCode = val;
    }

    @SerializedName("shortname")
    private String ShortName;

    public String getShortName() {
        return ShortName;
    }

    public void setShortName(String val) {
        ShortName = val;
    }

    /**
     * Returned as the raw string with no numeric conversion, unlike getMiles in DevicePoiMDL and
     * EventMDL.
     */
    @SerializedName("miles")
    private String miles;

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getPasspoint() {
        return passpoint;
    }

    public void setPasspoint(String passpoint) {
        this.passpoint = passpoint;
    }

    @SerializedName("passpoint")
    private String passpoint;


}
