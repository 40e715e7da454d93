package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoAmountVerificationRequest {
    private ECLMoney finalAmount;
    public ECLMoney getFinalAmount() { return finalAmount; }
    private IngenicoTransactionType transactionType;
    public IngenicoTransactionType getTransactionType() { return transactionType; }
    public void setFinalAmount(ECLMoney eCLMoney) { this.finalAmount = eCLMoney; }
    public void setTransactionType(IngenicoTransactionType ingenicoTransactionType) { this.transactionType = ingenicoTransactionType; }
}
