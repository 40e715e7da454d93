/*
 * Keeps the card-present screen's UI state in a ViewModel so it survives configuration changes. It
 * holds the options list's layout state, and either a snapshot of the transaction option buttons
 * or a no-options mode with its transaction type. It also holds the tap flow's phase and error
 * layout, the alternate-payment flag and a one-shot pending alternate-flow outcome. The two save
 * methods switch between the caching modes, and the getters read back whichever mode is set.
 * clearTapFlowState resets the tap fields only, while the pending outcome is read once through
 * consumePendingAlternateFlowOutcome.
 */
package com.bellera.app.top.uilayer.cardpresent;

import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;

import java.util.ArrayList;

public class CardPresentUiStateViewModel extends ViewModel {

    public enum TapPhase {
        NONE,
        INITIALIZING,
        READY_FOR_TAP,
        NFC_SPOTTER,
        CARD_DETECTED,
        CARD_READING,
        SUCCESS,
        ERROR,
        ALTERNATE_PAYMENT
    }

    /**
     * Layout state of the options list, stored and returned exactly as given.
     */
    private Parcelable txnOptionsRvLayoutState;

    /** Snapshot of TXN options kept across configuration changes. */
    private ArrayList<BtnOptions> cachedBtnOptions;
    private String cachedViewType;
    private BtnOptions cachedCardEntryOption;
    /**
     * When true, the three cache fields are null and noTxnOptionsTxnType holds the type passed to
     * saveNoTxnOptionsMode; saveTxnOptionsForConfigChange sets it back to false.
     */
    private boolean noTxnOptionsMode;
    private int noTxnOptionsTxnType;

    private TapPhase tapPhase = TapPhase.NONE;
    private String tapErrorMessage;
    /**
     * Defaults to true, and clearTapFlowState leaves this flag and tapErrorHideRetry untouched, so
     * both keep their last values until setTapErrorLayoutState runs again.
     */
    private boolean tapErrorShowBtnOptions = true;
    private boolean tapErrorHideRetry;
    private boolean alternatePaymentEngaged;
    /** Pending alternate-flow outcome, kept apart from the tap phase until consumed. */
    private String pendingAlternateFlowMessage;
    private boolean pendingAlternateFlowUseIntentToDecline;

    public Parcelable getTxnOptionsRvLayoutState() {
        return txnOptionsRvLayoutState;
    }

    public void setTxnOptionsRvLayoutState(Parcelable layoutState) {
        this.txnOptionsRvLayoutState = layoutState;
    }

    /**
     * Leaves no-options mode first, so the two caching modes never hold at once. A null list
     * clears the whole cache. Otherwise null entries are dropped and every other entry is stored
     * as its copyForSnapshot result, so a list of three with one null caches two. viewType is
     * stored as given.
     */
    public void saveTxnOptionsForConfigChange(
            ArrayList<BtnOptions> btnOptions,
            String viewType,
            BtnOptions cardEntryOption
    ) {
        noTxnOptionsMode = false;
        noTxnOptionsTxnType = 0;
        if (btnOptions == null) {
            cachedBtnOptions = null;
            cachedViewType = null;
            cachedCardEntryOption = null;
            return;
        }
        ArrayList<BtnOptions> copy = new ArrayList<>(btnOptions.size());
        for (BtnOptions option : btnOptions) {
            if (option != null) {
                copy.add(option.copyForSnapshot());
            }
        }
        cachedBtnOptions = copy;
        cachedViewType = viewType;
        cachedCardEntryOption = cardEntryOption == null ? null : cardEntryOption.copyForSnapshot();
    }

    /** Records that no TXN options are shown for the given type and clears the options cache. */
    public void saveNoTxnOptionsMode(int txnType) {
        noTxnOptionsMode = true;
        cachedBtnOptions = null;
        cachedViewType = null;
        cachedCardEntryOption = null;
        noTxnOptionsTxnType = txnType;
    }

