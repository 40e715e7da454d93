/*
 * Actions the sale screen can run, covering sales and gift cards.
 */
package com.torsabex.quanticpos.helpers

enum class MPSaleScreenAction { SALE, GIFT_CARD_ISSUE, SALE_GIFT_CARD_ISSUE, GIFT_CARD_REDEEM, GIFT_CARD_RELOAD, SALE_GIFT_CARD_RELOAD }
