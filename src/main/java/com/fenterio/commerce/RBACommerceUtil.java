package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;

import java.util.List;

public class RBACommerceUtil {
    public List<GratuityQuickValue> convertCommerceGratuityQuickValuesToRba(List<ECLGratuityQuickValue> list) { return null; }
}
