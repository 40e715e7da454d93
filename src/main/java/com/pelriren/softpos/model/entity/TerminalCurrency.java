/*
 * Pairs a currency code with the terminal id used for that currency, filled from JSON by Moshi.
 */
package com.pelriren.softpos.model.entity;

import com.squareup.moshi.Json;

public class TerminalCurrency{

    @Json(name = "currencyCode")
    private String currencyCode;

    /**
     * The JSON key childTerminalId is bound to the field subTerminalId, so the accessors use the
     * field's name, not the key.
     */
    @Json(name = "childTerminalId")
    private String subTerminalId;

    public TerminalCurrency() {
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getSubTerminalId() {
        return subTerminalId;
    }

    public void setSubTerminalId(String subTerminalId) {
        this.subTerminalId = subTerminalId;
    }
}
