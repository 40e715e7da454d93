/*
 * Carries a tip summary: a tip amount total, an adjusted tip total and count, a label String and a
 * list of Transaction objects. It is Serializable, so all of these fields, the list included, are
 * written when it is serialized. Values are stored as given, and nothing here checks that the
 * count or totals agree with the list.
 */
package com.bellera.app.top.business.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TipWithList implements Serializable{

    double tipAmountTotal;
    double adjustedTipTotal;
    /**
     * The count is held separately rather than taken from the list's size.
     */
    int adjustedTipCount;
    String tagLabelValue;
    ArrayList<Transaction> transactionListWithAdjustedTip;

    /**
     * The list is kept by reference, not copied, so later changes to the caller's list are also
     * seen through this object.
     */
    public TipWithList(double tipAmountTotal, double adjustedTipTotal, int adjustedTipCount, String tagLabelValue, ArrayList<Transaction> transactionListWithAdjustedTip) {
        this.tipAmountTotal = tipAmountTotal;
        this.adjustedTipTotal = adjustedTipTotal;
        this.adjustedTipCount = adjustedTipCount;
        this.tagLabelValue = tagLabelValue;
        this.transactionListWithAdjustedTip = transactionListWithAdjustedTip;
    }

    public double getTipAmountTotal() {
        return tipAmountTotal;
    }

    public void setTipAmountTotal(double tipAmountTotal) {
        this.tipAmountTotal = tipAmountTotal;
    }

    public double getAdjustedTipTotal() {
        return adjustedTipTotal;
    }

    public void setAdjustedTipTotal(double adjustedTipTotal) {
        this.adjustedTipTotal = adjustedTipTotal;
    }

    public int getAdjustedTipCount() {
        return adjustedTipCount;
    }

    public void setAdjustedTipCount(int adjustedTipCount) {
        this.adjustedTipCount = adjustedTipCount;
    }

    public String getTagLabelValue() {
        return tagLabelValue;
    }

    public void setTagLabelValue(String tagLabelValue) {
        this.tagLabelValue = tagLabelValue;
    }

    public ArrayList<Transaction> getTransactionListWithAdjustedTip() {
        return transactionListWithAdjustedTip;
    }

    public void setTransactionListWithAdjustedTip(ArrayList<Transaction> transactionListWithAdjustedTip) {
        this.transactionListWithAdjustedTip = transactionListWithAdjustedTip;
    }
}
