/*
 * On a positive response, asks MPBatchCloseManager for details of all open AMP pre-authorizations,
 * passing the stored context.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.CommonListeners

class AmpPreAuthCommonListener(
    private val ctx: Context
) : CommonListeners {
    override fun onPositive() {
        MPBatchCloseManager.requestToAllOpenPreAuthDetailOfAMP(ctx)
    }
}
