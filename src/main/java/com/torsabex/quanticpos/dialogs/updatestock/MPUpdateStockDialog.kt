/*
 * Full-screen dialog that hosts an MPUpdateStockDialogView for one item and turns its result into
 * a listener call. onCreate turns off the host screen's barcode handling. It then builds and sizes
 * the layout, loads the content and registers a receiver for scan broadcasts, whose non-empty
 * results go to incrementQuantity. It also resizes the content's scroll view when the soft
 * keyboard shows or hides. The top bar's save forwards to the content view. onCloseDialog undoes
 * the setup: it restores barcode handling, unregisters the receiver, dismisses the dialog and
 * drops the keyboard listener.
 */
package com.torsabex.quanticpos.dialogs.updatestock

import android.app.Activity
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
import com.torsabex.quanticpos.helpers.getPhoneHeight
import com.torsabex.quanticpos.helpers.getPhoneWidth
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent

class MPUpdateStockDialog(
    private val ctx: Context,
    private val item: CBItem?,
    private val listener: (MPUpdateStockDialogView.MPItnventoryDM) -> Unit
) :  MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPUpdateStockDialogView
    /**
     * Kept so onCloseDialog can unregister it, and nulled there so a second close does not
     * unregister it twice.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(getPhoneWidth(), getPhoneHeight())
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(true)
        /*
        main layout
         */
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        /*
        add content
         */
        contentView = MPUpdateStockDialogView(ctx, item, { inventory ->
            onCloseDialog()
            // The dialog closes before the caller sees the inventory, so the receiver and keyboard
            // listener are already released when the listener runs.
            listener(inventory)
        }, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        /*
        set content view setframe and add listener
         */

        setContentView(mainLayout)
        // The content is attached before setFrameOfView replaces its layout params and before its
        // data is refreshed.
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.refreshDataForScreen()
        initBroadCastReceiver()
        observeKeyboard()
    }

    private fun setFrameOfView() {
        // The content takes 70% of the layout's measured width; a measured width of 1000 gives
        // 700.
        val dialogWidth = (mainLayout.measuredWidth * 0.7f).toInt()
        val dialogHeight =
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        /*
        set frame
         */
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, dialogWidth, dialogHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()
        // Runs after the content view's own params are set, so the content can lay out its
        // children inside that frame.
        contentView.setFrameOfActivityView()

    }

    /**
     * The dialog height is computed once here and reused on every keyboard-hidden event.
     */
    private fun observeKeyboard() {
        /*
             calculate the dialog height again
              */
        val dialogHeight =
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // The non-safe cast makes it a precondition that ctx is an MPBaseScreen; otherwise this
        // throws ClassCastException.
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { visible ->
            val layoutParams = contentView.scrollView.layoutParams
            if (visible) {
                layoutParams.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = layoutParams
            } else {
                // The scroll view goes back to the dialog height minus the top bar; for example,
                // 800 − 60 = 740.
                layoutParams.height = dialogHeight - MPUtility.getScreenTopBarHeight()
                contentView.scrollView.layoutParams = layoutParams
            }
        }
    }


    override fun onSaveClicked() {
        contentView.clicktoSave()
    }

    override fun onCloseDialog() {
        reassignBarCodeCallbackToOrderScreen()
        broadcastReceiver?.let { ctx.unregisterReceiver(it) }
        broadcastReceiver = null
        dismiss()
        // Runs after dismiss, so no keyboard event reaches this dialog's content once it is
        // closed.
        KeyboardVisibilityEvent.unregisterListener()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, data: Intent?) {
                // Intents without a "scan_result" string, or with an empty one, are ignored.
                val scanResult = data?.getStringExtra("scan_result")
                scanResult?.let {
                    if (it.isNotEmpty()) {
                        contentView.incrementQuantity(it)
                    }
                }
            }
        }
        val intentFilter = IntentFilter("BarCodeScanEventGlobal")
        // From Android 13, context-registered receivers must declare an export flag;
        // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadcastReceiver!!, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(broadcastReceiver!!, intentFilter)
        }
    }

    /**
     * Does nothing if ctx is not an MPBaseScreen, matching the safe cast used when handling was
     * disabled in onCreate.
     */
    private fun reassignBarCodeCallbackToOrderScreen() {
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(false)
    }
}
