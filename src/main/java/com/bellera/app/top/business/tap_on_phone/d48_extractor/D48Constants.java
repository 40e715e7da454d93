/*
 * Three-character tag names for DE48 records, used as keys of the map that D48Extractor builds.
 */
package com.bellera.app.top.business.tap_on_phone.d48_extractor;

public class D48Constants {
    /**
     * Each tag must stay exactly three characters, because the extractor takes the first three
     * characters of a record as its key.
     */
    public static final String CARD_BRAND = "BRD";
    public static final String CARD_CVV_NUMBER = "CVV";
    public static final String MASKED_PAN = "MKP";
    public static final String LOCATION = "CAD";
    public static final String ZIP_CODE = "ZIP";
    public static final String TERMINAL_NUMBER = "TPN";
    public static final String EXTERNAL_RRN = "EID";
    public static final String BALANCE_AMOUNT = "BAL";
    public static final String PROFILE_ID = "PID";
    public static final String TCN = "TCN";
    public static final String BATCH_NUMBER = "BAT";
    public static final String PARTIAL_AMOUNT = "PMT";
    public static final String INVOICE_NUMBER = "INV";
    public static final String TRANSACTION_ID = "TXI";
    public static final String TRANSACTION_TYPE = "TXN";
    public static final String FEE = "FEE";
    public static final String RESPONSE_MESSAGE = "RTX";
    public static final String UNIQUE_TXN_ID = "UID";
}
