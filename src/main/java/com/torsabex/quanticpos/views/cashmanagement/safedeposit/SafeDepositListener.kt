/*
 * Declares an empty listener type that MPSafeDepositFragment implements and passes to
 * MPSafeDepositFragmentView.
 */
package com.torsabex.quanticpos.views.cashmanagement.safedeposit

interface SafeDepositListener
