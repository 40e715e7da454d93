package com.bellera.app.invokeiposgo.interfaces;

import org.json.JSONObject;

/**
 * Outcome of IntentApplication.performTransaction and performTipAdjust.
 */
public interface TransactionListener {

    void onApplicationLaunched(JSONObject result);

    void onApplicationLaunchFailed(JSONObject errorResult);

    void onTransactionSuccess(JSONObject transactionResult);

    void onTransactionFailed(JSONObject errorResult);
}
