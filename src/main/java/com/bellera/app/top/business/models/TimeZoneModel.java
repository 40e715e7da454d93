/*
 * Describes one time-zone entry: area, zone, GMT text and zone name as Strings, plus an isTitle
 * flag, all set together by the constructor.
 */
package com.bellera.app.top.business.models;

public class TimeZoneModel {

    String GMT;
    String zoneName;
    String timeZone;
    String timeZoneArea;
    boolean isTitle;

    /**
     * Parameters come in the order area, zone, GMT, name, flag, which differs from the field
     * order, so positional calls must follow this signature.
     */
    public TimeZoneModel(String timeZoneArea,String timeZone, String GMT, String zoneName,boolean isTitle) {
        this.timeZoneArea=timeZoneArea;
        this.timeZone=timeZone;
        this.GMT = GMT;
        this.zoneName = zoneName;
        this.isTitle=isTitle;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * The boolean accessors are named isTitle and setTitle rather than after the field.
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }

    public String getTimeZoneArea() {
        return timeZoneArea;
    }

    public void setTimeZoneArea(String timeZoneArea) {
        this.timeZoneArea = timeZoneArea;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getGMT() {
        return GMT;
    }

    public void setGMT(String GMT) {
        this.GMT = GMT;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
