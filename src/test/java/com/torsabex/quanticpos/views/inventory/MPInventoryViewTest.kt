package com.torsabex.quanticpos.views.inventory

import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.updatestock.MPUpdateStockDialogView
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPInventoryViewTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() = HarborFloor.close()

    /** Update Stock on a case-tracked item keeps the stock on its inventory document to the hundredth, not in whole units. */
    @Test
    fun stockAddedToACaseTrackedItemKeepsItsFraction() {
        HarborFloor.setting("enableCaseBreaking", "1")
        CBQuery.save("inventory:inv-oil", mapOf("docType" to "inventory", "inventoryID" to "inv-oil", "locationID" to HarborFloor.LOCATION,
            "qtyInHand" to 10.0, "minRatio" to 1.0, "totalQty" to 10.0))
        CBQuery.save("item:item-oil", mapOf("docType" to "item", "itemID" to "item-oil", "name" to "Olive Oil", "locationID" to HarborFloor.LOCATION,
            "price" to 9.0, "cog" to 4.0, "inventoryID" to "inv-oil", "caseTracking" to 1, "inventType" to 1, "sizeRatio" to 1.0,
            "trackInventory" to 1, "qtyInHand" to 10.0, "stockList" to listOf(mapOf("stockID" to "st-oil", "qtyInHand" to 10.0)), "status" to 1))
        val inventory = MPInventoryView(HarborFloor.orderScreen(), object : MPCommonTopBar.MPCommonTopBarListener {
            override fun onBackClicked() {}
        })
        inventory.doCodeToUpdateItemInDatabase(MPUpdateStockDialogView.MPItnventoryDM(modifiedQty = 2.5, isAddStock = true,
            item = CouchbaseDBHelper6.fetchItemByID("item-oil"), reason = "receiveStock"))
        assertEquals(12.5, CouchbaseDBHelper9.getInventoryByInventoryID("inv-oil")!!.qtyInHand!!, 0.0)
    }
}
