/*
 * Plain holder for Wi-Fi connection details, filled through its setters. Some fields are declared
 * below the accessors, which Java allows. The int fields start at 0 and the String fields at null,
 * and the constructor sets nothing more.
 */
package com.bellera.app.top.business.models;

public class WifiModel {

    /**
     * These fields are package-private, so classes in the same package can assign them directly
     * without the setters.
     */
    String signalStrengthSuffix;


    String ssID;

    String ipAddress;

    public String getSignalStrengthSuffix() {
        return signalStrengthSuffix;
    }

    public void setSignalStrengthSuffix(String signalStrengthSuffix) {
        this.signalStrengthSuffix = signalStrengthSuffix;
    }

    public String getSsID() {
        return ssID;
    }

    public void setSsID(String ssID) {
        this.ssID = ssID;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public String getGatewayIP() {
        return gatewayIP;
    }

    public void setGatewayIP(String gatewayIP) {
        this.gatewayIP = gatewayIP;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public int getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(int networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    /**
     * ip is an int while ipAddress is a String; the class does not derive one from the other.
     */
    int ip;
    String gatewayIP;
    int rssi;

    int signalLevel;
    int networkSpeed;

    public WifiModel() {
        super();
    }


}
