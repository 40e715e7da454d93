package com.torsabex.quanticpos.couchbase

import android.content.Intent
import android.os.Looper
import backoffice.BackOffice
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPLoginManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.MPSplashScreen
import com.couchbase.lite.ReplicatorActivityLevel
import androidx.lifecycle.ProcessLifecycleOwner
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.LoginCompletionListener
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Issue 4's jobs from the program's start, against the back-office stand-in's sync endpoint. */
@RunWith(RobolectricTestRunner::class)
class CouchbaseAppJobsTest {

    private val email = "owner@harborcafe.example"
    private val password = "Harbor#2024"
    private lateinit var office: BackOffice

    @Before
    fun startBackOffice() {
        office = BackOffice(0, "stubs/backoffice/seed.json")
        office.start()
    }

    @After
    fun stopAll() {
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
        office.stop()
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
    private fun startApp(): ActivityController<MPOrderScreen> {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, launch).setup().get()
        return Robolectric.buildActivity(MPOrderScreen::class.java, shadowOf(splash).nextStartedActivity).setup()
    }

    /** The cloud login's sync step (server type 1), as LoginCompletionListener hears it. */
    private fun login(url: String = syncURL(), type: Int = 1): Boolean? {
        var result: Boolean? = null
        CouchbaseHelper.setCompletionHandler(object : CouchbaseHelper.CompletionListener {
            override fun onComplete(isSuccess: Boolean) { result = isSuccess }
        })
        CouchbaseHelper.connectToCouchDB(email, password, url, type)
        idleUntil { result != null }
        return result
    }

    /** A40 onto the data layer: an item tapped on the order screen makes an order that a restart reads back. */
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

    /** A2's sync step, A189 (switch the sync server) and A193 (a stopped replicator starts again). */
    @Test
    fun serverDocumentsReachTheAppAcrossASyncServerSwitch() {
        val screen = startApp().get()
        val userData = CBSSOAuth(bucketName = "harborcafe", syncURL = syncURL(), localSyncURL = syncURL())
        CouchbaseHelper.setCompletionHandler(LoginCompletionListener(false, userData, true, email, password, 1, false))
        CouchbaseHelper.connectToCouchDB(email, password, syncURL(), 1)
        idleUntil { MPLocationManager.getLocationID() == "loc-harbor-1" }
        assertEquals("loc-harbor-1", MPLocationManager.getLocationID())

        putOnBackOffice(employee("emp-9", "4321"))
        idleUntil { CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "4321") != null }
        assertEquals("emp-9", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "4321")?.empID)

        // A189, as the Sync Server screen switches to Local (its tiles wait on REQUESTS.md "data 14:30" 1).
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
        // (the process lifecycle's ON_START, which Android's startup provider joins and Robolectric doesn't run).
        CouchbaseHelper.stopReplicator(false)
        idleUntil { CouchbaseHelper.replicateStatus == ReplicatorActivityLevel.STOPPED }
        (screen.application as MPGlobalCache).onStart(ProcessLifecycleOwner.get())
        putOnBackOffice(employee("emp-11", "1357"))
        idleUntil { CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1357") != null }
        assertEquals("emp-11", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1357")?.empID)
    }
}
