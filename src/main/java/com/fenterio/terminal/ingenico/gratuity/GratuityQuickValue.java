package com.fenterio.terminal.ingenico.gratuity;

import java.math.BigDecimal;

/** One quick choice of gratuity offered on the pad: a percentage of the base amount. */
public class GratuityQuickValue {
    private final BigDecimal percentage;

    public GratuityQuickValue(BigDecimal percentage) {
        this.percentage = percentage;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }
}
