/*
 * Keeps a private, mutable copy of the card-entry modes a read may use, plus a fallback flag.
 * Callers narrow the set with inFallback, inRefundFallback, inNonEMVMode, inEMVMode or removeMode,
 * then query it with isIncluded and isEmpty. The two fallback methods set the flag and may re-add
 * SWIPE before they strip the chip modes.
 */
package com.fenterio.terminal.ingenico;

import java.util.HashSet;
import java.util.Set;

public class CardReaderModes {

    private final Set<IngenicoCardReaderMode> allowedModes;

    private boolean fallback;

    /**
     * Copies the other instance's set through the set constructor, then its flag, so later
     * removals on either object leave the other unchanged.
     */
    public CardReaderModes(CardReaderModes cardReaderModes) {
        this(cardReaderModes.allowedModes);
        fallback = cardReaderModes.fallback;
    }

    public CardReaderModes(Set<IngenicoCardReaderMode> allowedModes) {
        // The set is copied, so removals never change the caller's set; a null argument makes the
        // HashSet constructor throw NullPointerException.
        this.allowedModes = new HashSet<>(allowedModes);
    }

    public boolean isIncluded(IngenicoCardReaderMode status) {
        return allowedModes.contains(status);
    }

    public boolean isFallback() {
        return fallback;
    }

    /**
     * SWIPE is added before the chip modes are removed and is never removed here. For example,
     * {CHIP_CONTACT, CHIP_PROXIMITY, MSD_PROXIMITY} with true becomes {MSD_PROXIMITY, SWIPE}.
     */
    public void inFallback(boolean fallbackSwipeAllowed) {
        applyFallback(fallbackSwipeAllowed);

        removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
    }

    /**
     * This also drops MSD_PROXIMITY. The set {CHIP_CONTACT, CHIP_PROXIMITY, MSD_PROXIMITY} with
     * false becomes empty, so isEmpty returns true.
     */
    public void inRefundFallback(boolean fallbackSwipeAllowed) {
        applyFallback(fallbackSwipeAllowed);

        removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
        removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
    }

    public void inNonEMVMode() {
        removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
    }

    public void inEMVMode() {
        removeMode(IngenicoCardReaderMode.SWIPE);
        removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
        removeMode(IngenicoCardReaderMode.MOBILE);
        removeMode(IngenicoCardReaderMode.MANUAL_ENTRY);
    }

    public void removeMode(IngenicoCardReaderMode status) {
        allowedModes.remove(status);
    }

    /**
     * Nothing in this class sets the flag back to false once it is set here.
     */
    private void applyFallback(boolean fallbackSwipeAllowed) {
        fallback = true;
        if (fallbackSwipeAllowed) {
            allowedModes.add(IngenicoCardReaderMode.SWIPE);
        }
    }

    public boolean isEmpty() {
      return allowedModes.isEmpty();
    }
}
