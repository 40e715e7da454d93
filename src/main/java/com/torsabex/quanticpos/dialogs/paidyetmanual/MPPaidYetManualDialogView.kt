package com.torsabex.quanticpos.dialogs.paidyetmanual

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString

/**
 * PaidYet's hosted card-entry page; its result reaches handler as MPQuestManualObjectDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPPaidYetManualDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPQuestManualObjectDM) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    class MPQuestManualObjectDM {
        var obj: Map<String, Any>? = null
    }

    override fun onPageResult(result: Map<String, Any>) {
        handler(MPQuestManualObjectDM().also { it.obj = result })
    }
}
