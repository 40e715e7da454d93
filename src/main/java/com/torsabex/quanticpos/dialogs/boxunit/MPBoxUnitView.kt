/*
 * A card-style dialog view for entering a quantity on an on-screen number pad, with a top bar, a
 * pair of Case / Single Unit tabs, an amount label and the pad itself. Pad taps arrive through
 * onAmountSelect and are routed to onAmountEntered, removePinByOne or clearAll. These share two
 * pieces of state: the typed digit buffer enteredAmountStr, and currentAmount, which holds a
 * Double for NUMBERDECIMAL and an Int otherwise. The label is redrawn from currentAmount after
 * every change. The constructor builds and styles the views, but the host must set this card's
 * layoutParams before calling setFrameOfActivityView, which reads them to position every child;
 * onEnterClicked then hands the result to the AmountListener.
 */
package com.torsabex.quanticpos.dialogs.boxunit

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPNormalAmountPadView
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPBoxUnitView(
    private val title     : String,
    private val secondaryActionTitle: String,
    private val type      : MPAmountPadType,
    private val preTxt    : String,
    private val maxLimit  : Double?,
    private val btnTitle  : String,
    private val ctx       : Context,
    private val listeners : AmountListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,

) : CardView(ctx), MPNormalAmountPadView.MPAmountViewListener {

    /**
     * Single container holding every child; it is sized to the card in setFrameOfActivityView.
     */
    private val contentViewMain = MPBaseView(ctx)

    lateinit private var vwTopBar          : MPCommonDialogTopBar
    private lateinit var tabContainer: MPBaseView
    private lateinit var tvCaseTab         : AppCompatTextView
    private lateinit var tvSingleUnitTab   : AppCompatTextView
    lateinit private var tvAmount          : AppCompatTextView
    private lateinit var amountPadView     : MPNormalAmountPadView
    /**
     * Set only when preTxt is non-empty, so that the first backspace blanks the prefilled label
     * before the digit buffer is edited.
     */
    private var numberPadClickedFirstTime  = false
    private enum class QuantityType {
        SINGLE_UNIT, CASE
    }

    private var selectedTab = QuantityType.CASE // Default selected tab
    /**
     * Raw digits as typed, without a decimal point; for NUMBERDECIMAL the last two digits are the
     * cents, so "125" means 1.25.
     */
    private var enteredAmountStr = StringBuilder()
    /**
     * Starts as a Double, but designActivityView and the edit methods replace it with an Int when
     * type is not NUMBERDECIMAL; onEnterClicked relies on that when it compares with 0.
     */
    private var currentAmount : Any = 0.0

    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        tabContainer   = MPBaseView(ctx)
        tvCaseTab      = createTabView("Case")
        tvSingleUnitTab = createTabView("Single Unit")
        tvAmount       = AppCompatTextView(ctx)
        amountPadView  = MPNormalAmountPadView(ctx, this)

        // Add all views to content view
        contentViewMain.addView(vwTopBar)
        contentViewMain.addView(tabContainer)
        tabContainer.addView(tvCaseTab)
        tabContainer.addView(tvSingleUnitTab)
        contentViewMain.addView(tvAmount)
        contentViewMain.addView(amountPadView)

        addView(contentViewMain)
        useCompatPadding = true
        setCardBackgroundColor(MPTheme.getWhiteColor())
        designActivityView()
        radius = MPUtility.getDialogCornerRadius().toFloat()
    }

    private fun createTabView(text: String): AppCompatTextView {
        return AppCompatTextView(ctx).apply {
            this.text = text
            gravity = Gravity.CENTER
            typeface = MPTheme.getRegularFont()
            setCustomTextSize(R.dimen._7ssp)
            setPadding(
                MPUtility.kDefaultExtraSmallPadding(),
                MPUtility.kDefaultExtraSmallPadding(),
                MPUtility.kDefaultExtraSmallPadding(),
                MPUtility.kDefaultExtraSmallPadding()
            )
            // Inside apply, text is the String parameter, not the view's property. A Case tap
            // restyles the tabs, while any other tab only records SINGLE_UNIT and forwards to the
            // top bar listener without calling updateTabSelection.
            this.setOnClickListener {
                if (text.equals("Case", ignoreCase = true)) {
                    selectedTab = QuantityType.CASE
                    updateTabSelection()
                } else {
                    selectedTab = QuantityType.SINGLE_UNIT
                    topBarListener.onRightIconClicked() // Call listener for Single Unit
                }
            }
        }
    }

    private fun designActivityView() {
        vwTopBar.setTitleWithTextActionAndApply(
            title,
            secondaryActionTitle,
            btnTitle
        )
        updateTabSelection()
        tvAmount.setTextColor(MPTheme.getDarkColor())
        tvAmount.setBackgroundColor(MPTheme.getOffWhiteColor())
        tvAmount.typeface = MPTheme.getRegularFont()
        tvAmount.setCustomTextSize(R.dimen._20ssp)

        // With no prefill, the label shows a formatted zero of the right kind. A prefill is shown
        // exactly as given, while currentAmount gets its parsed value, or zero if it does not
        // parse.
        var amountTxt = ""
        if (preTxt.isEmpty()) {
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                currentAmount = 0.0
                amountTxt = 0.0.getAmountDoubleDigitDecimal()
            } else {
                currentAmount = 0
                amountTxt = 0.toString()
            }
        } else {
            currentAmount = if (type == MPAmountPadType.NUMBERDECIMAL) {
                preTxt.toDoubleOrNull() ?: 0.0
            } else {
                preTxt.toIntOrNull() ?: 0
            }
            amountTxt = preTxt
            numberPadClickedFirstTime = true
        }

        tvAmount.text = amountTxt
        tvAmount.gravity = Gravity.CENTER
        tvAmount.setPadding(0, MPUtility.kDefaultInternalMediumPadding(), 0, MPUtility.kDefaultInternalMediumPadding())
    }

    private fun updateTabSelection() {
        if (selectedTab == QuantityType.CASE) {
            setTabStyle(tvCaseTab, true)
            setTabStyle(tvSingleUnitTab, false)
        } else {
            setTabStyle(tvCaseTab, false)
            setTabStyle(tvSingleUnitTab, true)
        }
    }

    /**
     * Needs layoutParams to be set already. Children are stacked top-down with syncY: top bar,
     * then a small gap, then the tabs, then the amount label, with the pad taking whatever height
     * remains.
     */
    fun setFrameOfActivityView() {
        val cardW = layoutParams.width
        val cardH = layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, cardW, cardH)
        // measure(0, 0) uses an UNSPECIFIED spec, so measuredHeight below is each view's natural
        // height; the amount label's height comes from this.
        vwTopBar.measure(0, 0)
        tabContainer.measure(0, 0)
        tvSingleUnitTab.measure(0, 0)
        tvCaseTab.measure(0, 0)
        tvAmount.measure(0, 0)
        amountPadView.measure(0, 0)
        var syncY = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, syncY, cardW, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        syncY = syncY + vwTopBar.requiredHeight + MPUtility.kDefaultExtraSmallMediumPadding2()
        val tabHeight = MPUtility.kDefaultTabHeight() * 2
        val tabPadding = MPUtility.kDefaultMediumPadding()
        val tabSpacing = MPUtility.kDefaultInternalSmallPadding()
        // Two equal tabs share the width left after outer padding and the gap between them, e.g.
        // cardW 400, padding 16, spacing 8 gives (400 - 32 - 8) / 2 = 180, with the second tab at
        // x = 16 + 180 + 8 = 204.
        val tabW = (cardW - tabPadding * 2 - tabSpacing) / 2

        tabContainer.layoutParams = MPUtility.getConstraintLayoutParam(0, syncY, cardW, tabHeight)
        tvCaseTab.layoutParams = MPUtility.getConstraintLayoutParam(tabPadding, 0, tabW, tabHeight)
        tvSingleUnitTab.layoutParams = MPUtility.getConstraintLayoutParam(tabPadding + tabW + tabSpacing, 0, tabW, tabHeight)
        syncY += tabHeight
        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(0, syncY, cardW, tvAmount.measuredHeight)

        // The pad fills from the bottom of the amount label to the bottom of the card, at half the
        // card's width.
        val numPadH = (cardH - (syncY + tvAmount.measuredHeight))
        val numPadW = (cardW * 0.5).toInt()
        amountPadView.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(cardW, numPadW), syncY + tvAmount.measuredHeight, numPadW, numPadH)
        amountPadView.setFrameOfView()
    }

    /**
     * Removes the last typed digit and recomputes the value from what is left, e.g. decimal "125"
     * becomes "12", giving 0.12. When the buffer becomes empty, the value falls back to a typed
     * zero; when the buffer is already empty, nothing past the first-tap check changes.
     */
    private fun removePinByOne() {
        var amount: String? = ""
        if (numberPadClickedFirstTime) {
            tvAmount.text = ""
            numberPadClickedFirstTime = false
        }
        if (enteredAmountStr.isNotEmpty()) {
            enteredAmountStr.deleteCharAt(enteredAmountStr.length - 1)
            currentAmount = if (enteredAmountStr.isNotEmpty()) {
                if (type == MPAmountPadType.NUMBERDECIMAL) {
                    enteredAmountStr.toString().toDouble() / 100
                } else {
                    enteredAmountStr.toString().toInt()
                }
            } else {
                if (type == MPAmountPadType.NUMBERDECIMAL) 0.0 else 0
            }

            if (type == MPAmountPadType.NUMBERDECIMAL) {
                amount = currentAmount.fromAnyToDouble()?.getAmountDoubleDigitDecimal()
            } else {
                amount = currentAmount.toString()
            }
            tvAmount.text = amount
        }
    }

    private fun onAmountEntered(pin: String) {

        // The limit is checked against the value as it would be with the new digit, e.g. limit
        // 10.0 and buffer "100" plus "1" gives 10.01, so a toast is shown and the digit is not
        // appended.
        maxLimit?.let { limit ->
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                val enteredAmount = (enteredAmountStr.toString() + pin).toDouble() / 100
                if (enteredAmount > limit) {
                    QMessage.showToast(
                        localizedString(R.string.cannot_enter_more_than) + " " + limit.getAmountDoubleDigitDecimal()
                    )
                    return
                }
            } else {
                val enteredAmount = (enteredAmountStr.toString() + pin).toInt()
                if (enteredAmount > limit) {
                    QMessage.showToast(
                        localizedString(R.string.cannot_enter_more_than) + " " + limit.toInt()
                    )
                    return
                }
            }
        }
        // Caps the buffer at 12 digits for decimals (up to 9,999,999,999.99) and 9 for whole
        // numbers, which keeps toInt() within Int range. Once at the cap, setLength keeps the
        // length unchanged, so the new digit is dropped.
        val len = if (type == MPAmountPadType.NUMBERDECIMAL) 12 else 9
        var amount: String? = ""
        if (enteredAmountStr.length < len) {
            enteredAmountStr.append(pin)
        } else {
            enteredAmountStr.setLength(len)
        }
        currentAmount = if (type == MPAmountPadType.NUMBERDECIMAL) {
            enteredAmountStr.toString().toDouble() / 100
        } else {
            enteredAmountStr.toString().toInt()
        }
        if (type == MPAmountPadType.NUMBERDECIMAL) {
            amount = currentAmount.fromAnyToDouble()?.getAmountDoubleDigitDecimal()
        } else {
            amount = currentAmount.toString()
        }
        tvAmount.text = amount
    }

    /**
     * Positions 10, 11 and 12 are the special keys; every other position is passed on as that
     * digit's text.
     */
    override fun onAmountSelect(position: Int) {
        when (position) {
            // clear
            10 -> {
                clearAll()
            }
            // zero
            11 -> {
                // Stops a second zero from being appended when the buffer is exactly "0". A zero
                // after other digits, as in "10", is still appended.
                if (enteredAmountStr.toString() != "0") {
                    onAmountEntered("0")
                }
            }
            // remove last digit
            12 -> {
                removePinByOne()
            }
            else -> {
                onAmountEntered(position.toString())
            }
        }
    }

    /**
     * Empties the buffer but resets the value to the parsed preTxt rather than to zero. It then
     * relays out the view, which needs layoutParams to be set already.
     */
    private fun clearAll(){
        enteredAmountStr.setLength(0)
        currentAmount = if (type == MPAmountPadType.NUMBERDECIMAL) {
            preTxt.toDoubleOrNull() ?: 0.0
        } else {
            preTxt.toIntOrNull() ?: 0
        }
        if (type == MPAmountPadType.NUMBERDECIMAL) {
            tvAmount.text = currentAmount.fromAnyToDouble()?.getAmountDoubleDigitDecimal()
        } else {
            tvAmount.text = currentAmount.toString()
        }
        setFrameOfActivityView()
    }

    /**
     * Decimals are passed on even when zero. A whole-number quantity of 0 shows a toast and is not
     * passed on. Both paths re-parse currentAmount from its string form.
     */
    fun onEnterClicked() {
        if (type == MPAmountPadType.NUMBERDECIMAL) {
            val finalAmount = currentAmount.toString().toDoubleOrNull() ?: 0.0
            listeners.onAmountEnter(finalAmount)
        } else {
            if (currentAmount == 0) {
                QMessage.showToast(
                    localizedString(R.string.boxes_cannot_be_zero)
                )
                return
            }
            val finalAmount = currentAmount.toString().toIntOrNull() ?: 0
            listeners.onAmountEnter(finalAmount)
        }
    }

    /**
     * Selected tabs get a primary-colour fill and border with white text; unselected tabs get a
     * white fill with a dark 2px border and dark text. Both have 12px rounded corners.
     */
    private fun setTabStyle(view: AppCompatTextView, isSelected: Boolean) {
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 12f
            if (isSelected) {
                setColor(MPTheme.getPrimaryColor())
                setStroke(2, MPTheme.getPrimaryColor())
                view.setTextColor(MPTheme.getWhiteColor())
            } else {
                setColor(MPTheme.getWhiteColor())
                setStroke(2, MPTheme.getDarkColor())
                view.setTextColor(MPTheme.getDarkColor())
            }
        }
        view.background = drawable
    }
}
