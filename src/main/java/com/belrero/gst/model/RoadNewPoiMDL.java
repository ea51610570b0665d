/*
 * Gson-bound link between a road network id and a point id at a sequence position, with all three
 * values held as JSON strings and converted to int by ObjectHelper on each access.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;
import com.belrero.gst.util.ObjectHelper;

/**
 * 路网结构点
 *
 */
public class RoadNewPoiMDL {
    @SerializedName("roadnewid")
    private String RoadNewId;

    public int getRoadNewId() {
        return ObjectHelper.Convert2Int(RoadNewId);
    }

    public void setRoadNewId(int val) {
        RoadNewId = ObjectHelper.Convert2String(val);
    }

    @SerializedName("poiid")
    private String PoiId;

    public int getPoiId() {
        return ObjectHelper.Convert2Int(PoiId);
    }

    public void setPoiId(int val) {
        PoiId = ObjectHelper.Convert2String(val);
    }

    /**
     * seq gives the point's order within the road network, exposed as an int like the two ids.
     */
    @SerializedName("seq")
    private String Seq;

    public int getSeq() {
        return ObjectHelper.Convert2Int(Seq);
    }

    public void setSeq(int val) {
        Seq = ObjectHelper.Convert2String(val);
    }
}
