package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import java.util.ArrayList;
import java.util.List;

public class GratuityQuickValueUtil {
    public static List<GratuityQuickValue> getDefaultQuickValues() { return new ArrayList<>(GratuityCalculator.getDefaultQuickValues()); }
}
