package com.torsabex.quanticpos.dialogs.manualcreditpayment

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString

/**
 * The card tokenizer page for a manual credit entry: the page returns the card's token, its expiry
 * and the card holder's name, which MPCardConnectHelper puts on the payment request.
 */
@SuppressLint("ViewConstructor")
class MPPayManualCreditWebView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPPayManualCreditWebViewDM?) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    class MPPayManualCreditWebViewDM {
        var tokenString: String = ""
        var expiryDate: String = ""
        var name: String = ""
    }

    override fun onPageResult(result: Map<String, Any>) {
        val token = result["tokenString"] as? String
        // A page that returns no token closes like the top bar's close: no card data.
        if (token.isNullOrEmpty()) return handler(null)
        handler(MPPayManualCreditWebViewDM().also {
            it.tokenString = token
            it.expiryDate = result["expiryDate"] as? String ?: ""
            it.name = result["name"] as? String ?: ""
        })
    }
}
