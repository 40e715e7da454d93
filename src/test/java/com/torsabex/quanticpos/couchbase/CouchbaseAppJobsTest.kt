package com.torsabex.quanticpos.couchbase

import android.content.Intent
import android.os.Looper
import backoffice.BackOffice
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPLoginManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.MPSplashScreen
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.URLEndpoint
import androidx.lifecycle.ProcessLifecycleOwner
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPTimerManager
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.ChooseServerPopupListener
import com.torsabex.quanticpos.managers.LoginCompletionListener
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's jobs on its data from the program's start, against the back-office stand-in's sync endpoint. */
@RunWith(RobolectricTestRunner::class)
class CouchbaseAppJobsTest {

    private val email = "owner@harborcafe.example"
    private val password = "Harbor#2024"
    private lateinit var office: BackOffice

    @Before
    fun startBackOffice() {
        office = BackOffice(0, "stubs/backoffice/seed.json")
        office.start()
        MPLocationManager.locationID = ""
        // A new process has no periodic timer until the app starts it: one an earlier test started is stopped,
        // or its saves of the open order would stand in for this till's own.
        MPTimerManager.stopTimer()
    }

    @After
    fun stopAll() {
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
        office.stop()
        MPAddOrderManager.removeCurrentOrder(true)
        MPLocationManager.locationID = ""
        MPSSOManager.ssoAuthObject = null
    }

    private fun syncURL() = office.baseURL().replace("http://", "ws://") + "/harborcafe"

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** The launcher's start: splash screen, then the order screen on the login screen. */
    private fun startApp(): MPOrderScreen {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, launch).setup().get()
        return Robolectric.buildActivity(MPOrderScreen::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /** The cloud login's sync step (server type 1), as LoginCompletionListener hears it. */
    private fun login(pass: String = password): Boolean? {
        var result: Boolean? = null
        CouchbaseHelper.setCompletionHandler(object : CouchbaseHelper.CompletionListener {
            override fun onComplete(isSuccess: Boolean) { result = isSuccess }
        })
        CouchbaseHelper.connectToCouchDB(email, pass, syncURL(), 1)
        idleUntil { result != null }
        return result
    }

    /** An item tapped on the order screen makes an order that a restart reads back. */
    @Test
    fun orderMadeOnTheOrderScreenIsReadBackAfterARestart() {
        startApp()
        assertEquals(true, login())
        MPLoginManager.getLocationDocumentToValidate(email)
        val locationID = MPLocationManager.getLocationID()
        assertEquals("loc-harbor-1", locationID)

        val chowder = CouchbaseDBHelper6.getItemWith("item-chowder", locationID)
        assertNotNull(chowder)
        MPItemManager.startClickOfItemToAddItem(null, chowder!!, "", null)
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID

        // Restart: the replication stops, the database closes, and the app starts again without the server.
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(false)
        office.stop()
        MPAddOrderManager.removeCurrentOrder(true)
        startApp()

        val read = CouchbaseDBHelper.getOrderByOrderID(orderID, locationID)
        assertNotNull(read)
        val cart = read!!.checkList!!.single().cartList!!.single()
        assertEquals("Clam Chowder", cart.name)
        assertTrue((read.total ?: 0.0) > 0.0)
    }

    /** Another terminal (or the portal) puts a document on the back office. */
    private fun putOnBackOffice(json: String) {
        val c = URL(office.baseURL() + "/harborcafe/_bulk_docs").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$email:$password".toByteArray()))
        c.outputStream.use { it.write("""{"docs":[$json]}""".toByteArray()) }
        assertEquals(201, c.responseCode)
    }

    private fun employee(empID: String, pin: String) =
        """{"_id":"employee:$empID","docType":"employee","empID":"$empID","pin":"$pin","locationID":"loc-harbor-1","status":1}"""

    /** The login's sync step, a switch of the sync server, and a stopped replicator that starts again. */
    @Test
    fun serverDocumentsReachTheAppAcrossASyncServerSwitch() {
        val screen = startApp()
        val userData = CBSSOAuth(bucketName = "harborcafe", syncURL = syncURL(), localSyncURL = syncURL())
        CouchbaseHelper.setCompletionHandler(LoginCompletionListener(false, userData, true, email, password, 1, false))
        CouchbaseHelper.connectToCouchDB(email, password, syncURL(), 1)
        idleUntil { MPLocationManager.getLocationID() == "loc-harbor-1" }
        assertEquals("loc-harbor-1", MPLocationManager.getLocationID())

        putOnBackOffice(employee("emp-9", "4321"))
        idleUntil { CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "4321") != null }
        assertEquals("emp-9", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "4321")?.empID)

