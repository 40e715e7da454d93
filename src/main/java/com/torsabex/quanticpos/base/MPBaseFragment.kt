package com.torsabex.quanticpos.base

import androidx.fragment.app.Fragment
import com.couchbase.lite.ReplicatorChange
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView

/**
 * Base of the fragments MPOrderScreen shows. Each builds its views in code inside [mainLayout],
 * with the common status bar, which shows the sync state the replicator reports.
 */
abstract class MPBaseFragment : Fragment() {

    abstract var mainLayout: MPBaseView?

    var vwStatus: MPCommonStatusBarView? = null

    /** Called by MPAppStatus on the visible fragment when the replicator's state changes. */
    fun updateReplicatorStatus(status: ReplicatorChange) {
        vwStatus?.updateReplicatorStatus(status)
    }

    /**
     * Called when the Syvivia card reader may have connected or dropped (on resume, after a
     * refresh). Fragments that show the reader's state override it; the others have nothing to
     * update.
     */
    open fun observeSyviviaConnection() {}
}
