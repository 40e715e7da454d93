/*
 * Represents a void transaction carrying an amount and the identifier of the transaction it
 * targets. The identifier stays null until set. Discount, gratuity and tax are all reported as not
 * required.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class VoidTransaction extends BaseTransaction implements ECLVoidTransactionInterface {
    private String transactionIdentifier;
    private ECLMoney amount;

    VoidTransaction(ECLMoney amount) {
        super(ECLTransactionType.VOID);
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

    public ECLMoney getAmount() {
        return amount;
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }
}
