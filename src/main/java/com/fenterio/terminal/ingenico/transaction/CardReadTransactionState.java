/*
 * Drives card reading on an Ingenico pin pad: start() fixes which reader modes are usable, enter()
 * asks IngenicoOperation for a read, and handleResponse(), onEvent() and onCardEntryPrompt()
 * receive the results. Each outcome reaches the CardReadListener as card data, a status, an error
 * or a card-removal request. Failed or rejected reads go through retryCardRead(), which checks the
 * attempt counters, switches to swipe-only fallback after repeated chip-insert failures, and then
 * re-requests the same modes, hands the retry to the flow, or soft-resets the terminal first. The
 * counters survive a state restart through getExtraData() and handleParams(), and fallback is
 * re-derived from them. start() must run before enter(), because session, flow and listener are
 * set there.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardReadResponse;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.CardStatusEvent;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReadExitStatus;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.CardReadCallback;
import com.fenterio.terminal.ingenico.operation.listeners.SoftResetCallback;
import com.fenterio.terminal.ingenico.transaction.listener.CardReadListener;
import com.fenterio.terminal.ingenico.util.CardUtils;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State representing the card read process. It requests a card read through {@link IngenicoOperation} and
 * finishes upon one of the two card read outcomes:
 * <ul>
 *    <li> card data is obtained (in which case state will finish with the appropriate status)</li>
 *    <li> card data is not obtained (in which case error status is returned) </li>
 * </ul>
 */
public class CardReadTransactionState extends TransactionState implements CardReadCallback {

    /**
     * Number of counted responses allowed before the read fails with MaxReadAttemptsExceeded;
     * retryCardRead() compares cardReadAttempts against it, so once the tenth counted response is
     * a failure no new read is requested.
     */
    private static final int MAX_READ_ATTEMPTS = 10;
    /**
     * Chip-contact failures, including bad reads from an unknown source, that switch the read into
     * swipe-only fallback; for example the third failed insert turns fallback on at the next
     * retry.
     */
    private static final int MAX_INSERT_ATTEMPTS = 3;

    /**
     * Keys under which getExtraData() saves, and handleParams() restores, the counters and the
     * resumed flag; both methods must use the same keys.
     */
    private static final String ATTEMPTS_KEY = "cardReadAttempts";
    private static final String INSERT_ATTEMPTS_KEY = "cardReadInsertAttempts";
    private static final String SWIPE_ATTEMPTS_KEY = "cardReadSwipeAttempts";
    private static final String RESUMED_KEY = "cardReadResumed";

    private IngenicoRbaWrapper wrapper;
    private DefaultTransactionFlow flow;

    private boolean fallback = false;
    private boolean fallbackAllowed;
    private boolean forbidLanguageSelection = false;
    private int cardReadAttempts = 0;
    private int swipeAttempts = 0;
    private int insertAttempts = 0;

    private CardReadListener listener = null;
    /**
     * Set in enter() after the first read request; onEvent() ignores card-removal events until
     * then.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);
    private IngenicoOperation session = null;

    /**
     * Modes usable in this transaction, fixed in start() from the caller's modes and terminal
     * support; only swipeEnabled changes later, when fallback begins.
     */
    private boolean swipeEnabled = false;
    private boolean msdProximityEnabled = false;
    private boolean chipContactEnabled = false;
    private boolean chipProximityEnabled = false;
    private boolean manualEntryEnabled = false;

    /**
     * Modes sent in the last requestCardRead() call; retryCardRead() repeats exactly these, so an
     * ordinary retry neither widens nor narrows the set.
     */
    private boolean swipeRequested = false;
    private boolean msdProximityRequested = false;
    private boolean chipContactRequested = false;
    private boolean chipProximityRequested = false;
    private boolean manualEntryRequested = false;

    /**
     * Source of the last response. While it is anything but UNSET, requestCardRead() asks for card
     * removal instead of starting a read, unless manual entry is requested; onEvent() resets it
     * when the card is removed.
     */
    private IngenicoCardSource cardSource = IngenicoCardSource.UNSET;

    /**
     * When true, the next card-entry prompt is reported as a plain prompt rather than a bad-entry
     * prompt; set from the resumed flag in handleParams() and cleared after any prompt or error.
     */
    private boolean badEntryPrompted = false;

