/*
 * Shows a dialog for entering or scanning a serial number for an item model, then hands the model
 * back through the callback. While open, it switches off the host screen's own barcode handling
 * and takes scans from a global broadcast instead. Closing undoes this: it restores host barcode
 * handling, unregisters the receiver, then dismisses.
 */
package com.torsabex.quanticpos.dialogs.serialnumber.enterserialnumber

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPAddItemModel

class MPEnterSerialNumberDialog(private val obj: MPAddItemModel, private val ctx: Context, private val callback: (obj: MPAddItemModel) -> Unit) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPEnterSerialNumberDialogView
    private lateinit var mainLayout: FrameLayout
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(true)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog closes before the callback runs, so the receiver is gone and host barcode
        // handling is back on when the caller receives the model.
        contentView = MPEnterSerialNumberDialogView(ctx, {
            onCloseDialog()
            callback(it)
        }, this)
        setContentView(mainLayout)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        mainLayout.addView(contentView)
        setFrameOfView()
        initBroadCastReceiver()
        contentView.currentObject = obj
    }

    private fun setFrameOfView() {
        // Size is the measured layout size scaled by the medium dialog ratios, e.g. a measured
        // width of 1000 with a ratio of 0.6 gives 600.
        val containerWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val containerHeight = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, containerWidth, containerHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin = MPUtility.kDefaultExtraSmallPadding()
        // Runs only after the layout params are set, so the child lays out its own views inside
        // the final frame.
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        // The top bar's save action is passed straight to the content view.
        contentView.clickDelegateTopViewSave()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                intent?.let {
                    // Only intents with a non-null "scan_result" string reach the view; all others
                    // are ignored.
                    it.getStringExtra("scan_result")?.let {
                        contentView.setScannedSerialNumber(it)
                    }
                }
            }
        }

        val filter = IntentFilter("BarCodeScanEventGlobal")
        // From API 33 a dynamic receiver needs an export flag; RECEIVER_EXPORTED lets broadcasts
        // from other apps arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadcastReceiver!!, filter, Context.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(broadcastReceiver!!, filter)
        }
    }

    override fun onCloseDialog() {
        ctx.hideKeyboard()
        reassignBarCodeCallbackToOrderScreen()
        // Relies on onCreate having registered the receiver; if broadcastReceiver is still null,
        // the !! throws.
        ctx.unregisterReceiver(broadcastReceiver!!)
        dismiss()
    }

    private fun reassignBarCodeCallbackToOrderScreen() {
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(false)
    }
}
