/*
 * On onPositive, it requests only an AMP batch enquiry from MPBatchCloseManager and forwards the
 * nullable context.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.CommonListeners

class AmpBatchEnquiryListener2(
    private val ctx: Context?
) : CommonListeners {
    override fun onPositive() {
        MPBatchCloseManager.requestToOnlyBatchEnquiryOfAMP(ctx)
    }
}
