package com.bellera.app.top.business.models.printer;

/**
 * One item of a print body: its text and its format values.
 */
public class PrintBody {

    public String data;
    public Object format;
}