        // The steps the Sync Server screen takes to switch to Local.
        assertTrue(MPCommonFunctions.isReplicatorCredentailsAlreadyAuthoriszed(email, password))
        Prefs(screen).serverType = 2
        CouchbaseHelper.stopReplicator(isStop = false)
        CouchbaseHelper.deinitLocalDB(isClear = false)
        CouchbaseHelper.setRetryCount(0)
        CouchbaseHelper.connectToCouchDB(email, password, MPSSOManager.ssoAuthObject!!.localSyncURL!!, 2)
        idleUntil { CouchbaseHelper.replicateStatus == ReplicatorActivityLevel.IDLE }
        assertEquals(2, CouchbaseHelper.loadSyncType())

        putOnBackOffice(employee("emp-10", "8765"))
        idleUntil { CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "8765") != null }
        assertEquals("emp-10", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "8765")?.empID)

        // The replicator stops while the app is in the background; it starts again when the app comes back
        // (the process lifecycle's ON_START, called here as the screens' return from the background would).
        CouchbaseHelper.stopReplicator(false)
        idleUntil { CouchbaseHelper.replicateStatus == ReplicatorActivityLevel.STOPPED }
        (screen.application as MPGlobalCache).onStart(ProcessLifecycleOwner.get())
        putOnBackOffice(employee("emp-11", "1357"))
        idleUntil { CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1357") != null }
        assertEquals("emp-11", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1357")?.empID)
    }

    private fun backOfficeChange(docID: String): JSONObject? {
        val c = URL(office.baseURL() + "/harborcafe/_changes?since=0").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$email:$password".toByteArray()))
        val results = JSONObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }).getJSONArray("results")
        return (0 until results.length()).map { results.getJSONObject(it) }.firstOrNull { it.getString("id") == docID }
    }

    /** Sign-in rests on it: an employee the back office removes can no longer sign in on this terminal. */
    @Test
    fun employeeRemovedAtTheBackOfficeLosesTheirPin() {
        startApp()
        assertEquals(true, login())
        assertEquals("emp-1", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1111")?.empID)

        putOnBackOffice("""{"_id":"employee:emp-1","_deleted":true}""")
        idleUntil { CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1111") == null }
        assertNull(CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1111"))
        assertEquals("emp-2", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "2222")?.empID)
    }

    /** An order left without items is deleted here, and the deletion reaches the back office. */
    @Test
    fun emptyOrderIsDeletedHereAndAtTheBackOffice() {
        startApp()
        assertEquals(true, login())
        MPLoginManager.getLocationDocumentToValidate(email)
        MPAddOrderManager.startANewOrder(mapOf("createBlankCheck" to true))
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        idleUntil { backOfficeChange("order:$orderID") != null }
        assertEquals(false, backOfficeChange("order:$orderID")!!.getBoolean("deleted"))

        MPAddOrderManager.deleteOrderIfEmpty("test")
        assertNull(CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1"))
        idleUntil { backOfficeChange("order:$orderID")?.getBoolean("deleted") == true }
        assertEquals(true, backOfficeChange("order:$orderID")!!.getBoolean("deleted"))
    }

    /** The login's server choice: Local syncs with the account's local sync URL (here the only one that answers). */
    @Test
    fun choosingLocalAtLoginSyncsWithTheLocalServer() {
        startApp()
        val userData = CBSSOAuth(bucketName = "harborcafe", syncURL = "ws://127.0.0.1:1/harborcafe", localSyncURL = syncURL())
        MPSSOManager.setSSOObject(userData)
        ChooseServerPopupListener(userData, email, password, true, false, false).onItemSelect(1, "Local")
        idleUntil { MPLocationManager.getLocationID() == "loc-harbor-1" }
        assertEquals("loc-harbor-1", MPLocationManager.getLocationID())
        assertEquals(syncURL(), (CouchbaseHelper.replicator!!.config.target as URLEndpoint).url.toString())
    }

    /** A refused login leaves no credentials for the Sync Server screen to reconnect with. */
    @Test
    fun refusedCredentialsAreNotKeptForASyncServerSwitch() {
        startApp()
        assertEquals(false, login("wrong"))
        assertFalse(MPCommonFunctions.isReplicatorCredentailsAlreadyAuthoriszed(email, "wrong"))
    }

    /** An order lock from another terminal sits in this terminal's own database until it is released. */
    @Test
    fun orderLockFromAnotherTerminalHoldsUntilReleased() {
        startApp()
        MPDocLockManager.receiveMQTTCreateOrderLock(hashMapOf("docID" to "o-42", "lockedBy" to "emp-2", "actionType" to "createLock"))
        assertEquals(Pair(true, "emp-2"), MPSocketDataManager.isDocumentLocked("o-42", "emp-1"))
        assertEquals(Pair(false, ""), MPSocketDataManager.isDocumentLocked("o-42", "emp-2"))

        MPDocLockManager.receiveMQTTReleaseOrderLock(hashMapOf("docID" to "o-42", "actionType" to "releaseLock"))
        assertEquals(Pair(false, ""), MPSocketDataManager.isDocumentLocked("o-42", "emp-1"))
    }

    /** The drawer kick rests on it: the terminal's cash drawer opens through the printer that drives it (first or second drawer). */
    @Test
    fun terminalsCashDrawerFindsThePrinterThatDrivesIt() {
        startApp()
        assertEquals(true, login())
        MPLocationManager.locationID = "loc-harbor-1"
        CouchbaseDBHelper.savePeripheralDocument(CBPeripheral(peripheralID = "per-bar", locationID = "loc-harbor-1",
            cashDrawerID = "drawer-a", secondCashDrawerID = "drawer-b"))

        MPTerminalManager.setTerminalObject(CBTerminal(terminalID = "term-9", cashDrawerID = "drawer-b"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("per-bar", MPPrinterManager.cashDrawerPrinter?.peripheralID)
    }

    /** The order lock's other side: the open order, changed on another terminal, is taken over here by replication. */
    @Test
    fun openOrderChangedOnAnotherTerminalIsTakenOver() {
        startApp()
        assertEquals(true, login())
        MPLoginManager.getLocationDocumentToValidate(email)
        MPItemManager.startClickOfItemToAddItem(null, CouchbaseDBHelper6.getItemWith("item-ale", "loc-harbor-1")!!, "", null)
        val order = MPAddOrderManager.getCurrentOrder()!!
        MPAddOrderManager.startLocalOrderUpdating()
        // The back office holds this till's last save of the order: a push of an earlier save is not the last
        // one, and a push that lands after the other terminal's change would replace that change there.
        val savedHere = order.dateModified!!
        idleUntil { backOfficeChange("order:${order.orderID}")?.getJSONObject("doc")?.optDouble("dateModified") == savedHere }

        // Changed there a second after this till's last save of the order.
        val elsewhere = backOfficeChange("order:${order.orderID}")!!.getJSONObject("doc")
            .put("tabName", "Patio").put("dateModified", savedHere + 1000).put("_id", "order:${order.orderID}")
        putOnBackOffice(elsewhere.toString())
        idleUntil { MPAddOrderManager.getCurrentOrder()?.tabName == "Patio" }
        assertEquals("Patio", MPAddOrderManager.getCurrentOrder()?.tabName)
        assertEquals("Harbor Ale", MPAddOrderManager.getCurrentOrder()!!.checkList!!.single().cartList!!.single().name)
    }
}
