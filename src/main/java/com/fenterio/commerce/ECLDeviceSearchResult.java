package com.fenterio.commerce;

import java.util.EnumSet;

public class ECLDeviceSearchResult {
    private String name;
    public String getName() { return name; } //GEN??
    private EnumSet connectionTypes;
    public EnumSet getConnectionTypes() { return connectionTypes; } //GEN??
    public void addConnectionType(ECLDeviceConnectionType eCLDeviceConnectionType) { } //GEN
    public ECLDeviceSearchResult(String string0) { } //GEN
}
