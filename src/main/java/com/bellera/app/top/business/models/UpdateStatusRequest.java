/*
 * Carries a device's download status report as a Gson-mapped object. Each private field maps to
 * the JSON key in its @SerializedName, and every key here equals its field name. Callers fill it
 * through the setters before serialization. downloadLog nests a DownloadLog instance as an inner
 * JSON object. With Gson's default settings, fields left null are omitted from the output rather
 * than written as null.
 */
package com.bellera.app.top.business.models;

import com.google.gson.annotations.SerializedName;

public class UpdateStatusRequest {
    /**
     * The annotation fixes the JSON key. Renaming this field keeps the wire name serialNumber,
     * while changing the annotation changes what the receiver sees.
     */
    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("manufacturerId")
    private String manufacturerId;

    @SerializedName("deviceModelId")
    private String deviceModelId;

    @SerializedName("applicationSignatureId")
    private String applicationSignatureId;

    @SerializedName("buildNumber")
    private String buildNumber;

    /**
     * Serialized as a nested object using DownloadLog's own field mapping. If it stays null,
     * Gson's default settings drop the key.
     */
    @SerializedName("downloadLog")
    private DownloadLog downloadLog;

    /**
     * Sent as text. Its allowed values are not checked here.
     */
    @SerializedName("statusCode")
    private String statusCode;

    /**
     * The request time and duration are plain Strings. Their format is whatever the caller stores,
     * and nothing here converts them.
     */
    @SerializedName("downloadReqTime")
    private String downloadReqTime;

    @SerializedName("downloadType")
    private String downloadType;

    @SerializedName("downloadDuration")
    private String downloadDuration;

        /**
         * Mapped to the JSON key tpn, with getTpn and setTpn as its only accessors.
         */
        @SerializedName("tpn")
        private String tpn;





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

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public DownloadLog getDownloadLog() {
        return downloadLog;
    }

    public void setDownloadLog(DownloadLog downloadLog) {
        this.downloadLog = downloadLog;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getDownloadReqTime() {
        return downloadReqTime;
    }

    public void setDownloadReqTime(String downloadReqTime) {
        this.downloadReqTime = downloadReqTime;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadDuration() {
        return downloadDuration;
    }

    public void setDownloadDuration(String downloadDuration) {
        this.downloadDuration = downloadDuration;
    }

    public String getTpn() {
        return tpn;
    }

    public void setTpn(String tpn) {
        this.tpn = tpn;
    }

}
