/*
 * Groups the alternate-payment entries of a batch as BatchOthersData rows, with a stored
 * transaction count and payment total.
 */
package com.bellera.app.top.business.models.open_batch;

import java.io.Serializable;
import java.util.ArrayList;

public class BatchAlterData implements Serializable {
    ArrayList<BatchOthersData> data = new ArrayList<>();
    /**
     * Set separately from data and not kept equal to data.size(), so adding a row leaves the count
     * unchanged.
     */
    int alter_txn_count = 0;
    double alter_payment_total = 0.00;

    public BatchAlterData() {
    }

    public ArrayList<BatchOthersData> getData() {
        return data;
    }

    public void setData(ArrayList<BatchOthersData> data) {
        this.data = data;
    }

    public int getAlter_txn_count() {
        return alter_txn_count;
    }

    public void setAlter_txn_count(int alter_txn_count) {
        this.alter_txn_count = alter_txn_count;
    }

    public double getAlter_payment_total() {
        return alter_payment_total;
    }

    public void setAlter_payment_total(double alter_payment_total) {
        this.alter_payment_total = alter_payment_total;
    }
}
