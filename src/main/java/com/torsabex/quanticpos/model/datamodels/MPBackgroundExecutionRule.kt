/*
 * Mutable rule with three string fields, optional extra parameters and deleteAfterTrigger, an Int
 * defaulting to 1.
 */
package com.torsabex.quanticpos.model.datamodels

class MPBackgroundExecutionRule
{
    var moduleType                  = ""
    var actionType                  = ""
    var actionAfterTrigger          = ""
    var deleteAfterTrigger          = 1
    var dictExtraParams             : Map<String, Any>? = null
}
