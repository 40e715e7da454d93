/*
 * Draws the fixed header row above batch pre-auth entries: five centered, bordered labels in the
 * theme's medium font. The first three show localized captions and the two action columns stay
 * blank. The constructor adds and styles the labels. The owner must then set this view's
 * layoutParams and call setFrameOfActivityView, which splits that width into five equal columns.
 * requiredHeight gives the row height to reserve.
 */
package com.torsabex.quanticpos.dialogs.batchpreauth

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Column header row for batch pre-auth entries.
 */
class MPBatchPreAuthHeader(ctx: Context) : MPBaseView(ctx) {
    var isOpenOrder: Boolean = false
    private val lblCardType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblRef = MaterialTextView(ctx)
    private val lblActionComplete = MaterialTextView(ctx)
    private val lblActionVoid = MaterialTextView(ctx)
    /**
     * Border width shared by every label's addBorderWithBg call.
     */
    private val border= MPUtility.kDefaultBorderWidth()

    init {
        initializeAllView()
    }
    /**
     * The add order (card, amount, ref, void, complete) only sets drawing order; positions come
     * later from setFrameOfActivityView.
     */
    private fun initializeAllView() {
        addView(lblCardType)
        addView(lblAmount)
        addView(lblRef)
        addView(lblActionVoid)
        addView(lblActionComplete)
        designActivityView()
    }
    /**
     * Labels differ only in text and borders; the vertical padding is part of the height that
     * requiredHeight later reads.
     */
    private fun designActivityView() {
        val padding = MPUtility.kDefaultMediumPadding()
        lblCardType.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.last_4)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, top = border, left = border, right = border)
        }

        lblAmount.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.amount)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, top = border, left = border, right = border)
        }

        lblRef.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.ref_hash)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, top = border, left = border, right = border)
        }

        // The void and complete columns get no text, so they render as empty bordered cells.
        lblActionVoid.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, top = border, left = border, right = border)
        }

        lblActionComplete.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            // Unlike the other labels, this one draws no left edge, so the line between the void
            // and complete columns comes only from the void label's right edge.
            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, top = border, right = border)
        }
    }
    /**
     * Reads layoutParams.width, so this must run after this view's layoutParams are set. Each
     * column is 20% of that width, truncated: for width 503, w = 100 and labels start at x = 0,
     * 100, 200, 300, 400, leaving 3 px unused on the right. measure(0,0) is an UNSPECIFIED spec,
     * so each height is the label's natural text height plus padding.
     */
    fun setFrameOfActivityView() {
        val w=(layoutParams.width * 0.20).toInt() // 20%

        var x = 0
        val y = 0
        lblCardType.apply {
            measure(0,0)
            layoutParams = MPUtility.getConstraintLayoutParam(x, y, w, measuredHeight)
        }
        x += w
        lblAmount.apply {
            measure(0,0)
            layoutParams = MPUtility.getConstraintLayoutParam(x, y, w, measuredHeight)
        }
        x += w
        lblRef.apply {
            measure(0,0)
            layoutParams = MPUtility.getConstraintLayoutParam(x, y, w, measuredHeight)
        }
        x += w
        lblActionVoid.apply {
            measure(0,0)
            layoutParams = MPUtility.getConstraintLayoutParam(x, y, w, measuredHeight)
        }
        x += w
        lblActionComplete.apply {
            measure(0,0)
            layoutParams = MPUtility.getConstraintLayoutParam(x, y, w, lblActionComplete.measuredHeight)
        }
    }

    /**
     * Measures the card-type label again on every read; the labels share font, size and padding,
     * so this one label stands in for the row.
     */
    val requiredHeight: Int get() {
        lblCardType.measure(0,0)
        return lblCardType.measuredHeight
    }
}
