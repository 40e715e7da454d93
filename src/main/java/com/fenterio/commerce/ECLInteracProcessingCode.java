package com.fenterio.commerce;

/**
 * The processing code of an Interac debit transaction: two digits for the transaction (00 sale,
 * 09 sale with cash back, 20 return), two for the account (00 default, 10 savings, 20 checking),
 * and 00.
 */
public class ECLInteracProcessingCode {

    public static final ECLInteracProcessingCode UNKNOWN = new ECLInteracProcessingCode("");

    private final String code;

    private ECLInteracProcessingCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private static String account(ECLAccountType accountType) {
        if (accountType == ECLAccountType.SAVINGS) {
            return "10";
        }
        if (accountType == ECLAccountType.CHECKING) {
            return "20";
        }
        return "00";
    }

    public static ECLInteracProcessingCode getSaleProcessingCode(ECLAccountType accountType, ECLCardEntryType entryType, boolean cashBack) {
        return new ECLInteracProcessingCode((cashBack ? "09" : "00") + account(accountType) + "00");
    }

    public static ECLInteracProcessingCode getReturnProcessingCode(ECLAccountType accountType, ECLCardEntryType entryType) {
        return new ECLInteracProcessingCode("20" + account(accountType) + "00");
    }
}
