/*
 * Declares four named bitmap print modes as plain constants without behavior.
 */
package com.rt.printerlibrary.enumerate;

public enum BmpPrintMode {
    MODE_SINGLE_COLOR,

    MODE_SINGLE_FAST,

    MODE_MULTI_COLOR,

    MODE_JNI_ALGORITHM
}
