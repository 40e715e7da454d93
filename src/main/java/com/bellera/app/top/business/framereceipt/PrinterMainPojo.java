/*
 * Holds the parsed receipt layout of logos and body lines. Either list stays null when
 * getPrintData finds no entries or fails before filling it.
 */
package com.bellera.app.top.business.framereceipt;

import java.util.List;

public class PrinterMainPojo {

    private List<PrinterLogoPojo> logos;
    private List<PrinterDataItemPojo> bodys;

    public List<PrinterLogoPojo> getLogos() {
        return logos;
    }

    public void setLogos(List<PrinterLogoPojo> logos) {
        this.logos = logos;
    }

    public List<PrinterDataItemPojo> getBodys() {
        return bodys;
    }

    public void setBodys(List<PrinterDataItemPojo> bodys) {
        this.bodys = bodys;
    }
}
