package com.torsabex.quanticpos.dialogs.customer.skandata

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.customer.genericthirdparty.MPGenricTpcView
import com.torsabex.quanticpos.helpers.MPModuleKey
import org.json.JSONObject

/**
 * SkanData's page (served from the Como configuration): the third-party view, with its own scan
 * and member handling (the member is saved per check under the Como key).
 */
@SuppressLint("ViewConstructor")
class MPSkanDataView(ctx: Context, topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) :
    MPGenricTpcView(ctx, topBarListener, false, MPModuleKey.SKANDATA_MODULE.rawValue) {

    override fun handleMessage(json: JSONObject) {
        when (json.optString("action")) {
            "scanQrCode" -> ScanQrCodeLauncher(this).run()
            "memberLogin" -> CustomerFromScanUpdater(json).run()
            else -> super.handleMessage(json)
        }
    }
}
