/*
 * Gson-bound pair of area name and area number, both held as JSON strings; the number is read and
 * written as an int through ObjectHelper conversions.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;
import com.belrero.gst.util.ObjectHelper;

/**
 * 管理区地址结构
 */
public class AreaMDL {
    @SerializedName("areaname")
    private String AreaName;

    public int getAreaNo() {
        return ObjectHelper.Convert2Int(AreaNo);
    }

    public void setAreaNo(int val) {
        AreaNo = ObjectHelper.Convert2String(val);
    }

    @SerializedName("areano")
    private String AreaNo;

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String val) {
        AreaName = val;
    }
}
