package com.fenterio.commerce;

import java.util.List;

public class RBACommerceUtil {
    public Object convertCommerceGratuityQuickValuesToRba(List<ECLGratuityQuickValue> list) { return null; } //GEN??
}
