/*
 * Draws one check as a rounded tab whose colors depend on whether the check is the current one and
 * whether it carries its own background color. setDataForView sets the text, picks one of four
 * border and fill styles, and then sizes the label through setFrameOfActivityView. The view's
 * layoutParams must already be set, because sizing reads their height.
 */
package com.torsabex.quanticpos.views.cart

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.datamodels.MPCheckDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The text view is created and styled once, in init; each setDataForView call only changes the
 * text, colors and frame.
 */
class MPCheckItemView(private val ctx: Context) : MPBaseView(ctx) {
    private lateinit var tvCheck : MaterialTextView
    private var item : MPCheckDM ?= null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvCheck = MaterialTextView(ctx)
        addView(tvCheck)

        designActivityView()
    }

    fun designActivityView() {
        setCustomTextSize(tvCheck, R.dimen._7ssp)
        tvCheck.gravity = Gravity.CENTER
        tvCheck.typeface = MPTheme.regularFont
        tvCheck.setTextColor(MPTheme.darkColor)
    }

    fun setFrameOfActivityView() {
        // The label's size comes from the view's height: for a height of 40 and a medium padding
        // of 8, the label is 48 wide and 40 tall, placed at 0,0.
        val width = layoutParams.height

        tvCheck.measure(0, 0)
        tvCheck.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width + MPUtility.kDefaultMediumPadding(), width)
    }

    fun setDataForView(item: MPCheckDM) {
        tvCheck.text = item.text
        tvCheck.measure(0, 0)

        // The check counts as selected only when its checkID equals the manager's current check
        // ID, read at the moment this method is called.
        val isSelected = item.checkID == MPAddOrderManager.currentCheckID
        // A radius of half the check list height rounds the short ends fully when the view is that
        // tall.
        val cornerRadius = (MPUtility.checkListHeight / 2).toFloat()

        // Without its own color, a selected check is white text on a red fill with a 1sdp dark
        // border, and an unselected one is red text on white with a red default-width border.
        if (item.bgColor == null) {
            if (isSelected) {
                tvCheck.setTextColor(MPTheme.whiteColor)
                val borderWidth = customSizeDimens(R.dimen._1sdp).toInt()
                addBorderWithBg(
                    tvCheck, MPTheme.darkColor, item.bgColor ?: MPTheme.redColor,
                    borderWidth, borderWidth, borderWidth, borderWidth,
                    cornerRadius
                )
            } else {
                tvCheck.setTextColor(MPTheme.redColor)
                val borderWidth = MPUtility.kDefaultBorderWidth()
                addBorderWithBg(
                    tvCheck, MPTheme.redColor, MPTheme.whiteColor,
                    borderWidth, borderWidth, borderWidth, borderWidth,
                    cornerRadius
                )
            }
        } else {
            // With its own color, both states use white text on that color, and the border is
            // either dark at 1sdp (selected) or red at the default width.
            tvCheck.setTextColor(MPTheme.whiteColor)
            if (isSelected) {
                val borderWidth = customSizeDimens(R.dimen._1sdp).toInt()
                addBorderWithBg(
                    tvCheck, MPTheme.darkColor, item.bgColor ?: MPTheme.redColor,
                    borderWidth, borderWidth, borderWidth, borderWidth,
                    cornerRadius
                )
            } else {
                val borderWidth = MPUtility.kDefaultBorderWidth()
                addBorderWithBg(
                    tvCheck, MPTheme.redColor, item.bgColor ?: MPTheme.redColor,
                    borderWidth, borderWidth, borderWidth, borderWidth,
                    cornerRadius
                )
            }
        }

        // Layout runs after styling, so the frame uses the text just set and measured.
        setFrameOfActivityView()
        this.item = item
    }
}
