/*
 * Suspending wrapper that forwards the email and runInBg flag to
 * MPLoginManager.getLocationDocumentToValidate.
 */
package com.torsabex.quanticpos.managers

suspend fun validateLocationDocument(email: String, runInBg: Boolean) {
    MPLoginManager.getLocationDocumentToValidate(email, runInBg)
}
