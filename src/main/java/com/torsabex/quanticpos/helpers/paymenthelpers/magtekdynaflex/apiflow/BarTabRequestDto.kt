package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow

import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData

/**
 * syviviaData is nullable, so consumers must handle a request without card data.
 */
data class BarTabRequestDto(
    val barTabAmount: Double,
    val syviviaData: MPSyviviaCardData?,
)
