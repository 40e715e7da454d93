/*
 * Shows the localized processing-refund loader, which handleRefundResult and handleRefundError
 * later hide.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.R

/**
 * showRefundLoader - Shows a loading indicator while processing refund payment
 */
suspend fun showRefundLoader() {
    QMessage.showLoader(localizedString(R.string.processing_refund) + "....")
}
