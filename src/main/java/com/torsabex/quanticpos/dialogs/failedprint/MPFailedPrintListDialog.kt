/*
 * Shows the failed print jobs in a centred dialog and returns the transaction the user picks to
 * the caller. onCreate builds the background frame and the list view, sizes the view, fills its
 * list and then registers a broadcast receiver. The receiver rebuilds the list each time a
 * failed-printer-list broadcast arrives while the dialog is open. Every way out goes through
 * onCloseDialog, which unregisters that receiver before dismissing. The top bar's save action asks
 * for confirmation, then empties every printer queue and the failed print store.
 */
package com.torsabex.quanticpos.dialogs.failedprint

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.printer.MPFailedPrintManager

class MPFailedPrintListDialog(
    val ctx: Activity,
    private val listener : (MPTransactionObject)-> Unit
) : MPBaseDialog(
    ctx = ctx
), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    /**
     * Created in onCreate; the receiver and the close and save handlers all use it, so none of
     * them may run before onCreate.
     */
    private lateinit var contentView : MPFailedPrintListDialogView

    private lateinit var mainLayout: FrameLayout
    /**
     * Null until initBroadCastReceiver runs and again after onCloseDialog, which tells whether the
     * receiver is still registered.
     */
    private var broadCastRec: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Picking a transaction first closes this dialog, which unregisters the receiver, and only
        // then hands the transaction to the caller's listener.
        contentView = MPFailedPrintListDialogView(
            ctx = ctx,
            listener = {
                onCloseDialog()
                listener(it)
            },
            listenersTopBar = this
        )
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizes from the frame's measured size, e.g. 1000 px wide gives a content width of 850 px,
        // centred in the frame.
        setFrameOfView()
        // The list is filled after sizing, so the view already has its frame when it builds its
        // rows.
        contentView.createFailedPrintModel()
        initBroadCastReceiver()
    }

    private fun initBroadCastReceiver() {
        broadCastRec = object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?
            ) {
                contentView.createFailedPrintModel()
            }
        }

        // Only broadcasts with this action rebuild the list; other intents never reach onReceive.
        val filter = IntentFilter(MPFailedPrintManager.failedPrinterListNotification)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside the app; below API 33
        // ContextCompat applies the same flag.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadCastRec!!, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(
                /* context = */ ctx,
                /* receiver = */ broadCastRec!!,
                /* filter = */ filter,
                /* flags = */ ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
    }

    private fun setFrameOfView() {
        val width = (mainLayout.measuredWidth * 0.85f).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        broadCastRec?.let {
            ctx.unregisterReceiver(it)
        }
        // Clearing the field makes a second close skip unregisterReceiver, which would throw for a
        // receiver that is not registered.
        broadCastRec = null
        dismiss()
    }

    override fun onSaveClicked() {
        val alertTitle = localizedString(R.string.alert)
        MPDialogManager.showSmallConfirmationDialog(
            positiveTxt = localizedString(R.string.yes),
            negativeTxt = localizedString(R.string.no),
            message = localizedString(R.string.FP_LIST_CLEAR_PRINT_QUEUE),
            title = alertTitle,
            listeners = object : CommonListeners {
                // Queues are emptied before the failed print store, so no queued job is left
                // behind. The list is rebuilt before the dialog closes.
                override fun onPositive() {
                    for (queue in MPPrinterManager.mpPrinterQueues.values) {
                        queue.clearQueue()
                    }
                    MPFailedPrintManager.clearPrints()
                    contentView.createFailedPrintModel()
                    onCloseDialog()
                }

            }
        )
    }
}
