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
    public void setName(String name) { this.name = name; }
    private boolean capableOfPairing;
    public void setCapableOfPairing(boolean capableOfPairing) { this.capableOfPairing = capableOfPairing; }
    public void setOptions(EnumSet<ECLCardReaderOption> enumSet) { this.options = enumSet; }
    private String manufacturer;
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    private String model;
    public void setModel(String model) { this.model = model; }
    private String serialNumber;
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    private String sdkVersion;
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    private String osVersion;
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    private String manufactureDate;
    public void setManufactureDate(String manufactureDate) { this.manufactureDate = manufactureDate; }
    private String paymentAppName;
    public void setPaymentAppName(String paymentAppName) { this.paymentAppName = paymentAppName; }
    private String paymentAppVersion;
    public void setPaymentAppVersion(String paymentAppVersion) { this.paymentAppVersion = paymentAppVersion; }
    private String securityModuleVersion;
    public void setSecurityModuleVersion(String securityModuleVersion) { this.securityModuleVersion = securityModuleVersion; }
    private String pciVersion;
    public void setPciVersion(String pciVersion) { this.pciVersion = pciVersion; }
    private String fenterioConfigVersion;
    public void setFenterioConfigVersion(String fenterioConfigVersion) { this.fenterioConfigVersion = fenterioConfigVersion; }
    private String countMsrSwipes;
    public void setCountMsrSwipes(String countMsrSwipes) { this.countMsrSwipes = countMsrSwipes; }
    private String countBadTrack1Reads;
    public void setCountBadTrack1Reads(String countBadTrack1Reads) { this.countBadTrack1Reads = countBadTrack1Reads; }
    private String countBadTrack2Reads;
    public void setCountBadTrack2Reads(String countBadTrack2Reads) { this.countBadTrack2Reads = countBadTrack2Reads; }
    private String countBadTrack3Reads;
    public void setCountBadTrack3Reads(String countBadTrack3Reads) { this.countBadTrack3Reads = countBadTrack3Reads; }
    private String countSignatures;
    public void setCountSignatures(String countSignatures) { this.countSignatures = countSignatures; }
    private String countReboots;
    public void setCountReboots(String countReboots) { this.countReboots = countReboots; }
}
