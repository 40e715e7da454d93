package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * An error of the commerce library. It may carry the gateway errors it was mapped from.
 */
public class ECLCommerceError implements ECCError {

    public enum Codes {
        ECLNone,
        ECLAccountInvalidCredentials,
        ECLAccountInvalidVendorInfo,
        ECLAccountRetrievalInProgress,
        ECLCardPresenceNotSpecified,
        ECLCardReaderAmountTooLarge,
        ECLCardReaderAmountTooSmall,
        ECLCardReaderAmountVerificationError,
        ECLCardReaderCanceled,
        ECLCardReaderCannotAcceptCards,
        ECLCardReaderCannotConnect,
        ECLCardReaderCardDataInvalid,
        ECLCardReaderCommunicationProblem,
        ECLCardReaderConfigurationUpdateFailed,
        ECLCardReaderDailyRebootTimeAlreadySet,
        ECLCardReaderDailyRebootTimeInvalid,
        ECLCardReaderDailyRebootTimeNotSupportedForDevice,
        ECLCardReaderDisconnected,
        ECLCardReaderDisconnecting,
        ECLCardReaderEmvTlvTranslationFailure,
        ECLCardReaderEncryptionFailure,
        ECLCardReaderError,
        ECLCardReaderFailedToReadCard,
        ECLCardReaderFormDeclined,
        ECLCardReaderFormError,
        ECLCardReaderFormTypeNotSupported,
        ECLCardReaderInvalidMessage,
        ECLCardReaderInvalidPrompt,
        ECLCardReaderKeysUpdateNotProvided,
        ECLCardReaderMacSessionKeyLoadFailure,
        ECLCardReaderMacValueCalculationFailure,
        ECLCardReaderMacValueCalculationSecurityAppError,
        ECLCardReaderMacValueCalculationSessionKeyLengthInvalid,
        ECLCardReaderMacValueCalculationSessionKeyNotLoaded,
        ECLCardReaderMacValueVerificationFailure,
        ECLCardReaderMaxCardReadsExceeded,
        ECLCardReaderModelNotSupported,
        ECLCardReaderNoCardReadInProgress,
        ECLCardReaderNoSignatureData,
        ECLCardReaderNotConnected,
        ECLCardReaderNotInitialized,
        ECLCardReaderNotPaired,
        ECLCardReaderPinAccountMismatch,
        ECLCardReaderPinInvalidKeyIndex,
        ECLCardReaderPinNoAccount,
        ECLCardReaderPinRequestDeclined,
        ECLCardReaderPinSessionKeyLoadFailure,
        ECLCardReaderPinTooShort,
        ECLCardReaderRebootRequired,
        ECLCardReaderRefreshStatusNotAllowed,
        ECLCardReaderSearchInProgress,
        ECLCardReaderSignatureError,
        ECLCardReaderTimeOut,
        ECLCardReaderUnavailable,
        ECLCardReaderUnsupportedFeature,
        ECLCardReaderWriteKeysFileFailed,
        ECLDevicePairingNotSupported,
        ECLDeviceRooted,
        ECLIllegalArgument,
        ECLInvalidAccountListener,
        ECLInvalidProxyCredentials,
        ECLMerchantRetrievalNotSent,
        ECLNoAccount,
        ECLOperationNotAllowedUnsecuredChannel,
        ECLPrinterCommunicationFailure,
        ECLSecurityLibraryNotFound,
        ECLSignatureTransactionFailed,
        ECLStringTablesNotFound,
        ECLTlvLibraryNotFound,
        ECLTransactionAlreadyCompleted,
        ECLTransactionAmountInvalid,
        ECLTransactionAvsAddressCharLimitExceeded,
        ECLTransactionAvsZipCharLimitExceeded,
        ECLTransactionCanceled,
        ECLTransactionCardApplicationBlocked,
        ECLTransactionCardApplicationExpired,
        ECLTransactionCardNeedsRemoval,
        ECLTransactionCardNotSupported,
        ECLTransactionCardReaderNoneAvailable,
        ECLTransactionCardRemoved,
        ECLTransactionCardholderVerificationFailed,
        ECLTransactionCardholderVerificationNotSpecified,
        ECLTransactionDeclined,
        ECLTransactionDescriptionLimitExceeded,
        ECLTransactionEmailInvalid,
        ECLTransactionEmailNotConfigured,
        ECLTransactionEmvApplicationBlocked,
        ECLTransactionFailedDueToRule,
        ECLTransactionFailure,
        ECLTransactionFieldTooLong,
        ECLTransactionIncorrectContinuation,
        ECLTransactionInvalidCardNumber,
        ECLTransactionInvalidCardPresentIndicator,
        ECLTransactionInvalidCredentials,
        ECLTransactionInvalidCvv2,
        ECLTransactionInvalidExpiry,
        ECLTransactionInvalidTerminalConfiguration,
        ECLTransactionInvalidToken,
        ECLTransactionInvalidTransactionForAccount,
        ECLTransactionInvalidTransactionRequest,
        ECLTransactionMerchantReferenceIdCharLimitExceeded,
        ECLTransactionMissingCvv2,
        ECLTransactionNotCommitted,
        ECLTransactionNotRefundable,
        ECLTransactionReceiptNotSent,
        ECLTransactionReceiptValidationNoEmailAddress,
        ECLTransactionReceiptValidationNoPhoneNumber,
        ECLTransactionReceiptValidationUnsupportedOutputType,
        ECLTransactionRefundExceedsAmountAllowed,
        ECLTransactionRequestBad,
        ECLTransactionRequiresPin,
        ECLTransactionResponseBad,
        ECLTransactionResponseWrongRecipient,
        ECLTransactionSearchFailure,
        ECLTransactionSearchRequestBad,
        ECLTransactionSignatureCancelled,
        ECLTransactionSignatureServerRejected,
        ECLTransactionStoreTokenFailure,
        ECLTransactionTaxAmountExceedsBaseAmount,
        ECLTransactionTipNotAllowedForAccount,
        ECLTransactionTokenGenerationFailure,
        ECLTransactionUnavailable,
        ECLTransactionUnsupportedCurrency,
        ECLTransactionValidationItemQuantityMaxDecimalPlacesExceeded,
        ECLTransactionValidationWrongCurrency,
        ECLTransactionVoid,
        ECLTransportCommunicationFailure,
        ECLUnableToInitialize,
        ECLUnsupportedSignatureFormat
    }

