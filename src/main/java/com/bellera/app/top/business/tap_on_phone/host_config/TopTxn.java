/*
 * Holds a transaction's custom message map and amount; the constructor keeps the caller's map
 * reference, replacing the empty default, and the getters return the stored values.
 */
package com.bellera.app.top.business.tap_on_phone.host_config;

import java.util.HashMap;
import java.util.Map;

public class TopTxn{
    private Map<String,String> customMessage = new HashMap<String, String>();
    long txnAmount;


    public TopTxn(Map<String, String> customMessage, long txnAmount) {
        this.customMessage = customMessage;
        this.txnAmount = txnAmount;
    }

    public Map<String, String> getCustomMessage() {
        return customMessage;
    }

    public long getTxnAmount() {
        return txnAmount;
    }
}
