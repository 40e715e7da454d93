package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPDejavooTapAndPayHelperTest {

    /**
     * The local report of an approved resale with a pre-tip, on a gateway with no API URL for the tip adjust: the sale
     * is handed on at once, its report showing no tip as none was adjusted.
     */
    @Test
    fun approvedResaleWithNoTipAdjustAddressIsHandedOnWithoutTip() {
        val report = hashMapOf<String, Any>(
            "GeneralResponse" to mapOf("ResultCode" to "0", "StatusCode" to "0000", "HostResponseCode" to "00"),
            "iposhpresponse" to mapOf("rrn" to "000123", "TipAmount" to 2.0))
        val request = CBTransactionRequest(requestID = "req-resale-1", progressStatus = 1)
        val payReq = MPPaymentRequestObject().apply { isFromResale = true; preTipAmount = 2.0; gateway = CBPaymentGateway() }
        var answer: Any? = null
        var error: MPError? = null
        processReportResult(UseCaseResult.Success(report), hashMapOf(), request, payReq) { result, err -> answer = result; error = err }

        assertNull(error)
        assertEquals(0, ((answer as Map<*, *>)["iposhpresponse"] as Map<*, *>)["TipAmount"])
        assertEquals(2, request.progressStatus)
    }
}
