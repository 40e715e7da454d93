package com.torsabex.quanticpos.printer

private const val POSPORT = 9100
private const val STATEPORT = 4000
private const val SNBC_FOLDER = "SNBC_TEMP"
private const val TIME_OUT_SMALL_DATA = 90_000
private const val SNBC_ERR_QUERY_STATUS = -36
/**
 * Internal, unlike the others, so it is visible elsewhere in the module.
 */
internal const val SNBC_ERR_RECEIVED_DATA = -161
