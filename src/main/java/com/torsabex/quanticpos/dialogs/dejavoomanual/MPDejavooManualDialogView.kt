package com.torsabex.quanticpos.dialogs.dejavoomanual

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString

/**
 * Dejavoo's hosted card-entry page; its result reaches handler as MPDejavooManualWebViewDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPDejavooManualDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPDejavooManualWebViewDM) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    class MPDejavooManualWebViewDM {
        var obj: Map<String, Any>? = null
    }

    override fun onPageResult(result: Map<String, Any>) {
        handler(MPDejavooManualWebViewDM().also { it.obj = result })
    }
}
