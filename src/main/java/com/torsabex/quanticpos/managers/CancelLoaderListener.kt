/*
 * Forwards a loader cancel to the top screen's posPaxLink.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPUtility

internal class CancelLoaderListener: MPLoaderView.LoaderListener {
    /**
     * Does nothing unless the top activity is an MPBaseScreen with a posPaxLink.
     */
    override fun onCancel() {
        (MPUtility.topActivity as? MPBaseScreen)?.posPaxLink?.CancelTrans()
    }
}
