/*
 * Mutable record of device facts: an id, two printer flags, and Strings for manufacturer, model
 * and sub-model names, short forms, serial number, Android OS version and build number. Fields are
 * public and the accessors only copy values, so nothing here queries the device; callers fill each
 * field.
 */
package com.bellera.app.top.business.models;

public class DeviceDetails {

    /**
     * Starts at 1, not 0, so a new instance already carries id 1 until setId changes it.
     */
    public int id = 1;
    /**
     * Despite its name this is a boolean flag, not a name String, and it is independent of
     * isPrinterPresent.
     */
    public boolean devPrinterName;
    public String deviceSubModelName;
    public String deviceManufacturerSHORT;
    public String deviceModelSHORT;
    public boolean isPrinterPresent;
    public String deviceModelName;
    /**
     * Stored as given; no format or uniqueness check happens here.
     */
    public String deviceSerialNum;
    public String deviceManufacturer;
    public String deviceAndroidOsVersion;
    public String buildNumber;

    public boolean isDevPrinterName() {
        return devPrinterName;
    }

    public void setDevPrinterName(boolean devPrinterName) {
        this.devPrinterName = devPrinterName;
    }

    public String getDeviceSubModelName() {
        return deviceSubModelName;
    }

    public void setDeviceSubModelName(String deviceSubModelName) {
        this.deviceSubModelName = deviceSubModelName;
    }

    public String getDeviceManufacturerSHORT() {
        return deviceManufacturerSHORT;
    }

    public void setDeviceManufacturerSHORT(String deviceManufacturerSHORT) {
        this.deviceManufacturerSHORT = deviceManufacturerSHORT;
    }

    public String getDeviceModelSHORT() {
        return deviceModelSHORT;
    }

    public void setDeviceModelSHORT(String deviceModelSHORT) {
        this.deviceModelSHORT = deviceModelSHORT;
    }

    /**
     * Bean introspection maps isPrinterPresent() and setPrinterPresent to a property named
     * printerPresent.
     */
    public boolean isPrinterPresent() {
        return isPrinterPresent;
    }

    /**
     * Assigns without this. because the parameter printerPresent differs from the field
     * isPrinterPresent.
     */
    public void setPrinterPresent(boolean printerPresent) {
        isPrinterPresent = printerPresent;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public void setDeviceSerialNum(String deviceSerialNum) {
        this.deviceSerialNum = deviceSerialNum;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceAndroidOsVersion() {
        return deviceAndroidOsVersion;
    }

    public void setDeviceAndroidOsVersion(String deviceAndroidOsVersion) {
        this.deviceAndroidOsVersion = deviceAndroidOsVersion;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
