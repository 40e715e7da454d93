package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import java.util.List;

public class GratuityFlowConfig {
    private List<GratuityQuickValue> quickValues;
    public List<GratuityQuickValue> getQuickValues() { return quickValues; }
    private ECLMoney baseAmount;
    public ECLMoney getBaseAmount() { return baseAmount; }
    private boolean customAllowed;
    public boolean isCustomAllowed() { return customAllowed; } //GEN??
}
