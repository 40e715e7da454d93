package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import java.util.List;

public class GratuityQuickValueUtil {
    private static List<GratuityQuickValue> defaultQuickValues;
    public static List<GratuityQuickValue> getDefaultQuickValues() { return defaultQuickValues; }
}
