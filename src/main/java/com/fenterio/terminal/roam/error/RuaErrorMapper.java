/*
 * Translates an error code from the card reader library into this project's wrapper error type. It
 * falls back to a general error when the code is null or has no specific mapping. One static
 * method switches on the code's ordinal and returns one wrapper constant per group of ordinals. It
 * keeps no state, so calls need no particular order.
 */
package com.fenterio.terminal.roam.error;

import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;

public class RuaErrorMapper {
    /**
     * Never returns null: a null argument skips the switch and yields GeneralError.GeneralError,
     * the same value as any unmatched ordinal.
     */
    public static RuaWrapperError convertRuaErrorToWrapperError(ErrorCode error) {
        // This starting value is what survives when error is null, because the switch is then
        // never entered.
        RuaWrapperError BundleSource = RuaWrapperError.GeneralError.GeneralError;
        if (error != null) {
            // Mapped by the ordinal of the reader library's error code
            switch (error.ordinal()) {
                // An ordinal is the zero-based position of a constant in ErrorCode's declaration.
                // Inserting or reordering constants there shifts every case below, so these
                // numbers must follow that enum's declaration order. For example, the constant
                // declared third has ordinal 2 and maps to TimeOut.
                case 0:
                case 6:
                case 7:
                case 22:
                    BundleSource = RuaWrapperError.CommunicationError.IoError;
                    break;

                case 2:
                    BundleSource = RuaWrapperError.GeneralError.TimeOut;
                    break;

                case 3:
                case 4:
                case 38:
                case 75:
                    BundleSource = RuaWrapperError.CardReadError.BadRead;
                    break;

                case 13:
                case 15:
                    BundleSource = RuaWrapperError.CardReadError.EncryptionFailureToRetrieveKsn;
                    break;

                case 24:
                    BundleSource = RuaWrapperError.ConfigurationError.RuaNotInitialized;
                    break;

                // These three ordinals are listed explicitly but give the same result as the
                // default branch.
                case 5:
                case 32:
                case 23:
                    BundleSource = RuaWrapperError.GeneralError.GeneralError;
                    break;

                // The contiguous run of ordinals 64 through 71 all collapse to a single
                // KeysInvalid result.
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                    BundleSource = RuaWrapperError.ConfigurationError.KeysInvalid;
                    break;

                case 57:
                    BundleSource = RuaWrapperError.DeviceError.BatteryLow;
                    break;

                case 33:
                case 39:
                case 40:
                    BundleSource = RuaWrapperError.EmvError.CardNotSupported;
                    break;

                case 45:
                    BundleSource = RuaWrapperError.EmvError.DuplicateAid;
                    break;

                case 46:
                    BundleSource = RuaWrapperError.EmvError.CardApplicationBlocked;
                    break;
                case 47:
                    BundleSource = RuaWrapperError.EmvError.CardBlocked;
                    break;

                case 48:
                    BundleSource = RuaWrapperError.CardReadError.MaxReadAttemptsExceeded;
                    break;

                case 58:
                    BundleSource = RuaWrapperError.CardReadError.CardExpired;
                    break;

                case 59:
                    BundleSource = RuaWrapperError.CardReadError.CardNotYetValid;
                    break;

                // Label order inside a group does not matter: 85, 72, 73 and 74 all reach the same
                // assignment.
                case 85:
                case 72:
                case 73:
                case 74:
                    BundleSource = RuaWrapperError.CardReadError.EncryptionFailure;
                    break;

                case 60:
                    BundleSource = RuaWrapperError.CardReadError.InvalidTrackData;
                    break;

                // Ordinals 28 and 12 both map to InvalidOperationParameters despite their distance
                // in the enum.
                case 28:
                case 12:
                    BundleSource = RuaWrapperError.GeneralError.InvalidOperationParameters;
                    break;

                case 36:
                    BundleSource = RuaWrapperError.EmvError.CardDataInvalid;
                    break;

                case 25:
                    BundleSource = RuaWrapperError.CommunicationError.DeviceNotConnected;
                    break;

                case 51:
                    BundleSource = RuaWrapperError.CardReadError.CardMustBeRemoved;
                    break;

                case 31:
                    BundleSource = RuaWrapperError.CardReadError.CancelledOnDevice;
                    break;

                case 30:
                    BundleSource = RuaWrapperError.EmvError.ResponseTimeout;
                    break;

                // Any ordinal not listed above, such as 1, 8 or 76, ends here and is reported as a
                // general error.
                default:
                    BundleSource = RuaWrapperError.GeneralError.GeneralError;
                    break;
            }
        }
        return BundleSource;
    }
}
