/*
 * Builds a dialog header bar in code. It has a close glyph on the left and a centred title with an
 * optional subtitle. On the right it can show an apply button with a tick glyph over it, a
 * bordered text action, a right icon glyph and two bordered image buttons. Construction creates
 * and styles every child, hides the optional ones and wires each click to the supplied listener.
 * The setTitle methods choose which children are visible and set their text, and setFrameOfView
 * then measures the visible children and gives each an explicit x, y, width and height within this
 * view's own layoutParams size. Only showHideApplyButton re-runs that layout itself, so after any
 * other change setFrameOfView must be called again.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme
import org.json.JSONObject

/**
 * Children are added straight to this MPBaseView and sized by setFrameOfView rather than by a
 * layout file, so the bar's own layoutParams must carry a real width and height before that method
 * runs.
 */
class MPCommonDialogTopBar(private val ctx: Context, private val listeners: MPCommonTopBarDialogListener) : MPBaseView(ctx) {

    /**
     * Every lateinit view is assigned in initializeAllViews, which the init block runs, so the
     * views exist before any public method can be called.
     */
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var lblSubTitle: AppCompatTextView
    private lateinit var btnRightIcon: AppCompatTextView
    private lateinit var btnApply: MaterialButton
    /**
     * A text view, not an image: it shows an icon-font tick glyph drawn over the left part of
     * btnApply.
     */
    private lateinit var ivCheck: AppCompatTextView
    private lateinit var vwSeparator: MPBaseView
    private lateinit var btnTextAction: AppCompatTextView

    /**
     * The two image buttons are built eagerly because initializeAllViews nests an icon and a label
     * inside each one before adding it to the bar.
     */
    private val btnImgView = MPBaseView(ctx)
    private val ivImgIcon = AppCompatImageView(ctx)
    private val tvImgText = AppCompatTextView(ctx)

    private val btnImgViewLeft = MPBaseView(ctx)
    private val ivImgIconLeft = AppCompatImageView(ctx)
    private val tvImgTextLeft = AppCompatTextView(ctx)

    /**
     * All callbacks have empty default bodies, so a dialog overrides only the ones it needs. The
     * bare btnApply click calls onSaveClicked() with no arguments, which Kotlin resolves to the
     * parameterless overload rather than the one whose parameters all have defaults.
     */
    interface MPCommonTopBarDialogListener {
        fun onCloseDialog() {}
        fun onSaveClicked() {}
        fun onSaveClicked(type: String) {}
        fun onSaveClicked(response: Map<String, Any>? = null, paymentResponse: JSONObject? = null) {}
        fun onLeftImageClicked(type: String) {}
        fun onRightIconClicked() {}
        fun onSelectOption(action: MPPaymentAction) {}
        fun onSelectOption(action: MPOrderPayType) {}
    }

    init {
        initializeAllViews(ctx)
    }

    /**
     * Order matters: the views are created and added before designScreenUI styles them and before
     * setDataForView attaches clicks, because both of those touch the lateinit fields. Each
     * addView also sets drawing order, so later children draw above earlier ones.
     */
    fun initializeAllViews(cntxt: Context) {
        //set Left Menu button
        btnMenu = AppCompatTextView(ctx)
        this.addView(btnMenu)

        //set Apply button
        btnApply = MaterialButton(ctx)
        this.addView(btnApply)

        //set Title label
        lblTitle = AppCompatTextView(cntxt)
        this.addView(lblTitle)

        //set Subtitle label
        lblSubTitle = AppCompatTextView(cntxt)
        this.addView(lblSubTitle)

        //set apply check
        ivCheck = AppCompatTextView(cntxt)
        this.addView(ivCheck)

        //set Right Icon
        btnRightIcon = AppCompatTextView(cntxt)
        this.addView(btnRightIcon)


        //set seperator
        vwSeparator = MPBaseView(cntxt)
        this.addView(vwSeparator)

        //Image Button
        btnImgView.addView(ivImgIcon)
        btnImgView.addView(tvImgText)
        this.addView(btnImgView)
        // The image buttons and the text action start hidden, so setFrameOfView skips them until a
        // setTitle method shows them.
        hide(btnImgView)

        btnImgViewLeft.addView(ivImgIconLeft)
        btnImgViewLeft.addView(tvImgTextLeft)
        this.addView(btnImgViewLeft)
        hide(btnImgViewLeft)

        btnTextAction = AppCompatTextView(cntxt)
        this.addView(btnTextAction)
        hide(btnTextAction)

        // Design UI
        designScreenUI()
        // Set data
        setDataForView()
    }

