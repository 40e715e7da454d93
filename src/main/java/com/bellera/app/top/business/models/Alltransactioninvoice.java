package com.bellera.app.top.business.models;

/**
 * Row of table Alltransactioninvoice: an invoice number and the trace number it was given.
 */
public class Alltransactioninvoice {

    private String invoice;
    private int traceNum;

    public int id;

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public int getTraceNum() {
        return traceNum;
    }

    public void setTraceNum(int traceNum) {
        this.traceNum = traceNum;
    }
}
