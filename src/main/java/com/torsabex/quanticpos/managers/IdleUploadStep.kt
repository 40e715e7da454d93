package com.torsabex.quanticpos.managers

/**
 * Returns at once with no side effects.
 */
suspend fun idleUploadStep() {
    // This step does no work
}
