package com.torsabex.quanticpos.helpers

/**
 * Payment gateway environment types
 */
enum class MPPaymentGatewayEnvironment(val rawValue: String) {
    /**
     * This enum has no lookup from a string to an entry.
     */
    NONE("none"),
    TEST("test"),
    PRODUCTION("production")
}
