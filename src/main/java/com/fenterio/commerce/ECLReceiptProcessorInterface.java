package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import java.io.File;

public interface ECLReceiptProcessorInterface {
    ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult historicalTransactionInfoInterface);
    void printReceipt(ECLReceiptInterface receipt, ECLPrinterInterface printerInterface, ECLReceiptProcessingListener listener);
    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, boolean silent, ECLReceiptProcessingListener listener);
    void saveReceiptToFile(ECLReceiptInterface receipt, ECLReceiptProcessingListener listener, File dataDir);
    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, ECLTransactionOutcome outcome, ECLAccountInformation accountInformation, ECLLanguageInformation languageInformation);
    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, ECLReceiptProcessingListener listener);
    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, ECLTransactionOutcome outcome, ECLAccountInformation accountInformation);
    void smsReceipt(ECLReceiptInterface receipt, String phoneNumber, ECLReceiptProcessingListener listener);
}
