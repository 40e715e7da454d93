package com.bellera.app.invokeiposgo.interfaces;

import org.json.JSONObject;

/**
 * Outcome of IntentApplication.settleBatch.
 */
public interface SettlementListener {

    void onSettlementSuccess(JSONObject settlementResult);

    void onSettlementFailed(JSONObject errorResult);
}