    private static final EnumSet<Codes> CONNECTION_FAILURES = EnumSet.of(Codes.ECLTransportCommunicationFailure,
            Codes.ECLCardReaderCommunicationProblem, Codes.ECLCardReaderNotConnected, Codes.ECLCardReaderDisconnected,
            Codes.ECLCardReaderCannotConnect);

    private final Codes code;
    private final List<ECCError> underlyingErrors;

    public ECLCommerceError(Codes code) {
        this(code, Collections.<ECCError>emptyList());
    }

    private ECLCommerceError(Codes code, List<ECCError> underlyingErrors) {
        this.code = code;
        this.underlyingErrors = underlyingErrors;
    }

    /** An error for the code that keeps the gateway errors behind it. */
    public static ECCError create(Codes code, List<ECLConvergeError> convergeErrors) {
        List<ECCError> errors = new ArrayList<>();
        if (convergeErrors != null) {
            errors.addAll(convergeErrors);
        }
        return new ECLCommerceError(code, Collections.unmodifiableList(errors));
    }

    public Codes getCode() {
        return code;
    }

    public List<ECCError> getUnderlyingErrors() {
        return underlyingErrors;
    }

    /** The gateway or the card reader could not be reached, as opposed to a refusal. */
    public boolean indicatesConnectionFailure() {
        return CONNECTION_FAILURES.contains(code);
    }

    @Override
    public String getDebugDescription() {
        StringBuilder text = new StringBuilder(code.name());
        for (ECCError error : underlyingErrors) {
            text.append("; ").append(error.getDebugDescription());
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return getDebugDescription();
    }
}
