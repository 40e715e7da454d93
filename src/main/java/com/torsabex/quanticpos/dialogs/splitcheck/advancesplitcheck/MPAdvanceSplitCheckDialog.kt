package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import android.content.Context
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitCheckDialog

/**
 * The split screen of the advanced split and merge setting (MPCommonFunctions.enableAdvanceSplitMerge):
 * MPAdvanceSplitCheckView, with several items moved at once and the checks merged.
 */
class MPAdvanceSplitCheckDialog(map: HashMap<String, Any>?, ctx: Context) : MPSplitCheckDialog(map, ctx) {

    override fun buildContentView(): MPBaseView = MPAdvanceSplitCheckView(ctx, map, this, aryTempChecks)

    override fun layoutContentView(view: MPBaseView) {
        (view as? MPAdvanceSplitCheckView)?.setFrameOfActivityView()
    }
}
