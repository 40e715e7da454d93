package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;

/**
 * Creates transactions and tenders and runs them against the account's gateway.
 */
public interface ECLTransactionProcessorInterface {
    EnumSet<ECLTenderType> getSupportedTenders();

    EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transactionType);

    EnumSet<ECLTransactionType> getSupportedTransactions();

    EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transactionType);

    EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType);

    ECLCashTenderInterface createCashTender();

    ECLCardTenderInterface createCardTender();

    ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal(ECLMoney subtotal);

    ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney total, String transactionIdentifier);

    ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal(ECLMoney total);

    ECLVoidTransactionInterface createVoidTransactionWithTotal(ECLMoney total, String transactionIdentifier);

    ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney subtotal);

    ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal(ECLMoney total, String transactionIdentifier);

    ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney total, String transactionIdentifier);

    ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender);

    /** Starts the transaction; the listener hears its progress and result on the account's dispatcher. */
    void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener);

    /** Goes on with a transaction after the application provided what shouldProvideInformation asked for. */
    void continueTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener);

    void cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener);
}
