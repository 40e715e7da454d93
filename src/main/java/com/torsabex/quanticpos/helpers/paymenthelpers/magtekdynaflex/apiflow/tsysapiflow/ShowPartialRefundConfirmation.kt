/*
 * Suspends the calling coroutine until the user answers a dialog warning that a partial refund is
 * allowed only once, then resumes with true for Yes or false for No.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.tsysapiflow

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun MPSyviviaTsysApiFlow.showPartialRefundConfirmation() : Boolean = suspendCancellableCoroutine{ continuation ->
    MPDialogManager.showSmallConfirmationDialog("Yes", "No",
        "You can partial refund the amount only once for this transaction. Please confirm before proceeding.",
        localizedString(R.string.refund),
        object : CommonListeners{
            override fun onPositive() {
                // Prevents a resume after cancellation or a second resume, which the continuation
                // does not allow.
                if (continuation.isActive){
                    // The empty onCancellation lambda does nothing if the coroutine is cancelled
                    // while the value is being delivered.
                    continuation.resume(true){}
                }
            }

            override fun onNegative() {
                if (continuation.isActive){
                    continuation.resume(false){}
                }
            }
        })

}
