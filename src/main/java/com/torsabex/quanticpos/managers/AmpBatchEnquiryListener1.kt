/*
 * When onPositive fires, it asks MPBatchCloseManager for an AMP batch enquiry only, passing the
 * nullable context.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.CommonListeners

class AmpBatchEnquiryListener1(
    private val ctx: Context?
) : CommonListeners {
    override fun onPositive() {
        MPBatchCloseManager.requestToOnlyBatchEnquiryOfAMP(ctx)
    }
}
