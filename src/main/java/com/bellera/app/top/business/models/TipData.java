/*
 * Collects TransactionTip items in one list that starts empty; each addUnPackedDataList call
 * appends a whole batch, and the getter returns that same list.
 */
package com.bellera.app.top.business.models;

import java.util.ArrayList;

public class TipData {
    private ArrayList<TransactionTip> tipDataList;

    public TipData(){
        tipDataList=new ArrayList<TransactionTip>();
    }

    public void addUnPackedDataList(ArrayList<TransactionTip> dataList){
        this.tipDataList.addAll(dataList);
    }

    public ArrayList<TransactionTip> getUnPackedDataList(){
        return tipDataList;
    }
}
