/*
 * Tip-prompt listener that, after a tip is applied, tells MPCDSManager only when
 * MPUtility.isRunningOnApio() is true or an external CDS is connected.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlin.jvm.internal.Ref

class ProcessTipOnPOSReceivedListener(private val newModel: Ref.ObjectRef<MPTransactionObject>) :
    TipPromptListener {
    override fun onTipApplied(obj: MPTransactionObject) {
        if(MPUtility.isRunningOnApio() || MPCDSManager.isExternalCDSConnected()){
            // Reads the Ref's current element when the callback runs, so the caller can swap the
            // model after construction; obj goes unused.
            MPCDSManager.tipProcessedOnPOS(newModel.element)
        }

    }
}
