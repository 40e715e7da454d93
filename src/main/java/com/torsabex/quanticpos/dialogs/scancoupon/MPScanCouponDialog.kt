/*
 * Shows a coupon-redeem dialog that takes a code from a hardware scanner broadcast or from a
 * camera scan, validates it and then closes. On create it turns off the order screen's own barcode
 * handling, builds the view and registers a receiver for "BarCodeScanEventGlobal". onCloseDialog
 * undoes both steps before dismissing. Both input paths call validateCouponCode with the same
 * callback and then call onCloseDialog. The context must be an MPOrderScreen, or the casts throw
 * ClassCastException.
 */
package com.torsabex.quanticpos.dialogs.scancoupon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.views.MPOrderScreen

/**
 * Passes itself to the view twice: as the top-bar listener for closing and as the
 * ScanCouponListener for the camera button.
 */
class MPScanCouponDialog(val ctx: Context): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, ScanCouponListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPScanCouponDialogView
    /**
     * Null while no receiver is registered. It is reset to null after unregistering, so a second
     * onCloseDialog skips unregisterReceiver, which throws for a receiver that is not registered.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (ctx as MPOrderScreen).setDisableBarCodeHandle(true)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        contentView = MPScanCouponDialogView(ctx, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()

        initBroadCastReceiver()
    }

    private fun setFrameOfView() {
        // Width and height both come from the frame's measured height, so the content is square.
        // For example, a measured height of 1000 gives a 700 by 700 view.
        var width = (0.7 * mainLayout.measuredHeight).toInt()
        var height = (0.7 * mainLayout.measuredHeight).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        // Must run after layoutParams is set, because the view reads its width and height from
        // those params.
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        if (broadcastReceiver != null) {
            ctx.unregisterReceiver(broadcastReceiver)
            broadcastReceiver = null
        }
        (ctx as MPOrderScreen).setDisableBarCodeHandle(false)
        dismiss()
    }

    // init broadcast receiver
    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    var scanResult = intent.getStringExtra("scan_result")

                    // A missing or empty scan_result extra is ignored, and the dialog stays open.
                    scanResult?.let {
                        if (it.isNotEmpty()) {
                            MPAddOrderManager.validateCouponCode(it, MPPaymentManager::doCodeToPerformManualCouponCode)
                            // Runs as soon as the validateCouponCode call returns.
                            onCloseDialog()
                        }
                    }

                }
            }
        }
        var intentFilter = IntentFilter("BarCodeScanEventGlobal")

        // From API 33, a receiver registered at runtime must say whether it is exported. It is
        // exported here so broadcasts sent by other apps can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadcastReceiver!!, intentFilter, AppCompatActivity.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(broadcastReceiver!!, intentFilter)
        }
    }

    override fun onCameraClick() {
        doCodeToPerformCouponPayment(ctx as MPOrderScreen)
    }

    private fun doCodeToPerformCouponPayment(ctx: AppCompatActivity) {
        // The camera result takes the same validate-then-close path as the broadcast path.
        MPDialogManager.showCameraScanDialog(ctx, {
            MPAddOrderManager.validateCouponCode(it, MPPaymentManager::doCodeToPerformManualCouponCode)
            onCloseDialog()
        }, null)
    }

}
