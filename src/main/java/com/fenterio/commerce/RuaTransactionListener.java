package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperStatus;

public interface RuaTransactionListener { //GEN
    void onError(ECLCommerceError eCLCommerceError);
    void onCardReadFailure(ECLCommerceError eCLCommerceError);
    void onEmvCapkUpdateCompleted(ECLCardReaderKeysResult eCLCardReaderKeysResult);
    void onCancelCardReadCompleted();
    void onEmvCapkUpdateFailure(ECLCommerceError eCLCommerceError);
    void onConfirmAmountFailure(ECLCommerceError eCLCommerceError);
    void onRebootDeviceStarting();
    void onRebootDeviceFailure(ECLCommerceError eCLCommerceError);
    void onResetDeviceStateSuccess();
    void onResetDeviceStateFailure(ECLCommerceError eCLCommerceError);
    void onStatusUpdate(RuaWrapperStatus ruaWrapperStatus);
    void onDeviceStatusCompleted(CardReaderDeviceStatus cardReaderDeviceStatus);
    void onDeviceStatusFailure(ECLCommerceError eCLCommerceError);
    void onAuthorizationRequest(Object object0, Object object1, Object object2);
    void onCardReadDataAvailable(Object object0);
    void onConfirmAmount(Object object0);
}
