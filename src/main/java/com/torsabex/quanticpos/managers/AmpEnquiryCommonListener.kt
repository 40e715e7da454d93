/*
 * On a positive response, asks MPBatchCloseManager for an AMP batch enquiry only, using the stored
 * context.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.CommonListeners

class AmpEnquiryCommonListener(
    private val ctx: Context
) : CommonListeners {
    override fun onPositive() {
        MPBatchCloseManager.requestToOnlyBatchEnquiryOfAMP(ctx)
    }
}
