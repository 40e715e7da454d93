package com.fenterio.commerce;

import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

public interface ECLAccountInterface {
    void appWillResignActive();
    ECLDevicesInterface getPrinters();
    ECLHistorianInterface getHistorian();
    ECLEnvironmentInfo getEnvironmentInfo();
    void appDidBecomeActive();
    void setUpdateKeysListener(ECLUpdateKeysListener updateKeysListener);
    void retrieveAccountInformationWithUpdate(ECLAccountInformationRetrievalListener accountInformationListener);
    ECLTerminalConfiguration getTerminalConfiguration();
    void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences ecl);
    void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener);
    ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders();
    ECLTransactionProcessorInterface getTransactionProcessor();
    abstract void propertiesDidChange(ECLAccountValidationListener validationListener);;
    ECLReceiptProcessorInterface getReceiptProcessor();
    void retrieveAccountInformation(ECLAccountInformationRetrievalListener accountInformationListener);
    ECLDevicesInterface<ECLCardReaderInterface> getCardReaders();
    void validateAccount(ECLAccountValidationListener validationListener);
    ECLLanguageInformation overrideDefaultTerminalLanguage(ECLLanguageInformation langInfo);
}
