/*
 * Shows a fixed "Failed." toast and then hides the loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

class DejavooDeactivateFailedAction {
    suspend operator fun invoke() {
        QMessage.showToast("Failed.")
        QMessage.hideLoader()
    }
}
