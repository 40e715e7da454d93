package com.bellera.skin.printer.domain;

/**
 * Printer devices the skin printer drives, and UNSUPPORTED for any other model.
 */
public enum DeviceType {
    P8_DUAL("P8 Dual"),
    P18("P18"),
    GO("Go"),
    UNSUPPORTED("Unsupported");

    private final String displayName;

    DeviceType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
