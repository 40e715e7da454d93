/*
 * Reports a successful clock-in by calling completion with true and no error, then hides the
 * loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

internal class ClockInSuccessHandler(
    private val completion: (Boolean, MPError?) -> Unit
) {

    suspend fun run() {
        completion(true, null)
        QMessage.hideLoader()
    }
}
