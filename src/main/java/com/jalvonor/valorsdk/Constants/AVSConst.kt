/*
 * Int codes 0 to 3 for AVS mode; @JvmField exposes them to Java as static fields.
 */
package com.jalvonor.valorsdk.Constants

object AVSConst {
    @JvmField
    val NONE: Int = 0

    @JvmField
    val ZIP_ONLY: Int = 1

    @JvmField
    val ADDRESS_ONLY: Int = 2

    @JvmField
    val BOTH: Int = 3
}
