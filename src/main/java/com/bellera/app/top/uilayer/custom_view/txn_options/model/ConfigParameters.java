/*
 * Pairs an Integration with a TransactionInfo. Both are fixed at construction, have no setters,
 * and are returned as the same references that were passed in.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.model;

import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.parameters.TransactionInfo;

public class ConfigParameters {
    private Integration integration;
    private TransactionInfo transactionInfo;

    public ConfigParameters(Integration integration, TransactionInfo transactionInfo) {
        this.integration = integration;
        this.transactionInfo = transactionInfo;
    }

    public Integration getIntegration() {
        return integration;
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }
}
