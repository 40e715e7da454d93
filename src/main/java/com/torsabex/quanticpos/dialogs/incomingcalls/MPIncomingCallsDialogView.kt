/*
 * Shows a dialog with a top bar over a list of incoming caller-ID lines, and while any line has a
 * call time it redraws the list once per second on the main thread. The adapter gets the same
 * callerLines list that updatedLineData refills in place. Row selection, attaching, detaching and
 * new data each start or stop the refresh loop.
 */
package com.torsabex.quanticpos.dialogs.incomingcalls

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall
import com.torsabex.quanticpos.utils.MPTheme

class MPIncomingCallsDialogView(
    private val ctx: Context,
    private val callerLines: ArrayList<MPCallerIDCall>,
    private val onCallerSelected: ((MPCallerIDCall, Long) -> Boolean),
    private val listenersTopBar: MPCommonTopBarDialogListener
) : MPBaseView(ctx), IncomingCallListener {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var vwLines: RecyclerView

    var adapter: MPIncomingAdapter

    private val handler: Handler
    private val runnable: Runnable

    init {
        adapter =
            MPIncomingAdapter(callerLines, { caller: MPCallerIDCall, id: Long ->
                onCallerSelected(caller, id)
                checkforLoop()
                true
            }, this)

        // The handler and runnable are assigned before initializeAllView because its checkforLoop
        // call may post the runnable.
        handler = Handler(Looper.getMainLooper())
        // Redraws the rows, then reschedules itself, repeating every 1000 ms until checkforLoop
        // finds no call time and removes it, or the view is detached from its window.
        runnable = Runnable {
            adapter.notifyDataSetChanged()
            updateLoop()
        }

        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        vwLines = RecyclerView(ctx)

        this.addView(vwTopBar)
        this.addView(vwLines)

        vwLines.layoutManager = LinearLayoutManager(ctx)
        vwLines.adapter = adapter

        checkforLoop()

        this.addCornerRadius(MPTheme.whiteColor, R.dimen._2sdp.customSizeDimens())

        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(R.string.incoming_calls.localizedString())
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkforLoop()
    }

    override fun onDetachedFromWindow() {
        // Drops the pending post so no refresh runs while detached; onAttachedToWindow starts it
        // again.
        handler.removeCallbacks(runnable)
        super.onDetachedFromWindow()
    }

    private fun updateLoop() {
        try {
            // Removing the pending post first keeps at most one queued, so repeated checkforLoop
            // calls never redraw more than once a second.
            handler.removeCallbacks(runnable)
        }catch (e: java.lang.Exception){
        }
        handler.postDelayed(runnable, 1000)
    }

    // Keeps refreshing every second while any line shows a call time
    private fun checkforLoop() {
        try {
            val hasCallTime = callerLines.find {
                // A null or empty callTime counts as no time; one non-empty line keeps the loop
                // running.
                it.callTime?.isNotEmpty() ?: false
            }
            if (hasCallTime != null) {
                updateLoop()
            } else {
                handler.removeCallbacks(runnable)
            }
        }catch (e: java.lang.Exception){
        }
    }

    fun updatedLineData(caller: ArrayList<MPCallerIDCall>) {
        // Refills the list in place rather than replacing it, so the adapter built over
        // callerLines shows the new rows.
        callerLines.clear()
        callerLines.addAll(caller)
        adapter.notifyDataSetChanged()
        checkforLoop()
    }

    fun setFrameOfActivityView() {
        // Reads this view's layoutParams, so they must be set before this is called.
        val baseWidth = this.layoutParams.width
        val baseHeight = this.layoutParams.height

        var constraintLayoutParam = MPUtility.getConstraintLayoutParam(
            0,
            0,
            baseWidth,
            vwTopBar.requiredHeight
        )
        vwTopBar.layoutParams = constraintLayoutParam
        vwTopBar.setFrameOfView()

        // The list starts at MPUtility.screenTopBarHeight, not vwTopBar.requiredHeight; for
        // example, a height of 600 and a top bar of 50 give a list at y 50 that is 550 high.
        constraintLayoutParam = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.screenTopBarHeight,
            baseWidth,
            baseHeight - MPUtility.screenTopBarHeight
        )
        vwLines.layoutParams = constraintLayoutParam
    }
}
