package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaAmountVerificationResponse;
import com.fenterio.terminal.roam.dto.RuaAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaCardReadResponse;
import com.fenterio.terminal.roam.dto.RuaDeviceStatusResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RoamRuaWrapperOperationListener {
    default void onCancelCardReadFailed(RuaWrapperError error) {}
    default void onResetDeviceStateSuccess() {}
    default void onDeviceStatusCompleted(RuaDeviceStatusResponse response) {}
    default void onCancelCardReadCompleted() {}
    default void onDeviceStatusFailure(RuaWrapperError error) {}
    default void onRebootDeviceStarting() {}
    default void onResetDeviceStateFailure(RuaWrapperError error) {}
    default void onEmvAuthorizationRequest(RuaEmvAuthorizationRequest request) {}
    default void onCardReadFailure(RuaWrapperError error) {}
    default void onRebootDeviceFailure(RuaWrapperError error) {}
    default void onCardReadDataAvailable(RuaCardReadResponse response) {}
    default void onAmountVerificationAvailable(RuaAmountVerificationResponse response) {}
    default void onAuthorizationRequest(RuaAuthorizationRequest ruaRequest) {}
    default void onEmvCapkUpdateFailure(RuaWrapperError error) {}
    default void onEmvCapkUpdateCompleted(RuaEmvCapkUpdateResponse response) {}
    default void onAmountVerificationFailure(RuaWrapperError error) {}
    default void onStatusUpdate(RuaWrapperStatus status) {}
}
