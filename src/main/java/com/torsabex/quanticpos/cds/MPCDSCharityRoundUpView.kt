package com.torsabex.quanticpos.cds

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Asks the customer on the CDS whether to round the payment up to roundedBase for charity:
 * donation is the amount added, charitySurcharge the surcharge on it. onChoice gets true for yes.
 */
class MPCDSCharityRoundUpView(
    private val ctx: Context,
    private val donation: Double,
    private val roundedBase: Double,
    private val charitySurcharge: Double,
    private val onChoice: (Boolean) -> Unit
) : MPBaseView(ctx) {
    private val tvTitle = MaterialTextView(ctx)
    private val tvMessage = MaterialTextView(ctx)
    private val btnYes = MaterialButton(ctx)
    private val btnNo = MaterialButton(ctx)

    init {
        addView(tvTitle)
        addView(tvMessage)
        addView(btnYes)
        addView(btnNo)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        tvTitle.text = localizedString(R.string.donation)
        tvTitle.gravity = Gravity.CENTER
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.semiBoldFont
        tvTitle.setCustomTextSize(R.dimen._14ssp)

        val total = donation + charitySurcharge
        tvMessage.text = "${getAmountWithCurrency(roundedBase)} (+${getAmountWithCurrency(total)})"
        tvMessage.gravity = Gravity.CENTER
        tvMessage.setTextColor(MPTheme.darkColor)
        tvMessage.typeface = MPTheme.mediumFont
        tvMessage.setCustomTextSize(R.dimen._10ssp)

        for ((button, text) in listOf(btnYes to localizedString(R.string.yes), btnNo to localizedString(R.string.no_thanks))) {
            button.text = text
            button.isAllCaps = false
            button.typeface = MPTheme.semiBoldFont
            button.setCustomTextSize(R.dimen._12ssp)
            button.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        }
        btnYes.setTextColor(MPTheme.whiteColor)
        btnYes.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnNo.setTextColor(MPTheme.darkColor)
        btnNo.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        btnNo.strokeColor = ColorStateList.valueOf(MPTheme.darkColor)
        btnNo.strokeWidth = customSizeDimens(R.dimen._1sdp).toInt()

        btnYes.setOnClickListener { onChoice(true) }
        btnNo.setOnClickListener { onChoice(false) }
    }

    /** Call after this view's layoutParams are set: the texts and buttons are centred in it. */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        val padding = MPUtility.kDefaultInternalMediumPadding()
        val contentW = (w * 0.6).toInt()
        val x = (w - contentW) / 2
        tvTitle.measure(0, 0)
        tvMessage.measure(0, 0)
        btnYes.measure(0, 0)
        val buttonH = btnYes.measuredHeight
        val blockH = tvTitle.measuredHeight + tvMessage.measuredHeight + buttonH + padding * 3
        var y = maxOf(0, (h - blockH) / 2)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(x, y, contentW, tvTitle.measuredHeight)
        y += tvTitle.measuredHeight + padding
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(x, y, contentW, tvMessage.measuredHeight)
        y += tvMessage.measuredHeight + padding * 2
        val buttonW = (contentW - padding) / 2
        btnNo.layoutParams = MPUtility.getConstraintLayoutParam(x, y, buttonW, buttonH)
        btnYes.layoutParams = MPUtility.getConstraintLayoutParam(x + buttonW + padding, y, buttonW, buttonH)
    }
}
