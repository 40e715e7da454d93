/*
 * Answers the resale amount prompt: confirming restarts a credit card sale on the given gateway
 * with the saved card's fields and an isFromResale flag, while declining shows the resale prompt
 * again.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail

internal class MPResaleAmountCommonListener(private val savedCard: CBCardDetail, private val ctx: Context, private val gtType: MPPaymentGateway) : CommonListeners {

    override fun onPositive() {
        // The card's fields are passed as a map, so the gateway setup receives them under the
        // cardDetail key.
        val dictCard = CBCardDetail().getHashMapFromObject(savedCard)
        val map = HashMap<String, Any>()
        map["cardDetail"] = dictCard
        map["isFromResale"] = true

        MPPaymentManager.initializePaymentGatway(ctx, MPOrderPayType.CREDIT_CARD, MPSaleScreenAction.SALE, gtType, "", map)
    }

    override fun onNegative() {
        MPPaymentManager.showResaleAmountPopup(ctx)
    }

}
