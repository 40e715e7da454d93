package com.torsabex.quanticpos.helpers.paymenthelpers

import android.util.Base64
import android.webkit.WebView
import com.torsabex.quanticpos.dialogs.ibxpayment.MPIBXPaymentDialog
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.datamodels.MPIBXManualCreditWebViewObjectDM
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** IBX's payment page on the back office's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MPIBXHelperTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /**
     * The page, opened from its nearest caller (MPDialogManager.showIBXDialog: the first commit builds its address
     * nowhere) on the pay screen, hands IBX's approval back and closes; a bad card number is declined on the page.
     */
    @Test
    fun paymentPageHandsBackTheApproval() {
        till.signIn()
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val param = Base64.encodeToString("connID=${MPCommonFunctions.bucketNameForAPIConnection}&locationID=loc-harbor-1&amount=7.83"
            .toByteArray(), Base64.NO_WRAP)
        var result: MPIBXManualCreditWebViewObjectDM? = null
        MPDialogManager.showIBXDialog("${till.office.baseURL()}/ibxpayment?param=$param") { result = it }
        var web: WebView? = null
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }

        assertTrue(MPAuthNetHelperTest.payOnPage(web!!, "ibxcharge", "4111").contains("invalid card number"))
        assertNull(result)
        MPAuthNetHelperTest.payOnPage(web!!, "ibxcharge", "4111111111111111")
        till.await { result != null }
        val data = result!!.obj!!["data"] as Map<*, *>
        assertEquals("0", data["Result"])
        assertEquals(till.office.hostedBatch.single()["transactionID"], data["PNRef"])
        assertEquals(7.83, (data["amount"] as Number).toDouble(), 0.001)
        assertTrue(till.dialogs().none { it is MPIBXPaymentDialog })
    }
}
