/*
 * Draws a highlighted action bar with three text buttons and reports their taps to a delegate
 * interface. The buttons are a close icon at the left, a server picker in the center and a
 * select-all toggle at the right. designViews styles and adds them once, at construction.
 * setLayoutParams must run after this view's own layoutParams hold a fixed width and height,
 * because it places each button from those numbers and the button's measured size. The select-all
 * toggle keeps its state in the button's isSelected flag, and resetSelection can clear that flag.
 */
package com.torsabex.quanticpos.views.orders

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPManageOrderActionBar(private val ctx: Context, private val listner: MPManageOrderActionBarDelegate): MPBaseView(ctx) {
    private val btnSelectServer: MaterialTextView = MaterialTextView(ctx)
    private val btnCancel: MaterialTextView = MaterialTextView(ctx)
    private val btnSelectAll: MaterialTextView = MaterialTextView(ctx)
    private val listenerRef = WeakReference(listner)
    init {
        designViews()
    }

    private fun designViews() {
        btnSelectServer.text = localizedString(R.string.select_server)
        btnSelectServer.typeface = MPTheme.regularFont
        btnSelectServer.setCustomTextSize(R.dimen._7ssp)
        btnSelectServer.setTextColor(MPTheme.whiteColor)
        btnSelectServer.setBackgroundColor(MPTheme.primaryColor)
        btnSelectServer.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        btnSelectServer.setOnClickListener {
            listenerRef.get()?.clickDelegateToManageOrderSelectServer()
        }
        addView(btnSelectServer)

        btnCancel.text = localizedString(R.string.icon_search_clear)
        btnCancel.typeface = MPTheme.fontIcon
        btnCancel.setCustomTextSize(R.dimen._15ssp)
        btnCancel.setTextColor(MPTheme.primaryColor)
        btnCancel.setOnClickListener {
            listenerRef.get()?.clickDelegateToCloseTransferOrder()
        }
        addView(btnCancel)

        btnSelectAll.text = localizedString(R.string.select_all)
        btnSelectAll.typeface = MPTheme.mediumFont
        btnSelectAll.setCustomTextSize(R.dimen._8ssp)
        btnSelectAll.setTextColor(MPTheme.primaryColor)
        btnSelectAll.setOnClickListener {
            // Flips the flag before reading it, so the label and the delegate both get the new
            // state. The first tap sends true and shows the unselect label, and the next tap sends
            // false.
            btnSelectAll.isSelected = !btnSelectAll.isSelected
            if (btnSelectAll.isSelected) btnSelectAll.text = localizedString(R.string.unselect_all)
            else btnSelectAll.text = localizedString(R.string.select_all)
            listenerRef.get()?.clickDelegateToActionBarSelectAll(btnSelectAll.isSelected)
        }
        addView(btnSelectAll)
        setBackgroundColor(MPTheme.highlightColor)

    }

    fun setLayoutParams() {
        val currentViewWidth = this.layoutParams.width
        val currentViewHeight = this.layoutParams.height

        // Each button is measured unconstrained first, so its measured size is its natural text
        // size plus padding. That size is then used for both its frame and its vertical centering
        // against the bar height.
        btnCancel.measure(0, 0)
        btnCancel.setLayoutParams(MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.centerOrigin(currentViewHeight, btnCancel.measuredHeight),
            btnCancel.measuredWidth,
            btnCancel.measuredHeight
        ))

        btnSelectServer.measure(0, 0)
        // The server button is centered on both axes, independent of the other two buttons'
        // widths.
        btnSelectServer.setLayoutParams(MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(currentViewWidth, btnSelectServer.measuredWidth),
            MPUtility.centerOrigin(currentViewHeight, btnSelectServer.measuredHeight),
            btnSelectServer.measuredWidth,
            btnSelectServer.measuredHeight
        ))

        btnSelectAll.measure(0, 0)
        // Right-aligned with the same gap the cancel button has on the left. For a bar 600 wide, a
        // button 120 wide and a padding of 16, x is 600 - 120 - 16 = 464.
        btnSelectAll.setLayoutParams(MPUtility.getConstraintLayoutParam(
            currentViewWidth - btnSelectAll.measuredWidth - MPUtility.kDefaultMediumPadding(),
            MPUtility.centerOrigin(currentViewHeight, btnSelectAll.measuredHeight),
            btnSelectAll.measuredWidth,
            btnSelectAll.measuredHeight
        ))

    }

    /**
     * The height comes from the server button alone. Its measured height already includes the
     * vertical padding set in designViews, and this adds the same padding twice more. For example,
     * a measured height of 40 with a padding of 8 gives 56.
     */
    fun getRequiredHeight(): Int {
        btnSelectServer.measure(0, 0)
        return btnSelectServer.measuredHeight + (2 * MPUtility.kDefaultExtraSmallMediumPadding())
    }

    /**
     * Restores the unselected state and label without calling the delegate, unlike a tap on the
     * button.
     */
    fun resetSelection() {
        btnSelectAll.isSelected = false
        btnSelectAll.text = localizedString(R.string.select_all)
    }

    /**
     * Each method matches one button, and the select-all callback receives the toggle state after
     * the tap.
     */
    interface MPManageOrderActionBarDelegate {
        public fun clickDelegateToManageOrderSelectServer()
        public fun clickDelegateToCloseTransferOrder()
        public fun clickDelegateToActionBarSelectAll(shouldSelect: Boolean)
    }
}
