/*
 * A list row for one cash drawer entry, showing an icon, a name, a terminal name and an enable
 * switch, with a red delete panel placed beyond the right edge of the row. The constructor
 * creates, nests and styles the child views. Once layoutParams carries a concrete width,
 * setFrameOfActivityView positions every child with explicit origins and sizes. setDataForView
 * stores the bound item, which the delete click later reads, and wires the switch so changes are
 * reported through the MPPrinterListener.
 */
package com.torsabex.quanticpos.views.cashmanagement.cashdrawerlist

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Both the delete tap and the switch toggle are reported to the listener given here.
 */
class MPCashDrawerItemView(private val ctx: Context,
                           val listener: MPPrinterListener) : MPBaseView(ctx) {

    private lateinit var ivLeftIcon: MaterialTextView
    private lateinit var tvName: MaterialTextView
    private lateinit var tvTerminalName: MaterialTextView
    private lateinit var ivDeleteIcon: MaterialTextView

    private lateinit var mpFrameView: android.widget.FrameLayout
    private lateinit var mpDeleteFrameView: android.widget.FrameLayout

    private val switchStatus = MPSwitchCommon(ctx)
    /**
     * Stays null until setDataForView is called, and can be set back to null by it.
     */
    private var item: MPPrinterDM.MPPrinterItemDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        ivLeftIcon = MaterialTextView(ctx)
        addView(ivLeftIcon)

        tvName = MaterialTextView(ctx)
        addView(tvName)

        tvTerminalName = MaterialTextView(ctx)
        addView(tvTerminalName)

        // The delete icon is not added to the row directly. It sits inside mpDeleteFrameView,
        // which in turn sits inside mpFrameView.
        ivDeleteIcon = MaterialTextView(ctx)

        mpFrameView = FrameLayout(ctx)
        mpDeleteFrameView = FrameLayout(ctx)

        mpDeleteFrameView.addView(ivDeleteIcon)
        switchStatus.setShowIndicator(false)
        addView(switchStatus)
        mpFrameView.addView(mpDeleteFrameView)

        addView(mpFrameView)

        designActivityView()
    }

    fun designActivityView() {
        mpDeleteFrameView.setBackgroundColor(MPTheme.redColor)

        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.setTextColor(MPTheme.darkColor)

        tvTerminalName.setCustomTextSize(R.dimen._6ssp)
        tvTerminalName.typeface = MPTheme.regularFont
        tvTerminalName.setTextColor(MPTheme.darkGrayColor)

        ivDeleteIcon.setCustomTextSize(R.dimen._10ssp)
        ivDeleteIcon.typeface = MPTheme.fontIcon
        ivDeleteIcon.setTextColor(MPTheme.whiteColor)
        ivDeleteIcon.text = localizedString(R.string.icon_delete)
        ivDeleteIcon.setPadding(kDefaultInternalSmallPadding(), 0, kDefaultInternalSmallPadding(), 0)

        ivLeftIcon.setCustomTextSize(R.dimen._20ssp)
        ivLeftIcon.typeface = MPTheme.fontIcon
        ivLeftIcon.setTextColor(MPTheme.cashDrawerIconColor)
        ivLeftIcon.text = localizedString(R.string.icon_cash_drawer)

        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, kDefaultBorderWidth())

        // Reads the item field at click time, so it passes null to the listener when nothing has
        // been bound yet.
        mpDeleteFrameView.setOnClickListener {
            listener.onCashDrawerDeleteClicked(item)
        }

    }

    fun setFrameOfActivityView() {

        // This needs layoutParams to be assigned with a concrete pixel width before the call,
        // because every horizontal position below is derived from it.
        val rvFrameActivityViewWidth = layoutParams.width

        // measure(0, 0) uses UNSPECIFIED for both dimensions, which yields the view's natural
        // size.
        switchStatus.measure(0, 0)
        switchStatus.layoutParams = getConstraintLayoutParam(rvFrameActivityViewWidth - switchStatus.measuredWidth - kDefaultMediumPadding(), kDefaultMediumPadding(), switchStatus.measuredWidth, switchStatus.measuredHeight)

        ivLeftIcon.measure(0, 0)
        ivLeftIcon.layoutParams = getConstraintLayoutParam(kDefaultMediumPadding(), kDefaultMediumPadding(), ivLeftIcon.measuredWidth, ivLeftIcon.measuredHeight)

        tvName.measure(0, 0)
        // Example: with a width of 400, a medium padding of 10, a 40-wide icon and a 50-wide
        // switch, the switch origin is 400 - 50 - 10 = 340, the name gets 400 - 40 - 30 - 50 =
        // 280, and its origin is 20 + 40 = 60.
        val expectedWidth = rvFrameActivityViewWidth - ivLeftIcon.measuredWidth - 3 * kDefaultMediumPadding() - switchStatus.measuredWidth
        // Measuring again with AT_MOST limits the name to the space between the icon and the
        // switch, so its measured height reflects any wrapping.
        tvName.measure(MeasureSpec.makeMeasureSpec(expectedWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        tvName.layoutParams = getConstraintLayoutParam(2 * kDefaultMediumPadding() + ivLeftIcon.measuredWidth, kDefaultMediumPadding(), expectedWidth, tvName.measuredHeight)

        //Calculate Height For Item View
        var heightForActivityView = kDefaultMediumPadding()  + tvName.measuredHeight + kDefaultExtraSmallPadding()

        tvTerminalName.measure(0, 0)
        // The terminal name starts in the same column as the name, just below it. For example,
        // with a name height of 20 and an extra-small padding of 4, it starts at 10 + 20 + 4 = 34.
        tvTerminalName.layoutParams = getConstraintLayoutParam(2 * kDefaultMediumPadding() + ivLeftIcon.measuredWidth, heightForActivityView, tvTerminalName.measuredWidth, tvTerminalName.measuredHeight)

        heightForActivityView += tvTerminalName.measuredHeight + kDefaultMediumPadding()

        ivDeleteIcon.measure(0, 0)
        ivDeleteIcon.gravity = Gravity.CENTER
        // The vertical origin comes from centerOrigin, given the final row height and the icon's
        // height.
        ivDeleteIcon.layoutParams = getFrameLayoutParam(0, centerOrigin(heightForActivityView, ivDeleteIcon.measuredHeight), ivDeleteIcon.measuredWidth, ivDeleteIcon.measuredHeight)

        // The x origin equals the row width, so this frame begins exactly at the row's right edge.
        mpFrameView.layoutParams = getConstraintLayoutParam(rvFrameActivityViewWidth, 0, 1500, heightForActivityView)
        mpDeleteFrameView.layoutParams = getFrameLayoutParam(0, 0, 1500, heightForActivityView)

    }

    fun setDataForView(item: MPPrinterDM.MPPrinterItemDM?) {
        this.item = item

        tvName.text = item?.name
        tvTerminalName.text = item?.terminalName

        // Set initial checked state of Switch
        switchStatus.setOnCheckedChangeListener(null)
        // The previous listener is cleared first, so this programmatic setChecked does not fire
        // onCashDrawerStatusChanged. This matters when a reused row is re-bound. A null item
        // leaves the switch unchecked.
        switchStatus.setChecked(item?.enableDrawer ?: false)

        // Set up listener for Switch state changes
        switchStatus.setOnCheckedChangeListener { _, isChecked ->
            // Notify listener about switch state change only if an item is bound
            if (item != null) {
                // The lambda captures this call's item parameter rather than the field, so it
                // reports the item that was bound when the listener was set.
                listener.onCashDrawerStatusChanged(isChecked, item)
            }
        }
    }
}
