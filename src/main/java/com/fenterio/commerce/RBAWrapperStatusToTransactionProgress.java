/*
 * Translates a transaction status reported by the Ingenico RBA wrapper into the commerce-side
 * ECLTransactionProgress value through one static switch. Most statuses map to the progress
 * constant of the same name, and a few are renamed. Any status without a case is logged at debug
 * level and returned as null. The class holds no state besides its logger, so calls do not affect
 * one another.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RBAWrapperStatusToTransactionProgress {

    /**
     * Used only by the default branch, to record statuses that have no mapping.
     */
    private static final Logger logger = LoggerFactory.getLogger(RBAWrapperStatusToTransactionProgress.class);

    /**
     * Returns the matching ECLTransactionProgress or null, so callers must handle null for any
     * status not listed below. A null status throws NullPointerException at the switch, because a
     * switch on an enum dereferences its argument before any case is chosen.
     */
    public static ECLTransactionProgress convert(IngenicoRbaWrapperStatus status) {
        // Declared without a value; every branch, default included, assigns it before the single
        // return, and the compiler checks this as definite assignment.
        ECLTransactionProgress eclTransactionProgress;

        // The compiler does not require this switch to be exhaustive, so a constant later added to
        // IngenicoRbaWrapperStatus compiles without a case here, falls into default and returns
        // null. Each case names an ECLTransactionProgress constant, so removing or renaming one on
        // the commerce side breaks the build instead of silently changing the mapping.
        switch(status) {
            // UNDEFINED maps to the commerce UNDEFINED value, which is distinct from the null
            // returned for statuses that have no case.
            case UNDEFINED:
                eclTransactionProgress = ECLTransactionProgress.UNDEFINED;
                break;

            case ONLINE_AUTHORISATION:
                eclTransactionProgress = ECLTransactionProgress.ONLINE_AUTHORISATION;
                break;

            case CARD_ENTRY_PROMPTED:
                eclTransactionProgress = ECLTransactionProgress.CARD_ENTRY_PROMPTED;
                break;

            case BAD_CARD_ENTRY_PROMPTED:
                eclTransactionProgress = ECLTransactionProgress.BAD_CARD_ENTRY_PROMPTED;
                break;

            // CARD_READ_ERROR, CARD_READ_DECLINED and CARD_INSERT_ERROR each stay separate values,
            // so the commerce side receives the same distinction the wrapper made.
            case CARD_READ_ERROR:
                eclTransactionProgress = ECLTransactionProgress.CARD_READ_ERROR;
                break;

            case CARD_READ_DECLINED:
                eclTransactionProgress = ECLTransactionProgress.CARD_READ_DECLINED;
                break;

            case CARD_INSERT_ERROR:
                eclTransactionProgress = ECLTransactionProgress.CARD_INSERT_ERROR;
                break;

            case CARD_REMOVE_PROMPTED:
                eclTransactionProgress = ECLTransactionProgress.CARD_REMOVE_PROMPTED;
                break;

            // Renamed: CARD_REMOVED becomes SMARTCARD_REMOVED, so convert(CARD_REMOVED) and
            // convert(SMARTCARD_INSERTED) both return SMARTCARD_ values, and this method never
            // returns a CARD_REMOVED progress value.
            case CARD_REMOVED:
                eclTransactionProgress = ECLTransactionProgress.SMARTCARD_REMOVED;
                break;

            // The plain and proximity floor limit statuses stay separate, with
            // CARD_FLOOR_LIMIT_EXCEEDED and CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED each mapping to
            // its own value.
            case CARD_FLOOR_LIMIT_EXCEEDED:
                eclTransactionProgress = ECLTransactionProgress.CARD_FLOOR_LIMIT_EXCEEDED;
                break;

            case CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED:
                eclTransactionProgress = ECLTransactionProgress.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED;
                break;

            case SMARTCARD_INSERTED:
                eclTransactionProgress = ECLTransactionProgress.SMARTCARD_INSERTED;
                break;

            case SMARTCARD_PROCESSING:
                eclTransactionProgress = ECLTransactionProgress.SMARTCARD_PROCESSING;
                break;

            case SMARTCARD_PROCESSING_ONLINE:
                eclTransactionProgress = ECLTransactionProgress.SMARTCARD_PROCESSING_ONLINE;
                break;

            case SMARTCARD_REVERSING:
                eclTransactionProgress = ECLTransactionProgress.SMARTCARD_REVERSING;
                break;

            // The three card entry endings, BYPASSED, TIMED_OUT and ABORTED, map one for one, like
            // the matching PIN entry and amount confirmation endings further down.
            case CARD_ENTRY_BYPASSED:
                eclTransactionProgress = ECLTransactionProgress.CARD_ENTRY_BYPASSED;
                break;

            case CARD_ENTRY_TIMED_OUT:
                eclTransactionProgress = ECLTransactionProgress.CARD_ENTRY_TIMED_OUT;
                break;

            case CARD_ENTRY_ABORTED:
                eclTransactionProgress = ECLTransactionProgress.CARD_ENTRY_ABORTED;
                break;

            // CARD_SWIPED, CARD_TAPPED and SMARTCARD_TAPPED stay three separate progress values,
            // and none is merged into another.
            case CARD_SWIPED:
                eclTransactionProgress = ECLTransactionProgress.CARD_SWIPED;
                break;

            case CARD_TAPPED:
                eclTransactionProgress = ECLTransactionProgress.CARD_TAPPED;
                break;

            case SMARTCARD_TAPPED:
                eclTransactionProgress = ECLTransactionProgress.SMARTCARD_TAPPED;
                break;

            case CARD_SWIPE_SMARTCARD_REJECTED:
                eclTransactionProgress = ECLTransactionProgress.CARD_SWIPE_SMARTCARD_REJECTED;
                break;

            case CARD_SWIPE_ERROR:
                eclTransactionProgress = ECLTransactionProgress.CARD_SWIPE_ERROR;
                break;

            // Renamed: CARD_FALLBACK_PROMPT becomes CARD_SWIPE_FALLBACK_PROMPTED, which adds SWIPE
            // and uses the PROMPTED suffix already carried by CARD_ENTRY_PROMPTED and
            // CARD_REMOVE_PROMPTED.
            case CARD_FALLBACK_PROMPT:
                eclTransactionProgress = ECLTransactionProgress.CARD_SWIPE_FALLBACK_PROMPTED;
                break;

            // Language and application selection statuses pass through under their own names, one
            // case per status, so the manual and automatic variants stay distinguishable.
            case LANGUAGE_SELECTED_MANUALLY:
                eclTransactionProgress = ECLTransactionProgress.LANGUAGE_SELECTED_MANUALLY;
                break;

            case LANGUAGE_SELECTED_AUTOMATICALLY:
                eclTransactionProgress = ECLTransactionProgress.LANGUAGE_SELECTED_AUTOMATICALLY;
                break;

            case APPLICATION_SELECTION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.APPLICATION_SELECTION_STARTED;
                break;

            case APPLICATION_SELECTED_MANUALLY:
                eclTransactionProgress = ECLTransactionProgress.APPLICATION_SELECTED_MANUALLY;
                break;

            case APPLICATION_SELECTED_AUTOMATICALLY:
                eclTransactionProgress = ECLTransactionProgress.APPLICATION_SELECTED_AUTOMATICALLY;
                break;

            case APPLICATION_SELECTION_ACCEPTED:
                eclTransactionProgress = ECLTransactionProgress.APPLICATION_SELECTION_ACCEPTED;
                break;

            case APPLICATION_SELECTION_REJECTED:
                eclTransactionProgress = ECLTransactionProgress.APPLICATION_SELECTION_REJECTED;
                break;

            case APPLICATION_SELECTION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.APPLICATION_SELECTION_COMPLETED;
                break;

            // PIN entry statuses, LAST_PIN_ENTRY included, all keep their names; the offline and
            // online acceptances remain separate values and are not folded into
            // PIN_ENTRY_COMPLETED.
            case PIN_ENTRY_STARTED:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_STARTED;
                break;

            case PIN_ENTRY_OFFLINE_ACCEPTED:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_OFFLINE_ACCEPTED;
                break;

            case PIN_ENTRY_ONLINE_ACCEPTED:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_ONLINE_ACCEPTED;
                break;

            case PIN_ENTRY_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_COMPLETED;
                break;

            case PIN_ENTRY_ABORTED:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_ABORTED;
                break;

            case PIN_ENTRY_BYPASSED:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_BYPASSED;
                break;

            case PIN_ENTRY_TIMED_OUT:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_TIMED_OUT;
                break;

            case PIN_ENTRY_INCORRECT:
                eclTransactionProgress = ECLTransactionProgress.PIN_ENTRY_INCORRECT;
                break;

            case LAST_PIN_ENTRY:
                eclTransactionProgress = ECLTransactionProgress.LAST_PIN_ENTRY;
                break;

            // The amount confirmation statuses map one for one, with each of STARTED, COMPLETED,
            // ABORTED, BYPASSED and TIMED_OUT going to the value of the same name.
            case AMOUNT_CONFIRMATION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED;
                break;

            case AMOUNT_CONFIRMATION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED;
                break;

            case AMOUNT_CONFIRMATION_ABORTED:
                eclTransactionProgress = ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED;
                break;

            case AMOUNT_CONFIRMATION_BYPASSED:
                eclTransactionProgress = ECLTransactionProgress.AMOUNT_CONFIRMATION_BYPASSED;
                break;

            case AMOUNT_CONFIRMATION_TIMED_OUT:
                eclTransactionProgress = ECLTransactionProgress.AMOUNT_CONFIRMATION_TIMED_OUT;
                break;

            // Signature and voice referral statuses keep their names, and the two
            // PROCESSING_STARTED values are separate cases from the VERIFICATION and REFERRAL ones
            // above them.
            case SIGNATURE_VERIFICATION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED;
                break;

            case SIGNATURE_VERIFICATION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED;
                break;

            case VOICE_REFERRAL_STARTED:
                eclTransactionProgress = ECLTransactionProgress.VOICE_REFERRAL_STARTED;
                break;

            case VOICE_REFERRAL_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.VOICE_REFERRAL_COMPLETED;
                break;

            case SIGNATURE_PROCESSING_STARTED:
                eclTransactionProgress = ECLTransactionProgress.SIGNATURE_PROCESSING_STARTED;
                break;

            case VOICE_REFERRAL_PROCESSING_STARTED:
                eclTransactionProgress = ECLTransactionProgress.VOICE_REFERRAL_PROCESSING_STARTED;
                break;

            // Renamed: the three KEYS_UPDATE statuses gain a DEVICE_ prefix, so
            // KEYS_UPDATE_STARTED returns DEVICE_KEYS_UPDATE_STARTED, and COMPLETED and ABORTED
            // follow the same pattern.
            case KEYS_UPDATE_STARTED:
                eclTransactionProgress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED;
                break;

            case KEYS_UPDATE_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED;
                break;

            case KEYS_UPDATE_ABORTED:
                eclTransactionProgress = ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED;
                break;

            // The PIN_PAD_ waiting statuses map to values of the same name, and PIN_PAD_WAITING
            // sits between its STARTED and COMPLETED forms as a value of its own.
            case PIN_PAD_WAITING_STARTED:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_WAITING_STARTED;
                break;

            case PIN_PAD_WAITING:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_WAITING;
                break;

            case PIN_PAD_WAITING_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_WAITING_COMPLETED;
                break;

            case PIN_PAD_INITIALIZING:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_INITIALIZING;
                break;

            case ATM_CARD_REJECTED:
                eclTransactionProgress = ECLTransactionProgress.ATM_CARD_REJECTED;
                break;

            case PIN_PAD_SIGNATURE_DRAWING_STARTED:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED;
                break;

            case PIN_PAD_SIGNATURE_DRAWING_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED;
                break;

            case PIN_PAD_RESETTING:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_RESETTING;
                break;

            // PIN_PAD_RESETTING and PIN_PAD_REBOOTING remain separate from FENTERIO_UPDATE_REBOOT
            // below, so a caller checking for reboots must test for both values.
            case PIN_PAD_REBOOTING:
                eclTransactionProgress = ECLTransactionProgress.PIN_PAD_REBOOTING;
                break;

            // FENTERIO_UPDATE_STARTED and FENTERIO_UPDATE_REBOOT keep their names. Completion and
            // failure below map to DEVICE_UPDATE values instead.
            case FENTERIO_UPDATE_STARTED:
                eclTransactionProgress = ECLTransactionProgress.FENTERIO_UPDATE_STARTED;
                break;

            case FENTERIO_UPDATE_REBOOT:
                eclTransactionProgress = ECLTransactionProgress.FENTERIO_UPDATE_REBOOT;
                break;

            // Renamed: FENTERIO_UPDATE_COMPLETED is reported as DEVICE_UPDATE_COMPLETED.
            case FENTERIO_UPDATE_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.DEVICE_UPDATE_COMPLETED;
                break;

            // The wrapper's FAILED is reported with the ABORTED wording that the
            // DEVICE_KEYS_UPDATE values use. For example, convert(FENTERIO_UPDATE_FAILED) gives
            // DEVICE_UPDATE_ABORTED, while convert(FENTERIO_UPDATE_STARTED) still gives
            // FENTERIO_UPDATE_STARTED.
            case FENTERIO_UPDATE_FAILED:
                eclTransactionProgress = ECLTransactionProgress.DEVICE_UPDATE_ABORTED;
                break;

            // From here to the end of the switch, every listed status maps to the
            // ECLTransactionProgress constant of the same name, covering the card reader
            // transaction, payment type, account type, gratuity and change language steps.
            case CARD_READER_TRANSACTION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED;
                break;

            case CARD_READER_TRANSACTION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED;
                break;

            case PAYMENT_TYPE_SELECTION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED;
                break;

            case PAYMENT_TYPE_SELECTION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED;
                break;

            case ACCOUNT_TYPE_SELECTION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_STARTED;
                break;

            case ACCOUNT_TYPE_SELECTION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_COMPLETED;
                break;

            case GRATUITY_ENTRY_STARTED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_ENTRY_STARTED;
                break;

            case GRATUITY_ENTRY_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED;
                break;

            case CHANGE_LANGUAGE_STARTED:
                eclTransactionProgress = ECLTransactionProgress.CHANGE_LANGUAGE_STARTED;
                break;

            case CHANGE_LANGUAGE_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.CHANGE_LANGUAGE_COMPLETED;
                break;

            // The gratuity quick value, custom value, verification and cancellation confirmation
            // steps each have distinct STARTED and COMPLETED values, and none is collapsed into
            // GRATUITY_ENTRY_COMPLETED.
            case GRATUITY_QUICK_VALUE_ENTRY_STARTED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_STARTED;
                break;

            case GRATUITY_QUICK_VALUE_ENTRY_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED;
                break;

            case GRATUITY_CUSTOM_VALUE_ENTRY_STARTED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED;
                break;

            case GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED;
                break;

            case GRATUITY_VALUE_VERIFICATION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED;
                break;

            case GRATUITY_VALUE_VERIFICATION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_COMPLETED;
                break;

            case GRATUITY_CANCELLATION_CONFIRMATION_STARTED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_CANCELLATION_CONFIRMATION_STARTED;
                break;

            case GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED:
                eclTransactionProgress = ECLTransactionProgress.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED;
                break;

            // Reached for any status not listed above, such as a constant added to the wrapper
            // enum later; the status is logged through its toString() and null is returned. The
            // message string is built by concatenation even when debug logging is off.
            default:
                logger.debug("unhandled progress: " + status.toString());
                eclTransactionProgress = null;
                break;
        }

        // Single exit point: the result is whatever the chosen branch assigned, and it is null
        // only when default was taken.
        return eclTransactionProgress;
    }
}
