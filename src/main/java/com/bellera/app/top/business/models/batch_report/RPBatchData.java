/*
 * Serializable per-profile batch report record. It holds header strings such as batch number,
 * settle date, profile name and code, a processor data reference, a set of running money totals,
 * and two lists for summary groups and transaction details. Every numeric field is explicitly
 * initialized to zero and both lists to empty, so a fresh instance reports zeros and empty
 * collections without a null check. The other strings and processorData start null, while
 * tippedType starts as an empty string. Getters and setters pass values and list references
 * through unchanged.
 */
package com.bellera.app.top.business.models.batch_report;

import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.open_batch.ProcessorData;

import java.io.Serializable;
import java.util.ArrayList;

public class RPBatchData implements Serializable {
    /**
     * Fields are package-private, so other classes in this package can change totals or swap lists
     * without going through the setters.
     */
    String batch_number;
    /**
     * The explicit zero initializers match Java's defaults for fields; they show the starting
     * state rather than change it.
     */
    int transaction_no = 0;
    String settleDate;
    double batch_total = 0;
    double batch_base = 0;
    double tip = 0;
    double discount = 0;
    double without_tip = 0;
    /**
     * The without_* fields are stored values only: no method here derives them from batch_total,
     * tip, taxAmount, discount or fee, so whoever fills the object must set both sides.
     */
    double without_tax = 0;
    double fee = 0;
    double taxAmount = 0;
    /**
     * Local and state tax, and their "without" counterparts, are likewise independent of
     * taxAmount; their sum is never compared with it here.
     */
    double localTaxAmount = 0;
    double stateTaxAmount = 0;
    double withoutLocalTaxAmount = 0;
    double withoutStateTaxAmount = 0;
    double without_discount = 0;
    double without_fee = 0;
    String profile_name;
    String profileCode;
    ProcessorData processorData;

    /**
     * Summary groups use this package's RPBatchSummaryData, while the detail list reuses
     * BatchDetailsData from the open_batch package.
     */
    ArrayList<RPBatchSummaryData> batch_summary_group = new ArrayList<>();
    ArrayList<BatchDetailsData> batch_details = new ArrayList<>();
    /**
     * Starts as a non-null String, so getTippedType never returns null on a new instance, though a
     * caller can still set it to null.
     */
    String tippedType = "";

    public double getBatch_base() {
        return batch_base;
    }

    public void setBatch_base(double batch_base) {
        this.batch_base = batch_base;
    }

    public String getBatch_number() {
        return batch_number;
    }

    public void setBatch_number(String batch_number) {
        this.batch_number = batch_number;
    }

    public int getTransaction_no() {
        return transaction_no;
    }

    public void setTransaction_no(int transaction_no) {
        this.transaction_no = transaction_no;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public double getBatch_total() {
        return batch_total;
    }

    public void setBatch_total(double batch_total) {
        this.batch_total = batch_total;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getWithout_tip() {
        return without_tip;
    }

    public void setWithout_tip(double without_tip) {
        this.without_tip = without_tip;
    }

    public double getWithout_tax() {
        return without_tax;
    }

    public void setWithout_tax(double without_tax) {
        this.without_tax = without_tax;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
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

    public double getWithoutLocalTaxAmount() {
        return withoutLocalTaxAmount;
    }

    public void setWithoutLocalTaxAmount(double withoutLocalTaxAmount) {
        this.withoutLocalTaxAmount = withoutLocalTaxAmount;
    }

    public double getWithoutStateTaxAmount() {
        return withoutStateTaxAmount;
    }

    public void setWithoutStateTaxAmount(double withoutStateTaxAmount) {
        this.withoutStateTaxAmount = withoutStateTaxAmount;
    }

    public double getWithout_discount() {
        return without_discount;
    }

    public void setWithout_discount(double without_discount) {
        this.without_discount = without_discount;
    }

    public double getWithout_fee() {
        return without_fee;
    }

    public void setWithout_fee(double without_fee) {
        this.without_fee = without_fee;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getProfileCode() {
        return profileCode;
    }

    public void setProfileCode(String profileCode) {
        this.profileCode = profileCode;
    }

    public ProcessorData getProcessorData() {
        return processorData;
    }

    public void setProcessorData(ProcessorData processorData) {
        this.processorData = processorData;
    }

    /**
     * Hands out the live list; entries added through the returned reference become part of this
     * report.
     */
    public ArrayList<RPBatchSummaryData> getBatch_summary_group() {
        return batch_summary_group;
    }

    /**
     * Stores the caller's list reference as is, replacing the default empty list; passing null
     * makes the getter return null.
     */
    public void setBatch_summary_group(ArrayList<RPBatchSummaryData> batch_summary_group) {
        this.batch_summary_group = batch_summary_group;
    }

    public ArrayList<BatchDetailsData> getBatch_details() {
        return batch_details;
    }

    public void setBatch_details(ArrayList<BatchDetailsData> batch_details) {
        this.batch_details = batch_details;
    }

    public String getTippedType() {
        return tippedType;
    }

    public void setTippedType(String tippedType) {
        this.tippedType = tippedType;
    }
}
