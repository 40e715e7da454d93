package com.bellera.app.invokeiposgo.interfaces;

import org.json.JSONObject;

/**
 * Outcome of IntentApplication.getTPN.
 */
public interface GetTPNListener {

    void onApplicationLaunched(JSONObject getTPN);

    void onApplicationLaunchFailed(JSONObject errorResult);

    void onGetTPN(JSONObject tpnResult);

    void onTPNFailed(JSONObject errorResult);
}
