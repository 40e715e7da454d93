package com.fenterio.terminal.roam.dto;

public class RuaDeviceInformation {
    private boolean capableOfPairing;
    public void setCapableOfPairing(boolean p0) { this.capableOfPairing = p0; }
    private String deviceName;
    public void setDeviceName(String string0) { this.deviceName = string0; }
    private String macAddress;
    public String getMacAddress() { return macAddress; } //GEN??
    public boolean isCapableOfPairing() { return capableOfPairing; }
    public String getDeviceName() { return deviceName; }
    public boolean supportsMagStripeContact() { return false; } //GEN
    public boolean supportsMagStripeContactless() { return false; } //GEN
    public boolean supportsEmvContact() { return false; } //GEN
    public boolean supportsManualEntry() { return false; } //GEN
    private String manufactureId;
    public String getManufactureId() { return manufactureId; } //GEN??
    private String deviceModel;
    public String getDeviceModel() { return deviceModel; }
    private String manufactureSerialNumber;
    public String getManufactureSerialNumber() { return manufactureSerialNumber; }
    private boolean signatureCaptureSupported;
    public boolean isSignatureCaptureSupported() { return signatureCaptureSupported; }
    private String osVersion;
    public String getOsVersion() { return osVersion; } //GEN??
    private String ruaSdkVersion;
    public String getRuaSdkVersion() { return ruaSdkVersion; } //GEN??
    private String serialNumber;
    public String getSerialNumber() { return serialNumber; } //GEN??
    private String manufactureDate;
    public String getManufactureDate() { return manufactureDate; } //GEN??
    private String paymentAppName;
    public String getPaymentAppName() { return paymentAppName; } //GEN??
    private String paymentAppVersion;
    public String getPaymentAppVersion() { return paymentAppVersion; } //GEN??
    private String securityModuleVersion;
    public String getSecurityModuleVersion() { return securityModuleVersion; } //GEN??
    private String fenterioConfigVersion;
    public String getFenterioConfigVersion() { return fenterioConfigVersion; } //GEN??
    private String countMsrSwipes;
    public String getCountMsrSwipes() { return countMsrSwipes; } //GEN??
    private String countBadMsrSwipeReads;
    public String getCountBadMsrSwipeReads() { return countBadMsrSwipeReads; } //GEN??
}
