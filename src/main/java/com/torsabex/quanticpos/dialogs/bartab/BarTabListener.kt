/*
 * Declares an optional close callback that does nothing by default.
 */
package com.torsabex.quanticpos.dialogs.bartab

interface BarTabListener {
    fun onCloseDialog() {}
}
