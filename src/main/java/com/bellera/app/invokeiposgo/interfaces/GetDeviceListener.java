package com.bellera.app.invokeiposgo.interfaces;

import org.json.JSONObject;

/**
 * Outcome of IntentApplication.getDevice.
 */
public interface GetDeviceListener {

    void onApplicationLaunched(JSONObject getDevice);

    void onGetDevice(JSONObject deviceResult);

    void onGetDeviceFailed(JSONObject errorResult);
}
