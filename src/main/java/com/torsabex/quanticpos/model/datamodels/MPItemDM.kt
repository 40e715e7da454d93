/*
 * Holds one item's display, price and stock data as mutable fields with defaults, so it can be
 * filled field by field after it is built. The three alias properties at the end read and write
 * the is-prefixed fields, so the aliases have no values of their own.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBStock
import com.torsabex.quanticpos.utils.MPTheme
import java.util.ArrayList

class MPItemDM {
    var itemID: String = ""
    var itemName: String = ""
    var itemDesc: String = ""
    var itemImage: String = ""
    var itemPrice: Double = 0.0
    /**
     * Kept as a String, unlike the numeric price, so callers must parse it before doing any math
     * with it.
     */
    var qtyInHand: String = ""
    var type: Int = 1
    /**
     * The type is inferred from the MPTheme constants, so both colors take whatever type those
     * constants have.
     */
    var bgColor = MPTheme.whiteColor
    var fontColor = MPTheme.darkColor
    var inventoryID: String? = null
    var caseTracking: Int? = null
    var enableFavorite: Int? = null
    var isOpenItem: Int = 0
    var enableItemCount: Boolean = false
    var itemCount: Int = 0
    var trackInventory: Int = 0
    var enableNegativeQty: Int = 0
    var sizeRatio: Double? = null
    var isOutOfStock: Boolean = false
    var isIncludingModifiers: Boolean = false
    var stockList: ArrayList<CBStock>? = null
    var isCategory: Int = 0
    var childOnly: Int? = null
    var isSuperCat: Boolean? = null

    // The names the category loader sets these by; a null category is 0.
    var outOfStock: Boolean
        /**
         * JvmName gives each alias accessor its own JVM name; without it, the outOfStock setter
         * would clash with the setOutOfStock setter that Kotlin generates for isOutOfStock.
         */
        @JvmName("outOfStockValue") get() = isOutOfStock
        @JvmName("outOfStockValueSet") set(value) { isOutOfStock = value }
    var includingModifiers: Boolean
        @JvmName("includingModifiersValue") get() = isIncludingModifiers
        @JvmName("includingModifiersValueSet") set(value) { isIncludingModifiers = value }
    /**
     * Though typed Int?, this never reads back as null, because it returns the non-null
     * isCategory.
     */
    var category: Int?
        @JvmName("categoryValue") get() = isCategory
        @JvmName("categoryValueSet") set(value) { isCategory = value ?: 0 }
}
