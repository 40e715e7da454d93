/*
 * Sync targets for the replicator, each with a lowercase raw string.
 */
package com.torsabex.quanticpos.helpers

enum class MPReplicatorSyncType(val rawValue: String) {
    NONE("none"),
    CLOUD("cloud"),
    LOCAL("local"),
    HUB("hub")
}
