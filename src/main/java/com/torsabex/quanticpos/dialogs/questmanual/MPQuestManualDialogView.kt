package com.torsabex.quanticpos.dialogs.questmanual

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.MPManualPaymentWebView
import com.torsabex.quanticpos.helpers.localizedString

/**
 * Quest's hosted card-entry page; its result reaches handler as MPQuestManualObjectDM.obj.
 */
@SuppressLint("ViewConstructor")
class MPQuestManualDialogView(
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
