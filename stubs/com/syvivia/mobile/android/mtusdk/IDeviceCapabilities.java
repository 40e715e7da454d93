package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's description of what a reader supports (no registry serves the SDK). */
public interface IDeviceCapabilities {
    /** True when the reader is attached over USB. */
    boolean USB();
}
