package com.bellera.app.top.business.models.open_batch;

import java.io.Serializable;

/**
 * One line of the open batch summary: transaction type, count and amount.
 */
public class BatchSummaryData implements Serializable {

    private String txName;
    private String type;
    private int transaction_no;
    private double amount;
    private String inx;

    public String getTxName() {
        return txName;
    }

    public String getType() {
        return type;
    }

    public int getTransaction_no() {
        return transaction_no;
    }

    public double getAmount() {
        return amount;
    }

    public String getInx() {
        return inx;
    }
}
