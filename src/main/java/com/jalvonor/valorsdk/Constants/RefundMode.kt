/*
 * Refund mode constants 0 and 1, usable without creating an instance.
 */
package com.jalvonor.valorsdk.Constants

object RefundMode {
    const val REFUND_NORMAL: Int = 0
    const val REFUND_ORIGINAL: Int = 1
}
