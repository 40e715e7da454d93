/*
 * Declares four label cut constants; the enum has no fields or methods.
 */
package com.rt.printerlibrary.enumerate;

public enum LabelCutEnum {
    Disable,
    CUTTER,
    TEAR,
    PEEL
}
