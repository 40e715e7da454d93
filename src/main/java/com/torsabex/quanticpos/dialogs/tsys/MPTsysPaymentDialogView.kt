package com.torsabex.quanticpos.dialogs.tsys

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString
import com.google.gson.Gson

/**
 * Tsys's hosted card-entry page; its result reaches handler as MPTsysManualCreditWebViewObjectDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPTsysPaymentDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPTsysManualCreditWebViewObjectDM) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    class MPTsysManualCreditWebViewObjectDM {
        var obj: Map<String, Any>? = null
    }

    override fun onPageResult(result: Map<String, Any>) {
        // In the form of the helper's other answers (Gson's maps), which MPTSYSHelper parses.
        @Suppress("UNCHECKED_CAST")
        handler(MPTsysManualCreditWebViewObjectDM().also { it.obj = Gson().fromJson(Gson().toJson(result), Any::class.java) as Map<String, Any> })
    }
}
