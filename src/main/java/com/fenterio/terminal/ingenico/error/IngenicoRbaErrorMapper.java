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

    public static GeneralError convertRbaErrorToWrapperError(ERROR_ID eRROR_ID) { return null; }
    public static IngenicoRbaWrapperError convertCardReadErrorToWrapperError(IngenicoCardReadExitStatus ingenicoCardReadExitStatus) { return null; }
    public static IngenicoRbaWrapperError convertShowFormErrorToWrapperError(IngenicoShowFormExitStatus ingenicoShowFormExitStatus) { return null; }
    public static IngenicoRbaWrapperError convertPinEntryErrorToWrapperError(IngenicoPinEntryResponseStatus ingenicoPinEntryResponseStatus) { return null; }
    public static IngenicoRbaWrapperError convertSignatureCaptureErrorToWrapperError(IngenicoSignatureCaptureResponseStatus ingenicoSignatureCaptureResponseStatus) { return null; }
    public static IngenicoRbaWrapperError convertMacValueCalculationErrorToWrapperError(IngenicoMacValueCalculationResponseStatus ingenicoMacValueCalculationResponseStatus) { return null; }
    public static IngenicoRbaWrapperError convertNumericInputErrorToWrapperError(IngenicoNumericInputExitStatus ingenicoNumericInputExitStatus) { return null; }
    public static IngenicoRbaWrapperError convertEmvErrorCode(IngenicoEmvErrorResponseCode ingenicoEmvErrorResponseCode) { return null; }
}
