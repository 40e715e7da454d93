/*
 * On loader cancel, asks the top MPBaseScreen's PAX link to cancel the transaction; it is a no-op
 * when either is missing.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPUtility

class PostAuthLoaderListener : MPLoaderView.LoaderListener {
    override fun onCancel() {
        val screen = MPUtility.getTopActivity() as? MPBaseScreen
        screen?.posPaxLink?.CancelTrans()
    }
}
