package com.torsabex.quanticpos.dialogs.authnet

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * AuthNet's hosted card-entry page; its result reaches handler as MPAuthNetManualCreditWebViewObjectDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPAuthNetPaymentDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPAuthNetManualCreditWebViewObjectDM) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    class MPAuthNetManualCreditWebViewObjectDM {
        var obj: Map<String, Any>? = null
    }

    override fun onPageResult(result: Map<String, Any>) {
        // In the form of the helper's other answers (Gson's maps), which MPAuthNetHelper parses.
        handler(MPAuthNetManualCreditWebViewObjectDM().also { it.obj = Gson().fromJson(Gson().toJson(result), object : TypeToken<HashMap<String, Any>>() {}.type) })
    }
}
