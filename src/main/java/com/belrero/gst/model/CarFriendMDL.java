/*
 * Plain mutable record of a user id, name, entry time and GeoPoint position, with no Gson
 * annotations or logic, so each getter returns what its setter last stored, null or zero until
 * set.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;

import java.util.Date;

/**
 * 车友结构
 *
 */
public class CarFriendMDL {
    private int UserId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int val) {
        UserId = val;
    }

    private String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String val) {
        UserName = val;
    }

    private Date InTime;

    public Date getInTime() {
        return InTime;
    }

    public void setInTime(Date val) {
        InTime = val;
    }

    private GeoPoint Coor;

    public GeoPoint getCoor() {
        return Coor;
    }

    public void setCoor(GeoPoint val) {
        Coor = val;
    }
}
