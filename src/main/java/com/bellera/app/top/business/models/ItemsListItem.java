package com.bellera.app.top.business.models;

import java.io.Serializable;

/**
 * One line of the items list: its number and its cash and card amounts as shown.
 */
public class ItemsListItem implements Serializable {

    private String itemNumber;
    private String cashAmount;
    private String cardAmount;

    public ItemsListItem(String itemNumber, String cashAmount, String cardAmount) {
        this.itemNumber = itemNumber;
        this.cashAmount = cashAmount;
        this.cardAmount = cardAmount;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public String getCardAmount() {
        return cardAmount;
    }
}
