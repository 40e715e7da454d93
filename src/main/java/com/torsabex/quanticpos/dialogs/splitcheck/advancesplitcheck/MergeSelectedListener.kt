/*
 * Turns a multi-select result into a check merge. The chosen identifiers pick the matching open
 * checks by name, and the split-check view merges those checks, renames them, rebuilds them and
 * saves them.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

class MergeSelectedListener(
    val openChecks: List<CBCheck>,
    val splitCheckView: MPAdvanceSplitCheckView
) : CommonListeners {
    override fun onMultiItemSelect(aryModel: ArrayList<MPMultiSelectDM>) {

        // Only selected rows count, and a check matches only if its checkName equals one of their
        // identifiers. With nothing selected, an empty list still runs through the merge and
        // refresh steps.
        aryModel.filter { it.isSelected }.map { it.identifier }.let {
            openChecks.filter { that -> it.contains(that.checkName) }.let {
                splitCheckView.doCodeToMergeSelectedChecks(it)
                splitCheckView.normalizeOpenCheckNames()
                splitCheckView.recreateOrRefreshChecks()
                splitCheckView.refreshAndUpdateOrderDocument(
                    "onMultiItemSelect"
                )
            }
        }

    }
}
