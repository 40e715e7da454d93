/*
 * Shows a dialog for creating a catalogue item from a UPC, with the form prefilled with that code
 * and a default parent category. While it is open, the hosting screen's own barcode handling is
 * turned off. A receiver for global scan broadcasts is registered instead, so each later scan
 * replaces the UPC in the form. Closing the dialog unregisters that receiver, hands barcode
 * handling back to the screen and dismisses the dialog.
 */
package com.torsabex.quanticpos.dialogs.additem.additemupc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPAddItemUPCDialog(
    private val upc: String,
    private val parentCategoryID: String?,
    private val ctx: Context,
    private val listener: (CBItem) -> Unit
) :
    MPBaseDialog(ctx),
    CatalogueListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPAddItemUPCDialogView
    private lateinit var mainLayout: FrameLayout
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        (ctx as MPBaseScreen).setDisableBarCodeHandle(true)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPAddItemUPCDialogView(ctx, false, this, null) { item ->
            onCloseDialog()
            listener(item)
        }
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // The default category is applied 20 ms later on the main looper. The UPC below is set
        // immediately.
        Handler(Looper.getMainLooper()).postDelayed({
            this@MPAddItemUPCDialog.contentView.setDefaultCategory(this@MPAddItemUPCDialog.parentCategoryID)
        }, 20)
        contentView.setItemUPC(upc)
        initBroadCastReceiver()

    }

    private fun setFrameOfView() {
        // The size is a ratio of mainLayout's measured size. For example, a ratio of 0.6 on a 1000
        // px wide layout gives a 600 px width.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin = MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.apply {
                    // Null or empty scan results are ignored. Other codes pass through
                    // getFinalBarcode before they replace the UPC in the form.
                    val code = getStringExtra("scan_result")
                    if (code != null) {
                        if (code.isNotEmpty()) {
                            contentView.setItemUPC(MPUtility.getFinalBarcode(code))
                        }
                    }
                }
            }
        }
        val filter = IntentFilter("BarCodeScanEventGlobal")
        // From Android 13 on, a receiver must state whether it is exported. Exported lets
        // broadcasts from other apps reach it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(
                broadcastReceiver!!,
                filter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            ctx.registerReceiver(
                broadcastReceiver!!,
                filter
            )
        }

    }

    override fun onSaveClicked() {
        // The content view performs the save and reports the item through the callback passed in
        // onCreate.
        contentView.clickToSave()
    }

    override fun onCloseDialog() {
        broadcastReceiver?.apply {
            ctx.unregisterReceiver(this)
        }
        reassignBarCodeCallbackToOrderScreen()
        MPUtility.hideKeyboard(this.contentView)
        this.dismiss()
    }

    private fun reassignBarCodeCallbackToOrderScreen() {
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(false)
    }
}
