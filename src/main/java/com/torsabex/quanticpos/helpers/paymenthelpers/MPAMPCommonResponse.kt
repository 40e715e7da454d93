package com.torsabex.quanticpos.helpers.paymenthelpers

/**
 * The agent's plain answer to a command that returns no transaction (a print): its message,
 * "Success" or empty when the command was taken.
 */
data class MPAMPCommonResponse(val message: String? = null)
