/*
 * Bundles the tipped and untipped selections, a transaction list, a card list and a tag label, all
 * passed together to the single constructor and each readable or replaceable on its own.
 */
package com.bellera.app.top.business.models;

import java.util.ArrayList;

public class FilterData {
    boolean isUnTippedSelected = false;
    boolean isTippedSelected = false;
    /**
     * The constructor always overwrites this empty list with its argument, so the field is null
     * whenever null is passed.
     */
    ArrayList<String> txnList = new ArrayList<>();
    ArrayList<String> cardList;
    String tagLabel;
    public FilterData(boolean isUnTippedSelected, boolean isTippedSelected, ArrayList<String> txnList, ArrayList<String> cardList, String tagLabel) {
        this.isUnTippedSelected = isUnTippedSelected;
        this.isTippedSelected = isTippedSelected;
        // Both lists are kept by reference, not copied, so later changes the caller makes to them
        // show up through the getters, and the reverse.
        this.txnList = txnList;
        this.cardList = cardList;
        this.tagLabel = tagLabel;
    }

    public boolean isUnTippedSelected() {
        return isUnTippedSelected;
    }

    public void setUnTippedSelected(boolean unTippedSelected) {
        isUnTippedSelected = unTippedSelected;
    }

    public boolean isTippedSelected() {
        return isTippedSelected;
    }

    public void setTippedSelected(boolean tippedSelected) {
        isTippedSelected = tippedSelected;
    }

    public ArrayList<String> getTxnList() {
        return txnList;
    }

    public void setTxnList(ArrayList<String> txnList) {
        this.txnList = txnList;
    }

    public ArrayList<String> getCardList() {
        return cardList;
    }

    public void setCardList(ArrayList<String> cardList) {
        this.cardList = cardList;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

}
