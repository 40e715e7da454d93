package com.fenterio.terminal.ingenico.error;

/**
 * An error reported by the RBA wrapper. Each group below is an enum of its own; every constant
 * carries the wrapper-wide {@link Code} that callers switch on.
 */
public interface IngenicoRbaWrapperError {

    Code getCode();

    enum Code {
        GeneralError, InvalidOperationParameters, ResponseTimeout, Fail, ErrorReturningResponse, InvalidInputFormat,
        BadRead, CancelledCardReadOnDevice, CardExpired, CardMustBeRemoved, CardNotYetValid, EncryptionFailure,
        EncryptionFailureToRetrieveKsn, InvalidCardReadPrompt, InvalidTrackData, MaxReadAttemptsExceeded, NoAvailableModes,
        RefreshStatusNoAllowed, AlreadyConnected, DeviceAlreadyPaired, DeviceFailedToPair, DeviceNotConnected, DeviceNotPaired,
        DevicePairingNotSupported, IoError, PairingInProgress, KeysInvalid, RbaNotInitialized, RuaNotInitialized, TerminalLocked,
        BatteryLow, DeviceHardReset, AmountTooLarge, AmountTooSmall, CancelledAmountVerificationOnDevice,
        CancelledLanguageSelectionOnDevice, CancelledQuickValueSelectionOnDevice, DeclinedGratuityOnDevice,
        InvalidForm, Declined, ButtonPressed, CancelledSignatureOnDevice, ButtonPressedSignature, InvalidSignaturePrompt,
        NoSignatureDataAvailable, UnableToSaveState, CanNotBeExecuted, OneOrMoreParamsHasInvalidId,
        OneOrMoreParamsWasNotUpdated, Success, UnknownError, AccountNumberMismatch, AccountNumberNotProvided,
        CancelledPinEntryOnDevice, InvalidKeyIndex, InvalidPrompt, InvalidPinEntryPrompt, PinKeyPressed, PinLengthTooShort,
        RequestDeclined, CardDeclined, ConfigurationUpdateFailed, ModelNotSupported, KeysNotProvided, WriteKeysFileFailed,
        ApplicationBlocked, CardApplicationBlocked, CardBlocked, CardDataInvalid, CardDataInvalidNoFallback,
        CardApplicationExpired, CardNotSupported, CardRemoved, DuplicateAid, CardholderVerificationFailed,
        CardholderVerificationNotSpecified, TransactionTypeInvalidOrNotSpecified, MacSessionKeyLengthInvalid,
        MacSessionKeyNotLoaded, OriginalMacValueNotInvalid, MacValueCalculationFailure, MacValueSecurityAppError,
        MacValueVerificationFailure, RebootTimeAlreadySet, RebootTimeInvalid, RebootTimeNotSupportedForDevice,
        MessageTypeNotProvided, PinSessionKeyLoadFailure, PinSessionKeyNotLoaded, CancelledNumericInputOnDevice
    }

