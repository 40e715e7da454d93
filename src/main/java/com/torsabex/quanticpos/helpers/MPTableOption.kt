/*
 * Lists table actions, each carrying a label that localizedString resolves once, when the enum
 * class initializes. Labels can differ from the names, e.g. MOVE uses reposition_table and CHANGE
 * uses transfer_table.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.R

enum class MPTableOption(val rawValue: String) {
    RENAME(localizedString(R.string.rename)),
    MOVE(localizedString(R.string.reposition_table)),
    CHANGE(localizedString(R.string.transfer_table)),
    DUPLICATE(localizedString(R.string.duplicate)),
    MERGE(localizedString(R.string.merge_table)),
    START_TAB(localizedString(R.string.start_tab)),
    TRANSFER_TO_TAB(localizedString(R.string.transfer_to_tab)),
    FORCE_CLOSE_ORDER(localizedString(R.string.force_close_order)),
    FORCE_TIP_CLOSE_ORDER(localizedString(R.string.close_order)),
}
