/*
 * Suspending wrapper that asks QMessage to hide its loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun hideLoader() {
    QMessage.hideLoader()
}
