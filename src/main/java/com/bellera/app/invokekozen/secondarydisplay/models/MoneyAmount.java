package com.bellera.app.invokekozen.secondarydisplay.models;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A money amount rendered on the secondary display: a {@link BigDecimal} value, its currency and an
 * optional preformatted text.
 */
public class MoneyAmount {
    private final BigDecimal value;
    private final Currency currency;
    private final String formattedOverride;

    public MoneyAmount(BigDecimal value, Currency currency) {
        this(value, currency, null);
    }

    /**
     * Fields cannot change after construction. Value and currency are stored as given, with no
     * null check or rescaling, and the override text may be null.
     */
    public MoneyAmount(BigDecimal value, Currency currency, String formattedOverride) {
        this.value = value;
        this.currency = currency;
        this.formattedOverride = formattedOverride;
    }

    public BigDecimal getValue() { return value; }
    public Currency getCurrency() { return currency; }
    public String getFormattedOverride() { return formattedOverride; }
}
