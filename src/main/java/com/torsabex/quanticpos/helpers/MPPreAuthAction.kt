package com.torsabex.quanticpos.helpers

/**
 * PreAuthAction Action types
 */
enum class MPPreAuthAction {
    /**
     * There is no raw value; entries are known only by name or ordinal.
     */
    COMPLETE,
    VOID,
    OPEN
}
