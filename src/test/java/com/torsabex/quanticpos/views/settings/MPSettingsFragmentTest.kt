package com.torsabex.quanticpos.views.settings

import android.widget.EditText
import com.google.gson.Gson
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.configmodulebased.MPConfigModuleItemView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MPSettingsFragmentTest {

    private lateinit var screen: MPOrderScreen

    /** The floor, the seed's location, and two location settings as the back office's configuration documents give them. */
    @Before
    fun open() {
        HarborFloor.open()
        @Suppress("UNCHECKED_CAST")
        val seed = Gson().fromJson(File("stubs/backoffice/seed.json").readText(), Map::class.java)["documents"] as Map<String, List<Map<String, Any?>>>
        seed.getValue("harborcafe").filter { it["docType"] in listOf("location", "terminal", "employee", "jobRole", "privilege", "empRoleAssociation") }
            .forEach { CBQuery.save(it["_id"] as String, it) }
        config("cfg-notify", "enableOnlineOrderNotify", "Online order notification")
        config("cfg-closed", "showOrderClosedDate", "Show order closed date")
        config("cfg-dual", "enableSplitPayDualPricing", "Dual pricing on split pay", listOf("1", "2"))
        MPTerminalManager.refreshTerminalDocument()
        MPTerminalManager.setTerminalObject(CouchbaseDBHelper.getTerminalForTerminalID("term-1", HarborFloor.LOCATION)!!)
        MPConfigurationManager.refreshAllConfigurations()
        MPLocationManager.locationObject = CouchbaseDBHelper9.getLocationByID(HarborFloor.LOCATION)
        screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Settings")
    }

    private fun config(id: String, key: String, name: String, priority: List<String> = listOf("1")) = CBQuery.save("configuration:$id",
        mapOf("docType" to "configuration", "configID" to id, "key" to key, "displayName" to name, "valueType" to "bool", "value" to "0",
            "visible" to 1, "priorityList" to priority, "parentGroup" to mapOf("name" to "Orders"), "status" to 1))

    @After
    fun close() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        MPTerminalManager.terminalList = null
        MPTerminalManager.allTerminalList = null
        HarborFloor.close()
    }

    /** Settings → a search finds the setting; switched on, the location keeps it and the order screen's top bar shows the online-order badge it enables. */
    @Test
    fun searchedSettingIsStoredAndUsed() {
        val view = screen.getVisibleFragment()!!.view!!
        find(view, EditText::class.java).first().setText("notif")
        HarborFloor.idle()
        val rows = find(view, MPSubSettingsItemView::class.java)
        assertEquals(listOf("Online order notification"), rows.map { texts(it).first { t -> t.isNotEmpty() } })
        find(rows.single(), MPSwitchCommon::class.java).single().performClick()

        assertTrue("cfg-notify:1" in CouchbaseDBHelper9.getLocationByID(HarborFloor.LOCATION)!!.configList)
        assertEquals(1, MPConfigurationManager.getConfigurationIntValueForKey("enableOnlineOrderNotify"))
        assertFalse("✉" in texts(screen.window.decorView))
        MPCommonFunctions.goToOrderScreen()
        HarborFloor.idle()
        assertTrue("✉" in texts(screen.window.decorView))
    }

    /** A setting chosen per terminal: switched on for the bar's terminal, it is the bar's alone; this terminal keeps the location's. */
    @Test
    fun terminalBasedSettingIsKeptPerTerminal() {
        val view = screen.getVisibleFragment()!!.view!!
        val row = find(view, MPSubSettingsItemView::class.java).single { "Dual pricing on split pay" in texts(it) }
        HarborFloor.click(row, "Select terminal")
        val terminals = ShadowDialog.getLatestDialog().window!!.decorView
        find(find(terminals, MPConfigModuleItemView::class.java).single { "Bar" in texts(it) }, MPSwitchCommon::class.java).single().performClick()
        assertEquals(1, MPConfigurationManager.getConfigurationIntValueForKey("enableSplitPayDualPricing", 0, terminalIdentifier = "term-2"))
        assertFalse(MPConfigurationManager.getEnableSplitPayDualPricing())
    }

    /** Settings → Reset Order Number, past a manager's PIN, starts the order numbers again from 1. */
    @Test
    fun managerResetsTheOrderNumber() {
        // The manager's role holds the privilege.
        CBQuery.save("privilege:priv-reset-order", mapOf("docType" to "privilege", "privilegeID" to "priv-reset-order",
            "privKey" to "resetOrderNumber", "name" to "resetOrderNumber", "status" to 1))
        CBQuery.merge("empRoleAssociation:era-1", mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-reset-order")))
        newOrderNumber()
        assertEquals("2", newOrderNumber())
        HarborFloor.click(screen.getVisibleFragment()!!.view!!, "Reset Order Number")
        HarborFloor.click(ShadowDialog.getLatestDialog().window!!.decorView, "Manager PIN")
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        repeat(4) { HarborFloor.click(pad, "1") }
        HarborFloor.click(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        assertEquals("1", newOrderNumber())
    }

    /** An employee whose role lacks the privilege can't stand in for the manager: the numbers go on. */
    @Test
    fun aPinWithoutThePrivilegeLeavesTheOrderNumber() {
        newOrderNumber()
        HarborFloor.click(screen.getVisibleFragment()!!.view!!, "Reset Order Number")
        HarborFloor.click(ShadowDialog.getLatestDialog().window!!.decorView, "Manager PIN")
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        repeat(4) { HarborFloor.click(pad, "1") }
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && "Yes" in texts(it.window!!.decorView) })
        assertEquals("2", newOrderNumber())
    }

    /** The number the next order gets. */
    private fun newOrderNumber(): String {
        MPAddOrderManager.startANewOrder()
        MPAddOrderManager.getOrderNumberRefNumber()
        return MPAddOrderManager.getCurrentOrder()!!.orderNumber.also { MPAddOrderManager.removeCurrentOrder(true) }
    }
}
