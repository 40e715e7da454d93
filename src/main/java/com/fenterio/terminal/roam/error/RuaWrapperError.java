package com.fenterio.terminal.roam.error;

/**
 * An error reported by the Roam reader wrapper, grouped like the RBA wrapper's errors. Every
 * constant knows its group and its own name as its code.
 */
public interface RuaWrapperError {

    /** The group name and the constant name, e.g. "CardReadError.BadRead". */
    String getCode();

    enum CardReadError implements RuaWrapperError {
        BadRead, CancelledOnDevice, CardExpired, CardMustBeRemoved, CardNotYetValid, EncryptionFailure, EncryptionFailureToRetrieveKsn, InvalidTrackData, MaxReadAttemptsExceeded;

        @Override
        public String getCode() {
            return "CardReadError." + name();
        }
    }

    enum CommunicationError implements RuaWrapperError {
        DeviceFailedToPair, DeviceNotConnected, DevicePairingNotSupported, IoError, PairingInProgress, AlreadyConnected, DeviceAlreadyPaired;

        @Override
        public String getCode() {
            return "CommunicationError." + name();
        }
    }

    enum ConfigurationError implements RuaWrapperError {
        KeysInvalid, RuaNotInitialized;

        @Override
        public String getCode() {
            return "ConfigurationError." + name();
        }
    }

    enum DeviceError implements RuaWrapperError {
        BatteryLow;

        @Override
        public String getCode() {
            return "DeviceError." + name();
        }
    }

    enum EmvError implements RuaWrapperError {
        CardApplicationBlocked, CardBlocked, CardDataInvalid, CardNotSupported, DuplicateAid, ResponseTimeout;

        @Override
        public String getCode() {
            return "EmvError." + name();
        }
    }

    enum GeneralError implements RuaWrapperError {
        GeneralError, InvalidOperationParameters, TimeOut;

        @Override
        public String getCode() {
            return "GeneralError." + name();
        }
    }

}
