/*
 * Suspending wrapper that hides the shared loading indicator through QMessage.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

suspend fun hideLoaderAfterTerminalUpdate() {
    QMessage.hideLoader()
}
