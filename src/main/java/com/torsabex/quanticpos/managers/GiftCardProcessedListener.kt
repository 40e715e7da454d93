/*
 * Redeems a processed gift card through MPPaymentManager. When MPGiftCardManager reports a manual
 * entry type, the model's giftMode is first set to MANUAL, so the redemption receives it.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.model.MPAddItemModel

internal class GiftCardProcessedListener : GiftCardListener {
    override fun onProcessed(model: MPAddItemModel) {
        if (MPGiftCardManager.getEntryType() == "manual") {
            model.giftMode = MPGiftCardActionMode.MANUAL
            MPPaymentManager.redeemMetisGiftCard(model)
        } else {
            // Other entry types keep whatever giftMode the model already had.
            MPPaymentManager.redeemMetisGiftCard(model)
        }
    }
}
