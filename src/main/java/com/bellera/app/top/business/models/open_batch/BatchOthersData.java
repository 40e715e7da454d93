package com.bellera.app.top.business.models.open_batch;

import java.io.Serializable;

/**
 * One alternative or cash payment line of the open batch.
 */
public class BatchOthersData implements Serializable {

    private String transactionType;
    private String destType;
    private String txName;
    private double totalAmount;

    public String getTransactionType() {
        return transactionType;
    }

    public String getDestType() {
        return destType;
    }

    public String getTxName() {
        return txName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
