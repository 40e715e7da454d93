package com.torsabex.quanticpos.dialogs.magensamanual

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString

/**
 * Magensa's hosted card-entry page; its result reaches handler as MPMagensaManualWebViewDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPMagensaManualDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPMagensaManualWebViewDM) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    class MPMagensaManualWebViewDM {
        var obj: Map<String, Any>? = null
    }

    override fun onPageResult(result: Map<String, Any>) {
        handler(MPMagensaManualWebViewDM().also { it.obj = result })
    }
}
