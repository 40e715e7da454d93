/*
 * Holds fixed values for the payment module. These are gateway and auth base addresses for two
 * environments, sample originator and callback values, outcome and transaction-state strings,
 * field-name keys, default identifiers and a timeout.
 */
package com.bellera.app.top.device.pagoCrypto;

public class PagoCryptoConstants {
    /**
     * Paired development and test base addresses: one pair for the gateway and one pair for the
     * auth service.
     */
    public static final String PAGO_DEV_URL = "https://ipos-gateway.dev.pago.dev";
    public static final String PAGO_UAT_URL = "https://ipos-gateway.test.pago.dev";

    public static final String PAGO_AUTH_DEV_URL = "https://auth-service.dev.pago.dev";
    public static final String PAGO_AUTH_UAT_URL = "https://auth-service.test.pago.dev";
    public static final String PAGO_ORIGINATOR = "originator01$mail.example";
    public static final String PAGO_CALLBACKURL = "https://merchant.example/transaction-status/123456789";

    public static final String SUCCESS = "SUCCESS";
    /**
     * Declared as Object, unlike SUCCESS, so assigning it to a String requires a cast; comparisons
     * must use equals on the value.
     */
    public static final Object FAILURE = "Failure";

    public static final String ACCEPTED = "ACCEPTED";
    public static final String IN_FLIGHT = "IN_FLIGHT";
    public static final String CLAIMED = "CLAIMED";
    public static final String ERROR = "ERROR";

    /**
     * Each lowercase constant's value equals its own name, so these can serve as lookup keys in
     * response objects.
     */
    public static final String access_token = "access_token";
    public static final String token_type = "token_type";
    public static final String status = "status";
    public static final String flashMessage = "flashMessage";
    public static final String qrCode = "qrCode";
    public static final String transactionId = "transactionId";
    public static final String merchantTransactionId = "merchantTransactionId";
    public static final String committedTransactionId = "committedTransactionId";
    public static final String confirmationCode = "confirmationCode";

    public static final String DEFAULT_POS_ID = "pos_1";
    public static final String DEFAULT_STORE_ID = "store_1";
    public static final String DEFAULT_MERCHANT_ID = "merch_1";

    /**
     * Kept as an int, unlike the string ids above.
     */
    public static final int DEFAULT_ASSET_ID = 100234;

    /**
     * Read as seconds by its name, so 180 is three minutes.
     */
    public static final int timeOutSec = 180;
}
