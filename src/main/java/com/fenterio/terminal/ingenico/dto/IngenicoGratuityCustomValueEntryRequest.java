package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoGratuityCustomValueEntryRequest {
    public IngenicoGratuityCustomValueEntryRequest(ECLMoney eCLMoney) { }
}
