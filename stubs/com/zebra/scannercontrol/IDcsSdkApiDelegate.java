package com.zebra.scannercontrol;

import com.zebra.barcode.sdk.sms.ConfigurationUpdateEvent;

/** Stand-in for the Zebra scanner SDK's event callback (no registry serves the SDK). */
public interface IDcsSdkApiDelegate {
    void dcssdkEventConfigurationUpdate(ConfigurationUpdateEvent event);
}
