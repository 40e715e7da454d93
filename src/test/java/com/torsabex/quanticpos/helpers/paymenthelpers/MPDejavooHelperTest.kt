package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCreditSurcharge
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGatewayInfo
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBWalkObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPDejavooHelperTest {

    private fun sale() = MPTransactionObject().apply {
        currentAction = MPTransactionAction.PAYMENT
        transactionType = MPTransactionType.PAY
    }

    /** A card sale: the terminal's SPIN answer becomes the transaction detail the order stores. */
    @Test
    fun spinSaleAnswerFillsTheTransactionDetail() {
        val answer = mapOf<String, Any?>(
            "Amounts" to mapOf("Amount" to 12.5, "TipAmount" to 2.0, "FeeAmount" to 0.35),
            "GeneralResponse" to mapOf("HostResponseCode" to "00", "HostResponseMessage" to "APPROVED", "StatusCode" to "0000"),
            "PaymentType" to "EBT_Food",
            "AuthCode" to "A1B2",
            "ReferenceId" to "77",
            "BatchNumber" to "12",
            "CardData" to mapOf("CardType" to "Visa", "Last4" to "1111", "EntryType" to "Chip", "ExpirationDate" to "1228")
        )
        val (detail, trans) = MPDejavooHelper.parseDejavooResponse(CBTransactionDetail(), answer, sale())

        assertEquals("spin", detail.apiType)
        assertEquals(12.5, detail.amount!!, 0.0)
        assertEquals(0.35, detail.surChargeFee!!, 0.0)
        assertEquals("ebtfood", detail.tenderType)
        assertEquals("EBT FOOD", detail.cardType)
        assertEquals("00", detail.approvalCode)
        assertEquals("0000", detail.responseCode)
        assertEquals("A1B2", detail.authCode)
        assertEquals("77", detail.transactionRef)
        assertEquals("12", detail.batchID)
        assertEquals("1111", detail.maskedCardNumber)
        assertEquals(2.0, trans.preTipAmount!!, 0.0)
        assertEquals(1, trans.tipIncluded)
    }

    /** Transact answers carry cents; the tip comes off the amount, except in a local report. */
    @Test
    fun transactAnswerIsInCentsAndTipsComeOffTheAmount() {
        fun answer(type: String) = mapOf<String, Any?>(
            "responseType" to type,
            "iposhpresponse" to mapOf(
                "Response" to mapOf("RespCode" to "00", "Amount" to 1500, "BatchNo" to 4),
                "responseCode" to "200",
                "amount" to "1500",
                "tips" to 200
            )
        )
        val (detail, trans) = MPDejavooHelper.parseDejavooResponse(CBTransactionDetail(), answer("transact"), sale())
        assertEquals("transact", detail.apiType)
        assertEquals(13.0, detail.amount!!, 0.0)
        assertEquals(2.0, detail.tipAmount!!, 0.0)
        assertEquals(2.0, trans.preTipAmount!!, 0.0)
        assertEquals("4", detail.batchID)
        assertEquals("200", detail.responseCode)

        val (report, _) = MPDejavooHelper.parseDejavooResponse(CBTransactionDetail(), answer("transactLocalReport"), sale())
        assertEquals(15.0, report.amount!!, 0.0)

        val refund = sale().apply { isForReturn = true }
        val (returned, _) = MPDejavooHelper.parseDejavooResponse(CBTransactionDetail(amount = 9.0), answer("transact"), refund)
        assertEquals(7.0, returned.amount!!, 0.0)
    }

    /** Batch close: the settle detail's batch number wins; an empty answer is a zero report. */
    @Test
    fun batchCloseAnswerBecomesTheReport() {
        val answer = mapOf<String, Any?>(
            "iposhpresponse" to mapOf("batchNumber" to "3"),
            "SettleDetails" to arrayListOf(
                mapOf(
                    "BatchNumber" to "8",
                    "TransactionsReports" to mapOf("TransactionsCount" to 5, "TotalAmount" to "120.5", "ReturnAmount" to 10.0)
                )
            )
        )
        val report = MPDejavooHelper.parseDejavooBatchResponse(answer)
        assertEquals("8", report.batchNum)
        assertEquals(5, report.creditCount)
        assertEquals(120.5, report.chargeTotal, 0.0)
        assertEquals(120.5, report.totalNetDeposit, 0.0)
        assertEquals(10.0, report.refundTotal, 0.0)
        assertTrue(report.isSuccess)

        val empty = MPDejavooHelper.parseDejavooBatchResponse(emptyMap())
        assertTrue(empty.isSuccess)
        assertEquals(0.0, empty.chargeTotal, 0.0)
        assertNull(MPDejavooHelper.parseBatchEnquiryOfDejavooWithTransact(mapOf("status" to "x")))
    }

    /** A reversal carries the sale's gateway as a map and rebuilds it from that map, nested settings included. */
    @Test
    fun theReversalsGatewayMapRebuildsTheWholeGateway() {
        val gateway = CBPaymentGateway(apiURL = "http://127.0.0.1:1/", serialNumber = "TPN1",
            gatewayInfo = CBPaymentGatewayInfo(customerCode = "C9"), walkObject = CBWalkObject(walkID = "W1"),
            rewardObject = CBCreditSurcharge(valueType = "AMT", value = 1.5, status = 1))

        val read = CBPaymentGateway().getObjectFromDictonary(CBPaymentGateway().getHashMapFromObject(gateway))
        assertEquals("TPN1", read.serialNumber)
        assertEquals("C9", read.gatewayInfo?.customerCode)
        assertEquals("W1", read.walkObject?.walkID)
        assertEquals(CBCreditSurcharge(valueType = "AMT", value = 1.5, status = 1), read.rewardObject)
    }
}
