/*
 * Hosts MPEditSmallTextDialogView in a transparent frame, fills it from the given object, and
 * forwards the view's listener events to the caller's listeners after closing itself. When the
 * object asks for barcode scanning, it turns off the MPOrderScreen's own barcode handling and
 * registers a receiver for "BarCodeScanEventGlobal" broadcasts, whose "scan_result" text is put
 * into the input. onCloseDialog undoes both steps. Each of the three overridden listener methods
 * calls it before delegating, so scanning state is restored on those paths.
 */
package com.torsabex.quanticpos.dialogs.editsmalltext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen

class MPEditSmallTextDialog(
    private val obj: MPEditSmallTextDialogView.MPEditTextObject,
    private val ctx: Context,
    val listeners: CommonListeners
) : MPBaseDialog(ctx), CommonListeners, MPCommonTopBarDialogListener {
    /**
     * Assigned only when obj.isBarCodeScan is true, and onCloseDialog relies on the same flag
     * before using it.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    private lateinit var mainLayout: FrameLayout

    private lateinit var contentView: MPEditSmallTextDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(getContext())
        contentView =
            MPEditSmallTextDialogView(ctx, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.updateUI(obj)
        // The cast requires ctx to be an MPOrderScreen whenever scanning is requested, and any
        // other context throws ClassCastException.
        if (obj.isBarCodeScan) {
            (ctx as MPOrderScreen).setDisableBarCodeHandle(true)
            initBroadCastReceiver()
        }
    }

    private fun setFrameOfView() {
        // The content width is 45% of the frame's measured width, so 1000 px gives 450.
        val viewWidth: Int = (mainLayout.measuredWidth * 0.45f).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), viewWidth)
        contentView.setFrameOfActivityView()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.getStringExtra("scan_result")?.let { scanResult ->
                    contentView.updateInputText(scanResult)
                }
            }
        }

        val filter = IntentFilter("BarCodeScanEventGlobal")
        // Android 13 added the export flag, and RECEIVER_EXPORTED accepts these broadcasts from
        // other apps as well as this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(
                broadcastReceiver!!,
                filter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            ctx.registerReceiver(broadcastReceiver!!, filter)
        }
    }

    override fun onNegative() {
        onCloseDialog()
        // The dialog is closed and scanning restored before the caller's listener runs.
        listeners.onNegative()
    }

    override fun onPositive() {
        onCloseDialog()
        listeners.onPositive()
    }

    override fun onItemSelect(position: Int, text: String) {
        onCloseDialog()
        listeners.onItemSelect(position, text)

    }

    /**
     * The same isBarCodeScan check as in onCreate guarantees the receiver was assigned and
     * registered, so the !! and the unregister hold on this path.
     */
    override fun onCloseDialog() {
        if (obj.isBarCodeScan) {
            (ctx as MPOrderScreen).setDisableBarCodeHandle(false)
            (ctx).unregisterReceiver(broadcastReceiver!!)
        }
        dismiss()
        ctx.hideKeyboard()
    }

}
