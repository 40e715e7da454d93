/*
 * Builds a one-row header for the modifier dialog: a close glyph on the left, a one-line title,
 * then minus glyph, quantity label, plus glyph and Done button on the right. init creates and adds
 * every child, styles it, and wires the close glyph to listeners.onCloseModifierView. No positions
 * exist until setFrameOfView runs, and that method reads this bar's own layoutParams width and
 * height. The bar must therefore have layout params before setTitleForHeader or setFrameOfView is
 * called. Only the close glyph gets a click handler here; the other controls are public fields for
 * callers to wire.
 */
package com.torsabex.quanticpos.dialogs.modifier.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPModifierDialogTopBar(ctx: Context, private val listeners: CatalogueListener) :
    MPBaseView(ctx) {

    lateinit var btnCross: MaterialTextView
    lateinit var btnDone: MaterialButton
    lateinit var lblTitle: MaterialTextView
    lateinit var ivRemove: MaterialTextView
    lateinit var ivAdd: MaterialTextView
    /**
     * The class methods load strings through this property. init passes the same constructor
     * context in as cntxt, so both refer to one context.
     */
    var ctx = ctx
    lateinit var tvQty: MaterialTextView

    init {
        initializeAllViews(ctx)
    }

    /**
     * Each child is created and added before designScreenUI and setDataForView run, because both
     * touch lateinit fields that would throw if still unset.
     */
    fun initializeAllViews(cntxt: Context) {
        setBackgroundColor(MPTheme.whiteColor)
        btnCross = MaterialTextView(ctx)
        this@MPModifierDialogTopBar.addView(btnCross)
        lblTitle = MaterialTextView(ctx)
        this@MPModifierDialogTopBar.addView(lblTitle)
        btnDone = MaterialButton(ctx)
        this@MPModifierDialogTopBar.addView(btnDone)
        ivRemove = MaterialTextView(cntxt)
        this@MPModifierDialogTopBar.addView(ivRemove)
        ivAdd = MaterialTextView(cntxt)
        this@MPModifierDialogTopBar.addView(ivAdd)
        tvQty = MaterialTextView(cntxt)
        this@MPModifierDialogTopBar.addView(tvQty)

        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        btnCross.setTextColor(MPTheme.darkGrayColor)
        btnCross.setTypeface(MPTheme.fontIcon)
        btnCross.setCustomTextSize(R.dimen._14ssp)
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.setTypeface(MPTheme.regularFont)
        lblTitle.ellipsize = TextUtils.TruncateAt.END
        lblTitle.setMaxLines(1)
        lblTitle.gravity = Gravity.CENTER
        lblTitle.setCustomTextSize(R.dimen._7ssp)
        lblTitle.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(), 0,
            MPUtility.kDefaultExtraSmallMediumPadding(), 0
        )
        btnDone.text = localizedString(R.string.done)
        btnDone.setCustomTextSize(R.dimen._7ssp)
        btnDone.setTypeface(MPTheme.regularFont)
        btnDone.isAllCaps = false
        btnDone.insetTop = 0
        btnDone.insetBottom = 0
        btnDone.cornerRadius = customSizeDimens(R.dimen._1sdp).toInt()
        btnDone.setTextColor(MPTheme.whiteColor)
        btnDone.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)

        ivRemove.setTypeface(MPTheme.fontIcon)
        ivRemove.setCustomTextSize(R.dimen._9ssp)
        ivRemove.text = ctx.getString(R.string.icon_minus)
        ivRemove.setTextColor(MPTheme.primaryColor)
        ivRemove.gravity = Gravity.CENTER
        ivRemove.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )

        ivAdd.setTypeface(MPTheme.fontIcon)
        ivAdd.setCustomTextSize(R.dimen._9ssp)
        ivAdd.text = ctx.getString(R.string.icon_add)
        ivAdd.setTextColor(MPTheme.primaryColor)
        ivAdd.gravity = Gravity.CENTER
        ivAdd.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )


        // The dimension is truncated to Int before halving with integer division. For example, 3.5
        // px becomes 3, then 1.
        val vwPadding = (customSizeDimens(R.dimen._1sdp).toInt()) / 2

        // Plus and minus share one outlined style: primary and white colours, vwPadding on all
        // four sides, and a _2sdp radius.
        ivAdd.addBorderWithBg(
            MPTheme.primaryColor, MPTheme.whiteColor,
            vwPadding,
            vwPadding,
            vwPadding,
            vwPadding,
            customSizeDimens(R.dimen._2sdp)
        )

        ivRemove.addBorderWithBg(
            MPTheme.primaryColor, MPTheme.whiteColor,
            vwPadding,
            vwPadding,
            vwPadding,
            vwPadding,
            customSizeDimens(R.dimen._2sdp)
        )

        // The quantity text starts at "1" and nothing in this class changes it.
        tvQty.text = "1"
        tvQty.setCustomTextSize(R.dimen._10ssp)
        tvQty.setTypeface(MPTheme.regularFont)
        tvQty.setTextColor(MPTheme.modifierMenuColor)

        // Only the right edge of the bar gets a border, half of _1sdp wide, using the same
        // truncation as vwPadding.
        this@MPModifierDialogTopBar.addSimpleBorder(
            MPTheme.borderGrayColor2,
            left = 0, top = 0, right = (customSizeDimens(R.dimen._1sdp).toInt()) / 2, bottom = 0
        )
    }

    fun setDataForView() {
        btnCross.setText(ctx.getString(R.string.icon_cross))
        btnCross.setOnClickListener {
            listeners.onCloseModifierView()
        }
    }

    fun setTitleForHeader(
        titl: String,
    ) {
        lblTitle.setText(titl)
        // forceLayout marks the bar for a new layout pass. setFrameOfView then rebuilds every
        // child's params so the new title is placed with the current sizes.
        this@MPModifierDialogTopBar.forceLayout()
        setFrameOfView()
    }

    fun setFrameOfView() {
        // w and h come from this bar's assigned layoutParams, not from measurement. Each
        // measure(0, 0) call below passes UNSPECIFIED specs, so every child reports its natural
        // content size.
        val w = layoutParams.width
        val h = layoutParams.height

        btnCross.measure(0, 0)
        btnCross.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.centerOrigin(h, btnCross.measuredHeight),
                btnCross.measuredWidth, btnCross.measuredHeight
            )

        // Controls on the right are placed right-to-left, starting from the done button
        btnDone.measure(0, 0)
        // lx tracks the left edge of the most recently placed right-hand control. For example, w
        // 800, Done 120 wide and a small padding of 10 give lx = 670.
        var lx: Int = w - (btnDone.measuredWidth) - MPUtility.kDefaultInternalSmallPadding()
        // Done is 80% of the bar's height rather than its measured height, so a 100 px bar gives
        // an 80 px button, centred vertically.
        var ly: Int = (h * 0.80).toInt()

        btnDone.layoutParams =
            MPUtility.getConstraintLayoutParam(
                w - (btnDone.measuredWidth) - MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.centerOrigin(h, ly),
                btnDone.measuredWidth, ly
            )



        ivAdd.measure(0, 0)
        // Each control steps left by its own width plus a medium gap. Continuing the example, a 40
        // px plus glyph with a 12 px gap moves lx from 670 to 618.
        lx = (lx) - (ivAdd.measuredWidth) - MPUtility.kDefaultMediumPadding()
        ivAdd.layoutParams =
            MPUtility.getConstraintLayoutParam(
                (lx), MPUtility.centerOrigin(h, ivAdd.measuredHeight),
                ivAdd.measuredWidth, ivAdd.measuredHeight
            )


        tvQty.measure(0, 0)
        lx = (lx) - (tvQty.measuredWidth) - MPUtility.kDefaultMediumPadding()
        tvQty.layoutParams =
            MPUtility.getConstraintLayoutParam(
                (lx), MPUtility.centerOrigin(h, tvQty.measuredHeight),
                tvQty.measuredWidth, tvQty.measuredHeight
            )


        ivRemove.measure(0, 0)
        lx = (lx) - (ivRemove.measuredWidth) - MPUtility.kDefaultMediumPadding()
        ivRemove.layoutParams =
            MPUtility.getConstraintLayoutParam(
                (lx), MPUtility.centerOrigin(h, ivRemove.measuredHeight),
                ivRemove.measuredWidth, ivRemove.measuredHeight
            )



        // One more small padding is removed after the minus glyph, so the title stops short of it.
        lx = (lx) - (MPUtility.kDefaultInternalSmallPadding())

        lblTitle.measure(0, 0)
        // The title starts just past the close glyph plus one small padding.
        val startPos: Int = btnCross.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
        // The width expression reduces to lx − startPos, so the title fills exactly the gap
        // between startPos and lx. For example, lx 500, close glyph 30 wide and padding 10 give
        // startPos 40 and width 460, ending at 500. If the right-hand controls leave lx below
        // startPos, the width goes negative.
        lblTitle.layoutParams =
            MPUtility.getConstraintLayoutParam(
                startPos, MPUtility.centerOrigin(h, lblTitle.measuredHeight),
                w - ((w - (lx)) + (btnCross.measuredWidth) + MPUtility.kDefaultInternalSmallPadding()),
                lblTitle.measuredHeight
            )

    }

    /**
     * Returns the shared MPUtility.screenTopBarHeight value instead of measuring the children.
     */
    fun getRequiredHeight(): Int {
        return MPUtility.screenTopBarHeight
    }

}
