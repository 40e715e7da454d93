/*
 * Carries one summary row of a batch report: a transaction count, a fee, a tip, tax split into
 * local and state parts, a discount, a sum and an amount without tip, plus the RPBatchDetails rows
 * behind it. Each numeric field holds only what its setter was last given. Nothing here adds,
 * rounds or derives one amount from another, so sum, without_tip and tipPercentage stay 0.0 until
 * a caller sets them.
 */
package com.bellera.app.top.business.models.batch_report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the class is Serializable, every element placed in details must also be serializable, or
 * writing an instance fails with NotSerializableException.
 */
public class RPBatchSummaryData  implements Serializable {

    private String type;
    private String profileId,txName;
    private int transaction_no;
    private double totalFee;
    private double totalTip;
    private double taxAmount;
    private double localTaxAmount;
    private double stateTaxAmount;
    private double discount;
    private double sum;
    private double without_tip;

    /**
     * The constructor starts this as an empty list, so getDetails returns a non-null list unless
     * setDetails was given null.
     */
    private ArrayList<RPBatchDetails> details;

    private String tagLabel , tagValue;
    private double tipPercentage;
    /**
     * Zeroes the amounts and creates the details list. The String fields type, profileId, txName,
     * tagLabel and tagValue stay null, and transaction_no is 0.
     */
    public RPBatchSummaryData() {
        totalFee = 0.00;
        totalTip = 0.00;
        taxAmount = 0.00;
        discount = 0.00;
        sum = 0.00;
        without_tip = 0.00;
        tipPercentage = 0.00;
        localTaxAmount = 0.00;
        stateTaxAmount = 0.00;
        details = new ArrayList<>();
    }

    public String getTxName() {
        return txName;
    }

    public void setTxName(String txName) {
        this.txName = txName;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public int getTransaction_no() {
        return transaction_no;
    }

    public void setTransaction_no(int transaction_no) {
        this.transaction_no = transaction_no;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public double getTotalTip() {
        return totalTip;
    }

    /**
     * Setters overwrite rather than accumulate: calling setTotalTip(2.5) twice leaves 2.5, not
     * 5.0.
     */
    public void setTotalTip(double totalTip) {
        this.totalTip = totalTip;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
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

    public double getSum() {
        return sum;
    }

    /**
     * The accessor names differ from the field names here: getWithout_Tip/setWithout_Tip and
     * getTip_percentage/setTip_percentage. Anything that binds by accessor name sees these names,
     * not the field names.
     */
    public double getWithout_Tip() {
        return without_tip;
    }

    public void setWithout_Tip(double without_tip) {
        this.without_tip = without_tip;
    }

    public double getTip_percentage() {
        return tipPercentage;
    }

    public void setTip_percentage(double tip_percentage) {
        this.tipPercentage = tip_percentage;
    }
    public void setSum(double sum) {
        this.sum = sum;
    }

    /**
     * Returns the list held by this object, not a copy, so adding to the returned list changes
     * this summary's details.
     */
    public ArrayList<RPBatchDetails> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<RPBatchDetails> details) {
        this.details = details;
    }
}
