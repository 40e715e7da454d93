package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

/**
 * ValidateAllDocSyncedCommonListener: CommonListeners implementation.
 *
 * Carries the dictJson (HashMap) so it can be passed to callValidateSyncing().
 *
 *   onPositive(): orderFetchRetryCount = 0; showLoader(); callValidateSyncing(dictJson)
 *   onNegative(): orderFetchRetryCount  = 0
 */
class ValidateAllDocSyncedCommonListener(
    private val view: MPOrderListView,
    private val dictJson: HashMap<String, Any>
) : CommonListeners {

    override fun onPositive() {
        // Resetting first means the new validation starts its retries from zero.
        view.orderFetchRetryCount = 0
        // The loader opens before the call so the user can cancel it, which stops the timer.
        QMessage.showLoader(
            localizedString(R.string.loading_order) + "...",
            ValidateAllDocSyncedLoaderListener(view)
        )
        view.callValidateSyncing(dictJson)
    }

    override fun onNegative() {
        // Declining also resets the count, so a later attempt starts fresh.
        view.orderFetchRetryCount = 0
    }
}
