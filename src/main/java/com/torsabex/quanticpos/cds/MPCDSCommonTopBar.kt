/*
 * Builds the top bar of a customer-display dialog: a left close button, a centered title, an
 * optional right icon, an optional apply button with a tick drawn over its left edge, and a thin
 * bottom separator. Construction creates, styles and wires the children, and taps go to the
 * listener. Callers then fill the bar with one of the setTitle methods and call setFrameOfView.
 * setFrameOfView places every child by hand from this view's own layoutParams width and height,
 * and it lays out only the optional children that are visible.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSCommonTopBar(private val ctx : Context, private val listeners : MPCommonTopBarDialogListener) : MPBaseView(ctx) {

    private lateinit var vwSeparator: MPBaseView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var btnRightIcon: AppCompatTextView
    private lateinit var btnApply: MaterialTextView
    /**
     * The tick sits over the left part of btnApply, and the apply button's left padding is widened
     * to leave room for it.
     */
    private lateinit var ivCheck : AppCompatTextView

    init {
        initializeAllViews(ctx)
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the ones it
     * needs.
     */
    interface MPCommonTopBarDialogListener {
        fun onCloseDialog(){}
        fun onRightIconClicked(){}
        fun onSelectOption(action: MPPaymentAction){}
        fun onSelectOption(action: MPOrderPayType){}
        fun onSaveClicked(){}
    }
    // Callers read it as a property too.
    val requiredHeight: Int
        /**
         * Renaming the getter's JVM name keeps it from clashing with the getRequiredHeight()
         * function, which has the same JVM signature.
         */
        @JvmName("requiredHeightValue") get() = getRequiredHeight()

    fun getRequiredHeight(): Int {
        return MPUtility.screenTopBarHeight
    }

    fun initializeAllViews(cntxt: Context) {
        // The lateinit children must be created and added before designScreenUI and setDataForView
        // run, because both touch them.
        setBackgroundColor(MPTheme.whiteColor)

        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        btnApply = MaterialTextView(ctx)
        addView(btnApply)

        lblTitle = AppCompatTextView(cntxt)
        addView(lblTitle)

        ivCheck = AppCompatTextView(cntxt)
        addView(ivCheck)

        btnRightIcon = AppCompatTextView(cntxt)
        addView(btnRightIcon)

        vwSeparator = MPBaseView(cntxt)
        addView(vwSeparator)


        designScreenUI()

        setDataForView()
    }

    fun designScreenUI() {
        btnMenu.apply {
            setTextColor(MPTheme.darkGrayColor)
            typeface = MPTheme.fontIcon
            setCustomTextSize(MPUtility.topBarDialogLeftIconTextSize)
            isAllCaps = false
        }

        ivCheck.apply {
            setTextColor(MPTheme.whiteColor)
            typeface = MPTheme.fontIcon
            setCustomTextSize(R.dimen._9ssp)
            text = localizedString(R.string.icon_tick)
            // The elevation keeps the tick drawn above the apply button's background where the two
            // overlap.
            elevation = customSizeDimens(R.dimen._20sdp)
        }

        btnRightIcon.apply {
            setTextColor(MPTheme.grayColor)
            typeface = MPTheme.fontIcon
            setCustomTextSize(MPUtility.topBarDialogLeftIconTextSize)
            isAllCaps = false
            setPadding(kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding())
            // It starts hidden; only setTitleWithRightIconForHeader shows it.
            hide()
        }

        lblTitle.apply {
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.regularFont
            gravity = Gravity.CENTER
            setCustomTextSize(MPUtility.dialogTopBarTitleTextSize)
        }

        btnApply.apply {
            text = localizedString(R.string.apply)
            typeface = MPTheme.mediumFont
            isAllCaps = false
            setTextColor(MPTheme.whiteColor)
            gravity = Gravity.CENTER
            setCustomTextSize(R.dimen._7ssp)
            addBorderWithBg(MPTheme.cDSHighlightColor,MPTheme.cDSHighlightColor, cornerRadius = customSizeDimens(R.dimen._2sdp))
            // This padding holds until a header setter reserves room for the tick.
            setPadding(kDefaultExtraSmallPadding(), 0, kDefaultExtraSmallPadding(), 0)
        }

        vwSeparator.setBackgroundColor(MPTheme.borderGrayColor2)
    }

    fun setDataForView() {
        btnMenu.apply {
            text = ctx.getString(R.string.icon_cross)
            setClickWithDebounce {
                listeners.onCloseDialog()
            }
        }

        btnRightIcon.setClickWithDebounce {  listeners.onRightIconClicked()  }

        btnApply.setClickWithDebounce {  listeners.onSaveClicked()  }
    }

    fun setTitleForHeader(titl : String ,  btnName : String = "") {
        lblTitle.text = titl
        if(btnName.isNotEmpty()){
            btnApply.text = btnName
            // measure(0,0) passes unspecified specs, so measuredWidth is the tick's natural width.
            // With a 20 px tick and an 8 px small padding, the left padding becomes 36 px.
            // setFrameOfView puts the tick at the button's x plus 8, which leaves 8 px between the
            // tick and the text.
            ivCheck.measure(0,0)
            btnApply.setPadding(ivCheck.measuredWidth + kDefaultInternalSmallPadding() * 2, 0, kDefaultInternalSmallPadding(), 0)
            btnApply.show()
            ivCheck.show()
        }else{
            btnApply.hide()
            ivCheck.hide()
        }

    }

    fun showCancelButton() {
       // This swaps the close icon for a text label, so the button's width changes; call it before
       // setFrameOfView.
       btnMenu.text = localizedString(R.string.cancel)
       btnMenu.setTextColor(MPTheme.darkGrayColor)
       btnMenu.typeface = MPTheme.regularFont
       btnMenu.setCustomTextSize(R.dimen._11ssp)
    }

    /**
     * Unlike the other setters, this one leaves btnApply's padding unchanged.
     */
    fun setTitleWithRightIconForHeader(titl : String , icon : String ,  btnName : String = "") {
        lblTitle.text = titl
        btnRightIcon.text = icon
        btnRightIcon.show()

        if(btnName.isNotEmpty()){
            btnApply.text = btnName
            btnApply.show()
            ivCheck.show()
        }else{
            btnApply.hide()
            ivCheck.hide()
        }

    }

    fun setTitleWithRightIconBtnForHeader(titl : String , btnName : String,iconTxt:String) {
        lblTitle.text = titl
        // The glyph is set before measuring so the reserved padding fits this glyph. It is set
        // even when btnName is empty.
        ivCheck.text = iconTxt
        if(btnName.isNotEmpty()){
            btnApply.text = btnName
            ivCheck.measure(0,0)
            btnApply.setPadding(ivCheck.measuredWidth + kDefaultInternalSmallPadding() * 2, kDefaultExtraSmallMediumPadding(), kDefaultInternalSmallPadding(), kDefaultExtraSmallMediumPadding())
            btnApply.text = btnName
            btnApply.show()
            ivCheck.show()
        }else{
            btnApply.hide()
            ivCheck.hide()
        }
    }

    fun setFrameOfView() {
        // This reads the explicit layoutParams size, so layoutParams must be assigned with real
        // pixel values before the call.
        val sW = layoutParams.width
        val sH = layoutParams.height

        var additionalWidthForMenuBtn = 0

        btnMenu.measure(0, 0)
        btnMenu.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding(), centerOrigin(sH,btnMenu.measuredHeight),  btnMenu.measuredWidth, btnMenu.measuredHeight)
        // The menu button is measured and its width reserved even when it is hidden, so
        // hideCrossBtn does not widen the title.
        additionalWidthForMenuBtn =  kDefaultInternalSmallPadding() + btnMenu.measuredWidth

        // xPostionForTitle is the right limit of the title, which is the bar width minus one
        // padding, minus the right icon's width when that icon is shown.
        var xPostionForTitle = (sW - kDefaultInternalSmallPadding())


        if(btnRightIcon.visibility == View.VISIBLE) {
            btnRightIcon.measure(0, 0)
            xPostionForTitle -= btnRightIcon.measuredWidth
            btnRightIcon.layoutParams = getConstraintLayoutParam(sW - btnRightIcon.measuredWidth - kDefaultInternalSmallPadding(),centerOrigin(sH,btnRightIcon.measuredHeight),  btnRightIcon.measuredWidth, btnRightIcon.measuredHeight)
        }


        // This simplifies to xPostionForTitle - additionalWidthForMenuBtn. For example, with sW
        // 400, padding 8 and a 30 px menu button: 392 - 38 = 354. The apply button is not counted
        // here.
        var widthToSet = ( sW - additionalWidthForMenuBtn - (sW -xPostionForTitle))
        lblTitle.measure(0,0)
        lblTitle.layoutParams = getConstraintLayoutParam(centerOrigin(sW,widthToSet), centerOrigin(sH,lblTitle.measuredHeight),  widthToSet, lblTitle.measuredHeight)


        if (btnApply.visibility == View.VISIBLE) {
            btnApply.measure(0,0)
            widthToSet = sW - btnApply.measuredWidth - kDefaultInternalSmallPadding()
            // For example, a 60 px bar gives a 51 px button.
            val heightToSetForIcon = (sH * 0.86).toInt()
            btnApply.layoutParams = getConstraintLayoutParam(widthToSet, centerOrigin(sH,heightToSetForIcon),  btnApply.measuredWidth, heightToSetForIcon)


            ivCheck.measure(0,0)
            // Adding one padding lines the tick up with the left padding that the header setters
            // reserved.
            widthToSet += kDefaultInternalSmallPadding()
            ivCheck.layoutParams = getConstraintLayoutParam(widthToSet, centerOrigin(sH,ivCheck.measuredHeight),  ivCheck.measuredWidth, ivCheck.measuredHeight)
        }

        // The separator is half of _1sdp thick; toInt truncates it, and it sits on the bottom
        // edge.
        vwSeparator.layoutParams = getConstraintLayoutParam(0, sH - (customSizeDimens(R.dimen._1sdp) / 2).toInt(), sW, (customSizeDimens(R.dimen._1sdp) / 2).toInt())
    }

    fun showHideApplyButton(isShow : Boolean) {
        if (isShow) {
            btnApply.visibility = View.VISIBLE
            ivCheck.show()
        }else {
            // setFrameOfView only positions the apply button while it is visible, so the layout is
            // redone right after the change.
            btnApply.visibility = View.GONE
            ivCheck.hide()
        }

        setFrameOfView()
    }

    fun hideCrossBtn(){
        // No layout pass follows, and the title keeps its reduced width.
        btnMenu.hide()
    }

}
