package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 * What the application hears while a transaction is processed. Every event does nothing unless
 * the application overrides it.
 */
public abstract class ECLTransactionProcessingListener {

    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
    }

    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
    }

    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
    }

    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
            ECLTransactionRequirementsInterface transactionRequirements, ECLTenderRequirementsInterface tenderRequirements) {
    }

    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> cardReadersAvailable) {
    }

    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
    }

    public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
    }
}
