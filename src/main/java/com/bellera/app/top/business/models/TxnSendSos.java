package com.bellera.app.top.business.models;

/**
 * Row of table TxnSendSos: an SOS event of a transaction still to be sent.
 */
public class TxnSendSos {

    private String amount;
    private String txnId;
    private String event;

    public int id;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
