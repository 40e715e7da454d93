package com.fenterio.commerce;

import java.util.Date;
import java.util.List;

/**
 * What to search the transaction history for.
 */
public interface ECLTransactionSearchCriteriaInterface {
    /** Search for one transaction; the date narrows the search when the gateway needs it. */
    void setTransactionIdentifier(String transactionIdentifier, Date transactionDate);

    String getTransactionIdentifier();

    Date getTransactionDate();

    List<ECLTransactionType> getTransactionTypesAvailable();

    ECLValidationErrors validate();
}
