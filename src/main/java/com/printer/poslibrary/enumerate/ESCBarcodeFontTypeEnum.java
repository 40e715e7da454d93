/*
 * Barcode text font choices, plain constants with no codes attached.
 */
package com.printer.poslibrary.enumerate;

public enum ESCBarcodeFontTypeEnum {
    BARFONT_A_12x24,BARFONT_B_9x17
}
