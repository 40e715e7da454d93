package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import java.util.List;

/** What a gratuity flow offers: the base amount, the quick values and whether a custom value may be entered. */
public class GratuityFlowConfig {
    protected ECLMoney baseAmount;
    protected List<GratuityQuickValue> quickValues;
    protected boolean quickValuesEnabled;
    protected boolean customAllowed;

    public ECLMoney getBaseAmount() { return baseAmount; }

    public List<GratuityQuickValue> getQuickValues() { return quickValues; }

    public boolean isQuickValuesEnabled() { return quickValuesEnabled; }

    public boolean isCustomAllowed() { return customAllowed; }
}
