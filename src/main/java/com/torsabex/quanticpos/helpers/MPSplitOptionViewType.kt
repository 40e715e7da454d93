/*
 * Plain constants with no raw values: NONE, NEWCHECK, SPLIT_EVENLY and CHECK.
 */
package com.torsabex.quanticpos.helpers

enum class MPSplitOptionViewType {
    NONE,
    NEWCHECK,
    SPLIT_EVENLY,
    CHECK,
}
