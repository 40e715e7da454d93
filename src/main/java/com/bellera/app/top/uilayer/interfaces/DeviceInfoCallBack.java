package com.bellera.app.top.uilayer.interfaces;

import com.bellera.app.top.business.models.DeviceDetails;

/**
 * Hands back the device details read from the database, or null.
 */
public interface DeviceInfoCallBack {

    void onDeviceDetails(DeviceDetails deviceDetails);
}
