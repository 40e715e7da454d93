/*
 * Lists split options, each with a raw string. NONE is fixed, while every other label comes from
 * localizedString once, when the enum class initializes.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.R

enum class MPSplitOptionType(val rawValue: String) {
    NONE("none"),
    SPLIT_EVENLY(localizedString(R.string.split_evenly)),
    SPLIT_BY_POSITION(localizedString(R.string.split_by_position)),
    SPLIT_MERGE(localizedString(R.string.merge)),
    PRINT_ALL(localizedString(R.string.print_all)),
    MERGE_SELECTED(localizedString(R.string.merge_selected)),
}
