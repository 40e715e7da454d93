package com.fenterio.terminal.ingenico.error;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.GeneralError;

import com.ingenico.rba_sdk.ERROR_ID;
import com.fenterio.terminal.ingenico.IngenicoCardReadExitStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoNumericInputExitStatus;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureResponseStatus;

public class IngenicoRbaErrorMapper {

    public static IngenicoRbaWrapperError convertRbaErrorToWrapperError(ERROR_ID errorId) {
        if (errorId == null) {
            return GeneralError.GeneralError;
        }
        switch (errorId) {
            case RESULT_ERROR_IO_COMMUNICATION: return IngenicoRbaWrapperError.CommunicationError.IoError;
            case RESULT_ERROR_NOT_CONNECTED: return IngenicoRbaWrapperError.CommunicationError.DeviceNotConnected;
            case RESULT_ERROR_NOT_INITIALIZED: return IngenicoRbaWrapperError.ConfigurationError.RbaNotInitialized;
            case RESULT_ERROR_TIMEOUT: return GeneralError.TimeOut;
            default: return GeneralError.GeneralError;
        }
    }
    public static IngenicoRbaWrapperError convertCardReadErrorToWrapperError(IngenicoCardReadExitStatus ingenicoCardReadExitStatus) { return null; }
    public static IngenicoRbaWrapperError convertShowFormErrorToWrapperError(IngenicoShowFormExitStatus ingenicoShowFormExitStatus) { return null; }
    public static IngenicoRbaWrapperError convertPinEntryErrorToWrapperError(IngenicoPinEntryResponseStatus ingenicoPinEntryResponseStatus) { return null; }
    public static IngenicoRbaWrapperError convertSignatureCaptureErrorToWrapperError(IngenicoSignatureCaptureResponseStatus ingenicoSignatureCaptureResponseStatus) { return null; }
    public static IngenicoRbaWrapperError convertMacValueCalculationErrorToWrapperError(IngenicoMacValueCalculationResponseStatus ingenicoMacValueCalculationResponseStatus) { return null; }
    public static IngenicoRbaWrapperError convertNumericInputErrorToWrapperError(IngenicoNumericInputExitStatus ingenicoNumericInputExitStatus) { return null; }
    public static IngenicoRbaWrapperError convertEmvErrorCode(IngenicoEmvErrorResponseCode ingenicoEmvErrorResponseCode) { return null; }
}
