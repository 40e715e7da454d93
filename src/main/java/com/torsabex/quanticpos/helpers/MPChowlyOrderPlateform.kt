/*
 * Maps each order platform to a lowercase string rawValue, with NONE as a fallback.
 */
package com.torsabex.quanticpos.helpers

enum class MPChowlyOrderPlateform(val rawValue: String) {
    NONE("none"), GRUB_HUB("grubhub"), DOOR_DASH("doordash"),UBER_EATS("ubereats"),CAVIAR("caviar")
}
