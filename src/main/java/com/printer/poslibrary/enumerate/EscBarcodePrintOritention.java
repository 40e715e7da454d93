/*
 * Barcode orientation choices; only three rotations are offered here.
 */
package com.printer.poslibrary.enumerate;

public enum EscBarcodePrintOritention {
    Rotate0,Rotate90, Rotate270}
