package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * A linked refund: the amount to give back and the earlier transaction it belongs to. The card
 * application (AID) of that transaction is looked up before the refund is sent, so that the
 * same card application is used again.
 */
class AidReferencedTransaction extends AmountTransaction implements ECLLinkedRefundTransactionInterface {

    private String originalTransactionIdentifier;
    private String originalTransactionMaskPan;
    private String applicationIdentifier;

    AidReferencedTransaction(ECLMoney amount) {
        super(ECLTransactionType.LINKED_REFUND, amount);
    }

    @Override
    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    @Override
    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier) {
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    @Override
    public String getOriginalTransactionMaskPan() {
        return originalTransactionMaskPan;
    }

    @Override
    public void setOriginalTransactionMaskPan(String maskPan) {
        this.originalTransactionMaskPan = maskPan;
    }

    String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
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
