package com.fenterio.terminal.ingenico.util;

import java.math.BigDecimal;

import java.util.Collection;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;

public class GratuityCalculator {
    private static Collection<? extends GratuityQuickValue> defaultQuickValues;
    public static Collection<? extends GratuityQuickValue> getDefaultQuickValues() { return defaultQuickValues; }
    public static BigDecimal calculateGratuityPercentage(GratuityQuickValue gratuityQuickValue, Object object1) { return null; }
    public static ECLMoney calculateGratuityAmount(GratuityQuickValue gratuityQuickValue, Object object1) { return null; }
}
