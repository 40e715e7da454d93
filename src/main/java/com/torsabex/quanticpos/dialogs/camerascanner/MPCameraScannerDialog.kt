/*
 * Shows a camera barcode scanner in a dialog and hands the first non-blank code to `listener`,
 * after the dialog has closed. Codes come from the `MPCameraScannerDialogView` callback and, when
 * `acceptExternalScanner` is set, also from a broadcast receiver. Both paths end in
 * `onScannerResult`. While the receiver is active, the host screen's own barcode handling is
 * switched off. `dismiss` undoes both changes before the dialog goes away.
 */
package com.torsabex.quanticpos.dialogs.camerascanner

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
import com.torsabex.quanticpos.helpers.MPUtility

class MPCameraScannerDialog(
    private val ctx: Context,
    private val listener: (String) -> Unit,
    private val listenerClose: () -> Unit,
    private val acceptExternalScanner: Boolean = false,
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPCameraScannerDialogView
    private lateinit var mainLayout: FrameLayout
    /**
     * Holds the screen's `disableBarCodeHandle` value from before the dialog opened. It stays null
     * when nothing was changed, so `dismiss` then leaves the screen alone.
     */
    private var priorBarcodeHandling: Boolean? = null
    /**
     * Non-null only while registered, which lets `dismiss` unregister exactly once.
     */
    private var scannerReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (acceptExternalScanner) {
            // Take over barcode handling from the screen while the dialog is open
            (ctx as? MPBaseScreen)?.let {
                // Saved before it is overwritten so the original value can be restored on dismiss.
                priorBarcodeHandling = it.disableBarCodeHandle
                it.disableBarCodeHandle = true
            }
            scannerReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    // Blank extras are dropped here and surrounding whitespace is trimmed, so only
                    // real codes reach `onScannerResult`.
                    intent?.getStringExtra("scan_result")
                        ?.takeIf { it.isNotBlank() }
                        ?.trim()
                        ?.let { onScannerResult(it) }
                }
            }
            val filter = IntentFilter("BarCodeScanEventGlobal")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the receiver must state whether it is exported;
                // `RECEIVER_NOT_EXPORTED` accepts broadcasts only from this app.
                ctx.registerReceiver(scannerReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                ctx.registerReceiver(scannerReceiver, filter)
            }
        }
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCameraScannerDialogView(ctx, this) { onScannerResult(it) }
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Must run after `mainLayout` and `contentView` exist, because it sizes `contentView` from
        // `mainLayout`.
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // The size is a ratio of the layout's measured size; for example, 1000 × 0.5 gives 500.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog())
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog())
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width.toInt(), height.toInt())
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    private fun onScannerResult(result: String) {
        // The `isShowing` check makes a second scan that arrives after dismissal, from either
        // source, do nothing. So `listener` fires at most once per opening.
        if (result.isNotBlank() && isShowing) {
            // Closing runs first, so the camera stops and `listenerClose` runs before `listener`
            // gets the code.
            onCloseDialog()
            listener(result)
        }
    }

    override fun dismiss() {
        scannerReceiver?.let {
            ctx.unregisterReceiver(it)
            // Clearing it makes a repeated `dismiss` skip `unregisterReceiver`.
            scannerReceiver = null
        }
        priorBarcodeHandling?.let { prior ->
            (ctx as? MPBaseScreen)?.disableBarCodeHandle = prior
            priorBarcodeHandling = null
        }
        super.dismiss()
    }

    override fun onCloseDialog() {
        // Called by the cancel button and after a successful scan, so the camera is released on
        // both paths.
        contentView.stopCamera()
        listenerClose()
        dismiss()
    }
}
