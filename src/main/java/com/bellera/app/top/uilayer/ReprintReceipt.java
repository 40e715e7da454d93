package com.bellera.app.top.uilayer;

/**
 * Row of table ReprintReceipt: whether the receipt of a transaction is to be reprinted.
 */
public class ReprintReceipt {

    private boolean reprintReceipt;
    private String txnId;

    public int id;

    public boolean isReprintReceipt() {
        return reprintReceipt;
    }

    public void setReprintReceipt(boolean reprintReceipt) {
        this.reprintReceipt = reprintReceipt;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}
