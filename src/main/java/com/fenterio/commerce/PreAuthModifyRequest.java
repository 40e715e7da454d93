package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Completes or deletes an earlier pre-authorization, named by its transaction identifier.
 */
class PreAuthModifyRequest extends BaseTransaction implements ECLPreAuthTransactionInterface {

    private ECLMoney amount;
    private String transactionIdentifier;

    PreAuthModifyRequest(ECLMoney amount, ECLTransactionType type) {
        super(type);
        this.amount = amount;
    }

    @Override
    public ECLMoney getAmount() {
        return amount;
    }

    @Override
    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }
}
