/*
 * Receives add-button taps from the pay view, split into pay-in and pay-out.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

interface MPCashDrawerPayInPayOutViewDelegate {
    fun clickDelegateOnPayInButton()
    fun clickDelegateOnPayOutButton()
}
