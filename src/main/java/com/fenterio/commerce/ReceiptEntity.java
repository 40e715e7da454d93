package com.fenterio.commerce;

import java.util.Locale;

/**
 * A receipt: the account it is printed for, its language and an optional message at its foot.
 */
abstract class ReceiptEntity implements ECLReceiptInterface {

    protected ECLAccountInformation accountInformation;
    protected Locale locale = LocaleStrings.getDefaultLocale();
    protected String customMessage;

    public void setAccountInformation(ECLAccountInformation accountInformation) {
        this.accountInformation = accountInformation;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }
}
