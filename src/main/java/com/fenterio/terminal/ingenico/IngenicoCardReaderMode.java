package com.fenterio.terminal.ingenico;

import java.util.EnumSet;

/** A way the reader can take a card. */
public enum IngenicoCardReaderMode {
    CHIP_CONTACT, CHIP_PROXIMITY, MANUAL_ENTRY, MOBILE, MSD_PROXIMITY, SWIPE;

    /** Every mode; the transaction flow removes the modes a transaction does not allow. */
    public static EnumSet<IngenicoCardReaderMode> enumSetForDefaultCardReaderModes() {
        return EnumSet.allOf(IngenicoCardReaderMode.class);
    }
}
