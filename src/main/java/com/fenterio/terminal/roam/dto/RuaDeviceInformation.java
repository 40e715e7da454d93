package com.fenterio.terminal.roam.dto;

public class RuaDeviceInformation {
    private boolean capableOfPairing;
    public void setCapableOfPairing(boolean capableOfPairing) { this.capableOfPairing = capableOfPairing; }
    private String deviceName;
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    private String macAddress;
    public String getMacAddress() { return macAddress; }
    public boolean isCapableOfPairing() { return capableOfPairing; }
    public String getDeviceName() { return deviceName; }
    public boolean supportsMagStripeContact() { return false; }
    public boolean supportsMagStripeContactless() { return false; }
    public boolean supportsEmvContact() { return false; }
    public boolean supportsManualEntry() { return false; }
    private String manufactureId;
    public String getManufactureId() { return manufactureId; }
    private String deviceModel;
    public String getDeviceModel() { return deviceModel; }
    private String manufactureSerialNumber;
    public String getManufactureSerialNumber() { return manufactureSerialNumber; }
    private boolean signatureCaptureSupported;
    public boolean isSignatureCaptureSupported() { return signatureCaptureSupported; }
    private String osVersion;
    public String getOsVersion() { return osVersion; }
    private String ruaSdkVersion;
    public String getRuaSdkVersion() { return ruaSdkVersion; }
    private String serialNumber;
    public String getSerialNumber() { return serialNumber; }
    private String manufactureDate;
    public String getManufactureDate() { return manufactureDate; }
    private String paymentAppName;
    public String getPaymentAppName() { return paymentAppName; }
    private String paymentAppVersion;
    public String getPaymentAppVersion() { return paymentAppVersion; }
    private String securityModuleVersion;
    public String getSecurityModuleVersion() { return securityModuleVersion; }
    private String fenterioConfigVersion;
    public String getFenterioConfigVersion() { return fenterioConfigVersion; }
    private String countMsrSwipes;
    public String getCountMsrSwipes() { return countMsrSwipes; }
    private String countBadMsrSwipeReads;
    public String getCountBadMsrSwipeReads() { return countBadMsrSwipeReads; }
}
