package com.torsabex.quanticpos.helpers

/**
 * What a selection of cart lines is for; NONE when lines are not being selected.
 */
enum class MPActionSelectOptions {
    NONE,
    MOVE_ITEM,
    COMP,
    DELETE,
    VOID,
    CHANGE_PRICE
}
