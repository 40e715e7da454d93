/*
 * Mutable, serializable aggregate of one batch's money totals plus three lists of records:
 * summaries, details and alternate-payment entries. Each double total is stored exactly as a
 * caller sets it. No method here adds, derives or checks any total against the lists or against
 * another total, so keeping the plain and "without" figures consistent rests with the code that
 * fills the object. The lists start empty and are handed out by reference, so callers add entries
 * through the getters.
 */
package com.bellera.app.top.business.models.batch_local;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it, and instances serialized before that change will then fail to
 * deserialize.
 */
public class Batch implements Serializable {
    /**
     * The batch number is kept as a String and starts null until set.
     */
    private  String batch_number;
    private  int transaction_no;
    private  double batch_total;
    private  double tip;
    private  double without_tip;
    private  double fee;
    private  double without_fee;
    private  double discount;
    private  double without_discount;

    private  double localTaxAmount;
    private  double stateTaxAmount;
    /**
     * Stored independently of without_fee and without_tip; nothing here recomputes it when fee or
     * tip change.
     */
    private  double without_fee_and_tip;

    private double totalDTI;

    private double totalCustomFee;
    private double totalSurCharge;
    private double total_cash_discount;

    /**
     * Each list is created empty, so a new Batch never returns null from its getter unless a
     * setter is later passed null.
     */
    private ArrayList<BatchSummary> batch_summary = new ArrayList<>();
    private ArrayList<BatchDetail> batch_details = new ArrayList<>();
    private ArrayList<AlterPayments> alter_payments = new ArrayList<>();


    /**
     * Returns the live list, not a copy, so adding to or clearing the result changes this Batch.
     */
    public ArrayList<AlterPayments> getAlter_payments() {
        return alter_payments;
    }

    /**
     * Replaces the stored reference with the caller's list, so later changes the caller makes to
     * that list show up here.
     */
    public void setAlter_payments(ArrayList<AlterPayments> alter_payments) {
        this.alter_payments = alter_payments;
    }

    public double getTotalDTI() {
        return totalDTI;
    }

    public void setTotalDTI(double totalDTI) {
        this.totalDTI = totalDTI;
    }

    public double getTotalCustomFee() {
        return totalCustomFee;
    }

    public void setTotalCustomFee(double totalCustomFee) {
        this.totalCustomFee = totalCustomFee;
    }

    public double getTotalSurCharge() {
        return totalSurCharge;
    }

    public void setTotalSurCharge(double totalSurCharge) {
        this.totalSurCharge = totalSurCharge;
    }

    public double getWithout_fee_and_tip() {
        return without_fee_and_tip;
    }

    public void setWithout_fee_and_tip(double without_fee_and_tip) {
        this.without_fee_and_tip = without_fee_and_tip;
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

    public double getWithout_tip() {
        return without_tip;
    }

    public void setWithout_tip(double without_tip) {
        this.without_tip = without_tip;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getWithout_fee() {
        return without_fee;
    }

    public void setWithout_fee(double without_fee) {
        this.without_fee = without_fee;
    }

    public ArrayList<BatchSummary> getBatch_summary() {
        return batch_summary;
    }

    public void setBatch_summary(ArrayList<BatchSummary> batch_summary) {
        this.batch_summary = batch_summary;
    }

    public ArrayList<BatchDetail> getBatch_details() {
        return batch_details;
    }

    public void setBatch_details(ArrayList<BatchDetail> batch_details) {
        this.batch_details = batch_details;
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

    public double getWithout_discount() {
        return without_discount;
    }

    public void setWithout_discount(double without_discount) {
        this.without_discount = without_discount;
    }

    public double getTotal_cash_discount() {
        return total_cash_discount;
    }

    public void setTotal_cash_discount(double total_cash_discount) {
        this.total_cash_discount = total_cash_discount;
    }
}
