package com.torsabex.quanticpos.views.studentid

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import connectpay.ConnectPayHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The side menu's ConnectPay (student ID) balance, on the location's ConnectPay gateway served by its stand-in. */
@RunWith(RobolectricTestRunner::class)
class MPStudentIDFragmentTest {
    private val till = HarborTill()
    private val host = ConnectPayHost().start()

    @After
    fun stop() {
        till.stop()
        host.stop()
    }

    /** The menu entry carries the gateway's name; a student's ID typed in shows the account's balance. */
    @Test
    fun studentIdShowsItsBalance() {
        till.signIn("paymentGateway:gw-connectpay-1" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-connectpay-1", "name" to "connectPay",
            "gatewayType" to "connectPay", "processorName" to "Harbor Campus Card", "gateWayURL" to "http://127.0.0.1:${host.port}",
            "gatewayUser" to "harbor-connectpay", "gatewayPassword" to "Connect#2024", "locationID" to "loc-harbor-1", "status" to 1))
        till.sideMenu("Harbor Campus Card")
        till.fields().single().setText("S1001")
        till.tap("Submit")
        till.await { till.shown().contains("\$25.00") }
        assertTrue(till.shown(), till.shown().contains("\$25.00"))
    }
}