    /**
     * Styles the children only; no sizes or positions are set here. Every optional child except
     * btnApply and its tick ends this method hidden.
     */
    fun designScreenUI() {
        // Cross button
        btnMenu.setTextColor(MPTheme.darkGrayColor)
        btnMenu.typeface = MPTheme.fontIcon
        setCustomTextSize(btnMenu, MPUtility.topBarDialogLeftIconTextSize)
        btnMenu.isAllCaps = false

        // Image Button
        tvImgText.text = "ExpressCheck"
        tvImgText.typeface = MPTheme.mediumFont
        tvImgText.isAllCaps = false
        tvImgText.setTextColor(MPTheme.cityCheersColor)
        tvImgText.gravity = Gravity.CENTER
        setCustomTextSize(tvImgText, R.dimen._5ssp)

        val borderWidth = MPUtility.kDefaultBorderWidth()
        addBorderWithBg(btnImgView, MPTheme.cityCheersColor, MPTheme.whiteColor, borderWidth, borderWidth, borderWidth, borderWidth, customSizeDimens(R.dimen._2sdp))

        // Image Button Left
        tvImgTextLeft.typeface = MPTheme.mediumFont
        tvImgTextLeft.isAllCaps = false
        tvImgTextLeft.setTextColor(MPTheme.comoColor)
        tvImgTextLeft.gravity = Gravity.CENTER
        setCustomTextSize(tvImgTextLeft, R.dimen._5ssp)

        val borderWidthLeft = MPUtility.kDefaultBorderWidth()
        addBorderWithBg(btnImgViewLeft, MPTheme.comoColor, MPTheme.whiteColor, borderWidthLeft, borderWidthLeft, borderWidthLeft, borderWidthLeft, customSizeDimens(R.dimen._2sdp))

        ivCheck.setTextColor(MPTheme.whiteColor)
        ivCheck.typeface = MPTheme.fontIcon
        setCustomTextSize(ivCheck, R.dimen._9ssp)
        ivCheck.text = localizedString(R.string.icon_tick)
        // The large elevation keeps the tick drawn above btnApply, which occupies the same area
        // and would otherwise be able to cover it.
        ivCheck.elevation = customSizeDimens(R.dimen._20sdp)


        // Right Button
        btnRightIcon.setTextColor(MPTheme.grayColor)
        btnRightIcon.typeface = MPTheme.fontIcon
        setCustomTextSize(btnRightIcon, MPUtility.topBarDialogRightIconTextSize)
        btnRightIcon.isAllCaps = false
        btnRightIcon.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        // Hidden until setTitleWithRightIconForHeader reveals it, so by default the title gets the
        // width up to the right padding.
        hide(btnRightIcon)

        // Title Label
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.typeface = MPTheme.regularFont
        lblTitle.gravity = Gravity.CENTER
        setCustomTextSize(lblTitle, MPUtility.dialogTopBarTitleTextSize)

        // SubTitle Label
        lblSubTitle.setTextColor(MPTheme.darkColor)
        lblSubTitle.typeface = MPTheme.regularFont
        lblSubTitle.gravity = Gravity.CENTER
        setCustomTextSize(lblSubTitle, MPUtility.dialogTopBarSubTitleTextSize)
        hide(lblSubTitle)

        // Save Button
        btnApply.text = localizedString(R.string.apply)
        btnApply.typeface = MPTheme.mediumFont
        btnApply.isAllCaps = false
        btnApply.setTextColor(MPTheme.whiteColor)
        // Removing MaterialButton's default top and bottom insets lets the 80%-of-bar height
        // chosen in setFrameOfView be the visible button height.
        btnApply.insetBottom = 0
        btnApply.insetTop = 0
        btnApply.gravity = Gravity.CENTER
        setCustomTextSize(btnApply, R.dimen._7ssp)
        addCornerRadius(btnApply,MPTheme.commonButtonColor, customSizeDimens(R.dimen._2sdp))
        // MaterialButton tints its own background, so the tint is set to the same colour as the
        // rounded background to keep the colour consistent.
        btnApply.backgroundTintList = ColorStateList.valueOf(MPTheme.commonButtonColor)

        //Separator View
        vwSeparator.setBackgroundColor(MPTheme.borderGrayColor2)

        btnTextAction.setTextColor(MPTheme.blackColor2)
        btnTextAction.typeface = MPTheme.mediumFont
        btnTextAction.gravity = Gravity.CENTER
        setCustomTextSize(btnTextAction, R.dimen._8ssp)
        btnTextAction.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)
        btnTextAction.isAllCaps = false
        val textBtnBorderWidth = MPUtility.kDefaultBorderWidth()
        addBorderWithBg(btnTextAction, MPTheme.commonButtonColor, MPTheme.whiteColor, textBtnBorderWidth, textBtnBorderWidth, textBtnBorderWidth, textBtnBorderWidth, customSizeDimens(R.dimen._2sdp))
        hide(btnTextAction)

    }

    /**
     * Every tappable child goes through the debounce helper, so rapid repeat taps do not send
     * repeated callbacks. Both the right icon glyph and the text action report through
     * onRightIconClicked, so a listener cannot tell which of them was tapped.
     */
    fun setDataForView() {
        btnMenu.text = localizedString(R.string.icon_cross)
        btnMenu.setClickWithDebounce {
            listeners.onCloseDialog()
        }
        btnRightIcon.setClickWithDebounce {
            listeners.onRightIconClicked()
        }
        btnApply.setClickWithDebounce {
            listeners.onSaveClicked()
        }
        btnImgView.setClickWithDebounce {
            listeners.onSaveClicked(tvImgText.text.toString())
        }
        btnImgViewLeft.setClickWithDebounce {
            // The left image button reports its current label text, which
            // setTitleWithImgButtonLeft sets.
            listeners.onLeftImageClicked(tvImgTextLeft.text.toString())
        }
        btnTextAction.setClickWithDebounce {
            listeners.onRightIconClicked()
        }
    }

    /**
     * The cross glyph becomes a text label, so the menu button gets wider. setFrameOfView measures
     * btnMenu each time it runs, so it must run again for the title width to shrink to fit.
     */
    fun showSkipButton() {
        btnMenu.text = localizedString(R.string.skip)
        btnMenu.setTextColor(MPTheme.redColor)
        btnMenu.typeface = MPTheme.mediumFont
        setCustomTextSize(btnMenu, R.dimen._11ssp)
    }

    fun setTitleTextColor(mColor: Int) {
        lblTitle.setTextColor(mColor)
    }

    /**
     * Records that showHideApplyButton hid a tick that had been visible. Without this flag,
     * showing the button again could not tell a tick hidden with the button from one hidden on
     * purpose, for example by hideApplyIcon.
     */
    private var tickHiddenWithApply = false

    /**
     * Unlike the other setters, this re-runs setFrameOfView at once, so calling it before the bar
     * has layoutParams fails in that layout step.
     */
    fun showHideApplyButton(isShow: Boolean) {
        btnApply.visibility = if (isShow) View.VISIBLE else View.GONE
        // Hiding only clears the tick if it was showing, and showing only restores it if this
        // method hid it. For example: hide records the flag, show restores the tick and clears the
        // flag; a second show then leaves the tick as it is.
        if (!isShow && ivCheck.visibility == View.VISIBLE) {
            hide(ivCheck)
            tickHiddenWithApply = true
        } else if (isShow && tickHiddenWithApply) {
            show(ivCheck)
            tickHiddenWithApply = false
        }
        setFrameOfView()
    }

    /**
     * An empty buttonTitle hides both the apply button and its tick. A non-empty one shows both
     * and reserves room for the tick.
     */
    fun setTitleForHeader(title: String, buttonTitle: String = "") {
        lblTitle.text = title
        if (buttonTitle.isNotEmpty()) {
            btnApply.text = buttonTitle
            // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth is the glyph's natural
            // width. The tick is shown first so the left padding is widened for it.
            // hideApplyIcon resets it.
            show(ivCheck)
            ivCheck.measure(0, 0)
            if (ivCheck.visibility == View.VISIBLE) {
                // Left padding is the tick width plus two small paddings, and right padding is one
                // small padding. With a tick 18 wide and a padding of 8, the label starts 34 in,
                // and the tick itself is placed 8 in by setFrameOfView, leaving 8 clear on each
                // side of it.
                btnApply.setPadding(ivCheck.measuredWidth + MPUtility.kDefaultInternalSmallPadding() * 2, 0, MPUtility.kDefaultInternalSmallPadding(), 0)
            }
            show(btnApply)
            show(ivCheck)
        } else {
            hide(btnApply)
            hide(ivCheck)
        }
    }

    /**
     * Combines a bordered text action with the apply button. Each is shown only for non-empty
     * text; setFrameOfView places the text action just left of the apply button when both are
     * visible.
     */
    fun setTitleWithTextActionAndApply(titl: String, textAction: String = "" ,applyName: String = "") {
        lblTitle.text = titl
        if (textAction.isNotEmpty()) {
            btnTextAction.text = textAction
            show(btnTextAction)
        } else {
            hide(btnTextAction)
        }
        if (applyName.isNotEmpty()) {
            btnApply.text = applyName
            show(ivCheck)
            ivCheck.measure(0, 0)
            if (ivCheck.visibility == View.VISIBLE) {
                btnApply.setPadding(ivCheck.measuredWidth + MPUtility.kDefaultInternalSmallPadding() * 2, 0, MPUtility.kDefaultInternalSmallPadding(), 0)
            }
            show(btnApply)
            show(ivCheck)
        } else {
            hide(btnApply)
            hide(ivCheck)
        }
    }

    /**
     * impRes has no default and follows a defaulted parameter, so a call that skips btnName must
     * name impRes. The apply button and tick are always hidden here, even when btnName is empty.
     */
    fun setTitleWithImgButton(titl: String, btnName: String = "",impRes:Int) {
        lblTitle.text = titl
        if (btnName.isNotEmpty()) {
            tvImgText.text = btnName
            ivImgIcon.setImageResource(impRes)
            show(btnImgView)
        } else {
            hide(btnImgView)
        }
        hide(btnApply)
        hide(ivCheck)
    }

    /**
     * Mirrors setTitleWithImgButton for the second image button. setFrameOfView places this button
     * to the left of the first one when both are visible.
     */
    fun setTitleWithImgButtonLeft(titl: String, btnName: String = "",impRes:Int) {
        lblTitle.text = titl
        if (btnName.isNotEmpty()) {
            tvImgTextLeft.text = btnName
            ivImgIconLeft.setImageResource(impRes)
            show(btnImgViewLeft)
        } else {
            hide(btnImgViewLeft)
        }
        hide(btnApply)
        hide(ivCheck)
    }

    /**
     * getRequiredHeight reads the subtitle's visibility, so the height a dialog allots to the bar
     * should be taken after this call.
     */
    fun setSubTitleForHeader(subTitle: String) {
        if (subTitle.isNotEmpty()) {
            lblSubTitle.text = subTitle
            show(lblSubTitle)
        } else {
            hide(lblSubTitle)
        }
    }

    /**
     * The right icon is always shown. The apply button is shown or hidden by btnName, but its
     * padding is not recomputed, so it keeps whatever padding an earlier setter or hideApplyIcon
     * left.
     */
    fun setTitleWithRightIconForHeader(titl: String, icon: String, btnName: String = "") {
        lblTitle.text = titl
        btnRightIcon.text = icon
        show(btnRightIcon)
        if (btnName.isNotEmpty()) {
            btnApply.text = btnName
            show(btnApply)
            show(ivCheck)
        } else {
            hide(btnApply)
            hide(ivCheck)
        }
    }

    fun setTitleWithRightIconBtnForHeader(titl: String,btnName:String,iconTxt:String) {
        lblTitle.text = titl
        // The new glyph replaces the tick before it is measured, so the left padding computed
        // below fits this glyph and not the default tick. The glyph is replaced even when btnName
        // is empty and the tick is then hidden.
        ivCheck.text = iconTxt
        if (btnName.isNotEmpty()) {
            btnApply.text = btnName
            show(ivCheck)
            ivCheck.measure(0, 0)
            if (ivCheck.visibility == View.VISIBLE) {
                btnApply.setPadding(ivCheck.measuredWidth + MPUtility.kDefaultInternalSmallPadding() * 2, 0, MPUtility.kDefaultInternalSmallPadding(), 0)
            }
            btnApply.text = btnName
            show(btnApply)
            show(ivCheck)
        } else {
            hide(btnApply)
            hide(ivCheck)
        }
    }

    /**
     * Each child is measured with measure(0, 0), which passes UNSPECIFIED specs and so yields its
     * natural size. The menu goes on the left, the right icon on the right and the title between
     * them. The apply button sits at the right edge with the tick inside its left padding, the
     * text action goes just left of the apply button, and the image buttons stack leftward from
     * the right edge. A separator runs along the bottom.
     */
    fun setFrameOfView() {
        val totalWidth = this.layoutParams.width
        val totalHeight = this.layoutParams.height
        var currentX = 0
        var currentY = 0

        // -1 means the right image button has not been placed. The left image button uses this to
        // decide whether to stack beside it or take the right edge itself.
        var currentMaxXWithBtnExpress = -1
        var totalRequiredWidth: Int

        // Set Menu Button
        btnMenu.measure(0, 0)
        currentX = MPUtility.kDefaultInternalSmallPadding()
        currentY = MPUtility.centerOrigin(totalHeight, btnMenu.measuredHeight)
        btnMenu.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, btnMenu.measuredWidth, btnMenu.measuredHeight)
        val currentWidth = MPUtility.kDefaultInternalSmallPadding() + btnMenu.measuredWidth
        // This starts as the right boundary for the title: full width minus the right padding,
        // reduced below by the right icon's width if the icon is visible.
        totalRequiredWidth = totalWidth - MPUtility.kDefaultInternalSmallPadding()

        // Set Right Button
        if (btnRightIcon.visibility == View.VISIBLE) {
            btnRightIcon.measure(0, 0)
            totalRequiredWidth -= btnRightIcon.measuredWidth
            currentX = totalWidth - btnRightIcon.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
            currentY = MPUtility.centerOrigin(totalHeight, btnRightIcon.measuredHeight)
            btnRightIcon.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, btnRightIcon.measuredWidth, btnRightIcon.measuredHeight)
        }

        //calculate required width for title label
        val diffrenceWidth = totalWidth - totalRequiredWidth
        // This simplifies to totalRequiredWidth minus currentWidth. With width 400, padding 8, a
        // menu 24 wide and a right icon 30 wide, totalRequiredWidth is 362, currentWidth is 32,
        // diffrenceWidth is 38 and the title gets 330.
        val requiredWidthForLblTitle = totalWidth - currentWidth - diffrenceWidth
        if (lblSubTitle.visibility == View.VISIBLE) {
            lblTitle.measure(0, 0)
            val xForTitle = MPUtility.centerOrigin(totalWidth, lblTitle.measuredWidth)
            // With a subtitle, the title's bottom sits on the bar's vertical midline and the
            // subtitle's top starts there. With height 60 and a title 20 high, the title starts at
            // 10 and the subtitle at 30. Both use their natural widths, not the width computed
            // above.
            val yForTitle = (totalHeight / 2) - lblTitle.measuredHeight
            lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(xForTitle, yForTitle, lblTitle.measuredWidth, lblTitle.measuredHeight)

            lblSubTitle.measure(0, 0)
            val xForSubTitle = MPUtility.centerOrigin(totalWidth, lblSubTitle.measuredWidth)
            val yForSubTitle = (totalHeight / 2)
            lblSubTitle.layoutParams = MPUtility.getConstraintLayoutParam(xForSubTitle, yForSubTitle, lblSubTitle.measuredWidth, lblSubTitle.measuredHeight)

        } else {
            lblTitle.measure(0, 0)

            // Without a subtitle the title gets the computed width rather than its natural one, so
            // its centred gravity centres the text within the space left by the menu and right
            // icon.
            currentX = MPUtility.centerOrigin(totalWidth, requiredWidthForLblTitle)
            currentY = MPUtility.centerOrigin(totalHeight, lblTitle.measuredHeight)
            lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, requiredWidthForLblTitle, lblTitle.measuredHeight)
        }

        // Set Save Button
        totalRequiredWidth = totalWidth - MPUtility.kDefaultInternalSmallPadding()
        if (btnApply.visibility == View.VISIBLE) {
            btnApply.measure(0, 0)
            // The apply button's left edge becomes the anchor for the text action. With width 400,
            // an apply button 80 wide and padding 8, the button starts at 312.
            totalRequiredWidth = totalWidth - (btnApply.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
            currentX = totalRequiredWidth
            // The button is 80% of the bar height. A 50-high bar gives a 40-high button, while its
            // width stays the measured natural width.
            val height = (totalHeight * 0.8).toInt()
            currentY = MPUtility.centerOrigin(totalHeight, height)
            btnApply.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, btnApply.measuredWidth, height)

            //set apply icon
            if (ivCheck.visibility == View.VISIBLE) {
                ivCheck.measure(0, 0)
                // The tick starts one small padding inside the button's left edge, which falls
                // inside the wider left padding set by the setTitle methods.
                currentX = currentX + MPUtility.kDefaultInternalSmallPadding()
                currentY = MPUtility.centerOrigin(totalHeight, ivCheck.measuredHeight)
                ivCheck.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, ivCheck.measuredWidth, ivCheck.measuredHeight)
            }

        }

        if (btnTextAction.visibility == View.VISIBLE) {
            btnTextAction.measure(0, 0)
            val height = (totalHeight * 0.8).toInt()
            // The text action ends one small padding left of the apply button. Continuing the
            // example with the button at 312 and a text action 60 wide, it starts at 244, leaving
            // a gap of 8.
            val xAxis = totalRequiredWidth - btnTextAction.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
            val yAxis = MPUtility.centerOrigin(totalHeight, height)
            btnTextAction.layoutParams = MPUtility.getConstraintLayoutParam(xAxis, yAxis, btnTextAction.measuredWidth, height)
        }

        // Set Image Button
        if (btnImgView.visibility == View.VISIBLE) {
            val widthHeightIcon = customSizeDimens(R.dimen._12sdp).toInt()
            // Width reserved for the icon: the icon size plus an extra-small padding on each side
            // of it.
            val availableTextWidth = widthHeightIcon + MPUtility.kDefaultExtraSmallMediumPadding() * 2

            tvImgText.measure(0, 0)
            val requiredWidthForButton = tvImgText.measuredWidth + availableTextWidth + MPUtility.kDefaultInternalSmallPadding()
            // The right image button's right edge sits one small padding from the bar's right
            // edge, whatever the apply button, text action or right icon occupy.
            currentMaxXWithBtnExpress = totalWidth - (requiredWidthForButton + MPUtility.kDefaultInternalSmallPadding())
            val requiredHeightForButton = (totalHeight * 0.8).toInt()
            currentY = MPUtility.centerOrigin(totalHeight, requiredHeightForButton)
            btnImgView.layoutParams = MPUtility.getConstraintLayoutParam(currentMaxXWithBtnExpress, currentY, requiredWidthForButton, requiredHeightForButton)
            //tv text
            tvImgText.measure(0, 0)
            // The label and icon positions are relative to the image button, since they are its
            // children: the label is right-aligned with an extra-small gap, and the icon sits at
            // the left.
            currentX = requiredWidthForButton - tvImgText.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding()
            currentY = MPUtility.centerOrigin(requiredHeightForButton, tvImgText.measuredHeight)
            tvImgText.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, tvImgText.measuredWidth, tvImgText.measuredHeight)
            // iv manage
            currentX = MPUtility.kDefaultExtraSmallMediumPadding()
            currentY = MPUtility.centerOrigin(requiredHeightForButton, widthHeightIcon)
            ivImgIcon.measure(0, 0)
            ivImgIcon.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, widthHeightIcon, widthHeightIcon)
        }

        if (btnImgViewLeft.visibility == View.VISIBLE) {
            val widthHeightIcon = customSizeDimens(R.dimen._12sdp).toInt()
            val availableTextWidth = widthHeightIcon + MPUtility.kDefaultExtraSmallMediumPadding() * 2

            tvImgTextLeft.measure(0, 0)
            val requiredWidthForButton = tvImgTextLeft.measuredWidth + availableTextWidth + MPUtility.kDefaultInternalSmallPadding()
            val requiredHeightForButton = (totalHeight * 0.8).toInt()
            // With the right image button at x 300, padding 8 and a left button 90 wide, the left
            // button starts at 202. If only the left button is visible, it takes the right-edge
            // slot instead.
            currentMaxXWithBtnExpress = if (currentMaxXWithBtnExpress >= 0) currentMaxXWithBtnExpress - MPUtility.kDefaultInternalSmallPadding() - requiredWidthForButton else totalWidth - (requiredWidthForButton + MPUtility.kDefaultInternalSmallPadding())
            currentY = MPUtility.centerOrigin(totalHeight, requiredHeightForButton)
            btnImgViewLeft.layoutParams = MPUtility.getConstraintLayoutParam(currentMaxXWithBtnExpress, currentY, requiredWidthForButton, requiredHeightForButton)
            //tv text
            currentX = requiredWidthForButton - tvImgTextLeft.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding()
            currentY = MPUtility.centerOrigin(requiredHeightForButton, tvImgTextLeft.measuredHeight)
            tvImgTextLeft.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, tvImgTextLeft.measuredWidth, tvImgTextLeft.measuredHeight)
            // iv manage
            currentX = MPUtility.kDefaultExtraSmallMediumPadding()
            currentY = MPUtility.centerOrigin(requiredHeightForButton, widthHeightIcon)
            ivImgIconLeft.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, widthHeightIcon, widthHeightIcon)
        }

        // set Separator
        currentY = totalHeight - (customSizeDimens(R.dimen._1sdp) / 2).toInt()
        currentX = 0
        vwSeparator.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, totalWidth, (customSizeDimens(R.dimen._1sdp) / 2).toInt())
    }

    fun hideCrossBtn() {
        hide(btnMenu)
    }
    /**
     * Restores symmetric padding on btnApply, removing the room the setTitle methods reserved for
     * the tick.
     */
    fun hideApplyIcon(){
        hide(ivCheck)
        btnApply.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)
    }

    /**
     * The bar is the standard top-bar height, plus one extra-small padding while the subtitle is
     * visible. This reads visibility only, so it reflects the last call to setSubTitleForHeader.
     */
    fun getRequiredHeight(): Int {
        var height = MPUtility.screenTopBarHeight
        if (lblSubTitle.visibility == View.VISIBLE) {
            height += MPUtility.kDefaultExtraSmallPadding()
        }
        return height
    }

    // Many callers read it as a property.
    val requiredHeight: Int
        /**
         * The property's default JVM getter would also be named getRequiredHeight and clash with
         * the function above, so the getter is given another JVM name.
         */
        @JvmName("requiredHeightValue") get() = getRequiredHeight()
}
