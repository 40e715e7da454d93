package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.IngenicoGratuityQuickValueSelection;

public class IngenicoGratuityEntryResponse {
    private ECLMoney gratuityAmount;
    public ECLMoney getGratuityAmount() { return gratuityAmount; }
    public IngenicoGratuityEntryResponse(IngenicoGratuityQuickValueSelection ingenicoGratuityQuickValueSelection, ECLMoney eCLMoney) { this.gratuityAmount = eCLMoney; }
}
