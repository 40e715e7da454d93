/*
 * Hands the built list to the callback unchanged, on the caller's current dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.views.logs.MPLogItemView

suspend fun deliverCopiedFileList(
    completion: (ArrayList<MPLogItemView.MPCBSyncLogDM>) -> Unit,
    copyFileList: java.util.ArrayList<MPLogItemView.MPCBSyncLogDM>
) {
    completion(copyFileList)
}
