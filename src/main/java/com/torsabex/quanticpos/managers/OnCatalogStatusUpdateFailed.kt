/*
 * Hides the shared loader when a catalog status update fails.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

suspend fun onCatalogStatusUpdateFailed(
) {
    QMessage.hideLoader()
}
