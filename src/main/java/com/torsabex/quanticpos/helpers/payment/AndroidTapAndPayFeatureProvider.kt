/*
 * Hands out the feature as its interface type, building a fresh AndroidTapAndPayFeatureImpl on
 * every provide() call.
 */
package com.torsabex.quanticpos.helpers.payment

import com.torsabex.quanticpos.helpers.paymenthelpers.AndroidTapAndPayFeature

object AndroidTapAndPayFeatureProvider {

    fun provide(): AndroidTapAndPayFeature {
        return AndroidTapAndPayFeatureImpl()
    }

}
