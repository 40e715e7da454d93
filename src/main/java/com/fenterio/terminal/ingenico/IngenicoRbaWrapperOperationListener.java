package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;

public interface IngenicoRbaWrapperOperationListener {
    default void onSetDailyRebootTimeSuccess(boolean p0) {}
    default void onResetDeviceStateSuccess() {}
    default void onResetDeviceStateFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onAmountVerificationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onCardReadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onSignatureCaptureFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onPinEntryFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onDeviceStatusCompleted(IngenicoDeviceStatusResponse ingenicoDeviceStatusResponse) {}
    default void onRebootDeviceStarting() {}
    default void onRebootDeviceFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onKeysUpdateCompleted(IngenicoKeysUpdateResponse ingenicoKeysUpdateResponse) {}
    default void onCardReadDataAvailable(IngenicoCardReadResponse ingenicoCardReadResponse) {}
    default void onAuthorizationRequest(IngenicoAuthorizationRequest ingenicoAuthorizationRequest) {}
    default void onPinEntryDataAvailable(IngenicoPinEntryResponse ingenicoPinEntryResponse) {}
    default void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse) {}
    default void onFileWriteStatusUpdate(IngenicoFileWriteStatus ingenicoFileWriteStatus, String string1) {}
    default void onMacSessionKeyLoadSuccess() {}
    default void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onSessionKeysLoadSuccess() {}
    default void onSessionKeysLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse ingenicoMacValueCalculationResponse) {}
    default void onMacValueCalculationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onShowPredefinedMessageSuccess() {}
    default void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest emvAuthRequest) {}
    default void onPinSessionKeyLoadSuccess() {}
    default void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError rbaError) {}
    default void onMacValueVerificationFailure(IngenicoRbaWrapperError error) {}
    default void onShowPredefinedMessageFailure(IngenicoRbaWrapperError rbaError) {}
    default void onSetDailyRebootTimeFailure(IngenicoRbaWrapperError rbaError) {}
    default void onKeysUpdateFailure(IngenicoRbaWrapperError rbaError) {}
    default void onDeviceStatusFailure(IngenicoRbaWrapperError rbaError) {}
    default void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse) {}
    default void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse macValueVerificationDataResponse) {}
}
