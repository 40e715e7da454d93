/*
 * Shows the loader while a payment link is being generated.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

internal fun showPayLinkLoader() {
    QMessage.showLoader("Generating payment link...")
}
