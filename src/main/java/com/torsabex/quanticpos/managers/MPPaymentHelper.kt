package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.roundTo2Decimal

/**
 * Amounts the pay buttons show.
 */
object MPPaymentHelper {

    /**
     * The cash price, the card price and whether they differ: with a card surcharge set for the
     * location the card pays the amount plus the surcharge, e.g. 20.00 at 3 % gives (20.00, 20.60,
     * true); without one both are the amount.
     */
    fun getCashCardPriceForButtons(amount: Double): Triple<Double, Double, Boolean> {
        val surcharge = MPCommonFunctions.getSurchargeAmount(amount)
        return if (surcharge > 0.0) Triple(amount.roundTo2Decimal(), (amount + surcharge).roundTo2Decimal(), true)
        else Triple(amount.roundTo2Decimal(), amount.roundTo2Decimal(), false)
    }
}
