/*
 * Callback pair for a transaction result: the Transaction on success, or a message and its English
 * form on failure.
 */
package com.bellera.app.top.uilayer.spin;

import com.bellera.app.top.business.models.Transaction;

public interface TxnListener {
    void onSuccess(Transaction transaction);
    void onFailure(String message,String engMessage);
}
