/*
 * Wraps a Material TextInputLayout that holds one MPCommonTextInputEditText, drawn as an outlined
 * white box themed from MPTheme. It exposes both children, plus helpers for text, hint, input type
 * and backgrounds. Construction builds and styles the pair once. setFrameOfView must run after
 * this view has layout params, and it passes their width down to both children. Text is read back
 * as a plain String through getText or the text property.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPTextFieldView(private val ctx: Context) : MPBaseView(ctx) {

    //MARK: - Forward Declaration
     private lateinit var txtInputLayout: TextInputLayout
     private lateinit var txtField: MPCommonTextInputEditText

    //MARK: - Initialization
    init {
        initializeAllViews()
    }

    //MARK: - Get Value
    val editText : MPCommonTextInputEditText
        get() = txtField

    val textInputLayout : TextInputLayout
        get() = txtInputLayout

    //MARK: - MPBaseView methods
    private fun initializeAllViews() {
        // Both children are created from the init block, so the two lateinit fields are set before
        // designScreenUI or any public method touches them.
        txtInputLayout = TextInputLayout(ctx)
        txtInputLayout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        txtInputLayout.setBoxBackgroundColor(Color.WHITE)
        // The value is truncated first and then integer-divided, so a 1sdp of 3.6px becomes 3 and
        // then a 1px stroke.
        txtInputLayout.setBoxStrokeWidth(customSizeDimens(R.dimen._1sdp).toInt() / 2 )
        txtInputLayout.setBoxStrokeColor(MPTheme.primaryColor)
        txtInputLayout.setTypeface(MPTheme.mediumFont)
        txtInputLayout.setHintTextColor(ColorStateList.valueOf(MPTheme.primaryColor))
        val condition = customSizeDimens(R.dimen._4sdp)
        txtInputLayout.setBoxCornerRadii(condition, condition, condition, condition)

        // The field is built from the layout's context and added to the layout before the layout
        // joins this view, so the layout takes it as its edit text.
        txtField = MPCommonTextInputEditText(txtInputLayout.context)
        txtField.setTypeface(MPTheme.regularFont)
        txtInputLayout.addView(txtField)
        addView(txtInputLayout)
        designScreenUI()
        setDataForView()
    }

    private fun setDataForView() {
    }

    private fun designScreenUI() {
        setBackgroundColor(MPTheme.whiteBackgroundColor)

        txtInputLayout.typeface = MPTheme.regularFont
        txtField.setCustomTextSize(R.dimen._7ssp)
        // This is checked only once, at construction, so enabling the hint later with
        // showFloatinngLabel does not apply this hint color or padding reset.
        if (txtInputLayout.isHintEnabled) {
            txtField.setHintTextColor(MPTheme.hintGrayColor)
            txtInputLayout.setPadding(0,0,0,0)
        }
        txtField.setTextColor(MPTheme.darkColor)
        txtField.setPadding(MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultTextFieldPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultTextFieldPadding())
    }

    fun setFrameOfView() {

        // This throws if called before layout params are assigned, and only the width is carried
        // into the children's params.
        val condition = this.layoutParams.width
        val condition1 = this.layoutParams.height
        val condition2 = MPUtility.kDefaultInternalSmallPadding()

        val condition4 = MPUtility.getConstraintLayoutParam(0, 0, condition)
        txtInputLayout.layoutParams = condition4

        val condition5: FrameLayout.LayoutParams = MPUtility.getFrameLayoutParam(0, 0, condition4.width)
        txtField.layoutParams = condition5
    }

    fun setTextInputType(type: Int) {
        txtField.inputType = type
    }

    fun showFloatinngLabel() {
        txtInputLayout.isHintEnabled = true
    }

    fun removeAllBackgroundColor() {
        txtInputLayout.setBoxBackgroundColor(Color.TRANSPARENT)
        this@MPTextFieldView.setBackgroundColor(Color.TRANSPARENT)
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
    fun setCurrentText(text: String) {
        txtField.setText(text)
    }

    fun setPlaceholderText(placeholder: String) {
        // With the hint disabled, the placeholder is dropped, not kept for later.
        if (txtInputLayout.isHintEnabled)
        txtInputLayout.hint = placeholder
    }

    fun removeCurrentText() {
        txtField.setText("")
        // The hint is cleared along with the text, so a floating label disappears too.
        txtInputLayout.hint = ""
    }

    fun setText(text : String){
        txtField.setText(text)
    }

    val text: String
        /**
         * The JVM name keeps the property getter from clashing with the getText() method, which
         * would otherwise have the same signature.
         */
        @JvmName("textValue") get() = getText()

    fun getText() : String {
        return txtField.text.toString()
    }

}