    public void start(IngenicoRbaWrapper wrapper, DefaultTransactionFlow flow, CardReadListener listener,
                      CardReaderModes enabledCardReaderModes, boolean fallbackAllowed) {
        this.listener = listener;
        this.swipeEnabled = isReaderEnabled(wrapper, enabledCardReaderModes, IngenicoCardReaderMode.SWIPE);
        this.msdProximityEnabled = isReaderEnabled(wrapper, enabledCardReaderModes, IngenicoCardReaderMode.MSD_PROXIMITY);
        this.chipContactEnabled = isReaderEnabled(wrapper, enabledCardReaderModes, IngenicoCardReaderMode.CHIP_CONTACT);
        this.chipProximityEnabled = isReaderEnabled(wrapper, enabledCardReaderModes, IngenicoCardReaderMode.CHIP_PROXIMITY);
        this.manualEntryEnabled = isReaderEnabled(wrapper, enabledCardReaderModes, IngenicoCardReaderMode.MANUAL_ENTRY);
        this.fallbackAllowed = fallbackAllowed;
        this.fallback = enabledCardReaderModes.isFallback();

        // A new operation on each start() call, with this state as its card-read callback, so
        // results arrive in handleResponse(), onEvent(), onCardEntryPrompt() and onError().
        session = new IngenicoOperation(wrapper);
        session.setCardReadListener(this);
        this.wrapper = wrapper;

        this.flow = flow;

    }

    /**
     * A mode counts as enabled only if the caller included it and the terminal configuration
     * supports it for this wrapper.
     */
    private boolean isReaderEnabled(IngenicoRbaWrapper wrapper, CardReaderModes enabledCardReaderModes,
                                    IngenicoCardReaderMode cardReaderMode) {
        return enabledCardReaderModes.isIncluded(cardReaderMode) && getConfigHelper().isCardReaderConfigurationSupported
                (wrapper, cardReaderMode);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.CARD_READ;
    }

    @Override
    public void enter() {
        // Swipe is offered on the first attempt or in fallback, and every other mode only outside
        // fallback. For example, resumed with cardReadAttempts = 2 and no fallback, swipe is left
        // out; in fallback only swipe is requested.
        requestCardRead((cardReadAttempts == 0 || fallback) && isSwipeEnabled(), !fallback && isMsdProximityEnabled(),
                !fallback && isChipContactEnabled(), !fallback && isChipProximityEnabled(), !fallback && isManualEntryEnabled());
        active.getAndSet(true);
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        // An offline message is passed on only when the flow expects one; otherwise the read fails
        // with a general error through onError().
        if (id == MESSAGE_ID.M00_OFFLINE) {
            if (flow.isOfflineMessageExpected()) {
                super.handleMessage(id);
            } else {
                onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
            }
        } else {
            super.handleMessage(id);
        }
    }

