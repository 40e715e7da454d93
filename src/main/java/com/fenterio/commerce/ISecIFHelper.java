package com.fenterio.commerce;

/**
 * What the security layer needs from the platform: logging, stored properties and the device id.
 */
public interface ISecIFHelper {
    void logInfo(String string0);
    void logError(String string0);
    String getUniqueDeviceID();
    void logDebug(String msg);
    String getStringProp(String key);
    void setIntProp(String key, int value);
    int getIntProp(String key);
    void setStringProp(String key, String value);
}
