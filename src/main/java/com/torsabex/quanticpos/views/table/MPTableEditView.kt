/*
 * Builds a grid of icon buttons, two per row, from the options returned by MPTableManager. A tap
 * on a button reports that option to the listener through clickDelegateToSideView. The buttons are
 * created only when setFrameOfActivityView is called, and that reads this view's layoutParams, so
 * those must be set first. Each call removes the previous buttons before laying out new ones. The
 * listener is held through a weak reference, so a tap does nothing once the listener has been
 * collected.
 */
package com.torsabex.quanticpos.views.table

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.helpers.MPTableShape
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPTableEditView(private val ctx: Context, private val listener: TableListener) : MPBaseView(ctx), TableListener {
    /**
     * Buttons added by the last layout pass, kept so the next pass can remove exactly those views.
     */
    private val aryBtns = ArrayList<MaterialTextView>()
    private val listenerRef = WeakReference(listener)

    class MPTableShapeDM {
        var shape: MPTableShape = MPTableShape.NONE
        var icon = ""
    }

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
    }

    fun setFrameOfActivityView() {
        createNewTableOptions()
    }

    private fun createNewTableOptions() {
        val tableOptions = MPTableManager.getTableEditViewOptions()
        // Remove previously added option buttons
        for (tableView in aryBtns){
            removeView(tableView)
        }
        aryBtns.clear()

        if (tableOptions.isNotEmpty()) {
            val height = this.layoutParams.height
            // Each column gets half of the width left after a 1sdp gap between columns; for
            // example, a width of 401 with a 1px gap gives 200 per button.
            val width = ((this.layoutParams.width - customSizeDimens(R.dimen._1sdp)) / 2).toInt()
            // Rows share the full height: 4 options with a height of 400 give 200 per row, and the
            // row count uses integer division.
            val singleHeight = height / (tableOptions.count() / 2)
            var currentTop = 0
            var count = 0
            for (dm in tableOptions) {
                count++
                val tableView = MaterialTextView(ctx)
                tableView.setCustomTextSize(R.dimen._40ssp)
                tableView.setTextColor(MPTheme.kDiningColorString())
                tableView.setBackgroundColor(MPTheme.lightGrayColor)
                // The icon string is treated as a hex code, wrapped as an HTML character reference
                // and decoded into the glyph drawn in the icon font.
                tableView.text = "&#x${dm.icon}".htmlDecoded()
                tableView.gravity = Gravity.CENTER
                tableView.typeface = MPTheme.fontIcon
                // Two buttons per row: every second one goes into the right column
                val leftMargin = if (count % 2 == 0) {
                    width + customSizeDimens(R.dimen._1sdp).toInt()
                } else {
                    0
                }
                tableView.measure(0, 0)
                tableView.layoutParams = MPUtility.getConstraintLayoutParam(leftMargin, currentTop, width, singleHeight)
                // After each right-hand button, move down one row plus the 1sdp gap.
                if (count % 2 == 0) {
                    currentTop += singleHeight + customSizeDimens(R.dimen._1sdp).toInt()
                }
                tableView.setOnClickListener {
                    // The option object itself is passed back, so the listener decides what the
                    // tapped shape means.
                    listenerRef.get()?.clickDelegateToSideView(dm)
                }
                aryBtns.add(tableView)
                addView(tableView)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the tracking list is cleared; the button views stay children of this view until the
        // next layout pass removes them.
        aryBtns.clear()
    }

    private fun designActivityView() {
    }
}
