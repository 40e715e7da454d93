package com.fenterio.terminal.ingenico.error;

import com.ingenico.rba_sdk.ERROR_ID;
import com.fenterio.terminal.ingenico.IngenicoCardReadExitStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoNumericInputExitStatus;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureResponseStatus;

public class IngenicoRbaErrorMapper {
    //GEN
    public static IngenicoRbaWrapperError convertRbaErrorToWrapperError(ERROR_ID eRROR_ID) { return null; } //GEN
    public static IngenicoRbaWrapperError convertCardReadErrorToWrapperError(IngenicoCardReadExitStatus ingenicoCardReadExitStatus) { return null; } //GEN
    public static IngenicoRbaWrapperError convertShowFormErrorToWrapperError(IngenicoShowFormExitStatus ingenicoShowFormExitStatus) { return null; } //GEN
    public static IngenicoRbaWrapperError convertPinEntryErrorToWrapperError(IngenicoPinEntryResponseStatus ingenicoPinEntryResponseStatus) { return null; } //GEN
    public static IngenicoRbaWrapperError convertSignatureCaptureErrorToWrapperError(IngenicoSignatureCaptureResponseStatus ingenicoSignatureCaptureResponseStatus) { return null; } //GEN
    public static IngenicoRbaWrapperError convertMacValueCalculationErrorToWrapperError(IngenicoMacValueCalculationResponseStatus ingenicoMacValueCalculationResponseStatus) { return null; } //GEN??
    public static IngenicoRbaWrapperError convertNumericInputErrorToWrapperError(IngenicoNumericInputExitStatus ingenicoNumericInputExitStatus) { return null; } //GEN
    public static IngenicoRbaWrapperError convertEmvErrorCode(IngenicoEmvErrorResponseCode ingenicoEmvErrorResponseCode) { return null; } //GEN
}
