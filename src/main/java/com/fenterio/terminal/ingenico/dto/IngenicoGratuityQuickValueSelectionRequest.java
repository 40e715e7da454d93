package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import java.util.ArrayList;
import java.util.List;

/** Asks the device to offer gratuity quick values on a base amount, optionally with custom entry. */
public class IngenicoGratuityQuickValueSelectionRequest {
    private final ECLMoney baseAmount;
    private final boolean customEntryAllowed;
    private final List<GratuityQuickValue> quickValueSelections = new ArrayList<>();

    public IngenicoGratuityQuickValueSelectionRequest(ECLMoney baseAmount, boolean customEntryAllowed) {
        this.baseAmount = baseAmount;
        this.customEntryAllowed = customEntryAllowed;
    }

    public boolean isCustomEntryAllowed() { return customEntryAllowed; }

    public ECLMoney getBaseAmount() { return baseAmount; }

    public List<GratuityQuickValue> getQuickValueSelections() { return quickValueSelections; }

    public void addQuickValueSelections(List<GratuityQuickValue> values) {
        if (values != null) {
            quickValueSelections.addAll(values);
        }
    }
}
