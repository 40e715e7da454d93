package com.bellera.app.invokekozen.printer.models;

/**
 * Result of a successful print.
 */
public class PrintResult {

    private String printStatus;
    private String printMessage;

    public String getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public String getPrintMessage() {
        return printMessage;
    }

    public void setPrintMessage(String printMessage) {
        this.printMessage = printMessage;
    }
}
