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

public interface IngenicoDefaultTransactionFlowListener { //GEN
    void onIgnoredEmvTransactionStart();
    void onIgnoredEmvTransactionEnd();
    void onIgnoredAuthResponse();
    void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> enumSet);
    void onGratuityEntryAvailable(IngenicoGratuityEntryResponse ingenicoGratuityEntryResponse);
    void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest ingenicoTransactionFlowAuthorizationRequest);
    void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest ingenicoEmvAuthorizationRequest);
    void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation ingenicoEmvAuthorizationConfirmation);
    void onEmvTransactionFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onEmvTransactionCompleted();
    void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse);
    void onSignatureRequired(IngenicoSignatureRequestReason ingenicoSignatureRequestReason);
    void onStatusUpdate(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus);
    void onLanguageChangedOnCardReader(ECLLanguageInformation languageInformation);
}
