/*
 * Maps document lock actions to string rawValues, with NONE as none.
 */
package com.torsabex.quanticpos.helpers

enum class MPDocumentLockAction(val rawValue: String) {
    NONE ("none"),
    GET_LOCK ("getlock"),
    RELEASE_LOCK ("releaseLock"),
    CREATE_LOCK("createLock")
}
