package com.fenterio.commerce;

import java.util.EnumSet;

public class ECLCardReaderAttributes {
    private java.util.EnumSet<ECLCardReaderOption> options;
    public java.util.EnumSet<ECLCardReaderOption> getOptions() { return options; }
    private boolean emvCardReader;
    public boolean isEmvCardReader() { return emvCardReader; }
    private String name;
    public String getName() { return name; }
    private boolean capableOfSignature;
    public boolean isCapableOfSignature() { return capableOfSignature; }
    private EnumSet<ECLCardEntryType> entryModes;
    public void setEntryModes(EnumSet<ECLCardEntryType> enumSet) { this.entryModes = enumSet; }
    public void setName(String string0) { this.name = string0; }
    private boolean capableOfPairing;
    public void setCapableOfPairing(boolean capableOfPairing) { this.capableOfPairing = capableOfPairing; }
    public void setOptions(EnumSet<ECLCardReaderOption> enumSet) { this.options = enumSet; }
    private String manufacturer;
    public void setManufacturer(String string0) { this.manufacturer = string0; }
    private String model;
    public void setModel(String string0) { this.model = string0; }
    private String serialNumber;
    public void setSerialNumber(String string0) { this.serialNumber = string0; }
    private String sdkVersion;
    public void setSdkVersion(String string0) { this.sdkVersion = string0; }
    private String osVersion;
    public void setOsVersion(String string0) { this.osVersion = string0; }
    private String manufactureDate;
    public void setManufactureDate(String string0) { this.manufactureDate = string0; }
    private String paymentAppName;
    public void setPaymentAppName(String string0) { this.paymentAppName = string0; }
    private String paymentAppVersion;
    public void setPaymentAppVersion(String string0) { this.paymentAppVersion = string0; }
    private String securityModuleVersion;
    public void setSecurityModuleVersion(String string0) { this.securityModuleVersion = string0; }
    private String pciVersion;
    public void setPciVersion(String string0) { this.pciVersion = string0; }
    private String fenterioConfigVersion;
    public void setFenterioConfigVersion(String string0) { this.fenterioConfigVersion = string0; }
    private String countMsrSwipes;
    public void setCountMsrSwipes(String string0) { this.countMsrSwipes = string0; }
    private String countBadTrack1Reads;
    public void setCountBadTrack1Reads(String string0) { this.countBadTrack1Reads = string0; }
    private String countBadTrack2Reads;
    public void setCountBadTrack2Reads(String string0) { this.countBadTrack2Reads = string0; }
    private String countBadTrack3Reads;
    public void setCountBadTrack3Reads(String string0) { this.countBadTrack3Reads = string0; }
    private String countSignatures;
    public void setCountSignatures(String string0) { this.countSignatures = string0; }
    private String countReboots;
    public void setCountReboots(String string0) { this.countReboots = string0; }
}
