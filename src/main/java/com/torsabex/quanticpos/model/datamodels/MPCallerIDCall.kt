/*
 * Mutable record of one caller ID call with caller details, call state and an optional CBCustomer.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPCallerIDState
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomer

/**
 * name and number start empty but accept null; callState starts at offHook.
 */
class MPCallerIDCall(
    var name             : String?      = "",
    var number           : String?      = "",
    var lineNumber       : String?      = null,
    var id               : String       = MPUtility.uniqueUuid,
    var callTime         : String?      = null,
    var callState        : MPCallerIDState? = MPCallerIDState.offHook,

    var cbCustomer       : CBCustomer?  = null)
