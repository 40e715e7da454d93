package com.torsabex.quanticpos.dialogs.productdetail

import android.view.View
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An item's full detail, opened by its long press on the order screen's catalogue. */
@RunWith(RobolectricTestRunner::class)
class MPFullProductDetailDialogTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** Long-presses the catalogue's [name] under Drinks: its detail opens. */
    private fun detail(name: String): MPFullProductDetailDialogView {
        till.tap("Drinks")
        var item = till.screen.window.decorView.find(name)!!
        while (!item.isLongClickable) item = item.parent as View
        item.performLongClick(); till.idle()
        return till.dialogs().last { it is MPFullProductDetailDialog }.window!!.decorView.find(MPFullProductDetailDialogView::class.java)!!
    }

    /** A new price entered in the detail is stored on the item. */
    @Test
    fun detailStoresANewPrice() {
        till.signIn()
        val view = detail("Harbor Ale")
        (MPFullProductDetailDialogView::class.java.getDeclaredField("btnEditPrice").apply { isAccessible = true }.get(view) as View).performClick()
        till.idle()
        listOf("7", "5", "0").forEach { till.tap(it) }
        till.tap("Apply")
        assertEquals(7.5, CouchbaseDBHelper6.fetchItemByID("item-ale")!!.price!!, 0.001)
    }

    /** Out Of Stock takes a manager's PIN holding allowMarkItem86 and marks the item 86; Set Count stores its count. */
    @Test
    fun outOfStockAndCountAreStored() {
        val ids = listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-86")
        till.signIn("privilege:priv-86" to mapOf("docType" to "privilege", "privilegeID" to "priv-86", "privKey" to "allowMarkItem86",
            "name" to "allowMarkItem86", "status" to 1), "empRoleAssociation:era-1" to mapOf("privilegeList" to ids),
            "jobRole:role-manager" to mapOf("privilegeList" to ids))
        detail("Harbor Ale")
        till.tap("OUT OF STOCK")
        till.tap("Yes")
        repeat(4) { till.tap("1") }
        till.await { CouchbaseDBHelper6.fetchItemByID("item-ale")!!.markItem86 == 1 }
        assertEquals(1, CouchbaseDBHelper6.fetchItemByID("item-ale")!!.markItem86)
        till.tap("SET COUNT")
        till.tap("5")
        till.tap("Apply")
        assertEquals(5.0, CouchbaseDBHelper6.fetchItemByID("item-ale")!!.itemCount!!.toDouble(), 0.001)
    }

    /** The Printers option's list: a row tapped twice in quick succession, before the list lays out again, keeps the first tap, and Save stores the printer. */
    @Test
    fun printerRowTappedTwiceQuicklyIsStored() {
        till.signIn()
        detail("Harbor Ale")
        till.tap("PRINTERS")
        var row = till.dialogs().last().window!!.decorView.find("Kitchen")!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick(); row.performClick()
        till.tap("Save")
        assertEquals(listOf("per-kitchen-1"), CouchbaseDBHelper6.fetchItemByID("item-ale")!!.printerList)
    }
}
