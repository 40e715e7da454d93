package com.fenterio.commerce.datatype;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Arithmetic and formatting of ECLMoney. Sums of two amounts keep the first amount's currency.
 */
public class ECLMoneyUtil {

    public static ECLMoney add(ECLMoney first, ECLMoney second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return new ECLMoney(first.getCurrencyCode(), first.getAmount() + second.getAmount());
    }

    /** Adds an amount in minor units of the money's own currency. */
    public static ECLMoney add(ECLMoney money, long amount) {
        if (money == null) {
            return null;
        }
        return new ECLMoney(money.getCurrencyCode(), money.getAmount() + amount);
    }

    public static ECLMoney subtract(ECLMoney first, ECLMoney second) {
        if (second == null) {
            return first;
        }
        if (first == null) {
            return new ECLMoney(second.getCurrencyCode(), -second.getAmount());
        }
        return new ECLMoney(first.getCurrencyCode(), first.getAmount() - second.getAmount());
    }

    /** Formats the amount in the locale's style with the money's own currency symbol, e.g. "$1.50". */
    public static String formatECLMoneyAsStringCurrency(ECLMoney money, Locale locale) {
        if (money == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(locale == null ? Locale.getDefault() : locale);
        ECLCurrencyCode code = money.getCurrencyCode();
        int digits = 2;
        if (code != null && code != ECLCurrencyCode.UNKNOWN) {
            Currency currency = Currency.getInstance(code.name());
            format.setCurrency(currency);
            digits = code.getFractionDigits();
        }
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(BigDecimal.valueOf(money.getAmount(), digits));
    }
}
