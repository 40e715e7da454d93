package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardData;

public abstract class RBATransactionListener {
    public void onError(ECLCommerceError eCLCommerceError) {}
    public void onCardReadFailure(ECLCommerceError eCLCommerceError) {}
    public void onPinEntryDataAvailable(ECLCardReaderPin eCLCardReaderPin) {}
    public void onPinEntryFailure(ECLCommerceError eCLCommerceError) {}
    public void onKeysUpdateCompleted(ECLCardReaderKeysResult eCLCardReaderKeysResult) {}
    public void onKeysUpdateFailure(ECLCommerceError eCLCommerceError) {}
    public void onDeviceStatusCompleted(CardReaderDeviceStatus cardReaderDeviceStatus) {}
    public void onDeviceStatusFailure(ECLCommerceError eCLCommerceError) {}
    public void onConfirmAmountFailure(ECLCommerceError eCLCommerceError) {}
    public void onSignatureCaptureDataAvailable(ECLSignatureData eCLSignatureData) {}
    public void onSignatureCaptureFailure(ECLCommerceError eCLCommerceError) {}
    public void onRebootDeviceStarting() {}
    public void onRebootDeviceFailure(ECLCommerceError eCLCommerceError) {}
    public void onResetDeviceStateSuccess() {}
    public void onResetDeviceStateFailure(ECLCommerceError eCLCommerceError) {}
    public void onFormShown(ECLCardReaderInterface.Form form) {}
    public void onShowFormError(ECLCardReaderInterface.Form form, ECLCommerceError eCLCommerceError) {}
    public void onCalculateMacValueCompleted(ECLMacValueData eCLMacValueData) {}
    public void onCalculateMacValueFailure(ECLCommerceError eCLCommerceError) {}
    public void onLoadSessionKeysCompleted() {}
    public void onLoadSessionKeysFailure(ECLCommerceError eCLCommerceError) {}
    public void onSetDailyRebootTimeCompleted(boolean p0) {}
    public void onSetDailyRebootTimeFailure(ECLCommerceError eCLCommerceError) {}
    public void onValidateMacValueCompleted( boolean validated) {}
    public void onValidateMacValueFailure(ECLCommerceError e) {}
    public void onConfirmAmount(boolean confirmed) {}
    public void onCardReadDataAvailable(IngenicoCardData cardData) {}
    public void onAuthorizationRequest(Object object0, Object object1, Object object2) {}
}
