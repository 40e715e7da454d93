package com.zebra.scannercontrol;

/** Stand-in for the Zebra scanner SDK's scanner description (no registry serves the SDK). */
public class DCSScannerInfo {
    private final int scannerID;
    private final String scannerModel;

    public DCSScannerInfo(int scannerID, String scannerModel) {
        this.scannerID = scannerID;
        this.scannerModel = scannerModel;
    }

    public int getScannerID() { return scannerID; }

    public String getScannerModel() { return scannerModel; }
}
