/*
 * Builds a PosLink through POSLinkCreator and hands it straight to a callback.
 */
package com.torsabex.quanticpos.utils

import android.content.Context

import com.pax.poslink.PosLink
import com.pax.poslink.poslink.POSLinkCreator

class POSLinkCreatorWrapper {
    companion object {
        private fun create(context: Context): PosLink {
            return POSLinkCreator.createPoslink(context)
        }

        fun createSync(
            context: Context,
            callback: AppThreadPool.FinishInMainThreadCallback<PosLink?>
        ) {
            // onFinish runs on the caller's thread before createSync returns, because nothing here
            // switches threads.
            callback.onFinish(create(context))
        }
    }
}
