package com.torsabex.quanticpos.helpers

//MARK: - Void/comp view type
enum class MPVoidCompViewType {
    /**
     * No raw value, so only the constant name or ordinal identifies a type.
     */
    VOID,
    COMP,
    COMP_BALANCE,
    VOID_BALANCE,
    REVERSAL
}
