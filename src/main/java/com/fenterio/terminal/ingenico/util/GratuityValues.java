package com.fenterio.terminal.ingenico.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import java.util.List;

/** The gratuity flow's view of GratuityCalculator; percentages are in percent (15 is 15%). */
public class GratuityValues {
    public static List<GratuityQuickValue> defaultQuickValues() { return GratuityQuickValueUtil.getDefaultQuickValues(); }

    /** The share of the base that an amount is, in percent to one decimal. */
    public static BigDecimal percentOf(ECLMoney base, ECLMoney amount) {
        return BigDecimal.valueOf(amount.getAmount()).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(base.getAmount()), 1, RoundingMode.HALF_UP);
    }

    public static ECLMoney quickValueAmount(GratuityQuickValue gratuityQuickValue, ECLMoney base) { return GratuityCalculator.calculateGratuityAmount(gratuityQuickValue, base); }

    public static BigDecimal quickValuePercent(GratuityQuickValue gratuityQuickValue, ECLMoney base) { return GratuityCalculator.calculateGratuityPercentage(gratuityQuickValue, base); }
}
