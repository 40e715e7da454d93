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

public interface IngenicoRbaWrapperOperationListener { //GEN
    void onSetDailyRebootTimeSuccess(boolean p0);
    void onResetDeviceStateSuccess();
    void onResetDeviceStateFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onAmountVerificationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onCardReadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onSignatureCaptureFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onPinEntryFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onDeviceStatusCompleted(IngenicoDeviceStatusResponse ingenicoDeviceStatusResponse);
    void onRebootDeviceStarting();
    void onRebootDeviceFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onKeysUpdateCompleted(IngenicoKeysUpdateResponse ingenicoKeysUpdateResponse);
    void onCardReadDataAvailable(IngenicoCardReadResponse ingenicoCardReadResponse);
    void onAuthorizationRequest(IngenicoAuthorizationRequest ingenicoAuthorizationRequest);
    void onPinEntryDataAvailable(IngenicoPinEntryResponse ingenicoPinEntryResponse);
    void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse);
    void onFileWriteStatusUpdate(IngenicoFileWriteStatus ingenicoFileWriteStatus, String string1);
    void onMacSessionKeyLoadSuccess();
    void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onSessionKeysLoadSuccess();
    void onSessionKeysLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse ingenicoMacValueCalculationResponse);
    void onMacValueCalculationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onShowPredefinedMessageSuccess();
    void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest emvAuthRequest);
    void onPinSessionKeyLoadSuccess();
    void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError rbaError);
    void onMacValueVerificationFailure(IngenicoRbaWrapperError error);
    void onShowPredefinedMessageFailure(IngenicoRbaWrapperError rbaError);
    void onSetDailyRebootTimeFailure(IngenicoRbaWrapperError rbaError);
    void onKeysUpdateFailure(IngenicoRbaWrapperError rbaError);
    void onDeviceStatusFailure(IngenicoRbaWrapperError rbaError);
    void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse);
    void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse macValueVerificationDataResponse);
}
