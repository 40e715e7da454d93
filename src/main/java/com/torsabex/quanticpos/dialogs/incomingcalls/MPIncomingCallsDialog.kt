/*
 * Shows incoming caller-ID calls in a dialog that fills phoneWidth by phoneHeight, and records
 * whether the call window is open. onCreate adds a view built from callerLines and the selection
 * callback, centres it, and marks the window open in MPCallerSocketDataManager. Closing from the
 * top bar dismisses the dialog, stops the ringing alert, and clears
 * MPDialogManager.callerIdDialog. It then marks the window closed and calls onDialogDismiss.
 */
package com.torsabex.quanticpos.dialogs.incomingcalls

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall

class MPIncomingCallsDialog(
    private val ctx: Context,
    private val callerLines: ArrayList<MPCallerIDCall>,
    private val  onCallerSelected: (MPCallerIDCall,Long) -> Boolean,
    private val  onDialogDismiss: () -> Boolean
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private var isEdit = false

    lateinit var contentView: MPIncomingCallsDialogView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        window?.setLayout(phoneWidth,phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(getContext())
        contentView = MPIncomingCallsDialogView(ctx,callerLines,onCallerSelected,this)

        setContentView(mainLayout)

        mainLayout.addView(contentView)

        setFrameOfView()
        // This is set only after the view is in place, and onCloseDialog sets it back to false.
        MPCallerSocketDataManager.setCallWindowOpen(true)
    }

    private fun setFrameOfView() {

        // Width is fixed at 75% of the measured width, while height uses the shared default ratio.
        val width = (mainLayout.measuredWidth * .75f).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,width,height).also { it.gravity = Gravity.CENTER }
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        dismiss()

        MPUtility.stopRingingCallAlert()
        MPDialogManager.callerIdDialog = null
        MPCallerSocketDataManager.setCallWindowOpen(false)
        // The Boolean that onDialogDismiss returns is ignored here.
        onDialogDismiss.invoke()
    }
}