    public boolean hasTxnOptionsCache() {
        // An empty cached list counts as no cache, and so does no-options mode even if a list were
        // somehow present.
        return !noTxnOptionsMode && cachedBtnOptions != null && !cachedBtnOptions.isEmpty();
    }

    public boolean isNoTxnOptionsMode() {
        return noTxnOptionsMode;
    }

    public int getNoTxnOptionsTxnType() {
        return noTxnOptionsTxnType;
    }

    /** Returns a copy of the cached list, so the cache itself cannot be changed through it. */
    public ArrayList<BtnOptions> getCachedBtnOptions() {
        // The returned list is new, but it holds the same element objects as the cache.
        return cachedBtnOptions == null ? null : new ArrayList<>(cachedBtnOptions);
    }

    public String getCachedViewType() {
        return cachedViewType;
    }

    public BtnOptions getCachedCardEntryOption() {
        // Unlike the list getter, this returns the stored snapshot object itself rather than a
        // copy.
        return cachedCardEntryOption;
    }

    public TapPhase getTapPhase() {
        return tapPhase;
    }

    public void setTapPhase(TapPhase tapPhase) {
        // Null is stored as NONE, so getTapPhase never returns null.
        this.tapPhase = tapPhase == null ? TapPhase.NONE : tapPhase;
    }

    public void setTapErrorLayoutState(String message, boolean showBtnOptions, boolean hideRetry) {
        this.tapErrorMessage = message;
        this.tapErrorShowBtnOptions = showBtnOptions;
        this.tapErrorHideRetry = hideRetry;
    }

    public String getTapErrorMessage() {
        return tapErrorMessage;
    }

    public boolean isTapErrorShowBtnOptions() {
        return tapErrorShowBtnOptions;
    }

    public boolean isTapErrorHideRetry() {
        return tapErrorHideRetry;
    }

    public void setAlternatePaymentEngaged(boolean alternatePaymentEngaged) {
        this.alternatePaymentEngaged = alternatePaymentEngaged;
    }

    public boolean isAlternatePaymentEngaged() {
        return alternatePaymentEngaged;
    }

    /**
     * Clears the phase, error message, alternate-payment flag and pending outcome. The options
     * cache, layout state and the two error layout flags are kept.
     */
    public void clearTapFlowState() {
        tapPhase = TapPhase.NONE;
        tapErrorMessage = null;
        alternatePaymentEngaged = false;
        pendingAlternateFlowMessage = null;
        pendingAlternateFlowUseIntentToDecline = false;
    }

    /**
     * Stores an outcome to apply later. The tap phase is not touched, so in-flight tap state is
     * unchanged.
     */
    public void setPendingAlternateFlowOutcome(String message, boolean useIntentToDecline) {
        pendingAlternateFlowMessage = message;
        pendingAlternateFlowUseIntentToDecline = useIntentToDecline;
    }

    /** Returns and clears the pending outcome, if any. */
    public PendingAlternateFlowOutcome consumePendingAlternateFlowOutcome() {
        // A null message is what marks no outcome as pending, so an outcome stored with a null
        // message is never returned.
        if (pendingAlternateFlowMessage == null) {
            return null;
        }
        PendingAlternateFlowOutcome outcome = new PendingAlternateFlowOutcome(
                pendingAlternateFlowMessage, pendingAlternateFlowUseIntentToDecline);
        // Clearing both fields here means each stored outcome is returned at most once.
        pendingAlternateFlowMessage = null;
        pendingAlternateFlowUseIntentToDecline = false;
        return outcome;
    }

    /**
     * Immutable message-and-flag pair handed out by consumePendingAlternateFlowOutcome.
     */
    public static final class PendingAlternateFlowOutcome {
        public final String message;
        public final boolean useIntentToDecline;

        public PendingAlternateFlowOutcome(String message, boolean useIntentToDecline) {
            this.message = message;
            this.useIntentToDecline = useIntentToDecline;
        }
    }
}
