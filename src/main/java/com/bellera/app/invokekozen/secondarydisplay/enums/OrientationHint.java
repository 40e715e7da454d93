package com.bellera.app.invokekozen.secondarydisplay.enums;

/**
 * Preferred orientation of the secondary display.
 */
public enum OrientationHint {
    PORTRAIT,
    LANDSCAPE
}
