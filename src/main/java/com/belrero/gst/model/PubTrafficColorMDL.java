/*
 * Mutable pair of a publication code and a traffic colour value, both strings with no Gson
 * annotations.
 */
package com.belrero.gst.model;

/**
 * 交通拥挤度
 */
public class PubTrafficColorMDL {
    private String pubcode;

    public String getPubcode() {
        return pubcode;
    }

    public void setPubcode(String pubcode) {
        this.pubcode = pubcode;
    }

    public String getTrafficcolor() {
        return trafficcolor;
    }

    public void setTrafficcolor(String trafficcolor) {
        this.trafficcolor = trafficcolor;
    }

    private String trafficcolor;

}
