/*
 * Loads the categories for the current location and keeps those shown on POS. When the
 * terminal-based menu is on, it reorders them by the terminal's catSorting list. It then turns
 * each one into an MPItemDM display row with its price for the service area, stock count and
 * colors. Both lists go to notifySuperCategories on the main thread in the same order, so index i
 * in one matches index i in the other.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBItemSAPrice
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getAllSuperCategories() {
    var onlyCategories: ArrayList<CBItem>
    var categories = CouchbaseDBHelper5.getCategoryWithCatID("",MPLocationManager.locationID)
    // Drops itemType 7 and anything whose hideFor lists the POS app type; a null hideFor counts as
    // not hidden.
    onlyCategories = ArrayList(categories.filter { it.itemType != 7  && !(it.hideFor?.contains(
        MPDocumentAppType.POS.rawValue) ?: false)})
    // The toast does not stop the function, so empty lists are still passed on.
    if(onlyCategories.isEmpty()){
        QMessage.showToast(localizedString(R.string.no_category_found))
    }
    val categoryDataList = arrayListOf<MPItemDM>()
    // Order categories by the terminal's sorting list; categories not in the list go last
    if (MPCommonFunctions.terminalBasedMenuEnabled && !MPTerminalManager.getTerminalObject()?.catSorting.isNullOrEmpty()) {
        // Keyed by itemID, so a duplicate ID keeps only the last category.
        val hashMap: HashMap<String?, CBItem> = hashMapOf()
        onlyCategories.forEach {
            hashMap[it.itemID] = it
        }
        onlyCategories.clear()
        // Example: catSorting [B, A] with categories A, B, C gives B, A, then C. Removing each ID
        // means an ID listed twice is added once. The leftovers come out in HashMap order, not
        // their original order.
        MPTerminalManager.getTerminalObject()?.catSorting!!.forEach {
            if (hashMap[it] != null) {
                onlyCategories.add(hashMap[it]!!)
            }
            hashMap.remove(it)
        }
        onlyCategories.addAll(hashMap.values)
    }
    onlyCategories.forEach {
        val object1 = MPItemDM()
        object1.itemID = it.itemID
        val name = (it.name).formatName()
        object1.itemName = name
        object1.childOnly = it.childOnly
        var price = it.price ?: 0.0
        var areaID = MPServiceAreaManager.defaultServiceArea?.serviceAreaID
        val initiatedOrder = MPAddOrderManager.getAnyInitiatedOrder()
        // The area comes from an initiated order when it has one, otherwise from the default
        // service area; this is looked up again for every category.
        if ((initiatedOrder?.serviceAreaID) != null) {
            areaID = initiatedOrder.serviceAreaID ?: ""
        }
        val area = MPServiceAreaManager.allServiceArea?.firstOrNull() {
            it.serviceAreaID == areaID
        }
        // The base price is replaced only when the flag is 1, the area exists and saPriceList has
        // an entry for it. Example: base 5.0 with an entry price of 4.5 gives 4.5. A null entry
        // price gives 0.0.
        if(MPCommonFunctions.enableServiceAreaBasedItemPrice == 1){
            if(area != null ) {
                if (!it.saPriceList.isNullOrEmpty()) {
                    val priceObject: CBItemSAPrice? =
                        it.saPriceList?.firstOrNull { it.serviceAreaID == area.serviceAreaID }
                    if (priceObject != null) {
                        price = priceObject.price ?: 0.0
                    }
                }
            }
        }
        object1.itemPrice = price
        object1.itemImage = it.image
        object1.itemDesc = it.desc
        object1.outOfStock = it.markItem86 == 1
        object1.itemCount = (it.itemCount ?: 0.0).roundToInt()
        object1.enableItemCount = it.enableItemCount == 1
        object1.enableNegativeQty = it.enableNegativeQty
        object1.enableFavorite = it.enableFavorite
        object1.trackInventory = it.trackInventory
        object1.stockList = it.stockList
        // Shows the rounded itemCount when counting is on, otherwise the first stock entry's
        // qtyInHand when inventory is tracked, otherwise "0".
        object1.qtyInHand =
            if (it.enableItemCount == 1) (it.itemCount ?: 0.0).roundToInt().toString() else if (it.trackInventory == 1 && !it.stockList.isNullOrEmpty()) {
                (it.stockList?.firstOrNull()?.qtyInHand ?: 0.0).roundToInt().toString()
            } else {
                "0"
            }
        object1.category = it.isCategory
        // Only an exactly 6-character color is parsed; anything else falls back to the dark theme
        // color.
        object1.bgColor = if (it.bgColor.count() == 6) {
            MPTheme.getParsedColor(it.bgColor)
        } else {
            MPTheme.getDarkColor()
        }

        // Example: "FF1A2B3C" has 8 characters and is parsed as "1A2B3C"; fewer than 6 characters
        // gives the dark color.
        object1.fontColor = if (it.fontColor.count() == 6) {
            MPTheme.getParsedColor(it.fontColor)
        } else if(it.fontColor.count() > 6){
            // Keep only the last 6 characters of the color
            MPTheme.getParsedColor(it.fontColor.drop(it.fontColor.length - 6))
        } else {
            MPTheme.getDarkColor()
        }
        object1.includingModifiers = !it.modifierList.isNullOrEmpty()
        categoryDataList.add(object1)
    } // each
    withContext(Dispatchers.Main) {
        notifySuperCategories(categoryDataList, onlyCategories)
    }
}
