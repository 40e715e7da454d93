/*
 * Layout ratios. PRODUCT_LIST_RATIO and QTY_LIST_RATIO add up to 1.0 (0.92 + 0.08).
 */
package com.torsabex.quanticpos.helpers

object ViewConstants {
    const val NAV_VIEW_RATIO = 0.12
    const val PRODUCT_LIST_RATIO = 0.92
    const val QTY_LIST_RATIO = 0.08
}
