/*
 * Mutable lock request whose three strings default to empty and whose action defaults to NONE.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.MPDocumentLockAction

class MPPaymentLockObject{
    var locationID : String = ""
    var commChannel : String = ""
    var docID : String = ""
    var lockAction : MPDocumentLockAction = MPDocumentLockAction.NONE

}
