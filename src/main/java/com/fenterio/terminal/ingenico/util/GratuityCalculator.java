package com.fenterio.terminal.ingenico.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;

/** The gratuity of a quick value on a base amount, in percent and in money (cents rounded half up). */
public class GratuityCalculator {
    private static final List<GratuityQuickValue> defaultQuickValues = Arrays.asList(
            new GratuityQuickValue(BigDecimal.valueOf(15)),
            new GratuityQuickValue(BigDecimal.valueOf(18)),
            new GratuityQuickValue(BigDecimal.valueOf(20)));

    public static Collection<? extends GratuityQuickValue> getDefaultQuickValues() { return defaultQuickValues; }

    public static BigDecimal calculateGratuityPercentage(GratuityQuickValue gratuityQuickValue, Object baseAmount) {
        return gratuityQuickValue.getPercentage();
    }

    public static ECLMoney calculateGratuityAmount(GratuityQuickValue gratuityQuickValue, Object baseAmount) {
        ECLMoney base = (ECLMoney) baseAmount;
        long cents = BigDecimal.valueOf(base.getAmount()).multiply(gratuityQuickValue.getPercentage())
                .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).longValue();
        return new ECLMoney(base.getCurrencyCode(), cents);
    }
}
