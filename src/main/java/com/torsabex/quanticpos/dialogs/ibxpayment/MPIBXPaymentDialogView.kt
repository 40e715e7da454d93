package com.torsabex.quanticpos.dialogs.ibxpayment

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPIBXManualCreditWebViewObjectDM

/**
 * IBX's hosted card-entry page; its result reaches handler as MPIBXManualCreditWebViewObjectDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPIBXPaymentDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    webUrl: String,
    private val handler: (MPIBXManualCreditWebViewObjectDM?) -> Unit
) : MPManualPaymentWebView(ctx, topBarListener, webUrl, localizedString(R.string.manual_credit)) {

    override fun onPageResult(result: Map<String, Any>) {
        handler(MPIBXManualCreditWebViewObjectDM().also { it.obj = result })
    }
}
