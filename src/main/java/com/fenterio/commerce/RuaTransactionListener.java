package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperStatus;

public abstract class RuaTransactionListener {
    public void onError(ECLCommerceError eCLCommerceError) {}
    public void onCardReadFailure(ECLCommerceError eCLCommerceError) {}
    public void onEmvCapkUpdateCompleted(ECLCardReaderKeysResult eCLCardReaderKeysResult) {}
    public void onCancelCardReadCompleted() {}
    public void onEmvCapkUpdateFailure(ECLCommerceError eCLCommerceError) {}
    public void onConfirmAmountFailure(ECLCommerceError eCLCommerceError) {}
    public void onRebootDeviceStarting() {}
    public void onRebootDeviceFailure(ECLCommerceError eCLCommerceError) {}
    public void onResetDeviceStateSuccess() {}
    public void onResetDeviceStateFailure(ECLCommerceError eCLCommerceError) {}
    public void onStatusUpdate(RuaWrapperStatus ruaWrapperStatus) {}
    public void onDeviceStatusCompleted(CardReaderDeviceStatus cardReaderDeviceStatus) {}
    public void onDeviceStatusFailure(ECLCommerceError eCLCommerceError) {}
    public void onAuthorizationRequest(Object object0, Object object1, Object object2) {}
    public void onCardReadDataAvailable(Object object0) {}
    public void onConfirmAmount(Object object0) {}
}
