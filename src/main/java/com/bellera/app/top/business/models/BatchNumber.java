package com.bellera.app.top.business.models;

/**
 * Row of table BatchNumber: the current batch number.
 */
public class BatchNumber {

    private String batchNumber;

    public BatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public int id;

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }
}
