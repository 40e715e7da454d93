/*
 * Pairs one required CBOrder with a CBPayment list that may be null.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment

data class MPOrderPayment(
    var order : CBOrder,
    var payment : List<CBPayment>?
)
