package com.torsabex.quanticpos.couchbase

import android.content.Intent
import android.os.Looper
import backoffice.BackOffice
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPLoginManager
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.MPSplashScreen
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
    private fun startApp(): MPOrderScreen {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, launch).setup().get()
        return Robolectric.buildActivity(MPOrderScreen::class.java, shadowOf(splash).nextStartedActivity).setup().get()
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
}
