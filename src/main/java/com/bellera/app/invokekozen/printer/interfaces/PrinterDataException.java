package com.bellera.app.invokekozen.printer.interfaces;

/**
 * A print failed because of its data.
 */
public class PrinterDataException extends PrinterException {
}
