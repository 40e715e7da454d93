package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaAmountVerificationResponse;
import com.fenterio.terminal.roam.dto.RuaAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaCardReadResponse;
import com.fenterio.terminal.roam.dto.RuaDeviceStatusResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RoamRuaWrapperOperationListener { //GEN
    void onCancelCardReadFailed(RuaWrapperError error);
    void onResetDeviceStateSuccess();
    void onDeviceStatusCompleted(RuaDeviceStatusResponse response);
    void onCancelCardReadCompleted();
    void onDeviceStatusFailure(RuaWrapperError error);
    void onRebootDeviceStarting();
    void onResetDeviceStateFailure(RuaWrapperError error);
    void onEmvAuthorizationRequest(RuaEmvAuthorizationRequest request);
    void onCardReadFailure(RuaWrapperError error);
    void onRebootDeviceFailure(RuaWrapperError error);
    void onCardReadDataAvailable(RuaCardReadResponse response);
    void onAmountVerificationAvailable(RuaAmountVerificationResponse response);
    void onAuthorizationRequest(RuaAuthorizationRequest ruaRequest);
    void onEmvCapkUpdateFailure(RuaWrapperError error);
    void onEmvCapkUpdateCompleted(RuaEmvCapkUpdateResponse response);
    void onAmountVerificationFailure(RuaWrapperError error);
    void onStatusUpdate(RuaWrapperStatus status);
}
