package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import java.util.List;

public class GratuityConfig {
    private List<GratuityQuickValue> quickValues;
    public void setQuickValues(List<GratuityQuickValue> list) { this.quickValues = list; }
    private boolean quickValuesEnabled;
    public void setQuickValuesEnabled(boolean p0) { this.quickValuesEnabled = p0; }
    public GratuityConfig(ECLMoney eCLMoney) { } //GEN
}
