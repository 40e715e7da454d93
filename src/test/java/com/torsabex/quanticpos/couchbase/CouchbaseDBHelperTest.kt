package com.torsabex.quanticpos.couchbase

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.couchbase.lite.CouchbaseLite
import com.sun.net.httpserver.HttpServer
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransactionReward
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CouchbaseDBHelperTest {

    // No sync server listens on port 1, so the replicator stays offline and the data stays local.
    private val offlineURL = "ws://127.0.0.1:1/db"

    @Before
    fun openDatabase() {
        CouchbaseLite.init(ApplicationProvider.getApplicationContext())
        CouchbaseHelper.connectToCouchDB("cashier@example.com", "secret", offlineURL, 1)
    }

    @After
    fun closeDatabase() {
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
    }

    private fun order(id: String, customerID: String, created: Double) = CBOrder(
        orderID = id, locationID = "L1", customerID = customerID, dateCreated = created, total = 12.5,
        checkList = arrayListOf(CBCheck(checkID = "$id-c1", cartList = arrayListOf(
            CBCart(cartID = "$id-k1", itemID = "tea", name = "Tea", quantity = 2.0),
            CBCart(cartID = "$id-k2", itemID = "cake", name = "Cake", quantity = 1.0))))
    )

    @Test
    fun orderIsReadBackWithItsCartsAfterRestart() {
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order("o1", "C1", 1.0))

        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(false)
        CouchbaseHelper.connectToCouchDB("cashier@example.com", "secret", offlineURL, 1)

        val read = CouchbaseDBHelper.getOrderByOrderID("o1", "L1")
        assertNotNull(read)
        assertEquals(12.5, read!!.total!!, 0.0)
        val carts = read.checkList!!.single().cartList!!
        assertEquals(listOf("Cake", "Tea"), carts.map { it.name ?: "" }.sorted())
        assertEquals(2.0, carts.first { it.itemID == "tea" }.quantity!!, 0.0)
        assertNull(CouchbaseDBHelper.getOrderByOrderID("o1", "L2"))
    }

    @Test
    fun partialUpdateKeepsTheOtherKeys() {
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order("o1", "C1", 1.0))
        CouchbaseDBHelper.updatePartialFieldInOrder("o1", hashMapOf("tabName" to "Window"))

        val read = CouchbaseDBHelper.getOnlyOrderByOrderID("o1", "L1")!!
        assertEquals("Window", read.tabName)
        assertEquals(12.5, read.total!!, 0.0)
    }

    @Test
    fun aPaymentWithARewardIsSavedAndReadBackWithIt() {
        CouchbaseDBHelper.addUpdatePaymentDocument(CBPayment(paymentID = "p1", orderID = "o1", checkID = "o1-c1", locationID = "L1",
            totalAmount = 9.0, reward = CBTransactionReward(rewardNumber = "R7", name = "Free tea", discountAmount = 3.0)))

        val read = CouchbaseDBHelper.getPaymentDocumentByOrderID("o1", "L1", "o1-c1")
        assertEquals(9.0, read!!.totalAmount!!, 0.0)
        assertEquals("R7", read.reward?.rewardNumber)
        assertEquals(3.0, read.reward!!.discountAmount!!, 0.0)
    }

    @Test
    fun customerOrdersComeNewestFirstOnePageAtATime() {
        listOf(1.0, 3.0, 2.0).forEachIndexed { i, created -> CouchbaseDBHelper.updateOnlyOrderWithCartItems(order("a$i", "C1", created)) }
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order("b", "C2", 4.0))

        assertEquals(listOf("a1", "a2"), CouchbaseDBHelper.getCustomerOrdersForCustomerID("C1", 2, 0).map { it.orderID })
        assertEquals(listOf("a0"), CouchbaseDBHelper.getCustomerOrdersForCustomerID("C1", 2, 2).map { it.orderID })
    }

    @Test
    fun pinFindsOnlyTheActiveEmployeeOfTheLocation() {
        CouchbaseDBHelper.saveEmployeeDocument(CBEmployee(empID = "e1", firstName = "Ana", pin = "1234", locationID = "L1"))
        CouchbaseDBHelper.saveEmployeeDocument(CBEmployee(empID = "e2", firstName = "Ben", pin = "1234", locationID = "L2"))
        CouchbaseDBHelper.saveEmployeeDocument(CBEmployee(empID = "e3", firstName = "Cy", pin = "5555", locationID = "L1", status = 0))

        assertEquals("e1", CouchbaseDBHelper.getEmployeeForLocationByPin("L1", "1234")?.empID)
        assertEquals("e2", CouchbaseDBHelper.getEmployeeForLocationByPin("L2", "1234")?.empID)
        assertNull(CouchbaseDBHelper.getEmployeeForLocationByPin("L1", "5555"))
        assertNull(CouchbaseDBHelper.getEmployeeForLocationByPin("L1", "9999"))
    }

    @Test
    fun replicationPullsServerDocumentsAndPushesLocalOnes() {
        val pushed = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/db/_changes") { ex ->
            val employee = JSONObject().put("docType", "employee").put("empID", "e9").put("pin", "4321")
                .put("locationID", "L1").put("status", 1).put("firstName", "Dee")
            val body = JSONObject().put("results", org.json.JSONArray().put(JSONObject().put("seq", 1).put("id", "employee:e9").put("doc", employee)))
                .put("last_seq", 1).toString().toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.createContext("/db/_bulk_docs") { ex ->
            pushed.add(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val body = "[]".toByteArray()
            ex.sendResponseHeaders(201, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            CouchbaseHelper.connectToCouchDB("cashier@example.com", "secret", "ws://127.0.0.1:${server.address.port}/db", 1)
            CouchbaseDBHelper.updateOnlyOrderWithCartItems(order("o7", "C1", 1.0))

            val deadline = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < deadline &&
                (CouchbaseDBHelper.getEmployeeForLocationByPin("L1", "4321") == null || pushed.none { it.contains("order:o7") })) {
                Thread.sleep(100)
            }
            assertEquals("e9", CouchbaseDBHelper.getEmployeeForLocationByPin("L1", "4321")?.empID)
            assertTrue(pushed.any { it.contains("order:o7") })
        } finally {
            CouchbaseHelper.stopReplicator(true)
            server.stop(0)
        }
    }

    private fun loginResult(password: String, url: String): Boolean? {
        var result: Boolean? = null
        CouchbaseHelper.setCompletionHandler(object : CouchbaseHelper.CompletionListener {
            override fun onComplete(isSuccess: Boolean) { result = isSuccess }
        })
        CouchbaseHelper.connectToCouchDB("cashier@example.com", password, url, 1)
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return result
    }

    @Test
    fun loginSucceedsOnceInStepAndFailsOnRefusedCredentialsOrABadURL() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/db/_changes") { ex ->
            val ok = ex.requestHeaders.getFirst("Authorization") == "Basic " +
                java.util.Base64.getEncoder().encodeToString("cashier@example.com:secret".toByteArray())
            val body = """{"results":[],"last_seq":0}""".toByteArray()
            if (ok) { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            else { ex.sendResponseHeaders(401, -1); ex.close() }
        }
        server.start()
        try {
            val url = "ws://127.0.0.1:${server.address.port}/db"
            assertEquals(true, loginResult("secret", url))
            assertEquals(false, loginResult("wrong", url))
            assertEquals(false, loginResult("secret", "http://127.0.0.1:${server.address.port}/db"))
        } finally {
            CouchbaseHelper.stopReplicator(true)
            server.stop(0)
        }
    }
}
