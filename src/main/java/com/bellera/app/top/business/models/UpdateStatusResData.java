/*
 * Holds the reply to a status update as parsed by Gson, where each field takes the JSON value
 * whose key is named in its SerializedName annotation. Gson fills the fields directly by
 * reflection, so the getters and setters play no part in parsing. A key missing from the JSON
 * leaves its field null.
 */
package com.bellera.app.top.business.models;

import com.google.gson.annotations.SerializedName;

public class UpdateStatusResData {

    @SerializedName("downloadLog")
    private String downloadLog;

    /**
     * Each annotation key must match the JSON exactly, including case; renaming a Java field is
     * harmless as long as its annotation is kept.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("manufacturerId")
    private String manufacturerId;

    @SerializedName("deviceModelId")
    private String deviceModelId;

    @SerializedName("applicationSignatureId")
    private String applicationSignatureId;

    /**
     * Every field is a String, so Gson's string adapter also accepts JSON numbers and booleans
     * here. For example, a reply with "buildNumber": 42 is stored as "42", and callers must parse
     * it before doing arithmetic or comparing it with an Integer build number.
     */
    @SerializedName("buildNumber")
    private String buildNumber;

    /**
     * Because the code is kept as text, checks against a status must use string equality, and a
     * missing key gives null rather than a default code.
     */
    @SerializedName("statusCode")
    private String statusCode;

    /**
     * The time and duration fields are stored exactly as received; no format or unit is checked or
     * converted here.
     */
    @SerializedName("downloadReqTime")
    private String downloadReqTime;


    @SerializedName("downloadType")
    private String downloadType;

    @SerializedName("downloadDuration")
    private String downloadDuration;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("createdAt")
    private String createdAt;

    public String getDownloadLog() {
        return downloadLog;
    }

    public void setDownloadLog(String downloadLog) {
        this.downloadLog = downloadLog;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
