/*
 * Describes a file download request as seven string fields that Gson maps to and from the JSON
 * keys named in each SerializedName annotation. It has only the default constructor, so an
 * instance starts with every field null and is filled by setters or by Gson.
 */
package com.bellera.app.top.business.models;

import com.google.gson.annotations.SerializedName;

public class FileDownloadRequest {
    /**
     * The annotation fixes the JSON key, so renaming the Java field keeps the wire format
     * unchanged as long as the annotation stays; changing the annotation string changes the key
     * that the other side must match.
     */
    @SerializedName("tempFilelocation")
    private String tempFilelocation;

    @SerializedName("manufacturerId")
    private String manufacturerId;

    @SerializedName("deviceModelId")
    private String deviceModelId;

    @SerializedName("applicationSignatureId")
    private String applicationSignatureId;

    @SerializedName("buildNumber")
    private String buildNumber;

    @SerializedName("tpn")
    private String tpn;

    @SerializedName("serialNumber")
    private String serialNumber;

    /**
     * With Gson's default settings, fields that are still null are left out of the serialized JSON
     * rather than sent as null.
     */
    public String getTempFilelocation() {
        return tempFilelocation;
    }

    public void setTempFilelocation(String tempFilelocation) {
        this.tempFilelocation = tempFilelocation;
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

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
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
}
