/*
 * Draws a white dialog header with a gray icon-font button on the left and a title label. Clicking
 * the button reports onCancelled to the given listener. Callers set the title and assign this
 * view's layoutParams, then call setFrameOfView, which sizes both children from their measured
 * content.
 */
package com.torsabex.quanticpos.dialogs.entercard

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPEnterCardTopBar(var ctx: Context, private val listeners: CardNumberListener) : MPBaseView(ctx) {
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView

    init {
        initializeAllViews(ctx)
    }

    fun initializeAllViews(cntxt: Context) {
        this.setBackgroundColor(MPTheme.whiteColor)

        // Both children are attached when created, and only setFrameOfView gives them positions.
        btnMenu = AppCompatTextView(ctx).apply { addView(this) }
        lblTitle = AppCompatTextView(cntxt).apply {
            setCustomTextSize(MPUtility.dialogTopBarTitleTextSize)
            addView(this)
        }

        // Styling and data must follow creation because both steps touch the lateinit fields.
        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        btnMenu.apply {
            setTextColor(MPTheme.grayColor)
            typeface = MPTheme.fontIcon
            setCustomTextSize(MPUtility.topBarLeftIconTextSize)
            isAllCaps = false
            setPadding(
                MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding()
            )
        }

        lblTitle.apply {
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.semiBoldFont
        }
    }

    fun setDataForView() {
        btnMenu.text = ctx.getString(R.string.icon_cross)
        btnMenu.setOnClickListener { listeners.onCancelled() }
    }

    fun setTitleForHeader(titl: String) {
        lblTitle.text = titl
        // setFrameOfView fixes the label's width from the text measured at that time, so set the
        // title before calling it.
        forceLayout()
    }

    fun setFrameOfView() {
        // Reads the size the parent assigned, so layoutParams must be set before this call.
        val currentWidth = layoutParams.width
        val currentHeight = layoutParams.height

        btnMenu.apply {
            // A spec of 0 is UNSPECIFIED with size 0, so the button measures to its natural
            // content size.
            measure(0, 0)
            val btnMenuHeight = measuredHeight
            val btnMenuWidth = measuredWidth
            val btnLeadingGap = MPUtility.kDefaultInternalSmallPadding()
            layoutParams = MPUtility.getConstraintLayoutParam(
                btnLeadingGap, MPUtility.centerOrigin(currentHeight, btnMenuHeight),
                btnMenuWidth, btnMenuHeight
            )
        }

        lblTitle.apply {
            measure(0, 0)
            val titleWidth = measuredWidth
            val titleHeight = measuredHeight
            // The title's x and y both come from centerOrigin over the bar's size and do not
            // depend on the button's width.
            layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(currentWidth, titleWidth), MPUtility.centerOrigin(currentHeight, titleHeight),
                titleWidth, titleHeight
            )
        }
    }

    fun getRequiredHeight(): Int {
        // Fixed screen top-bar height, not derived from the children.
        return MPUtility.getScreenTopBarHeight()
    }
}
