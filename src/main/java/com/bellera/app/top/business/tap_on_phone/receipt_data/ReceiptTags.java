/*
 * Holds the string constants used for receipts: transaction-type codes, fixed receipt wording, and
 * the map keys ReceiptParser uses to fill ReceiptData.
 */
package com.bellera.app.top.business.tap_on_phone.receipt_data;

public class ReceiptTags {

    //Transaction Types
    public static final String SALE = "0100";
    /**
     * Like SALE above, these are four-digit transaction-type codes; ReceiptParser.getTxnName names
     * only "0100", "0200" and "0300", and it matches literals rather than these constants.
     */
    public static final String VOID = "0200";
    public static final String REFUND = "0300";
    public static final String REVERSAL = "0400";
    public static final String VOID_CANCEL = "0500";
    public static final String BATCH_UPLOAD = "0600";
    public static final String SETTLEMENT = "0700";
    public static final String STATISTICS = "0800";
    /**
     * Fixed wording strings, not map keys; ReceiptParser never looks up the receipt map with them.
     */
    public static final String CD_CVM_VERIFIED = "CD-CVM VERIFIED";
    public static final String NO_SIGNATURE_REQUIRED = "NO SIGNATURE REQUIRED";
    public static final String NO_CVM_FROM_PARAMETER = "NO_CVM_FROM_PARAMETER";
    public static final String description = "MERCHANDISE";
    public static final String refundPolicy1 = "No Refunds";
    public static final String refundPolicy2 = "Store Credit Only";

    /**
     * Map keys for the card and application values; each must equal the key the producer of the
     * receipt map writes, or the matching ReceiptData field reads as null.
     */
    public static final String cardLast4Digits = "CT100";
    public static final String batchNumber = "CT101";
    public static final String AID = "CT102";
    public static final String originalTxnReferenceNumber = "CT103";
    public static final String merchantInfo = "CT104";
    public static final String transactionType = "CT105";
    public static final String transactionDate = "CT106";
    public static final String transactionTime = "CT107";
    public static final String cardType = "CT108";
    public static final String applicationLabel = "CT109";
    public static final String txnTimeStamp = "CT110";
    public static final String cvmType = "CT111";
    public static final String maskedPAN = "CT112";
    public static final String applicationPreferredName = "CT113";
    /**
     * paymentType and entryLegend sit among the keys but are fixed display text; ReceiptParser
     * never looks them up.
     */
    public static final String paymentType = "CREDIT CARD";
    public static final String entryLegend = "CHIP READ";


    /**
     * Second key group, read by ReceiptParser into the ReceiptData fields from amount down to
     * field55.
     */
    public static final String amount = "f04";
    public static final String stan = "f11";
    public static final String transactionHostTime = "f12";
    public static final String transactionHostDate = "f13";
    public static final String originalAmount = "f30";
    public static final String transactionId = "f37";
    public static final String authorisationNumber = "f38";
    public static final String authorisationResponseCode = "f39";
    public static final String posTerminalNumber = "f41";
    public static final String merchantId = "f42";
    public static final String merchantNameAndLocation = "f43";
    public static final String field55 = "f55";

    public static final String posType = "TapOnPhone";



}
