/*
 * Collects a whole batch: one BatchData per profile, a batch number, a transaction count and
 * overall totals for amount, tip, fee and amount without fee. It also has separate holders for
 * cash and alternate payments. The totals are stored as set and are not summed from
 * batch_profiles.
 */
package com.bellera.app.top.business.models.open_batch;

import java.io.Serializable;
import java.util.ArrayList;

public class BatchProfiles implements Serializable  {
    /**
     * This list starts empty, while alter_payments and cash_payment start null, so readers must
     * check those two before use.
     */
    ArrayList<BatchData> batch_profiles = new ArrayList<>();
    double batch_total = 0.00;
    int total_transactions = 0;
     String batch_number;
    double total_tip = 0.00, total_fee = 0.00, total_without_fee = 0.00;
    BatchAlterData alter_payments ;
    BatchCashData cash_payment ;
    /**
     * Relies on the field initializers, so batch_number stays null until setBatch_number is
     * called.
     */
    public BatchProfiles() {
    }

    public BatchCashData getCash_payment() {
        return cash_payment;
    }

    public void setCash_payment(BatchCashData cash_payment) {
        this.cash_payment = cash_payment;
    }

    public BatchAlterData getAlter_payments() {
        return alter_payments;
    }

    public void setAlter_payments(BatchAlterData alter_payments) {
        this.alter_payments = alter_payments;
    }

    public ArrayList<BatchData> getBatch_profiles() {
        return batch_profiles;
    }

    public void setBatch_profiles(ArrayList<BatchData> batch_profiles) {
        this.batch_profiles = batch_profiles;
    }

    public double getBatch_total() {
        return batch_total;
    }

    public void setBatch_total(double batch_total) {
        this.batch_total = batch_total;
    }

    /**
     * A stored value, not a count: a batch with two profiles of 3 transactions each reports 0
     * until setTotal_transactions(6) is called.
     */
    public int getTotal_transactions() {
        return total_transactions;
    }

    public void setTotal_transactions(int total_transactions) {
        this.total_transactions = total_transactions;
    }

    public String getBatch_number() {
        return batch_number;
    }

    public void setBatch_number(String batch_number) {
        this.batch_number = batch_number;
    }

    public double getTotal_tip() {
        return total_tip;
    }

    public void setTotal_tip(double total_tip) {
        this.total_tip = total_tip;
    }

    public double getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(double total_fee) {
        this.total_fee = total_fee;
    }

    public double getTotal_without_fee() {
        return total_without_fee;
    }

    public void setTotal_without_fee(double total_without_fee) {
        this.total_without_fee = total_without_fee;
    }

}
