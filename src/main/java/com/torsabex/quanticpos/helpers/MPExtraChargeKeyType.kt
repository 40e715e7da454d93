/*
 * Three extra-charge kinds, each carrying a lowercase raw string value.
 */
package com.torsabex.quanticpos.helpers

enum class MPExtraChargeKeyType(val rawValue: String) {
    NONE("none"),
    SERVICE_CHARGE("servicecharge"),
    DELIVERY_CHARGE("deliverycharge");
}
