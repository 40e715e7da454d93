/*
 * Translates an Ingenico RBA wrapper error into an ECLCommerceError in two stages. First a switch
 * on the error's code picks a specific commerce code, and several device codes can share one
 * result. Codes without an entry, including those listed just before default, leave the result
 * null. The runtime type of the error then selects a category-level code, and any other type gets
 * the generic card reader error. A null input returns that same generic error at once, and the
 * class holds no state between calls.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Convert the RBA wrapper error to a commerce error.
 */

class RBAWrapperErrorToCommerceError {

    /**
     * Convert the RBA wrapper error to a commerce error.
     *
     * @param wrapperError The RBA wrapper error to convert.
     * @return The converted commerce error.
     */
    public static ECLCommerceError convert(final IngenicoRbaWrapperError wrapperError)
    {
        // A null error is never dereferenced: the caller still receives an error carrying the
        // generic card reader code, so convert does not return null for null input.
        if (wrapperError == null) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError);
        }
        // This is declared final with no initializer, so the compiler checks that each path
        // assigns it exactly once. Each case ends in break, because falling through into a second
        // assignment would not compile. The default branch also guarantees it is assigned before
        // it is read.
        final ECLCommerceError.Codes code;
        // The switch runs on the enum value returned by getCode(); under Java's rules a null code
        // would throw NullPointerException here, before any case or the fallback runs.
        switch(wrapperError.getCode()) {
            // Six cancellation and button-press codes collapse into one canceled code, so the
            // result does not say which prompt or screen was abandoned.
            case CancelledSignatureOnDevice:
            case CancelledAmountVerificationOnDevice:
            case CancelledPinEntryOnDevice:
            case ButtonPressed:
            case CancelledCardReadOnDevice:
            case ButtonPressedSignature:
                code = ECLCommerceError.Codes.ECLCardReaderCanceled;
                break;
            // Each invalid-prompt variant, whether for signature, PIN entry, card read or general
            // use, maps to the single invalid-prompt code.
            case InvalidSignaturePrompt:
            case InvalidPrompt:
            case InvalidPinEntryPrompt:
            case InvalidCardReadPrompt:
                code = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
                break;
            case NoSignatureDataAvailable:
                code = ECLCommerceError.Codes.ECLCardReaderNoSignatureData;
                break;
            // UnableToSaveState is reported as a signature error rather than as a generic device
            // or configuration error.
            case UnableToSaveState:
                code = ECLCommerceError.Codes.ECLCardReaderSignatureError;
                break;
            case BadRead:
                code = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
                break;
            case EncryptionFailure:
                code = ECLCommerceError.Codes.ECLCardReaderEncryptionFailure;
                break;
            // PinKeyPressed shares the outcome of CardDeclined, so it surfaces as a declined
            // transaction rather than as a cancellation.
            case CardDeclined:
            case PinKeyPressed:
                code = ECLCommerceError.Codes.ECLTransactionDeclined;
                break;
            case CardMustBeRemoved:
                code = ECLCommerceError.Codes.ECLTransactionCardNeedsRemoval;
                break;
            case NoAvailableModes:
                code = ECLCommerceError.Codes.ECLCardReaderCannotAcceptCards;
                break;
            case IoError:
                code = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
                break;
            case AlreadyConnected:
                code = ECLCommerceError.Codes.ECLCardReaderCannotConnect;
                break;
            case DeviceNotConnected:
                code = ECLCommerceError.Codes.ECLCardReaderNotConnected;
                break;
            case DeviceNotPaired:
                code = ECLCommerceError.Codes.ECLCardReaderNotPaired;
                break;
            case RbaNotInitialized:
                code = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
                break;
            case TerminalLocked:
                code = ECLCommerceError.Codes.ECLCardReaderUnavailable;
                break;
            // GeneralError maps directly to the same generic code that the null input and the
            // final fallback produce.
            case GeneralError:
                code = ECLCommerceError.Codes.ECLCardReaderError;
                break;
            case AccountNumberMismatch:
                code = ECLCommerceError.Codes.ECLCardReaderPinAccountMismatch;
                break;
            case AccountNumberNotProvided:
                code = ECLCommerceError.Codes.ECLCardReaderPinNoAccount;
                break;
            case InvalidKeyIndex:
                code = ECLCommerceError.Codes.ECLCardReaderPinInvalidKeyIndex;
                break;
            case PinLengthTooShort:
                code = ECLCommerceError.Codes.ECLCardReaderPinTooShort;
                break;
            // RequestDeclined yields a PIN-specific declined code, which is distinct from
            // CardDeclined above and from the form-level Declined below.
            case RequestDeclined:
                code = ECLCommerceError.Codes.ECLCardReaderPinRequestDeclined;
                break;
            case MessageTypeNotProvided:
                code = ECLCommerceError.Codes.ECLCardReaderInvalidMessage;
                break;
            case InvalidForm:
                code = ECLCommerceError.Codes.ECLCardReaderFormTypeNotSupported;
                break;
            case Declined:
                code = ECLCommerceError.Codes.ECLCardReaderFormDeclined;
                break;
            case AmountTooLarge:
                code = ECLCommerceError.Codes.ECLCardReaderAmountTooLarge;
                break;
            case AmountTooSmall:
                code = ECLCommerceError.Codes.ECLCardReaderAmountTooSmall;
                break;
            case ResponseTimeout:
                code = ECLCommerceError.Codes.ECLCardReaderTimeOut;
                break;
            case CardRemoved:
                code = ECLCommerceError.Codes.ECLTransactionCardRemoved;
                break;
            case CardNotSupported:
                code = ECLCommerceError.Codes.ECLTransactionCardNotSupported;
                break;
            case ApplicationBlocked:
                code = ECLCommerceError.Codes.ECLTransactionEmvApplicationBlocked;
                break;
            case CardApplicationBlocked:
                code = ECLCommerceError.Codes.ECLTransactionCardApplicationBlocked;
                break;
            // Both invalid-card-data variants give the same code, so whether fallback was allowed
            // is not carried into the commerce error.
            case CardDataInvalid:
            case CardDataInvalidNoFallback:
                code = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
                break;
            case CardApplicationExpired:
                code = ECLCommerceError.Codes.ECLTransactionCardApplicationExpired;
                break;
            case CardholderVerificationFailed:
                code = ECLCommerceError.Codes.ECLTransactionCardholderVerificationFailed;
                break;
            case CardholderVerificationNotSpecified:
                code = ECLCommerceError.Codes.ECLTransactionCardholderVerificationNotSpecified;
                break;
            case KeysNotProvided:
                code = ECLCommerceError.Codes.ECLCardReaderKeysUpdateNotProvided;
                break;
            case WriteKeysFileFailed:
                code = ECLCommerceError.Codes.ECLCardReaderWriteKeysFileFailed;
                break;
            case ConfigurationUpdateFailed:
                code = ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed;
                break;
            case MaxReadAttemptsExceeded:
                code = ECLCommerceError.Codes.ECLCardReaderMaxCardReadsExceeded;
                break;
            case ModelNotSupported:
                code = ECLCommerceError.Codes.ECLCardReaderModelNotSupported;
                break;
            case MacValueCalculationFailure:
                code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationFailure;
                break;
            case MacValueSecurityAppError:
                code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSecurityAppError;
                break;
            case MacValueVerificationFailure:
                code = ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure;
                break;
            case MacSessionKeyNotLoaded:
                 code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyNotLoaded;
                break;
            case MacSessionKeyLengthInvalid:
                code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyLengthInvalid;
                break;
            case PinSessionKeyLoadFailure:
                code = ECLCommerceError.Codes.ECLCardReaderPinSessionKeyLoadFailure;
                break;
            case PinSessionKeyNotLoaded:
                code = ECLCommerceError.Codes.ECLCardReaderMacSessionKeyLoadFailure;
                break;
            case RefreshStatusNoAllowed:
                code = ECLCommerceError.Codes.ECLCardReaderRefreshStatusNotAllowed;
                break;
            case RebootTimeAlreadySet:
                code = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeAlreadySet;
                break;
            case RebootTimeInvalid:
                code = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeInvalid;
                break;
            case RebootTimeNotSupportedForDevice:
                code = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeNotSupportedForDevice;
                break;
            // These six codes, like any code not named in a case, reach the default branch and
            // leave code null. The category checks after the switch then choose the result.
            case InvalidOperationParameters:
            case Fail:
            case CancelledNumericInputOnDevice:
            case ErrorReturningResponse:
            case InvalidInputFormat:
            case DeviceHardReset:
            default:
                code = null;
                break;
        }
        // The value is copied into a non-final local because the fallback below may reassign it,
        // which the final code variable does not allow.
        ECLCommerceError.Codes convertedCode = code;
        // No direct mapping: fall back on the category of the wrapper error
        if (convertedCode == null) {
            // The checks run in this order, and the first matching type decides. For example, a
            // SignatureCaptureError whose code is Fail gets null from the switch, so this branch
            // turns it into ECLCardReaderSignatureError.
            if (wrapperError instanceof IngenicoRbaWrapperError.SignatureCaptureError) {
                convertedCode = ECLCommerceError.Codes.ECLCardReaderSignatureError;
            } else if (wrapperError instanceof IngenicoRbaWrapperError.CardReadError) {
                // A card-read error whose code is unmapped is reported the same way as a direct
                // BadRead code.
                convertedCode = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
            } else if (wrapperError instanceof IngenicoRbaWrapperError.CommunicationError) {
                // A communication error with no direct mapping is treated like IoError and becomes
                // a communication problem.
                convertedCode = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
            } else if (wrapperError instanceof IngenicoRbaWrapperError.ConfigurationError) {
                // An unmapped configuration error is reported as reader not initialized, the same
                // code as a direct RbaNotInitialized.
                convertedCode = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
            } else if (wrapperError instanceof IngenicoRbaWrapperError.DeviceError) {
                // An unmapped device error becomes unavailable, matching the direct mapping for
                // TerminalLocked.
                convertedCode = ECLCommerceError.Codes.ECLCardReaderUnavailable;
            } else if (wrapperError instanceof IngenicoRbaWrapperError.ShowFormError) {
                // Within this method, ECLCardReaderFormError is produced only here, since no
                // switch case assigns it.
                convertedCode = ECLCommerceError.Codes.ECLCardReaderFormError;
            } else if (wrapperError instanceof IngenicoRbaWrapperError.AmountVerificationError) {
                // ECLCardReaderAmountVerificationError is likewise produced only by this fallback.
                // CancelledAmountVerificationOnDevice is still caught earlier as a cancellation.
                convertedCode = ECLCommerceError.Codes.ECLCardReaderAmountVerificationError;
            } else {
                // Any other error type whose code has no mapping ends with the generic card reader
                // error.
                convertedCode = ECLCommerceError.Codes.ECLCardReaderError;
            }
        }
        // A new ECLCommerceError is built on every call, and only the chosen code is passed to its
        // constructor.
        return new ECLCommerceError(convertedCode);
    }
}
