/*
 * Holder for device model, TPN number, hardware serial number and app build number Strings; each
 * stays null until its setter runs.
 */
package com.bellera.app.top.business.models;

public class DeviceInfo {

    /**
     * device_model and deviceModel are separate fields with separate accessors, so writing one
     * leaves the other unchanged; only device_model is public.
     */
    public String device_model;
    /**
     * The explicit null initializers match Java's default, so removing them changes nothing.
     */
    String deviceModel = null;
    String TPNNumber = null;
    String  hardwareSerialNumber = null;
    String  appBuildNumber = null;

    public String getHardwareSerialNumber() {
        return hardwareSerialNumber;
    }

    public void setHardwareSerialNumber(String hardwareSerialNumber) {
        this.hardwareSerialNumber = hardwareSerialNumber;
    }

    public String getAppBuildNumber() {
        return appBuildNumber;
    }

    public void setAppBuildNumber(String appBuildNumber) {
        this.appBuildNumber = appBuildNumber;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getTPNNumber() {
        return TPNNumber;
    }

    public void setTPNNumber(String TPNNumber) {
        this.TPNNumber = TPNNumber;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

}
