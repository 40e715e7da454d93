package com.fenterio.terminal.ingenico.dto;

import java.math.BigDecimal;
import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoGratuityValueVerificationRequest {
    private ECLMoney baseAmount;
    public ECLMoney getBaseAmount() { return baseAmount; }
    private ECLMoney gratuityAmount;
    public ECLMoney getGratuityAmount() { return gratuityAmount; }
    private BigDecimal gratuityPercentage;
    public BigDecimal getGratuityPercentage() { return gratuityPercentage; }
    private ECLMoney finalAmount;
    public ECLMoney getFinalAmount() { return finalAmount; }
    public IngenicoGratuityValueVerificationRequest(ECLMoney eCLMoney, ECLMoney eCLMoney1, BigDecimal bigDecimal, ECLMoney eCLMoney3) {
        this.baseAmount = eCLMoney;
        this.gratuityAmount = eCLMoney1;
        this.gratuityPercentage = bigDecimal;
        this.finalAmount = eCLMoney3;
    }
}
