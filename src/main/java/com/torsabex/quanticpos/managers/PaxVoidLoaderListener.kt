/*
 * Forwards a loader's cancel action to the PAX link of the top screen.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPUtility

private class PaxVoidLoaderListener : MPLoaderView.LoaderListener {

    /**
     * Does nothing unless the top activity is an MPBaseScreen with a non-null posPaxLink.
     */
    override fun onCancel() {
        (MPUtility.getTopActivity() as? MPBaseScreen)
            ?.posPaxLink
            ?.CancelTrans()
    }
}
