package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import java.util.List;

/** A gratuity flow configuration built by the transaction flow. */
public class GratuityConfig extends GratuityFlowConfig {

    public GratuityConfig(ECLMoney baseAmount) {
        this.baseAmount = baseAmount;
    }

    public void setQuickValues(List<GratuityQuickValue> quickValues) { this.quickValues = quickValues; }

    public void setQuickValuesEnabled(boolean quickValuesEnabled) { this.quickValuesEnabled = quickValuesEnabled; }

    public void setCustomAllowed(boolean customAllowed) { this.customAllowed = customAllowed; }
}
