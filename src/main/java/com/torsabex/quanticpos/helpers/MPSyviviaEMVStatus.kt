package com.torsabex.quanticpos.helpers

// ENUM for EMV Applications Status
public enum class MPSyviviaEMVStatus(public val rawValue: Int) {
    /**
     * The values 0, 9 and 15 are not consecutive, so the ordinal cannot stand in for rawValue.
     */
    success(rawValue = 0x00),
    error(rawValue = 0x09),
    busy(rawValue = 0x0F),
}
