package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.List;

/**
 * Hears the result of a transaction history search.
 */
public interface ECLTransactionSearchListener {
    void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, List<ECLTransactionSearchResult> transactionSearchResults);

    void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error);
}
