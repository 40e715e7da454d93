/*
 * On onPositive, it requests all open AMP pre-auth details from MPBatchCloseManager and forwards
 * the nullable context.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.CommonListeners

class AmpPreAuthListener2(
    private val ctx: Context?
) : CommonListeners {
    override fun onPositive() {
        MPBatchCloseManager.requestToAllOpenPreAuthDetailOfAMP(ctx)
    }
}
