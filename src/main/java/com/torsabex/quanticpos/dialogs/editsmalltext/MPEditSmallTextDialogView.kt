/*
 * Shows a card dialog that asks for a short piece of text and reports it to a listener. A top bar,
 * an optional hint, an edit field and OK and cancel buttons are stacked in a base view and
 * positioned by hand from their measured sizes. Callers configure it with updateUI and an
 * MPEditTextObject, which sets the input type, texts, prefilled text and digit limits, schedules
 * focus and the keyboard, then lays everything out. The layout reads this card's layoutParams
 * width, so the card's layout params must be assigned before updateUI or setFrameOfActivityView
 * runs.
 */
package com.torsabex.quanticpos.dialogs.editsmalltext

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Gravity
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.InputFilterMinMax
import com.torsabex.quanticpos.utils.MPTheme

class MPEditSmallTextDialogView(
    private val ctx: Context,
    private val listeners: CommonListeners,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) :
    CardView(ctx) {
    private val contentViewMain: MPBaseView = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var etText: MPCommonEditText
    private val positiveBtn: MaterialButton = MaterialButton(ctx)
    private val negativeBtn: MaterialButton = MaterialButton(ctx)
    private val tvHint: MaterialTextView = MaterialTextView(ctx)
    /**
     * Replaced by each updateUI call; until then it holds a default object.
     */
    private var currentObject: MPEditTextObject = MPEditTextObject()

    init {
        initializeAllView()
    }

    /**
     * Views are only added here, in a fixed order, and get their positions later in
     * setFrameOfActivityView. designActivityView must run last because it styles vwTopBar and
     * etText, which are lateinit and assigned just above.
     */
    private fun initializeAllView() {
        //1. Initialize TopBar
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        vwTopBar.hideCrossBtn()
        contentViewMain.addView(vwTopBar)
        //2. Initialize EditText
        etText = MPCommonEditText(ctx)
        contentViewMain.addView(etText)
        //3. Initialize Positive Btn
        contentViewMain.addView(positiveBtn)
        //4. Initialize Negative Btn
        contentViewMain.addView(negativeBtn)
        //5. Initialize Hint TextView
        contentViewMain.addView(tvHint)
        //6. Add Whole Content View to the main
        addView(contentViewMain)
        //7. Set Card View properties
        radius = MPUtility.dialogCornerRadius
        setCardBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.enter))
        etText.setTextColor(MPTheme.darkColor)
        etText.gravity = Gravity.CENTER
        etText.setCustomTextSize(R.dimen._8ssp)
        etText.typeface = MPTheme.mediumFont
        etText.setPadding(
            MPUtility.kDefaultExtraSmallPadding(), 0, MPUtility.kDefaultExtraSmallPadding(), 0
        )
        // This is only the initial type; updateUI overwrites it with the object's inputType.
        etText.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        etText.background = null
        positiveBtn.setInsetTop(0)
        positiveBtn.setInsetBottom(0)
        positiveBtn.isAllCaps = false

        positiveBtn.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        positiveBtn.text = localizedString(R.string.ok)
        positiveBtn.setCustomTextSize(R.dimen._7ssp)
        positiveBtn.typeface = MPTheme.regularFont
        positiveBtn.setTextColor(MPTheme.whiteColor)
        positiveBtn.setOnClickListener { clickToDone() }
        negativeBtn.setInsetTop(0)
        negativeBtn.setInsetBottom(0)
        negativeBtn.isAllCaps = false

        negativeBtn.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        negativeBtn.text = localizedString(R.string.cancel)
        negativeBtn.setCustomTextSize(R.dimen._7ssp)
        negativeBtn.typeface = MPTheme.regularFont
        negativeBtn.setTextColor(MPTheme.whiteColor)
        // Cancel does not report the typed text; it only asks the listener to close the dialog.
        negativeBtn.setOnClickListener { listeners.onCloseDialog() }
        tvHint.setTextColor(MPTheme.primaryColor)
        tvHint.setCustomTextSize(R.dimen._7ssp)
        tvHint.typeface = MPTheme.regularFont
        contentViewMain.setPadding(0, 0, 0, MPUtility.kDefaultExtraSmallPadding())
    }

    /**
     * Places views top to bottom using a running startY. The order is top bar, then the hint if it
     * has text, then the edit field, then a medium gap, then the two buttons side by side. Calling
     * measure(0, 0) is an unspecified measure, so each view gets its natural size.
     */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w)
        vwTopBar.measure(0, 0)
        etText.measure(0, 0)
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, w, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        var startY =
            vwTopBar.getRequiredHeight().plus(MPUtility.kDefaultInternalMediumPadding()).plus(0)
        // An empty hint is skipped entirely, so the edit field moves up into its place.
        if (!tvHint.text.isNullOrEmpty()) {
            tvHint.measure(0, 0)
            // This x puts the hint's right edge one medium padding to the left of the card's
            // horizontal center.
            tvHint.layoutParams = MPUtility.getConstraintLayoutParam(
                (w / 2) - tvHint.measuredWidth - MPUtility.kDefaultInternalMediumPadding(),
                startY,
                tvHint.measuredWidth,
                tvHint.measuredHeight
            )
            startY += tvHint.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }
        etText.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            startY,
            w,
            etText.measuredHeight
        )
        startY += etText.measuredHeight
        startY += MPUtility.kDefaultInternalMediumPadding()
        // Both buttons share the width left after three small paddings: left, between and right.
        // For example, with w = 300 and a padding of 10, eW = 135, so OK sits at x = 10 and cancel
        // at x = 155, ending at 290.
        val eW = (w - (MPUtility.kDefaultExtraSmallPadding() * 3)) / 2

        positiveBtn.measure(0, 0)
        positiveBtn.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultExtraSmallPadding(),
            startY,
            eW,
            positiveBtn.measuredHeight
        )
        negativeBtn.measure(0, 0)
        negativeBtn.layoutParams = MPUtility.getConstraintLayoutParam(
            eW + (2 * MPUtility.kDefaultExtraSmallPadding()),
            startY,
            eW,
            negativeBtn.measuredHeight
        )
    }

    private fun clickToDone() {
        // Always reports index 0 with the raw field text; no validation happens here.
        listeners.onItemSelect(0, etText.text.toString())
    }

    fun updateUI(obj: MPEditTextObject) {
        currentObject = obj
        etText.inputType = obj.inputType
        vwTopBar.setTitleForHeader(obj.title)
        tvHint.text = obj.hint
        positiveBtn.text = obj.positiveTxt
        negativeBtn.text = obj.negativeTxt
        // With an empty preFillTxt, any text already in the field stays. Otherwise the cursor is
        // moved to the end of the new text.
        if (obj.preFillTxt.isNotEmpty()) {
            etText.setText(obj.preFillTxt)
            etText.setSelection(etText.text.toString().length)
        }
        // The max-value filter applies only when digits is also set. It replaces the field's whole
        // filter array with InputFilterMinMax(1.0, maxValue).
        if (obj.digits.isNotEmpty()) {
            etText.keyListener = DigitsKeyListener.getInstance(obj.digits)
            if (obj.maxValue > 0) {
                etText.filters = arrayOf<InputFilter>(InputFilterMinMax(1.0, obj.maxValue.toDouble()))
            }
        }
        // Focus the field and open the keyboard once the dialog is shown
        Handler(Looper.getMainLooper()).postDelayed({
            // This runs 100 ms after updateUI. Focus and the keyboard are skipped when no top
            // activity is available.
            val act = MPUtility.getTopActivity()
            if (act != null) {
                etText.requestFocus()
                MPUtility.showKeyboard(act)
            }
        }, 100)
        // The layout is redone because the new hint may add or remove a row.
        setFrameOfActivityView()
    }

    /**
     * Replaces the field's text from outside the dialog and keeps the cursor at the end.
     */
    fun updateInputText(txt: String) {
        etText.setText(txt)
        etText.setSelection(txt.length)
    }

    /**
     * Holds the settings read by updateUI; a new instance has a text input type, an empty hint,
     * prefill and digits, and a maxValue of 0 (no range filter).
     */
    class MPEditTextObject {
        var inputType = InputType.TYPE_CLASS_TEXT
        var title = localizedString(R.string.enter)
        var hint = ""
        var preFillTxt = ""
        var digits = ""
        var positiveTxt = localizedString(R.string.ok)
        var negativeTxt = localizedString(R.string.cancel)
        var isBarCodeScan = false
        var maxValue = 0
    }
}
