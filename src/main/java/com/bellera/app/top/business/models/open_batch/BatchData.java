/*
 * Describes one profile's part of a batch. It holds the profile code and name, batch number,
 * settle date and processor details, a transaction count, and amounts (total, base, tip, discount,
 * fee, overall, local and state tax) with matching "without" amounts. Rows come in two forms: flat
 * BatchSummaryData and BatchDetailsData lists, and grouped GRPSummaryData and GRPDetailsData
 * lists. Every field only stores what was set, and nothing fills one list from another.
 */
package com.bellera.app.top.business.models.open_batch;

import com.bellera.app.top.business.models.batch_report.grouping.GRPDetailsData;
import com.bellera.app.top.business.models.batch_report.grouping.GRPSummaryData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the class is Serializable, processorData and every element in the four lists must be
 * serializable too. ProcessorData, GRPSummaryData and GRPDetailsData implement it.
 */
public class BatchData implements Serializable {
    /**
     * The fields are package-private, so classes in open_batch can reach them directly, bypassing
     * the setters.
     */
    String profileCode, profile_name, batch_number;
    int transaction_no = 0;
    double batch_total = 0.00;
    double batchBase = 0.00;
    double tip = 0.00;
    double discount = 0.00;
    double without_tip = 0.00;
    /**
     * The without_* fields are independent values: setting tip to 1.50 and batch_total to 10.00
     * leaves without_tip at 0.0 until setWithout_tip is called.
     */
    double without_tax = 0.00;
    double fee = 0.00;
    double taxAmount = 0.00;
    double localTaxAmount = 0.00;
    double stateTaxAmount = 0.00;
    double withoutLocalTaxAmount = 0.00;
    double withoutStateTaxAmount = 0.00;
    double without_discount = 0.00;
    double without_fee = 0.00;
    String settleDate;
    /**
     * Left null by the constructor, unlike the four lists, so callers of getProcessorData must
     * allow for null.
     */
    ProcessorData processorData;
    /**
     * All four lists start empty, so a new BatchData has both grouped and flat views empty. The
     * setters replace the whole list reference.
     */
    ArrayList<GRPSummaryData> batch_summary_group = new ArrayList<>();
    ArrayList<BatchSummaryData> batch_summary = new ArrayList<>();

    ArrayList<GRPDetailsData> batch_details_group = new ArrayList<>();
    ArrayList<BatchDetailsData> batch_details = new ArrayList<>();

    /**
     * These default to the empty string rather than null, so calling equals on them in a new
     * instance does not throw.
     */
    String summary_type = "", detail_type = "";

    public BatchData() {
    }

    public double getBatchBase() {
        return batchBase;
    }

    public void setBatchBase(double batchBase) {
        this.batchBase = batchBase;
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

    public ArrayList<BatchSummaryData> getBatch_summary() {
        return batch_summary;
    }

    public void setBatch_summary(ArrayList<BatchSummaryData> batch_summary) {
        this.batch_summary = batch_summary;
    }

    public ArrayList<BatchDetailsData> getBatch_details() {
        return batch_details;
    }

    public void setBatch_details(ArrayList<BatchDetailsData> batch_details) {
        this.batch_details = batch_details;
    }

    public ProcessorData getProcessorData() {
        return processorData;
    }

    public void setProcessorData(ProcessorData processorData) {
        this.processorData = processorData;
    }


    public ArrayList<GRPSummaryData> getBatch_summary_group() {
        return batch_summary_group;
    }

    public void setBatch_summary_group(ArrayList<GRPSummaryData> batch_summary_group) {
        this.batch_summary_group = batch_summary_group;
    }

    public ArrayList<GRPDetailsData> getBatch_details_group() {
        return batch_details_group;
    }

    public void setBatch_details_group(ArrayList<GRPDetailsData> batch_details_group) {
        this.batch_details_group = batch_details_group;
    }

    /**
     * Nothing in this class ties summary_type or detail_type to which of the grouped or flat lists
     * holds data.
     */
    public String getSummary_type() {
        return summary_type;
    }

    public void setSummary_type(String summary_type) {
        this.summary_type = summary_type;
    }

    public String getDetail_type() {
        return detail_type;
    }

    public void setDetail_type(String detail_type) {
        this.detail_type = detail_type;
    }
}
