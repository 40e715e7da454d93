package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import java.util.List;

public class IngenicoGratuityQuickValueSelectionRequest {
    private boolean customEntryAllowed;
    public boolean isCustomEntryAllowed() { return customEntryAllowed; }
    private ECLMoney baseAmount;
    public ECLMoney getBaseAmount() { return baseAmount; } //GEN??
    private List<GratuityQuickValue> quickValueSelections;
    public List<GratuityQuickValue> getQuickValueSelections() { return quickValueSelections; }
    public void addQuickValueSelections(List<GratuityQuickValue> list) { } //GEN
    public IngenicoGratuityQuickValueSelectionRequest(ECLMoney eCLMoney, boolean p1) { } //GEN
}
