package com.torsabex.quanticpos.dialogs.valormanual

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString

/**
 * Valor's hosted card-entry page; its result reaches handler as MPValorManualWebViewDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPValorManualDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPValorManualWebViewDM) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    class MPValorManualWebViewDM {
        var obj: Map<String, Any>? = null
    }

    override fun onPageResult(result: Map<String, Any>) {
        handler(MPValorManualWebViewDM().also { it.obj = result })
    }
}
