/*
 * Serializable set of four flags that choose which receipt choices are offered: none, print, email
 * and SMS, each false until set. The fields are package-private, not private, so other classes in
 * this package can read and write them directly without the accessors.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

import java.io.Serializable;

public class ReceiptOptions implements Serializable {
    boolean showNoReceiptOption;
    boolean showPrintOption;
    boolean showEmailOption;
    boolean showSMSOption;

    public boolean isShowSMSOption() {
        return showSMSOption;
    }

    public void setShowSMSOption(boolean showSMSOption) {
        this.showSMSOption = showSMSOption;
    }

    public boolean isShowEmailOption() {
        return showEmailOption;
    }

    public void setShowEmailOption(boolean showEmailOption) {
        this.showEmailOption = showEmailOption;
    }

    public boolean isShowPrintOption() {
        return showPrintOption;
    }

    public void setShowPrintOption(boolean showPrintOption) {
        this.showPrintOption = showPrintOption;
    }

    public boolean isShowNoReceiptOption() {
        return showNoReceiptOption;
    }

    public void setShowNoReceiptOption(boolean showNoReceiptOption) {
        this.showNoReceiptOption = showNoReceiptOption;
    }
}