    @Override
    public void handleResponse(CardReadResponse cardReadResponse) {
        // Each response counts as an attempt up front; BUTTON_PRESSED undoes the increment because
        // a key press is not a read.
        cardReadAttempts++;
        IngenicoCardReadExitStatus status = cardReadResponse.getExitStatus();
        cardSource = cardReadResponse.getCardSource();
        switch (status) {
            case BAD_READ:
            case UNKNOWN:
                // Contact and unknown sources both count towards MAX_INSERT_ATTEMPTS, which drives
                // the switch to fallback in retryCardRead().
                switch (cardSource) {
                    case SWIPE:
                    case SWIPE2:
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_SWIPE_ERROR);
                        break;
                    case CHIP_CONTACT:
                        insertAttempts++;
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_INSERT_ERROR);
                        break;
                    case UNKNOWN:
                        // assume CHIP_CONTACT
                        insertAttempts++;
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                        break;
                    default:
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                        break;
                }
                retryCardRead();
                break;
            // This status, like AT_LEAST_ONE_READER_DISABLED and AMOUNT_NOT_SET below, only
            // reports CARD_READ_ERROR; no retry or error follows here.
            case BAD_KEY_CARD:
                listener.onStatus(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                break;
            // These exit statuses end the read with a matching error instead of retrying.
            case CANCELLED_ON_DEVICE:
                onError(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
                break;
            case INVALID_PROMPT:
                onError(IngenicoRbaWrapperError.CardReadError.InvalidPrompt);
                break;
            case ENCRYPTION_FAILED:
                onError(IngenicoRbaWrapperError.CardReadError.EncryptionFailure);
                break;
            case AT_LEAST_ONE_READER_DISABLED:
                listener.onStatus(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                break;
            case AMOUNT_NOT_SET:
                listener.onStatus(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                break;
            // Declines and floor-limit results report their own status, then take the normal retry
            // path, so they count against MAX_READ_ATTEMPTS.
            case CARD_DECLINED:
                listener.onStatus(IngenicoRbaWrapperStatus.CARD_READ_DECLINED);
                retryCardRead();
                break;
            case CARD_FLOOR_LIMIT_EXCEEDED:
                listener.onStatus(IngenicoRbaWrapperStatus.CARD_FLOOR_LIMIT_EXCEEDED);
                retryCardRead();
                break;
            case CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED:
                listener.onStatus(IngenicoRbaWrapperStatus.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED);
                retryCardRead();
                break;
            case BUTTON_PRESSED:
                cardReadAttempts--;
                if (cardReadResponse.shouldNotifyButtonPress()) {
                    listener.onButtonPressed();
                }
                break;
            // Track data, when present, must carry a non-empty encrypted track, or the read fails
            // as BadRead. Card data without track data is accepted as it is, and null card data
            // also fails as BadRead.
            case SUCCESS:
                IngenicoCardData cardData = cardReadResponse.getCardData(wrapper);
                if (cardData != null) {
                    if (cardData.isTrackDataSet()) {
                        String encryptedData = cardData.getTrackAllEncrypted();
                        if (encryptedData != null && !encryptedData.isEmpty()) {
                            handleCardData(cardData);
                        } else {
                            onError(IngenicoRbaWrapperError.CardReadError.BadRead);
                        }
                    } else {
                        handleCardData(cardData);
                    }
                } else {
                    onError(IngenicoRbaWrapperError.CardReadError.BadRead);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the modes as requested before acting, so retries repeat them. With no mode requested
     * the read fails with NoAvailableModes. With manual entry or an UNSET source a new read is
     * sent. Otherwise the last card is taken to be still present, and the listener is asked to
     * have it removed, with contact flagged for chip-contact or unknown sources.
     */
    private void requestCardRead(boolean swipeEnabled, boolean msdProximityEnabled, boolean chipContactEnabled,
                                 boolean chipProximityEnabled, boolean manualEntryEnabled) {
        // The flow is told of the request before any branch, so this happens even when the request
        // ends in an error or a removal request.
        flow.onCardReadRequested();

        this.swipeRequested = swipeEnabled;
        this.msdProximityRequested = msdProximityEnabled;
        this.chipContactRequested = chipContactEnabled;
        this.chipProximityRequested = chipProximityEnabled;
        this.manualEntryRequested = manualEntryEnabled;

        if (!swipeEnabled && !msdProximityEnabled && !chipContactEnabled && !chipProximityEnabled && !manualEntryEnabled) {
            notifyError(IngenicoRbaWrapperError.CardReadError.NoAvailableModes);
        } else if (manualEntryEnabled || cardSource == IngenicoCardSource.UNSET) {
            IngenicoCardReadRequest request = new IngenicoCardReadRequest();
            request.enableSwipe(swipeEnabled);
            request.enableMsdProximity(msdProximityEnabled);
            request.enableChipContact(chipContactEnabled);
            request.enableChipProximity(chipProximityEnabled);
            request.enableManualEntry(manualEntryEnabled);
            request.setForbidLanguageSelection(forbidLanguageSelection);
            session.startCardRead(request);
        } else {
            listener.onCardRemovalRequired(isContactCardSource());
        }
    }

    /**
     * Only when fallback is on, or no chip reader is enabled, does removal clear the source and
     * retry. For example, after three failed inserts the swipe-only request asks for removal
     * because the source is still CHIP_CONTACT, and this event then starts the swipe read.
     */
    @Override
    public void onEvent(CardStatusEvent cardStatusEvent) {
        if (active.get() && cardStatusEvent.getCardStatus() == IngenicoCardStatus.REMOVED) {
            if (fallback || (!isChipContactEnabled() && !isChipProximityEnabled())) {
                cardSource = IngenicoCardSource.UNSET;
                retryCardRead();
            }
        }
    }

    /**
     * Reports a source-specific status and passes the data on. A swipe whose service code marks a
     * chip card counts a swipe attempt. It is accepted only in fallback, where it is marked as
     * fallback, or when no chip reader is enabled. Otherwise it is rejected and retried, and
     * retryCardRead() then hands that retry to the flow because swipeAttempts is above zero.
     */
    private void handleCardData(IngenicoCardData cardData) {
        if (cardData != null) {
            boolean smartCardRejected;
            switch (cardData.getCardSource()) {
                case SWIPE:
                case SWIPE2:
                    smartCardRejected = CardUtils.isChipServiceCode(cardData.getServiceCode());
                    swipeAttempts += smartCardRejected ? 1 : 0;
                    if (!smartCardRejected) {
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_SWIPED);
                        notifyCardData(cardData);
                    } else if (fallback) {
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_SWIPED);
                        cardData.setFallback();
                        notifyCardData(cardData);
                    } else if (isChipContactEnabled() || isChipProximityEnabled()) {
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_SWIPE_SMARTCARD_REJECTED);
                        retryCardRead();
                    } else {
                        // chip card swiped while no chip reader is enabled, accept the swipe
                        listener.onStatus(IngenicoRbaWrapperStatus.CARD_SWIPED);
                        notifyCardData(cardData);
                    }
                    break;
                case CHIP_CONTACT:
                    listener.onStatus(IngenicoRbaWrapperStatus.SMARTCARD_INSERTED);
                    notifyCardData(cardData);
                    break;
                case CHIP_PROXIMITY:
                    listener.onStatus(IngenicoRbaWrapperStatus.SMARTCARD_TAPPED);
                    notifyCardData(cardData);
                    break;
                case MSD_PROXIMITY:
                    listener.onStatus(IngenicoRbaWrapperStatus.CARD_TAPPED);
                    notifyCardData(cardData);
                    break;
                case MOBILE:
                    listener.onStatus(IngenicoRbaWrapperStatus.MOBILE_TAPPED);
                    notifyCardData(cardData);
                    break;
                case MANUAL_ENTRY:
                    listener.onStatus(IngenicoRbaWrapperStatus.CARD_MANUALLY_ENTERED);
                    notifyCardData(cardData);
                    break;
                default:
                    notifyCardData(cardData);
                    break;
            }
        } else {
            listener.onStatus(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
            retryCardRead();
        }
    }

    private boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    private boolean isMsdProximityEnabled() {
        return msdProximityEnabled;
    }

    private boolean isChipContactEnabled() {
        return chipContactEnabled;
    }

    private boolean isChipProximityEnabled() {
        return chipProximityEnabled;
    }

    private boolean isManualEntryEnabled() {
        return manualEntryEnabled;
    }

    /**
     * Clearing badEntryPrompted after notifying means a later prompt in this state is judged only
     * by cardReadAttempts.
     */
    @Override
    public void onError(IngenicoRbaWrapperError error) {
        notifyError(error);
        badEntryPrompted = false;
    }

    /**
     * After any counted attempt the prompt is reported as a bad-entry prompt, unless
     * badEntryPrompted is set, as after resuming. In that case the plain prompt is reported,
     * followed by the fallback prompt when in fallback. The flag serves once and is cleared either
     * way.
     */
    @Override
    public void onCardEntryPrompt() {
        if (cardReadAttempts != 0 && !badEntryPrompted) {
            listener.onStatus(IngenicoRbaWrapperStatus.BAD_CARD_ENTRY_PROMPTED);
        } else {
            listener.onStatus(IngenicoRbaWrapperStatus.CARD_ENTRY_PROMPTED);
            if (fallback) {
                listener.onStatus(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT);
            }
        }
        badEntryPrompted = false;
    }

    /**
     * Chooses the next step after a failed or rejected read; it never increments cardReadAttempts
     * itself, so retries from onEvent() do not count as attempts. The fallback branch sets
     * fallback only once, notifies the flow and keeps swipe only if fallbackAllowed. It then
     * requests swipe alone, or fails when swipe is off.
     */
    private void retryCardRead() {
        if (cardReadAttempts < MAX_READ_ATTEMPTS) {
            // Example: insertAttempts = 3, cardReadAttempts = 3 and fallbackAllowed false turn
            // fallback on and swipe off, so the read fails with MaxReadAttemptsExceeded although
            // fewer than ten reads were made.
            if (insertAttempts >= MAX_INSERT_ATTEMPTS) {
                if (!fallback) {
                    fallback = true;
                    flow.onFallbackStarted();
                    swipeEnabled = fallbackAllowed;
                    listener.onStatus(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT);
                }
                if (isSwipeEnabled()) {
                    requestCardRead(isSwipeEnabled(), false, false, false, false);
                } else {
                    notifyError(IngenicoRbaWrapperError.CardReadError.MaxReadAttemptsExceeded);
                }
            } else {
                // Once a chip card has been swiped while a chip reader is enabled, the flow
                // decides whether to retry the chip read; if it cannot, nothing further is
                // requested here.
                if (swipeAttempts > 0 && (isChipContactEnabled() || isChipProximityEnabled())) {
                    if (flow.canRetryChipRead()) {
                        flow.retryChipRead();
                    } else {
                        log.info("CardReadTransactionState::evaluateAndRetryCardRead - received 33.02 response, do nothing");
                    }
                } else if (isProximityCardSource()) {
                    // After a tap the terminal is stopped with a soft reset before the same modes
                    // are requested again; a failed reset ends the read with a general error.
                    IngenicoOperation.softResetTerminal(wrapper, IngenicoSoftResetType.ACTION_STOP, new SoftResetCallback() {
                        @Override
                        public void onError(IngenicoRbaWrapperError error) {
                            // fail the card read if the soft reset fails
                            notifyError(IngenicoRbaWrapperError.GeneralError.GeneralError);
                        }

                        @Override
                        public void onSuccess() {
                            requestCardRead(swipeRequested, msdProximityRequested, chipContactRequested, chipProximityRequested, manualEntryRequested);
                        }
                    });

                } else {
                    requestCardRead(swipeRequested, msdProximityRequested, chipContactRequested, chipProximityRequested, manualEntryRequested);
                }
            }
        } else {
            // after MAX_READ_ATTEMPTS times of reading we should fail the card read
            notifyError(IngenicoRbaWrapperError.CardReadError.MaxReadAttemptsExceeded);
        }
    }

    private boolean isContactCardSource() {
        return cardSource == IngenicoCardSource.CHIP_CONTACT || cardSource == IngenicoCardSource.UNKNOWN;
    }

    private boolean isProximityCardSource() {
        return cardSource == IngenicoCardSource.CHIP_PROXIMITY || cardSource == IngenicoCardSource.MSD_PROXIMITY;
    }

    private void notifyError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    private void notifyCardData(IngenicoCardData cardData) {
        listener.onCardData(cardData);
    }

    void setForbidLanguageSelection(boolean forbidLanguageSelection) {
        this.forbidLanguageSelection = forbidLanguageSelection;
    }

    /**
     * Saves the three counters and the caller's fallbackState flag, creating a map if the base
     * class returns none; handleParams() reads them back.
     */
    @Override
    public Map<String, Object> getExtraData(boolean fallbackState) {
        Map<String, Object> data = super.getExtraData(fallbackState);
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(ATTEMPTS_KEY, cardReadAttempts);
        data.put(INSERT_ATTEMPTS_KEY, insertAttempts);
        data.put(SWIPE_ATTEMPTS_KEY, swipeAttempts);
        data.put(RESUMED_KEY, fallbackState);
        return data;
    }

    /**
     * Restores a counter only when its stored value is an Integer, so missing or mistyped entries
     * keep the current values. The resumed flag becomes badEntryPrompted. Fallback is re-derived
     * with the same test retryCardRead() uses, without notifying the flow. Null data only clears
     * badEntryPrompted. This must run before enter() for the restored values to shape its first
     * request.
     */
    @Override
    public void handleParams(Map<String, Object> data) {
        super.handleParams(data);
        if (data != null) {
            Object attempts = data.get(ATTEMPTS_KEY);
            if (attempts instanceof Integer) {
                cardReadAttempts = (Integer) attempts;
            }
            Object insertAttempts = data.get(INSERT_ATTEMPTS_KEY);
            if (insertAttempts instanceof Integer) {
                this.insertAttempts = (Integer) insertAttempts;
            }
            Object swipeAttempts = data.get(SWIPE_ATTEMPTS_KEY);
            if (swipeAttempts instanceof Integer) {
                this.swipeAttempts = (Integer) swipeAttempts;
            }
            Object resumed = data.get(RESUMED_KEY);
            if (resumed instanceof Boolean) {
                this.badEntryPrompted = (Boolean) resumed;
            }
            // restore the fallback state from the saved counters
            if (cardReadAttempts < MAX_READ_ATTEMPTS && this.insertAttempts >= MAX_INSERT_ATTEMPTS) {
                fallback = true;
            }
        } else {
            this.badEntryPrompted = false;
        }
    }
}
