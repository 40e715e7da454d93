/*
 * When onPositive fires, it asks MPBatchCloseManager for the details of all open AMP pre-auths,
 * passing the nullable context.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.CommonListeners

class AmpPreAuthListener1(
    private val ctx: Context?
) : CommonListeners {
    override fun onPositive() {
        MPBatchCloseManager.requestToAllOpenPreAuthDetailOfAMP(ctx)
    }
}
