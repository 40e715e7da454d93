package com.fenterio.terminal.ingenico;

public enum IngenicoTransactionFlowSignatureRuleType {
    NON_EMV_CREDIT_SIGNATURE_REQUIRED, NON_EMV_SIGNATURE_REQUIRED, NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE;
}
