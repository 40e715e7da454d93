/*
 * Groups the cash-payment entries of a batch as BatchOthersData rows, alongside a stored
 * transaction count and payment total.
 */
package com.bellera.app.top.business.models.open_batch;

import java.io.Serializable;
import java.util.ArrayList;

public class BatchCashData implements Serializable {
    ArrayList<BatchOthersData> data = new ArrayList<>();
    int cash_txn_count = 0;
    /**
     * Holds only the value last passed to setCash_payment_total. It is not summed from the rows in
     * data.
     */
    double cash_payment_total = 0.00;

    public BatchCashData() {
    }

    public ArrayList<BatchOthersData> getData() {
        return data;
    }

    public void setData(ArrayList<BatchOthersData> data) {
        this.data = data;
    }

    public int getCash_txn_count() {
        return cash_txn_count;
    }

    public void setCash_txn_count(int cash_txn_count) {
        this.cash_txn_count = cash_txn_count;
    }

    public double getCash_payment_total() {
        return cash_payment_total;
    }

    public void setCash_payment_total(double cash_payment_total) {
        this.cash_payment_total = cash_payment_total;
    }
}
