package com.fenterio.commerce;

/**
 * What the application must still provide for a transaction, read from the transaction, plus
 * whether the customer is to be asked for a gratuity.
 */
class TransactionRequirements implements ECLTransactionRequirementsInterface {

    private final BaseTransaction transaction;
    private boolean gratuityRequested;

    TransactionRequirements(BaseTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public boolean isTaxRequired() {
        return transaction.isTaxRequired();
    }

    @Override
    public boolean isGratuityRequired() {
        return transaction.isGratuityRequired();
    }

    @Override
    public boolean isDiscountRequired() {
        return transaction.isDiscountRequired();
    }

    public boolean isGratuityRequested() {
        return gratuityRequested;
    }

    void setGratuityRequested(boolean gratuityRequested) {
        this.gratuityRequested = gratuityRequested;
    }
}
