package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;

public class IngenicoTransactionFlowSignatureRule {
    private IngenicoTransactionFlowSignatureRuleType ruleType;
    public IngenicoTransactionFlowSignatureRuleType getRuleType() { return ruleType; }
    private ECLMoney transactionAmountLimit;
    public ECLMoney getTransactionAmountLimit() { return transactionAmountLimit; }
    public IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType ingenicoTransactionFlowSignatureRuleType) { }
}
