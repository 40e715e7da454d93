package com.bellera.app.top.business.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Host answer listing transactions (void, reprint, tip adjust).
 */
public class TransactionFetchModel implements Serializable {

    private ArrayList<Transaction> data;
    private double totalTip;

    public ArrayList<Transaction> getData() {
        return data;
    }

    public double getTotalTip() {
        return totalTip;
    }
}
