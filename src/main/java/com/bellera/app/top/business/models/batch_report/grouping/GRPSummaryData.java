/*
 * Holds one group of summary rows for a grouped batch report. It stores the profile, transaction
 * name and type, a transaction count, and totals for fee, tip, tax split into local and state
 * parts, discount, sum and amount without tip, plus the BatchSummaryData rows in the group. Values
 * are stored as set, and nothing totals across the rows in summary.
 */
package com.bellera.app.top.business.models.batch_report.grouping;

import com.bellera.app.top.business.models.open_batch.BatchSummaryData;

import java.io.Serializable;
import java.util.ArrayList;

public class GRPSummaryData  implements Serializable {



    /**
     * The fields are package-private, so other classes in the grouping package can read and write
     * them directly without the setters.
     */
    String profileId, txName;
    int transaction_no = 0;
    double totalFee = 0.00;
    double totalTip = 0.00;
    double taxAmount = 0.00;
    double localTaxAmount = 0.00;
    double stateTaxAmount = 0.00;
    double discount = 0.00;
    double sum = 0.00;
    String type;
    double without_tip = 0.00;
    /**
     * Initialized at declaration, so a new instance already has an empty summary list. Its
     * elements must be serializable for the group to serialize.
     */
    ArrayList<BatchSummaryData> summary = new ArrayList<>();

    /**
     * Relies on the field initializers: amounts start at 0.0, transaction_no at 0, and profileId,
     * txName and type at null.
     */
    public GRPSummaryData() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTxName() {
        return txName;
    }

    public void setTxName(String txName) {
        this.txName = txName;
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

    public void setSum(double sum) {
        this.sum = sum;
    }

    /**
     * Returns the list itself, so additions made through it show up in this group.
     */
    public ArrayList<BatchSummaryData> getSummary() {
        return summary;
    }

    public void setSummary(ArrayList<BatchSummaryData> summary) {
        this.summary = summary;
    }

    public double getWithout_tip() {
        return without_tip;
    }

    public void setWithout_tip(double without_tip) {
        this.without_tip = without_tip;
    }
}
