/*
 * Holds one document lock request: location, channel, document, lock action and lock holder.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.MPDocumentLockAction

class MPDocLockObject {
    var locationID: String = ""
    var commChannel: String = ""
    var docID: String = ""
    var lockAction: MPDocumentLockAction = MPDocumentLockAction.NONE
    var lockedBy: String = ""
}
