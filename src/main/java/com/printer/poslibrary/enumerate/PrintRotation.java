package com.printer.poslibrary.enumerate;

/**
 * Text printing rotation
 */
public enum PrintRotation {
    /**
     * Normal
     */
     Rotate0,
    /**
     * Rotate 90 degrees
     */
    Rotate90,
    /**
     * Rotate 180 degrees
     */
    Rotate180,
    /**
     * Rotate 270 degrees
     */
    Rotate270
}
