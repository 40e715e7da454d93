/*
 * Holds static helpers for card expiry strings, the amount to charge for a Converge transaction
 * and the track data format names.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class CommerceUtils {
    /**
     * Swaps the first and last two characters, so "1234" becomes "3412"; null or any length other
     * than 4 gives null.
     */
    public static String swapExpiryDigits(String s){
        String result = null;

        if (s != null && 4 == s.length()){
            result = s.substring(2, 4) + s.substring(0, 2);
        }

        return result;
    }
    
    public static String formatExpiry(Date expiry) {
        if (expiry == null) {
            return null;
        }

        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // result is two-digit month then two-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("MMyy");
        return formatter.format(expiry);
    }

    public static ECLMoney computeTransactionAmount(ConvergeTransactionType transactionType, ECLMoney subtotal, ECLMoney discount, ECLMoney tip, ECLMoney cardProcessingFee, boolean includeTip) {
        // Starts from subtotal minus discount. For example, subtotal 10.00, discount 1.00, fee
        // 0.50, includeTip true and SALE_EMVCARD gives 9.00 + 0.50 = 9.50.
        ECLMoney money = ECLMoneyUtil.subtract(subtotal, discount);
        if (!includeTip) {
            money = ECLMoneyUtil.add(money, tip);
        }
        // The card processing fee is added only for the two EMV sale types; every other type
        // leaves it out.
        if (transactionType == ConvergeTransactionType.SALE_EMVCARD
                || transactionType == ConvergeTransactionType.SALE_EMV_SWIPE) {
            money = ECLMoneyUtil.add(money, cardProcessingFee);
        }

        return money;
    }

    public static String trackDataFormatName(ECLTrackDataFormat format) {
        // A null format throws NullPointerException, because a Java switch on an enum dereferences
        // it.
        switch (format) {
            case ROAM_EMV:
                return "ROAM_GENERIC_TDES_EMV";
            case ROAM_MSD:
                return "ROAM_GENERIC_TDES_MSR";
            case ROAM_MSD_CONTACTLESS:
                return "ROAM_GENERIC_TDES_MSR_CONTACTLESS";
        }
        // Any format without a case here maps to null.
        return null;
    }
}
