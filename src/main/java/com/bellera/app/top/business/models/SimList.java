/*
 * Describes one SIM slot entry: slot name, operator name and code, serial number, the mcc and mnc
 * ints, and a selected flag, a preferred-network flag and a network-verified value. All values
 * arrive at once through the single constructor and can be changed later through setters. Nothing
 * beyond storing them happens here.
 */
package com.bellera.app.top.business.models;

public class SimList {
    String slotName;
    String simOperatorName;
    String simSerialNumber;
    String simOperatorCode;
    /**
     * No no-argument constructor exists, so every SimList must be built with all nine values.
     */
    int mnc;
    int mcc;
    boolean isSelected;

    public boolean isPreferredNetwork() {
        return isPreferredNetwork;
    }

    public void setPreferredNetwork(boolean preferredNetwork) {
        isPreferredNetwork = preferredNetwork;
    }

    boolean isPreferredNetwork;
    /**
     * isNetworkVerified is a String, not a boolean, so callers compare its text, and a null passed
     * to the constructor stays null.
     */
    String isNetworkVerified;

    public String isNetworkVerified() {
        return isNetworkVerified;
    }

    public void setNetworkVerified(String networkVerified) {
        isNetworkVerified = networkVerified;
    }

    /**
     * Takes all nine values by position: the two ints come as mnc then mcc, and the two booleans
     * as isSelected then isPreferredNetwork. Swapping arguments of the same type still compiles
     * but puts each value in the other field.
     */
    public SimList(String slotName , String simOperatorName , String simSerialNumber , String simOperatorCode ,int mnc ,int mcc,boolean isSelected,boolean isPreferredNetwork,String isNetworkVerified){
        this.slotName = slotName;
        this.simOperatorName = simOperatorName;
        this.simSerialNumber = simSerialNumber;
        this.simOperatorCode = simOperatorCode;
        this.mnc = mnc;
        this.mcc = mcc;
        this.isSelected = isSelected;
        this.isPreferredNetwork = isPreferredNetwork;
        this.isNetworkVerified = isNetworkVerified;
    }
    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public String getSimSerialNumber() {
        return simSerialNumber;
    }

    public void setSimSerialNumber(String simSerialNumber) {
        this.simSerialNumber = simSerialNumber;
    }

    public String getSimOperatorCode() {
        return simOperatorCode;
    }

    public void setSimOperatorCode(String simOperatorCode) {
        this.simOperatorCode = simOperatorCode;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
