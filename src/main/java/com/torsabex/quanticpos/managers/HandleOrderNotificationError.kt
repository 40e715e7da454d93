package com.torsabex.quanticpos.managers

/**
 * Runs on the main dispatcher when the POST returns an Error.
 */
suspend fun handleOrderNotificationError() {
    // Nothing is done when the notification request fails.
}
