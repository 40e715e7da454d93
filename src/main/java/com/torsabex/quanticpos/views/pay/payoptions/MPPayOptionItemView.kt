/*
 * A selectable payment-option row shows an icon, a label and an arrow glyph, and reports its
 * stored MPPayOptionDM through a debounced click. The constructor builds the three text views and
 * applies default styling. setDataForView or setDataForViewForReturn fills the text and stores the
 * item. setFrameOfActivityView then places the children from this view's own layoutParams, so it
 * needs both the data and the layoutParams set first. The height helpers measure the label so a
 * parent can size the row.
 */
package com.torsabex.quanticpos.views.pay.payoptions

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPPayOptionDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPPayOptionItemView(
    private val ctx: Context,
    // Strong reference that keeps the listener held by listenerRef alive
    private val listener: (MPPayOptionDM) -> Unit
) : MPBaseView(ctx) {

    private lateinit var btn: MaterialTextView
    private lateinit var ivLogo: MaterialTextView
    private lateinit var ivArrow: MaterialTextView
    /**
     * Clicks go through this reference rather than through the listener field directly.
     */
    private val listenerRef: WeakReference<(MPPayOptionDM) -> Unit> = WeakReference(listener)
    private var item: MPPayOptionDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        btn = MaterialTextView(ctx)
        addView(btn)

        ivLogo = MaterialTextView(ctx)
        addView(ivLogo)

        ivArrow = MaterialTextView(ctx)
        addView(ivArrow)

        designActivityView()
    }

    fun designActivityView() {
        ivLogo.setCustomTextSize(R.dimen._13ssp)
        ivLogo.typeface = MPTheme.fontIcon
        ivLogo.setTextColor(MPTheme.darkGrayColor)
        ivLogo.elevation = customSizeDimens(R.dimen._20sdp)

        ivArrow.setCustomTextSize(R.dimen._13ssp)
        ivArrow.typeface = MPTheme.fontIcon
        ivArrow.setTextColor(MPTheme.darkGrayColor)
        ivArrow.elevation = customSizeDimens(R.dimen._20sdp)

        btn.setCustomTextSize(R.dimen._7ssp)
        btn.isAllCaps = false
        btn.typeface = MPTheme.mediumFont
        btn.setTextColor(MPTheme.darkGrayColor)

        // Before any setData call, item is null, so a click does nothing.
        setClickWithDebounce {
            item?.let { selected -> listenerRef.get()?.invoke(selected) }
        }

        addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.getDialogCornerRadius()
        )
    }

    fun setFrameOfActivityView() {
        // Reads absolute sizes from layoutParams, which must already be assigned; a null
        // layoutParams throws here.
        val selfWidth = layoutParams.width
        val selfHeight = layoutParams.height
        // A measure spec of 0 is UNSPECIFIED, so each child reports its natural size from its
        // current text and font.
        ivLogo.measure(0, 0)
        // Centered rows pull the icon to the smaller internal padding so the centered label has
        // room.
        if (item?.isCenterGravity == true) {
            ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.centerOrigin(selfHeight, ivLogo.measuredHeight),
                ivLogo.measuredWidth,
                ivLogo.measuredHeight
            )
        } else {
            ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                MPUtility.centerOrigin(selfHeight, ivLogo.measuredHeight),
                ivLogo.measuredWidth,
                ivLogo.measuredHeight
            )
        }

        btn.measure(0, 0)
        // Centered rows center the label both ways; other rows left-align it at twice the internal
        // medium padding.
        if (item?.isCenterGravity == true) {
            btn.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(selfWidth, btn.measuredWidth),
                MPUtility.centerOrigin(selfHeight, btn.measuredHeight),
                btn.measuredWidth,
                btn.measuredHeight
            )
        } else {
            btn.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding() * 2,
                MPUtility.centerOrigin(selfHeight, btn.measuredHeight),
                btn.measuredWidth,
                btn.measuredHeight
            )
        }

        ivArrow.measure(0, 0)
        // Right-aligns the arrow; for example, with a 300 px row, a 20 px glyph and 10 px padding,
        // x = 300 - 20 - 10 = 270.
        ivArrow.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - ivArrow.measuredWidth - MPUtility.kDefaultMediumPadding(),
            MPUtility.centerOrigin(selfHeight, ivArrow.measuredHeight),
            ivArrow.measuredWidth,
            ivArrow.measuredHeight
        )
    }

    fun setTextColor(color: Int) {
        btn.setTextColor(color)
    }

    fun setBackGroundColor(color: Int) {
        // Border and fill share one color, so the border blends into the background.
        addBorderWithBg(
            color,
            color,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.getDialogCornerRadius()
        )
    }

    fun setDataForView(item: MPPayOptionDM) {
        btn.text = item.text
        ivLogo.text = item.icon
        ivArrow.text = item.arrowName

        // Replaces the 13ssp icon size set in designActivityView with the per-item size.
        ivLogo.setCustomTextSize(item.iconTextSize)
        this.item = item
    }

    fun setDataForViewForReturn(item: MPPayOptionDM) {
        btn.text = item.text
        ivLogo.text = item.icon
        ivLogo.setCustomTextSize(item.iconTextSize)
        // White icon, presumably for display on a colored background set with setBackGroundColor.
        ivLogo.setTextColor(MPTheme.whiteColor)
        ivArrow.text = item.arrowName
        btn.gravity = Gravity.CENTER
        // Changes the caller's item object itself, which setFrameOfActivityView later reads to
        // choose centered placement.
        item.isCenterGravity = true
        this.item = item
    }

    fun getRequiredHeight(): Int {
        btn.measure(0, 0)
        // Label height plus the small internal padding above and below.
        return btn.measuredHeight + MPUtility.kDefaultInternalSmallPadding() * 2
    }

    fun getSmallRequiredHeight(): Int {
        // Computes the same value as getRequiredHeight.
        btn.measure(0, 0)
        return btn.measuredHeight + MPUtility.kDefaultInternalSmallPadding() * 2
    }
}
