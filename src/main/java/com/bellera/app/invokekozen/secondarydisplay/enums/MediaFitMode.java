package com.bellera.app.invokekozen.secondarydisplay.enums;

/**
 * How an image is fitted to the display.
 */
public enum MediaFitMode {
    CENTER_CROP,
    FIT_CENTER
}
