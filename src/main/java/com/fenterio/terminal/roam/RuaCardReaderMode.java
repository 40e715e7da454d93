package com.fenterio.terminal.roam;

import java.util.EnumSet;

/** A way the reader can take a card. */
public enum RuaCardReaderMode {
    CHIP;

    /** Every mode; the transaction flow removes the modes a transaction does not allow. */
    public static EnumSet<RuaCardReaderMode> enumSetForDefaultCardReaderModes() {
        return EnumSet.allOf(RuaCardReaderMode.class);
    }
}
