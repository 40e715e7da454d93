package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoGratuityCustomValueEntryResponse {
    private ECLMoney customGratuityValue;
    public ECLMoney getCustomGratuityValue() { return customGratuityValue; }
    public IngenicoGratuityCustomValueEntryResponse(ECLMoney eCLMoney) { this.customGratuityValue = eCLMoney; }
}
