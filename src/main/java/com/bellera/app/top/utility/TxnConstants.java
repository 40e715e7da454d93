/*
 * Groups of integer codes for transaction type, transaction code, entry mode, integration mode and
 * stored-value operations, plus two fee option codes with display names. Values repeat across
 * groups (1 is both TxnTypeCredit and TxnCodeSale), so a number only has meaning together with the
 * field it is read from.
 */
package com.bellera.app.top.utility;

public class TxnConstants {

    public static final int TxnTypeCredit = 1;
    public static final int TxnTypeDebit = 2;
    public static final int TxnTypeEbt = 3;
    public static final int TxnTypeCash = 4;
    public static final int TxnTypePrepaid = 5;
    public static final int TxnTypeLoyalty = 6;
    public static final int TxnTypeGIFT = 7;

    /**
     * Codes run 1 to 9 and then jump to 13.
     */
    public static final int TxnCodeSale = 1;
    public static final int TxnCodeVoid = 2;
    public static final int TxnCodeRefund = 3;
    public static final int TxnCodePreAuth = 4;
    public static final int TxnCodeTicket = 5;
    public static final int TxnCodeTipAdjust = 6;
    public static final int TxnCodeSettlement = 7;
    public static final int TxnCodeReversal = 8;
    public static final int TxnCodeSaleCashBack = 9;
    public static final int TxnCodeStatusCheck = 13;

    public static final int TxnModeSwipe = 1;
    public static final int TxnModeChip = 2;
    public static final int TxnModeContactless = 3;
    public static final int TxnModeManual = 4;

    public static final int TxnIntegModeSpinLocal = 1;
    public static final int TxnIntegModeSpinCloud = 2;
    public static final int TxnIntegModePinpad = 3;
    public static final int TxnIntegModeNormal = 8;

    /**
     * Operation codes run 20 to 28, then STORE_CREDIT jumps to 32.
     */
    public static final int ACTIVATION=20;
    public static final int DEACTIVATION=21;
    public static final int CARD_ISSURANCE=22;
    public static final int REDEMPTION=23;
    public static final int BALANCE_INQUIRY=24;
    public static final int TRANSFER=25;
    public static final int DISCOUNT=26;
    public static final int GIFT_VOID=27;
    public static final int ADD_VALUE=28;
    public static final int STORE_CREDIT=32;

    public static final String withFee="01";
    public static final String withoutFee="02";

    /**
     * Display names paired by position with the withFee and withoutFee codes above.
     */
    public static final String withFeeName="With Fee";
    public static final String withoutFeeName="Without Fee";

}
