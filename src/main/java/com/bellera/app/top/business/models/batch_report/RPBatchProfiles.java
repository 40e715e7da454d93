/*
 * Serializable container for a report's per-profile batch records plus an overall transaction
 * count; it starts with an empty list and zero.
 */
package com.bellera.app.top.business.models.batch_report;

import java.io.Serializable;
import java.util.ArrayList;

public class RPBatchProfiles implements Serializable {
    private ArrayList<RPBatchData> batch_profiles = new ArrayList<>();
    private int transaction_no = 0;

    public ArrayList<RPBatchData> getBatch_profiles() {
        return batch_profiles;
    }

    public void setBatch_profiles(ArrayList<RPBatchData> batch_profiles) {
        this.batch_profiles = batch_profiles;
    }

    /**
     * The field is transaction_no but its accessors expose it as total_transactions, so
     * getter-based and field-based tools see different names.
     */
    public int getTotal_transactions() {
        return transaction_no;
    }

    public void setTotal_transactions(int transaction_no) {
        this.transaction_no = transaction_no;
    }
}
