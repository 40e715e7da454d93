package com.torsabex.quanticpos.views.printer

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import androidx.appcompat.widget.AppCompatSpinner
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPPrinterScanDialogTest {

    private val till = HarborTill()

    @After
    fun stop() {
        System.clearProperty("poslibrary.search.address")
        till.stop()
    }

    /** Hardware → Printers → Scan → Star finds the printer on the network the search is pointed at, and Add stores it. */
    @Test
    fun aStarPrinterFoundOnTheNetworkIsAdded() {
        System.setProperty("poslibrary.search.address", "127.0.0.1")
        ServerSocket(9100, 5, InetAddress.getLoopbackAddress()).use {
            till.signIn()
            till.sideMenu("Hardware", "Printers")
            till.tap("Scan")
            till.tap("Star")
            till.tap("TSP143")
            till.tap("Add")
            // The add form: a name, the printer group and the printer type picked; the brand comes from the search.
            till.fields().first().setText("Bar Star")
            val (group, type) = HarborFloor.find(till.dialogs().last().window!!.decorView, AppCompatSpinner::class.java)
            group.setSelection(1)
            type.setSelection(1)
            till.idle()
            till.tap("Add")
        }
        val star = CouchbaseDBHelper.getPrintersByLocationID("loc-harbor-1").filter { it.brand == "STAR" }
        assertEquals(listOf("Bar Star" to "127.0.0.1"), star.map { it.peripheralName to it.ip })
    }
}
