/*
 * Holds one device record as a plain mutable bean: an int id, public and starting at 0, plus four
 * String values kept unchanged through their getters and setters, with no parsing, checks or
 * defaults, so any string never set reads as null.
 */
package com.bellera.app.top.business.models.parameters;

public class DeviceProfile {
    public int id;
    private String TPN;
    private String APP_SGN;
    private String MODEL;
    private String BUILD;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTPN() {
        return TPN;
    }

    public void setTPN(String TPN) {
        this.TPN = TPN;
    }

    public String getAPP_SGN() {
        return APP_SGN;
    }

    public void setAPP_SGN(String APP_SGN) {
        this.APP_SGN = APP_SGN;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public String getBUILD() {
        return BUILD;
    }

    public void setBUILD(String BUILD) {
        this.BUILD = BUILD;
    }

}
