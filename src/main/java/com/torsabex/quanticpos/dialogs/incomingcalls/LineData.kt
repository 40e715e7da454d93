/*
 * Holds one phone line's state: whether a caller is present, the caller's name and number, and
 * whether the call was accepted. Name and number are private to the class.
 */
package com.torsabex.quanticpos.dialogs.incomingcalls

data class LineData constructor(val iscallerAdded:Boolean,
                                private val CallerName:String,
                                private val CallerNumber:String,
                                val callAccepted:Boolean
)
