package com.printer.poslibrary.enumerate;

/**
 * Bitmap print mode
 */
public enum BmpPrintMode {
    /**
     * Single color
     */
    MODE_SINGLE_COLOR,
    /**
     * Single color, fast
     */
    MODE_SINGLE_FAST,
    /**
     * Multi color
     */
    MODE_MULTI_COLOR
}
