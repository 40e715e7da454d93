package com.bellera.app.invokekozen.printer.interfaces;

/**
 * A print failed for a reason other than the roll or the data.
 */
public class PrinterException extends Exception {
}
