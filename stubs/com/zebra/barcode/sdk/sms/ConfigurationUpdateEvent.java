package com.zebra.barcode.sdk.sms;

import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;

/**
 * Stand-in for the Zebra scanner SDK's configuration-push event (no registry serves the SDK):
 * eventCount of attrListSize attributes done.
 */
public class ConfigurationUpdateEvent {
    public final DCSSDKDefs.DCSSDK_UC_EVENT_TYPE eventType;
    public final int attrListSize;
    public final int eventCount;
    public final DCSSDKDefs.DCSSDK_RESULT result;
    public final String modelNumber;
    public final String serialNumber;
    public final DCSScannerInfo scannerInfo;

    public ConfigurationUpdateEvent(DCSSDKDefs.DCSSDK_UC_EVENT_TYPE eventType, int attrListSize, int eventCount,
                                    DCSSDKDefs.DCSSDK_RESULT result, String modelNumber, String serialNumber,
                                    DCSScannerInfo scannerInfo) {
        this.eventType = eventType;
        this.attrListSize = attrListSize;
        this.eventCount = eventCount;
        this.result = result;
        this.modelNumber = modelNumber;
        this.serialNumber = serialNumber;
        this.scannerInfo = scannerInfo;
    }
}
