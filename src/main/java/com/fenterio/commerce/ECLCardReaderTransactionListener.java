package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

/**
 * Events of a transaction running on a card reader.
 */
public interface ECLCardReaderTransactionListener {
    void cardReaderTransactionStarted(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction);

    void cardReaderProvidedSwipeData(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLMagStripeCardData swipeData);

    void cardReaderProvidedEmvData(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardData emvCardData);

    void cardReaderNeedsApplicationSelection(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, List<ECLEmvApplication> applications);

    void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, EnumSet<ECLSessionKeyType> requestedSessionKeys);

    void cardReaderSignatureRequired(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureRequestReason reason);

    void cardReaderSignatureProvided(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureData signature);

    void cardReaderGratuityAmountProvided(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLMoney gratuity);

    void cardReaderTransactionCompleted(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome);

    void cardReaderTransactionError(ECLCardReaderInterface reader, ECLCardReaderTransactionInterface transaction, ECCError error);

    void cardReaderLanguageChanged(ECLCardReaderInterface reader, ECLLanguageInformation newLanguageInformation);
}
