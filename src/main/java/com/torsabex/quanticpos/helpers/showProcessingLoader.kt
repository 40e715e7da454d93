/*
 * Shows the loader with localized processing-refund text followed by four dots.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.R

fun showProcessingLoader() {
    QMessage.showLoader(localizedString(R.string.processing_refund) + "....")
}
