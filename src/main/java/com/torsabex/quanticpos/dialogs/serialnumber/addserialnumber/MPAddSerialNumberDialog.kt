/*
 * Shows the serial-number entry view in a dialog and feeds barcode scans into it. On creation it
 * turns off the host screen's own barcode handling, places the content view in a transparent frame
 * sized by the default dialog ratios, and registers a receiver for the "BarCodeScanEventGlobal"
 * broadcast. Only after that does it hand the item to the view. Closing, whether from the top bar
 * or the view's completion callback, undoes these steps in reverse and dismisses, so onCloseDialog
 * relies on initBroadCastReceiver having run first.
 */
package com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber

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
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemTrackInventView.MPAddItemTrackInventViewDM
import com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber.MPSerialNumberItemView.MPAddSerialNumCellDM
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard

class MPAddSerialNumberDialog(
    private val obj: MPAddItemTrackInventViewDM,
    private val ctx: Context,
    private val callback: (ArrayList<MPAddSerialNumCellDM>) -> Unit,
    private val callbackRefresh: (ArrayList<MPAddSerialNumCellDM>) -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var contentView: MPAddSerialNumberDialogView
    private lateinit var mainLayout: FrameLayout
    private var broadcastReceiver: BroadcastReceiver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(true)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The first lambda closes the dialog before passing the final list to callback, while the
        // second only forwards interim lists to callbackRefresh and keeps the dialog open.
        contentView =
            MPAddSerialNumberDialogView(ctx, { objects -> onCloseDialog();callback(objects) }, { objects -> callbackRefresh(objects) }, this)
        setContentView(mainLayout)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        mainLayout.addView(contentView)
        setFrameOfView()
        initBroadCastReceiver()
        // The item is assigned last, after the view is sized and scans can already arrive.
        contentView.currentItem = obj
    }

    private fun setFrameOfView() {
        // Scales the frame's measured size by the default ratios, so a measured width of 1000 with
        // a ratio of 0.8 would give 800.
        val width =
            (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height =
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            width,
            height
        )
        // The top offset is 0, so only horizontal centering comes from gravity.
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // The child layout reads the layoutParams set just above, so it must come after them.
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        contentView.clickDelegateTopViewSave()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object :
            BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                if (intent != null) {
                    // Intents without a "scan_result" string extra are ignored, and each scanned
                    // string is passed to the view as is.
                    intent.getStringExtra("scan_result")?.let {
                        contentView.addSerialNumberByScanning(it);
                    }
                }
            }
        }
        // From API 33, receivers registered at runtime must declare an export flag, and
        // RECEIVER_EXPORTED also accepts this action from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(
                broadcastReceiver!!,
                IntentFilter(
                    "BarCodeScanEventGlobal"
                ),
                Context.RECEIVER_EXPORTED
            )
        } else {
            ctx.registerReceiver(
                broadcastReceiver!!,
                IntentFilter(
                    "BarCodeScanEventGlobal"
                )
            )
        }
    }

    override fun onCloseDialog() {
        hideKeyboard(ctx)
        reassignBarCodeCallbackToOrderScreen()
        // The non-null assertion needs the receiver registered in onCreate, and unregistering a
        // receiver that is not registered throws, so this path must run once per creation.
        ctx.unregisterReceiver(broadcastReceiver!!)
        dismiss()
    }
    private fun reassignBarCodeCallbackToOrderScreen() {
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(false)
    }
}
