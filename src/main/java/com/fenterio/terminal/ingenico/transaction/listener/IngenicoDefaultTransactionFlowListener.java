package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import java.util.EnumSet;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;

public interface IngenicoDefaultTransactionFlowListener {
    default void onIgnoredEmvTransactionStart() {}
    default void onIgnoredEmvTransactionEnd() {}
    default void onIgnoredAuthResponse() {}
    default void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> enumSet) {}
    default void onGratuityEntryAvailable(IngenicoGratuityEntryResponse ingenicoGratuityEntryResponse) {}
    default void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest ingenicoTransactionFlowAuthorizationRequest) {}
    default void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest ingenicoEmvAuthorizationRequest) {}
    default void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation ingenicoEmvAuthorizationConfirmation) {}
    default void onEmvTransactionFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onEmvTransactionCompleted() {}
    default void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse) {}
    default void onSignatureRequired(IngenicoSignatureRequestReason ingenicoSignatureRequestReason) {}
    default void onStatusUpdate(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus) {}
    default void onLanguageChangedOnCardReader(ECLLanguageInformation languageInformation) {}
}
