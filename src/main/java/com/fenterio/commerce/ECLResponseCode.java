package com.fenterio.commerce;

/**
 * The gateway's response code for a card transaction, as it sent it.
 */
public class ECLResponseCode {
    private final String code;

    public ECLResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
