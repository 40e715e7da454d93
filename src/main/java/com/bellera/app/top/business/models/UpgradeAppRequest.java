/*
 * Request body written as JSON by Gson, with each field sent under the key in its SerializedName
 * annotation. Callers fill it through the setters before serializing, and nothing here checks or
 * links the values.
 */
package com.bellera.app.top.business.models;

import com.google.gson.annotations.SerializedName;

public class UpgradeAppRequest {


    @SerializedName("tpn")
    private String tpn;

    /**
     * The two boolean flags are primitives, so they are always written, as false when never set.
     */
    @SerializedName("pinPad")
    private boolean pinPad;

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("manufacturerId")
    private String manufacturerId;

    @SerializedName("deviceModelId")
    private String deviceModelId;

    @SerializedName("applicationSignatureId")
    private String applicationSignatureId;

    /**
     * This is an Integer rather than an int, so an unset build number stays null. Gson leaves null
     * fields out by default, so the key is dropped from the JSON instead of being sent as 0.
     */
    @SerializedName("buildNumber")
    private Integer buildNumber;

    @SerializedName("applicationDownload")
    private boolean applicationDownload;


    /**
     * The getter is named getPinPad rather than isPinPad. Gson reads the field directly, so this
     * name does not affect the JSON key.
     */
    public boolean getPinPad() {
        return pinPad;
    }

    public void setPinPad(boolean pinPad) {
        this.pinPad = pinPad;
    }

    public String getTpn() {
        return tpn;
    }

    public void setTpn(String tpn) {
        this.tpn = tpn;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public String getApplicationSignatureId() {
        return applicationSignatureId;
    }

    public void setApplicationSignatureId(String applicationSignatureId) {
        this.applicationSignatureId = applicationSignatureId;
    }

    public Integer getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(Integer buildNumber) {
        this.buildNumber = buildNumber;
    }


    public boolean isApplicationDownload() {
        return applicationDownload;
    }

    public void setApplicationDownload(boolean applicationDownload) {
        this.applicationDownload = applicationDownload;
    }
}
