package com.fenterio.commerce;

/**
 * A library failure reported by throwing, carrying the error code to hand on.
 */
public class ECLCommerceException extends RuntimeException {
    private final ECLCommerceError.Codes code;

    public ECLCommerceException(ECLCommerceError.Codes code) {
        super(String.valueOf(code));
        this.code = code;
    }

    public ECLCommerceError.Codes getCode() {
        return code;
    }
}
