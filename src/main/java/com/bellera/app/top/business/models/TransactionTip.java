package com.bellera.app.top.business.models;

/**
 * A transaction on the tip summary: title, status, amounts, id and invoice.
 */
public class TransactionTip {

    private String transactionTitle;
    private String status;
    private String amountPaid;
    private String tipAmountPaid;
    private String transactionId;
    private String invoiceNo;

    public void setTransactionTitle(String transactionTitle) {
        this.transactionTitle = transactionTitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setTipAmountPaid(String tipAmountPaid) {
        this.tipAmountPaid = tipAmountPaid;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }
}
