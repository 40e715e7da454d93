package com.fenterio.commerce;

import com.fenterio.commerce.TransactionProcessor.RefundLookup;

public interface ECLHistorianInterface {
    ECLTransactionSearchCriteriaInterface transactionSearchCriteria();
    void search(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener);
    void cancelSearch();
}
