package com.fenterio.terminal.ingenico.util;

import java.math.BigDecimal;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import java.util.List;

public class GratuityValues {
    public static List<GratuityQuickValue> defaultQuickValues() { return null; }
    public static BigDecimal percentOf(ECLMoney eCLMoney, ECLMoney eCLMoney1) { return null; }
    public static ECLMoney quickValueAmount(GratuityQuickValue gratuityQuickValue, ECLMoney eCLMoney) { return null; }
    public static BigDecimal quickValuePercent(GratuityQuickValue gratuityQuickValue, ECLMoney eCLMoney) { return null; }
}
