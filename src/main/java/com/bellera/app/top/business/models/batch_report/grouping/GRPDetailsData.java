/*
 * Holds one group of detail rows for a grouped batch report. It stores the group's profile,
 * transaction name, tag label and value and type, with its totals for fee, tip, tax (overall,
 * local, state), discount, sum, amount without tip and tip percentage, and the BatchDetailsData
 * rows in the group. Amounts are stored exactly as set. Nothing here totals the rows in details or
 * checks that transaction_no matches their count.
 */
package com.bellera.app.top.business.models.batch_report.grouping;

import com.bellera.app.top.business.models.open_batch.BatchDetailsData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the class is Serializable, each BatchDetailsData put in details must be serializable
 * too, or writing the group fails with NotSerializableException.
 */
public class GRPDetailsData implements Serializable {
    private String profileId, txName;
    private String tagLabel, tagValue;
    private int transaction_no ;
    private double totalFee;
    private double totalTip;
    private double taxAmount;
    private double localTaxAmount;
    private double stateTaxAmount;
    private double discount;
    private double sum;
    private String type;
    private double without_tip;
    private double tipPercentage;

    /**
     * The constructor creates this empty. setDetails replaces the reference with whatever list it
     * is passed, null included.
     */
    private ArrayList<BatchDetailsData> details;

    /**
     * Sets every double to 0.0 and builds an empty details list. profileId, txName, tagLabel,
     * tagValue and type stay null until set.
     */
    public GRPDetailsData() {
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
     * sum is not computed from fee, tip, tax or discount. A group built with setTotalFee(1.0) and
     * setTotalTip(2.0) still reports a sum of 0.0 until setSum is called.
     */
    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getWithout_tip() {
        return without_tip;
    }

    public void setWithout_tip(double without_tip) {
        this.without_tip = without_tip;
    }

    public double getTipPercentage() {
        return tipPercentage;
    }

    public void setTipPercentage(double tipPercentage) {
        this.tipPercentage = tipPercentage;
    }

    /**
     * Returns the live list rather than a copy, so callers that append rows here change this
     * group.
     */
    public ArrayList<BatchDetailsData> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<BatchDetailsData> details) {
        this.details = details;
    }
}
