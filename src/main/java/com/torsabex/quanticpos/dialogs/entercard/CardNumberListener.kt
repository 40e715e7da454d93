/*
 * Callback contract a card-entry dialog uses to report cancellation or an entered number.
 */
package com.torsabex.quanticpos.dialogs.entercard

interface CardNumberListener {
    fun onCancelled()
    fun onEnterCardNumber(enteredCardNumber: String)
}
