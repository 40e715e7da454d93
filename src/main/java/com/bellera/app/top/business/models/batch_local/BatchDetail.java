/*
 * Mutable, serializable record of a single transaction line within a batch: identifiers, card and
 * account strings, and the base, tip, adjusted tip, total tax and amount figures. The constructor
 * fills twelve fields at once. The remaining six (local and state tax, discount, fee, and the tag
 * label and value) are filled afterwards through setters. The class computes nothing, and every
 * amount is stored as given.
 */
package com.bellera.app.top.business.models.batch_local;

import java.io.Serializable;

public class BatchDetail implements Serializable {
    /**
     * Local tax, state tax, discount and fee are not set by the constructor and read 0.0 until
     * their setters run; only totalTaxAmount in this group comes from the constructor.
     */
    private double localTaxAmount;
    private double stateTaxAmount;
    private double totalTaxAmount;
    private double discount;
    private double feeAmount;

    /**
     * Tag value and label also stay null after construction unless their setters are called.
     */
    private String tagValue;
    private String tagLabel;

    private double adjustedTipAmount;

    private  String transactionId;
    private  String invoiceNumber;
    /**
     * The approved amount is held as a String while amount, base and tip are doubles; this class
     * does no parsing or formatting between them.
     */
    private  String approvedAmount;
    private  double tipAmount;
    private  double baseAmount;
    private  String type;
    private  int transaction_no;
    private  double amount;

    private  String card;

    private  String account;

    /**
     * Several adjacent parameters share a type: tipAmount and baseAmount, amount and
     * adjustedTipAmount, the three id and invoice strings, and card and account. Passing them in
     * the wrong order compiles silently and stores figures under the wrong fields. There is no
     * no-argument constructor, so every instance is built through this signature.
     */
    public  BatchDetail(String transactionId, String invoiceNumber, String approvedAmount, double tipAmount,
                        double baseAmount, String type, int transaction_no, double amount, double adjustedTipAmount, String card, String
                                account, double totalTaxAmount)
    {

        this.transactionId = transactionId;
        this.invoiceNumber = invoiceNumber;
        this.approvedAmount = approvedAmount;
        this.tipAmount = tipAmount;
        this.baseAmount = baseAmount;
        this.type = type;
        this.transaction_no = transaction_no;
        this.amount = amount;
        this.adjustedTipAmount = adjustedTipAmount;
        this.card = card;
        this.account = account;
        this.totalTaxAmount = totalTaxAmount;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(double totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public double getLocalTaxAmount() {
        return localTaxAmount;
    }

    public void setLocalTaxAmount(double localTaxAmount) {
        this.localTaxAmount = localTaxAmount;
    }

    public double getStateTaxAmount() {
        return stateTaxAmount;
    }

    public void setStateTaxAmount(double stateTaxAmount) {
        this.stateTaxAmount = stateTaxAmount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getAdjustedTipAmount() {
        return adjustedTipAmount;
    }

    public void setAdjustedTipAmount(double adjustedTipAmount) {
        this.adjustedTipAmount = adjustedTipAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getApprovedAmount() {
        return approvedAmount;
    }

    public void setApprovedAmount(String approvedAmount) {
        this.approvedAmount = approvedAmount;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(double baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTransaction_no() {
        return transaction_no;
    }

    public void setTransaction_no(int transaction_no) {
        this.transaction_no = transaction_no;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    public double getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(double feeAmount) {
        this.feeAmount = feeAmount;
    }
}
