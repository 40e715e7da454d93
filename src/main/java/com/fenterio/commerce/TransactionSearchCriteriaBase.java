package com.fenterio.commerce;

import java.util.Date;

/**
 * Search criteria with the availability of each criterion (n to w) and the smallest (y) and
 * largest (z) number of days a date search may span.
 */
abstract class TransactionSearchCriteriaBase implements ECLTransactionSearchCriteriaInterface {

    protected ECLCriteriaAvailability n, o, p, q, r, s, t, u, v, w;
    protected int y;
    protected int z;

    private String transactionIdentifier;
    private Date transactionDate;

    @Override
    public void setTransactionIdentifier(String transactionIdentifier, Date transactionDate) {
        this.transactionIdentifier = transactionIdentifier;
        this.transactionDate = transactionDate;
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public Date getTransactionDate() {
        return transactionDate;
    }

    /** A search needs a transaction identifier. */
    @Override
    public ECLValidationErrors validate() {
        ECLValidationErrors errors = new ECLValidationErrors();
        if (transactionIdentifier == null || transactionIdentifier.trim().isEmpty()) {
            errors.addError(ECLCommerceError.Codes.ECLTransactionSearchRequestBad);
        }
        return errors;
    }
}
