package com.bellera.app.top.business.models;

import java.util.ArrayList;

/**
 * Host answer listing the pre-sale tickets of the terminal.
 */
public class PreSaleTxnListModel {

    private String status;
    private ArrayList<PreSaleTicket> data;

    public String getStatus() {
        return status;
    }

    public ArrayList<PreSaleTicket> getData() {
        return data;
    }
}
