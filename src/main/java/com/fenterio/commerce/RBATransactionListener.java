package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardData;

public interface RBATransactionListener { //GEN
    void onError(ECLCommerceError eCLCommerceError);
    void onCardReadFailure(ECLCommerceError eCLCommerceError);
    void onPinEntryDataAvailable(ECLCardReaderPin eCLCardReaderPin);
    void onPinEntryFailure(ECLCommerceError eCLCommerceError);
    void onKeysUpdateCompleted(ECLCardReaderKeysResult eCLCardReaderKeysResult);
    void onKeysUpdateFailure(ECLCommerceError eCLCommerceError);
    void onDeviceStatusCompleted(CardReaderDeviceStatus cardReaderDeviceStatus);
    void onDeviceStatusFailure(ECLCommerceError eCLCommerceError);
    void onConfirmAmountFailure(ECLCommerceError eCLCommerceError);
    void onSignatureCaptureDataAvailable(ECLSignatureData eCLSignatureData);
    void onSignatureCaptureFailure(ECLCommerceError eCLCommerceError);
    void onRebootDeviceStarting();
    void onRebootDeviceFailure(ECLCommerceError eCLCommerceError);
    void onResetDeviceStateSuccess();
    void onResetDeviceStateFailure(ECLCommerceError eCLCommerceError);
    void onFormShown(Form form);
    void onShowFormError(Form form, ECLCommerceError eCLCommerceError);
    void onCalculateMacValueCompleted(ECLMacValueData eCLMacValueData);
    void onCalculateMacValueFailure(ECLCommerceError eCLCommerceError);
    void onLoadSessionKeysCompleted();
    void onLoadSessionKeysFailure(ECLCommerceError eCLCommerceError);
    void onSetDailyRebootTimeCompleted(boolean p0);
    void onSetDailyRebootTimeFailure(ECLCommerceError eCLCommerceError);
    void onValidateMacValueCompleted( boolean validated);
    void onValidateMacValueFailure(ECLCommerceError e);
    void onConfirmAmount(boolean confirmed);
    void onCardReadDataAvailable(IngenicoCardData cardData);
    void onAuthorizationRequest(Object object0, Object object1, Object object2);
}
