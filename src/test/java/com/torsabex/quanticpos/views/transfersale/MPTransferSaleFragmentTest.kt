package com.torsabex.quanticpos.views.transfersale

import android.widget.EditText
import android.widget.ListView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPTransferSaleFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The side menu's Transfer Sale moves a paid sale, found by its reference number, to another employee. */
    @Test
    fun saleIsTransferredByItsReference() {
        till.signIn("configuration:allowNonClockinEmployeeForTransferSale" to mapOf("docType" to "configuration",
            "configID" to "allowNonClockinEmployeeForTransferSale", "key" to "allowNonClockinEmployeeForTransferSale", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val order = MPAddOrderManager.getCurrentOrder()!!
        till.tap("Cash amount"); till.tap("Yes")
        till.await { "No thanks" in till.shown() }
        till.tap("No thanks")
        till.sideMenu("Transfer Sale")
        val (ref, employee) = till.fields()
        // Each field lists what its text matches, once typing pauses; the first entry is picked.
        fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        fun pick(field: EditText, text: String) {
            val before = popup()
            field.setText(text)
            till.await { popup().let { it != null && it !== before && it.isShowing } }
            HarborFloor.find(popup().contentView, ListView::class.java).single().let { it.performItemClick(it.getChildAt(0), 0, 0) }
            till.idle()
        }
        pick(ref, order.refNumber)
        pick(employee, "sam")
        till.tap("Transfer")
        val stored = CouchbaseDBHelper.getOrderByOrderID(order.orderID, "loc-harbor-1")!!
        assertEquals("emp-2", stored.createdBy)
        assertEquals("emp-2", stored.saleReceivingEmp)
    }
}
