/*
 * A refund of a fixed amount, typed STANDALONE_REFUND, carrying a free-text note and needing no
 * tax, discount or gratuity.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class StandaloneRefund extends AmountTransaction implements ECLStandaloneRefundTransactionInterface {

    /**
     * Null until setNote is called, and stored exactly as given.
     */
    private String note;

    StandaloneRefund(ECLMoney amount) {
        super(ECLTransactionType.STANDALONE_REFUND, amount);
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getNote() {
        return note;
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