    enum GeneralError implements IngenicoRbaWrapperError {
        GeneralError(Code.GeneralError), InvalidOperationParameters(Code.InvalidOperationParameters),
        TimeOut(Code.ResponseTimeout), Fail(Code.Fail), ErrorReturningResponse(Code.ErrorReturningResponse),
        InvalidInputFormat(Code.InvalidInputFormat), TerminalLocked(Code.TerminalLocked);
        private final Code code;
        GeneralError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum CardReadError implements IngenicoRbaWrapperError {
        BadRead(Code.BadRead), CancelledOnDevice(Code.CancelledCardReadOnDevice), CardExpired(Code.CardExpired),
        CardMustBeRemoved(Code.CardMustBeRemoved), CardNotYetValid(Code.CardNotYetValid),
        EncryptionFailure(Code.EncryptionFailure), EncryptionFailureToRetrieveKsn(Code.EncryptionFailureToRetrieveKsn),
        InvalidPrompt(Code.InvalidCardReadPrompt), InvalidTrackData(Code.InvalidTrackData),
        MaxReadAttemptsExceeded(Code.MaxReadAttemptsExceeded), NoAvailableModes(Code.NoAvailableModes),
        RefreshStatusNoAllowed(Code.RefreshStatusNoAllowed), CardDeclined(Code.CardDeclined);
        private final Code code;
        CardReadError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum CommunicationError implements IngenicoRbaWrapperError {
        AlreadyConnected(Code.AlreadyConnected), DeviceAlreadyPaired(Code.DeviceAlreadyPaired),
        DeviceFailedToPair(Code.DeviceFailedToPair), DeviceNotConnected(Code.DeviceNotConnected),
        DeviceNotPaired(Code.DeviceNotPaired), DevicePairingNotSupported(Code.DevicePairingNotSupported),
        IoError(Code.IoError), PairingInProgress(Code.PairingInProgress);
        private final Code code;
        CommunicationError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum ConfigurationError implements IngenicoRbaWrapperError {
        KeysInvalid(Code.KeysInvalid), RbaNotInitialized(Code.RbaNotInitialized), RuaNotInitialized(Code.RuaNotInitialized);
        private final Code code;
        ConfigurationError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum DeviceError implements IngenicoRbaWrapperError {
        BatteryLow(Code.BatteryLow), DeviceHardReset(Code.DeviceHardReset);
        private final Code code;
        DeviceError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum AmountVerificationError implements IngenicoRbaWrapperError {
        AmountTooLarge(Code.AmountTooLarge), AmountTooSmall(Code.AmountTooSmall),
        CancelledOnDevice(Code.CancelledAmountVerificationOnDevice);
        private final Code code;
        AmountVerificationError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum GratuityFlowError implements IngenicoRbaWrapperError {
        CancelledLanguageSelectionOnDevice(Code.CancelledLanguageSelectionOnDevice),
        CancelledQuickValueSelectionOnDevice(Code.CancelledQuickValueSelectionOnDevice),
        DeclinedGratuityOnDevice(Code.DeclinedGratuityOnDevice);
        private final Code code;
        GratuityFlowError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum ShowFormError implements IngenicoRbaWrapperError {
        InvalidForm(Code.InvalidForm), Declined(Code.Declined), ButtonPressed(Code.ButtonPressed);
        private final Code code;
        ShowFormError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum SignatureCaptureError implements IngenicoRbaWrapperError {
        CancelledOnDevice(Code.CancelledSignatureOnDevice), ButtonPressed(Code.ButtonPressedSignature),
        InvalidPrompt(Code.InvalidSignaturePrompt), NoSignatureDataAvailable(Code.NoSignatureDataAvailable),
        UnableToSaveState(Code.UnableToSaveState);
        private final Code code;
        SignatureCaptureError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum WriteConfigurationParameterError implements IngenicoRbaWrapperError {
        CanNotBeExecuted(Code.CanNotBeExecuted), OneOrMoreParamsHasInvalidId(Code.OneOrMoreParamsHasInvalidId),
        OneOrMoreParamsWasNotUpdated(Code.OneOrMoreParamsWasNotUpdated), Success(Code.Success),
        UnknownError(Code.UnknownError);
        private final Code code;
        WriteConfigurationParameterError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum PinEntryError implements IngenicoRbaWrapperError {
        AccountNumberMismatch(Code.AccountNumberMismatch), AccountNumberNotProvided(Code.AccountNumberNotProvided),
        CancelledOnDevice(Code.CancelledPinEntryOnDevice), InvalidKeyIndex(Code.InvalidKeyIndex),
        InvalidPrompt(Code.InvalidPinEntryPrompt), PinKeyPressed(Code.PinKeyPressed),
        PinLengthTooShort(Code.PinLengthTooShort), RequestDeclined(Code.RequestDeclined);
        private final Code code;
        PinEntryError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum ConfigurationUpdateError implements IngenicoRbaWrapperError {
        ConfigurationUpdateFailed(Code.ConfigurationUpdateFailed), ModelNotSupported(Code.ModelNotSupported);
        private final Code code;
        ConfigurationUpdateError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum KeysUpdateError implements IngenicoRbaWrapperError {
        KeysNotProvided(Code.KeysNotProvided), WriteKeysFileFailed(Code.WriteKeysFileFailed);
        private final Code code;
        KeysUpdateError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum EmvError implements IngenicoRbaWrapperError {
        ApplicationBlocked(Code.ApplicationBlocked), CardApplicationBlocked(Code.CardApplicationBlocked),
        CardApplicationExpired(Code.CardApplicationExpired), CardBlocked(Code.CardBlocked),
        CardDataInvalid(Code.CardDataInvalid), CardDataInvalidNoFallback(Code.CardDataInvalidNoFallback),
        CardNotSupported(Code.CardNotSupported), CardRemoved(Code.CardRemoved), DuplicateAid(Code.DuplicateAid),
        ResponseTimeout(Code.ResponseTimeout);
        private final Code code;
        EmvError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum TransactionError implements IngenicoRbaWrapperError {
        CardholderVerificationFailed(Code.CardholderVerificationFailed),
        CardholderVerificationNotSpecified(Code.CardholderVerificationNotSpecified),
        TransactionTypeInvalidOrNotSpecified(Code.TransactionTypeInvalidOrNotSpecified);
        private final Code code;
        TransactionError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum MacSecurityError implements IngenicoRbaWrapperError {
        MacSessionKeyLengthInvalid(Code.MacSessionKeyLengthInvalid), MacSessionKeyNotLoaded(Code.MacSessionKeyNotLoaded),
        OriginalMacValueNotInvalid(Code.OriginalMacValueNotInvalid), MacValueCalculationFailure(Code.MacValueCalculationFailure),
        MacValueSecurityAppError(Code.MacValueSecurityAppError), MacValueVerificationFailure(Code.MacValueVerificationFailure);
        private final Code code;
        MacSecurityError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum SetDailyRebootTimeError implements IngenicoRbaWrapperError {
        RebootTimeAlreadySet(Code.RebootTimeAlreadySet), RebootTimeInvalid(Code.RebootTimeInvalid),
        RebootTimeNotSupportedForDevice(Code.RebootTimeNotSupportedForDevice);
        private final Code code;
        SetDailyRebootTimeError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum PredefinedMessageError implements IngenicoRbaWrapperError {
        MessageTypeNotProvided(Code.MessageTypeNotProvided);
        private final Code code;
        PredefinedMessageError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum PinSecurityError implements IngenicoRbaWrapperError {
        LoadFailure(Code.PinSessionKeyLoadFailure), KeyNotLoaded(Code.PinSessionKeyNotLoaded);
        private final Code code;
        PinSecurityError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }

    enum NumericInputError implements IngenicoRbaWrapperError {
        CancelledNumericInputOnDevice(Code.CancelledNumericInputOnDevice);
        private final Code code;
        NumericInputError(Code code) { this.code = code; }
        @Override public Code getCode() { return code; }
    }
}
