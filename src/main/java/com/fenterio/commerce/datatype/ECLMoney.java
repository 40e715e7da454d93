package com.fenterio.commerce.datatype;

/**
 * An amount of money in minor units (cents) of its currency.
 */
public class ECLMoney {
    private final ECLCurrencyCode currencyCode;
    private final long amount;

    public ECLMoney(ECLCurrencyCode currencyCode, long amount) {
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    public ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    /** The amount in minor units, e.g. 150 for 1.50 USD. */
    public long getAmount() {
        return amount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ECLMoney)) {
            return false;
        }
        ECLMoney other = (ECLMoney) o;
        return amount == other.amount && currencyCode == other.currencyCode;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(amount) * 31 + (currencyCode == null ? 0 : currencyCode.hashCode());
    }

    @Override
    public String toString() {
        return amount + " " + currencyCode;
    }
}
