package com.bellera.app.invokekozen.printer.interfaces;

/**
 * A print failed because of the paper roll.
 */
public class PrinterRollException extends PrinterException {
}
