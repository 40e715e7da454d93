/*
 * Builds a composite input row from a Material TextInputLayout that wraps an
 * MPCommonTextInputEditText, with two icon-font labels on the left and right. The init block
 * creates, styles and adds every child to this view, and both side labels start hidden. Callers
 * then set text, icons and hint through the setters or the matching properties, and call
 * setFrameOfView once layoutParams has a width and height. setFrameOfView places each child from
 * those sizes and from the labels' measured sizes. The JvmName annotations let each property sit
 * beside the explicit get/set method of the same name without a JVM signature clash.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.method.KeyListener
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPIconTextField(private val ctx: Context) : MPBaseView(ctx) {
    /**
     * Free-form tag with no effect on layout or behaviour, read and written only through
     * setIdentifier and getIdentifier.
     */
    private var identifier: String = ""
    private lateinit var lblLeft: MaterialTextView
    private lateinit var lblRight: MaterialTextView
    private lateinit var txtInputLayout:TextInputLayout
    private lateinit var txtField:MPCommonTextInputEditText


    init {
        initializeAllViews()
    }
    /**
     * Runs once from init, so every lateinit child is assigned before any public method can touch
     * it.
     */
    private fun initializeAllViews() {
        txtInputLayout = TextInputLayout(ctx)
        txtField = MPCommonTextInputEditText(ctx)
        lblLeft = MaterialTextView(ctx)
        lblRight = MaterialTextView(ctx)
        lblLeft.visibility = View.GONE
        lblRight.visibility = View.GONE
        val primaryColor = MPTheme.primaryColor
        // Android picks the first state set that matches, top to bottom. A focused, active,
        // activated or checked field therefore gets the primary colour, and an unfocused one that
        // matches none of these gets the hint gray.
        val colorStateList = ColorStateList(
                arrayOf(
                        intArrayOf(android.R.attr.state_focused),
                        intArrayOf(android.R.attr.state_active),
                        intArrayOf(android.R.attr.state_activated),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_focused),
                ),
                intArrayOf(
                        primaryColor,
                        primaryColor,
                        primaryColor,
                        primaryColor,
                        MPTheme.hintGrayColor
                )
        )
        txtField.backgroundTintList = colorStateList
        txtInputLayout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_NONE
        txtInputLayout.setBoxCornerRadii(8f,8f,8f,8f)
        txtInputLayout.typeface = MPTheme.regularFont
        txtField.typeface = MPTheme.regularFont
        // The edit text must sit inside the TextInputLayout for the floating hint to work, and the
        // layout, not the edit text, is the direct child of this view.
        txtInputLayout.addView(txtField)
        addView(txtInputLayout)
        addView(lblLeft)
        addView(lblRight)
        designScreenUI()
    }
    private fun designScreenUI(){
        setBackgroundColor(MPTheme.whiteBackgroundColor)
        txtInputLayout.let {
            // The hint colour is applied only if the hint is enabled at this moment. Calling
            // showFloatinngLabel later does not re-run this styling.
            if (it.isHintEnabled) {
                txtInputLayout.setHintTextColor(ColorStateList.valueOf(MPTheme.primaryColor))
            }
        }
        lblRight.setTextColor(MPTheme.grayColor)
        lblLeft.setTextColor(MPTheme.grayColor)
        lblRight.typeface = MPTheme.fontIcon
        lblLeft.typeface = MPTheme.fontIcon
        // Both labels start at the _12ssp dimension, which is also the initial value of
        // rightSideTextSize.
        lblLeft.setCustomTextSize(R.dimen._12ssp)
        lblRight.setCustomTextSize(R.dimen._12ssp)
        txtInputLayout.typeface = MPTheme.regularFont
        txtField.setCustomTextSize(R.dimen._7ssp)
        txtInputLayout.let {
            if (it.isHintEnabled) {
                txtField.setHintTextColor(MPTheme.hintGrayColor)
                txtInputLayout.setPadding(0, 0, 0, 0)
            }
        }
        txtField.setTextColor(MPTheme.darkColor)

    }
    /**
     * Reads layoutParams.width and height directly, so it must be called after layoutParams is
     * set. Calling it again after changing a label's text or visibility recomputes the positions.
     */
    fun setFrameOfView() {
        val parentWidth = layoutParams.width
        val parentHeight = layoutParams.height
        var leftIconWidth = 0
        // A label with empty text is passed to hide() here, and the placement branches below run
        // only for a label that is still VISIBLE.
        lblLeft.text.let {
            if (it.isNullOrEmpty()) {
                lblLeft.hide()
            } else {
                lblLeft.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            }}
        lblRight.text.let {
            if (it.isNullOrEmpty()) {
                lblRight.hide()
            } else {
                lblRight.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            }}
        var startPoint = 0
        var txtWidth = parentWidth
        if (lblLeft.visibility == View.VISIBLE) {
            // With an error line enabled, the icon is placed from centerOrigin(parentHeight,
            // labelHeight) and raised by the extra-small-medium padding. Without one, it is
            // bottom-aligned: with parentHeight 60, label height 20 and padding 4, y = 60 - 20 - 4
            // = 36.
            if (txtInputLayout.isErrorEnabled) {
                lblLeft.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val height = MPUtility.centerOrigin(
                        parentHeight,
                        lblLeft.measuredHeight
                ) - MPUtility.kDefaultExtraSmallMediumPadding()

                lblLeft.layoutParams = MPUtility.getConstraintLayoutParam(
                        0,
                        height,
                        lblLeft.measuredWidth,
                        lblLeft.measuredHeight
                )
            } else {
                lblLeft.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                lblLeft.layoutParams = MPUtility.getConstraintLayoutParam(
                        0,
                        parentHeight - lblLeft.measuredHeight - MPUtility.kDefaultExtraSmallPadding(),
                        lblLeft.measuredWidth,
                        lblLeft.measuredHeight
                )
            }
            // Only the left label narrows the text area. For example, parentWidth 300, label width
            // 20 and padding 4 give txtWidth = 276 and startPoint = 24.
            leftIconWidth =
                    MPUtility.kDefaultExtraSmallPadding() + lblLeft.measuredWidth + 0
            txtWidth -=
                    lblLeft.measuredWidth + MPUtility.kDefaultExtraSmallPadding()
            startPoint = leftIconWidth
        }
        // The right label is pinned to the right edge at parentWidth minus its width, and txtWidth
        // is not reduced for it.
        if (lblRight.visibility == View.VISIBLE) {
            if (txtInputLayout.isErrorEnabled) {
                lblRight.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
               lblRight.layoutParams = MPUtility.getConstraintLayoutParam(
                        parentWidth - lblRight.measuredWidth, MPUtility.centerOrigin(parentHeight, lblRight.measuredHeight) - MPUtility.kDefaultExtraSmallMediumPadding(),
                       lblRight.measuredWidth, lblRight.measuredHeight)

            } else {
                lblRight.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                lblRight.layoutParams = MPUtility.getConstraintLayoutParam(
                        parentWidth - lblRight.measuredWidth, parentHeight - lblRight.measuredHeight - MPUtility.kDefaultExtraSmallMediumPadding(),
                        lblRight.measuredWidth, lblRight.measuredHeight)
            }
        }
        txtField.layoutParams = MPUtility.getFrameLayoutParam(0,0,txtWidth)
        // txtInputLayout.measuredHeight is zero until the layout has been measured, for example by
        // getRequiredHeight. Without a prior measure, the vertical origin is computed from a zero
        // height.
        txtInputLayout.layoutParams = MPUtility.getConstraintLayoutParam(
                (startPoint),
                MPUtility.centerOrigin(parentHeight, txtInputLayout.measuredHeight), txtWidth)
    }

    /**
     * Sets the inputType of the inner edit text; textInputType is the property form of this
     * method.
     */
    fun setTextInputType(type: Int) {
        txtField.inputType = type
    }

    fun showFloatinngLabel() {
        txtInputLayout.isHintEnabled = true
    }

    fun hideFloatingLabel() {
        txtInputLayout.isHintEnabled = false
    }

    fun removeEdiTextBackground() {
        txtField.background = null
    }

    fun setTextSize(size: Int) {
        txtField.setCustomTextSize(size)
    }

    /**
     * Clears both the TextInputLayout box colour and this view's own background, which
     * designScreenUI set to the theme's white.
     */
    fun removeAllBackgroundColor() {
        txtInputLayout.setBoxBackgroundColor(Color.TRANSPARENT)
        this.setBackgroundColor(Color.TRANSPARENT)
    }

    fun showLeftSideIcon() {
        lblLeft.visibility = View.VISIBLE
    }

    fun showLeftSideIconColor(color: Int) {
        lblLeft.setTextColor(color)
    }

    fun showLeftSideTextSize(size: Int) {
        lblLeft.setCustomTextSize(size)
    }

    fun setRightSideTextSize(size: Int) {
        lblRight.setCustomTextSize(size)
    }

    /**
     * Returns the live label, so any change a caller makes to it is reflected directly in this
     * view.
     */
    fun getRightIcon(): MaterialTextView {
        return lblRight
    }

    fun setRightSideTextColor(color: Int = MPTheme.grayColor) {
        lblRight.setTextColor(color)
    }

    fun setLeftSideTextColor(color: Int = MPTheme.grayColor) {
        lblLeft.setTextColor(color)
    }

    fun showRightSideIcon() {
        lblRight.visibility = View.VISIBLE
    }

    fun setLeftText(text: String) {
        lblLeft.text = text
    }

    fun setRightText(text: String) {
        lblRight.text = text
    }

    // Property forms of the right-side label's setters.
    var rightText: String
        @JvmName("rightTextValue") get() = lblRight.text.toString()
        @JvmName("setRightTextValue") set(value) = setRightText(value)

    /**
     * The backing field only records the last value set; it is not read back from the label. It
     * starts at the same _12ssp resource that designScreenUI applies.
     */
    var rightSideTextSize: Int = R.dimen._12ssp
        @JvmName("setRightSideTextSizeValue") set(value) {
            field = value
            setRightSideTextSize(value)
        }

    var rightSideTextColor: Int
        @JvmName("rightSideTextColorValue") get() = lblRight.currentTextColor
        @JvmName("setRightSideTextColorValue") set(value) = setRightSideTextColor(value)

    fun setHintColor(mColor: Int = MPTheme.hintGrayColor) {
        txtField.setHintTextColor(mColor)
    }

    fun setCurrentText(text: String) {
        txtField.setText(text)
    }

    /**
     * Does nothing while the hint is disabled, so showFloatinngLabel has to be called before this
     * for the placeholder to appear.
     */
    fun setPlaceholderText(placeholder: String) {
        txtInputLayout.let {
            if (txtInputLayout.isHintEnabled) {
                txtInputLayout.hint = placeholder
            }
        }
    }

    // Callers read it as a property too.
    val requiredHeight: Int
        @JvmName("requiredHeightValue") get() = getRequiredHeight()

    /**
     * Measures with UNSPECIFIED specs and returns the layout's natural height. As a side effect it
     * zeroes the layout's padding and leaves measuredHeight set for setFrameOfView to use.
     */
    fun getRequiredHeight(): Int {
        txtInputLayout.setPadding(0, 0, 0, 0)
        txtInputLayout.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
        )
        txtField.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return txtInputLayout.measuredHeight
    }

    fun getTextInputLayout(): TextInputLayout {
        return txtInputLayout
    }

    /**
     * Behaves the same as setCurrentText; both replace the edit text's content.
     */
    fun setText(text: String) {
        txtField.setText(text)
    }

    fun getText(): String {
        return txtField.text.toString()
    }

    var text: String
        @JvmName("textValue") get() = getText()
        @JvmName("textValueSet") set(value) = setText(value)

    val editText: EditText
        @JvmName("editTextValue") get() = getEditText()

    /** The icon-font text shown at the field's left (see showLeftSideIcon). */
    var leftText: String
        @JvmName("leftTextValue") get() = lblLeft.text.toString()
        @JvmName("setLeftTextValue") set(value) { lblLeft.text = value }

    val textInputLayout: TextInputLayout
        @JvmName("textInputLayoutValue") get() = getTextInputLayout()

    /**
     * Returns an empty string when no hint is set, and writes go through setPlaceholderText, so
     * they are ignored while the hint is disabled.
     */
    var placeholderText: String
        get() = txtInputLayout.hint?.toString() ?: ""
        @JvmName("placeholderTextValue") set(value) = setPlaceholderText(value)

    var textInputType: Int
        get() = txtField.inputType
        @JvmName("textInputTypeValue") set(value) = setTextInputType(value)

    fun getEditText(): EditText {
        return txtField
    }

    /**
     * Measures the left label whether or not it is visible, and returns its width plus the
     * extra-small padding. This matches the startPoint that setFrameOfView computes when the left
     * icon is shown.
     */
    fun getEditTextX(): Int {
        lblLeft.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return lblLeft.measuredWidth + MPUtility.kDefaultExtraSmallPadding()
    }

    fun setIdentifier(id: String) {
        identifier = id
    }

    fun getIdentifier(): String {
        return identifier
    }

    /**
     * Assigns the argument, cast to KeyListener?, as the edit text's key listener.
     */
    fun setKeyListener(nothing: Void?) {
        txtField.keyListener = nothing as KeyListener?

    }
}
