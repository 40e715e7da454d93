/*
 * A card dialog for entering an amount on a number pad. It shows the running value and an optional
 * note, can flip the sign, and hands the final value to an AmountListener. Pad taps arrive in
 * onAmountSelect and are collected as raw digits in enteredAmountStr. refreshAmount turns those
 * digits into currentAmount and the displayed text, and onEnterClicked passes currentAmount to the
 * listener. Layout is manual: setFrameOfActivityView reads this card's layoutParams, so the host
 * must assign concrete sizes before calling it.
 */
package com.torsabex.quanticpos.dialogs.amount

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.UNSPECIFIED
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPNormalAmountPadView
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.abs

class MPAmountView(
    private val title: String,
    private val type: MPAmountPadType,
    private val preTxt: String,
    private val maxLimit: Double?,
    private val btnTitle: String,
    private val note: String? = null,
    private val ctx: Context,
    private val listeners: AmountListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val isOpenItem : Boolean = false,
) : CardView(ctx), MPNormalAmountPadView.MPAmountViewListener {

    /**
     * Mirrors the negative checkbox. Every refreshAmount call applies it to the magnitude of the
     * typed digits.
     */
    private var isShowNegative = false
    private lateinit var amountPadView: MPNormalAmountPadView
    private lateinit var isNegativeCheckBox: AppCompatCheckBox

    /**
     * True while the text shows preTxt rather than typed digits. The next backspace blanks the
     * text and clears this flag.
     */
    private var numberPadClickedFirstTime = false

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvAmount: AppCompatTextView
    private lateinit var tvNote: AppCompatTextView

    /**
     * Raw typed digits with no separator. For NUMBERDECIMAL the last two are the fraction, so
     * "1234" means 12.34.
     */
    private val enteredAmountStr = StringBuilder()
    /**
     * Holds a Double for NUMBERDECIMAL and an Int otherwise. Readers convert it back through
     * fromAnyToDouble, fromAnyToInt or toString parsing.
     */
    private var currentAmount: Any = 0.0
    private val contentViewMain = MPBaseView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        //--------------------Initialization----------
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MPUtility.getScreenTopBarHeight()))

        tvAmount = AppCompatTextView(ctx)
        contentViewMain.addView(tvAmount)

        isNegativeCheckBox = AppCompatCheckBox(ctx)
        isNegativeCheckBox.scaleX =1.2f
        isNegativeCheckBox.scaleY = 1.2f
        isNegativeCheckBox.text = localizedString(R.string.is_negative)
        isNegativeCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f)
        var params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.TOP or Gravity.END
        // The top margin equals the top bar height, so the checkbox sits just under the bar at the
        // end side.
        params.setMargins(0,MPUtility.getScreenTopBarHeight(),40,0)
        isNegativeCheckBox.layoutParams = params
        contentViewMain.addView(isNegativeCheckBox)

        amountPadView = MPNormalAmountPadView(ctx, this)
        contentViewMain.addView(amountPadView)

        tvNote = AppCompatTextView(ctx).apply {
            typeface = MPTheme.getRegularFont()
            setCustomTextSize(R.dimen._10ssp)
            setTextColor(MPTheme.getGrayColor())
            gravity = Gravity.CENTER
            text = note
            visibility = if (note.isNullOrBlank()) View.GONE else View.VISIBLE
            maxLines = 3
        }
        contentViewMain.addView(tvNote)

        addView(contentViewMain)

        //--------------------DEsign View----------------
        useCompatPadding = true
        setCardBackgroundColor(MPTheme.getWhiteColor())
        designActivityView()
        radius = MPUtility.getDialogCornerRadius()


        if(MPCommonFunctions.enableNegativeOpenItem == 1) {
            isNegativeCheckBox.visibility = View.VISIBLE
            // Toggling re-renders the amount with the new sign. If no digits are typed yet,
            // refreshAmount returns at once and only the flag is stored.
            isNegativeCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                 isShowNegative = isChecked
                refreshAmount(isChecked)
            }
            isNegativeCheckBox.text = localizedString(R.string.is_negative)
        } else{
            isNegativeCheckBox.visibility = View.GONE

        }

        // This block runs after the one above and overrides its visibility: the checkbox shows
        // only when isOpenItem is true and enableNegativeOpenItem is 1. Its change listener is
        // attached only when enableNegativeOpenItem is 1.
        if(isOpenItem && MPCommonFunctions.enableNegativeOpenItem == 1) {
            isNegativeCheckBox.visibility = View.VISIBLE
        } else{
            isNegativeCheckBox.visibility = View.GONE
        }
    }

    /**
     * Leaves the text untouched when nothing is typed. The sign comes from abs, so toggling works
     * whatever the previous sign was: "505" with the box checked gives -5.05.
     */
    private fun refreshAmount(isShowNegative: Boolean) {
        if (enteredAmountStr.isEmpty()) return
        if (type == MPAmountPadType.NUMBERDECIMAL) {
            val amount = enteredAmountStr.toString().toDoubleOrNull()?.div(100) ?: 0.0
            currentAmount = if(isShowNegative) -abs(amount) else abs(amount)
            val dAmt = currentAmount.fromAnyToDouble()
            tvAmount.text = dAmt?.getAmountDoubleDigitDecimal()
        } else {
            // The 9-digit cap keeps this within Int range (999999999 is less than 2147483647). An
            // unparsable string falls back to 0.
            val amount = enteredAmountStr.toString().toIntOrNull() ?: 0
            currentAmount = if(isShowNegative) -abs(amount) else abs(amount)
            val iAmt = currentAmount.fromAnyToInt()
            tvAmount.text = iAmt?.toString()
        }
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(title, btnTitle)
        tvAmount.setTextColor(MPTheme.getDarkColor())
        tvAmount.setBackgroundColor(MPTheme.getOffWhiteColor())
        tvAmount.typeface = MPTheme.getRegularFont()
        tvAmount.setCustomTextSize(R.dimen._20ssp)

        // An empty preTxt shows zero. Otherwise preTxt is shown as given and parsed into
        // currentAmount, with non-numeric text becoming 0.
        tvAmount.text = if (preTxt.isEmpty()) {
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                currentAmount = 0.0
                0.0.getAmountDoubleDigitDecimal()
            } else {
                currentAmount = 0
                "0"
            }
        } else {
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                // preTxt is taken as the amount itself, not divided by 100 the way typed digits
                // are.
                currentAmount = preTxt.toDoubleOrNull() ?: 0.0

            } else {
                currentAmount = preTxt.toIntOrNull() ?: 0

            }
            numberPadClickedFirstTime = true
            preTxt
        }

        tvAmount.gravity = Gravity.CENTER
        tvAmount.setPadding(0, MPUtility.kDefaultInternalMediumPadding(), 0, MPUtility.kDefaultInternalMediumPadding())
    }

    /**
     * Measures each child, then stacks them from the top: top bar, amount, optional note, and the
     * pad in whatever height is left.
     */
    fun setFrameOfActivityView() {
        val rWidth = layoutParams.width
        val rHeight = layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, rWidth, rHeight)

        //Measure
        vwTopBar.measure(UNSPECIFIED, UNSPECIFIED)
        tvAmount.measure(UNSPECIFIED, UNSPECIFIED)
        // The note is measured at exactly the card width minus side padding on both sides, so it
        // wraps within its three-line limit.
        val noteW = rWidth - MPUtility.kDefaultSidePadding() * 2
        tvNote.measure(MeasureSpec.makeMeasureSpec(noteW, EXACTLY), MeasureSpec.makeMeasureSpec(0, UNSPECIFIED))
        amountPadView.measure(UNSPECIFIED, UNSPECIFIED)

        //Layout
        var xPos = 0
        var yPos = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, rWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        yPos += vwTopBar.requiredHeight

        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, rWidth, tvAmount.measuredHeight)
        yPos += tvAmount.measuredHeight
        if (tvNote.visibility == View.VISIBLE) {
            yPos += MPUtility.kDefaultInternalSmallPadding()
            tvNote.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSidePadding(), yPos, noteW, tvNote.measuredHeight)
            yPos += tvNote.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        } else {
            // A hidden note still gets a zero-sized frame at the current position.
            tvNote.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, 0, 0)
        }

        // Clamped so a short card never gives the pad a negative height.
        val remainH = (rHeight - yPos).coerceAtLeast(0)
        // The pad takes half the card width and is centred horizontally; an 800 px card gives a
        // 400 px pad.
        val todoPadW = (rWidth * 0.5).toInt()
        xPos = MPUtility.centerOrigin(rWidth, todoPadW)
        amountPadView.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, todoPadW, remainH)
        amountPadView.setFrameOfView()
    }

    private fun removePinByOne() {
        // If preTxt is showing, the text is blanked first. When nothing has been typed, it stays
        // blank and currentAmount keeps preTxt's value.
        if (numberPadClickedFirstTime) {
            tvAmount.text = ""
            numberPadClickedFirstTime = false
        }

        if (enteredAmountStr.isNotEmpty()) {
            enteredAmountStr.setLength(enteredAmountStr.length - 1)

            // This value is unsigned. For a non-empty string, refreshAmount below reapplies the
            // sign, so "1234" becomes "123", shown as 1.23 or -1.23.
            currentAmount = if (enteredAmountStr.isNotEmpty()) {
                if (type == MPAmountPadType.NUMBERDECIMAL) {
                    (enteredAmountStr.toString().toDouble() / 100)
                } else {
                    enteredAmountStr.toString().toInt()
                }
            } else {
                if (type == MPAmountPadType.NUMBERDECIMAL) 0.0 else 0
            }

            // After the last digit is removed, zero is shown without a sign, whatever the checkbox
            // state.
            if (enteredAmountStr.isEmpty()) {
                if (type == MPAmountPadType.NUMBERDECIMAL) {
                    tvAmount.text = currentAmount.fromAnyToDouble()?.getAmountDoubleDigitDecimal()
                } else {
                    tvAmount.text = "$currentAmount"
                }
            } else {
                refreshAmount(isShowNegative)
            }
        }
    }

    /**
     * The limit is checked on the candidate string before appending and compares the unsigned
     * value. With maxLimit 50.0 and "500" typed, pressing "1" gives 5001 / 100 = 50.01, which is
     * over 50, so a toast appears and the digit is rejected.
     */
    private fun onAmountEntered(pin: String) {
        maxLimit?.let {//Set max limit of entering any amount
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                if ((enteredAmountStr.toString() + pin).toDouble() / 100 > it) {
                    QMessage.showToast(localizedString(R.string.cannot_enter_more_than) + " " + it.getAmountDoubleDigitDecimal())
                    return
                }
            } else {
                if ((enteredAmountStr.toString() + pin).toInt() > it) {
                    QMessage.showToast(localizedString(R.string.cannot_enter_more_than) + " " + it.toInt())
                    return
                }
            }
        }

        // Once the cap is reached, setLength(maxLength) leaves the string unchanged and the new
        // digit is dropped. refreshAmount still runs.
        val maxLength = if (type == MPAmountPadType.NUMBERDECIMAL) 12 else 9
        if (enteredAmountStr.length < maxLength) {
            enteredAmountStr.append(pin)
        } else {
            enteredAmountStr.setLength(maxLength)
        }

        refreshAmount(isShowNegative)
    }

    /**
     * Position 10 clears, 11 enters zero, 12 is backspace, and any other position is entered as
     * its own number as a digit.
     */
    override fun onAmountSelect(position: Int) {
        when (position) {
            10 -> {
                clearAll()
                // Unchecking fires the change listener when one is attached. Its refreshAmount
                // call returns early because clearAll emptied the digits.
                isNegativeCheckBox.isChecked = false
            }
            11 -> {
                // Blocks a second zero only when the string is exactly "0". An empty string may
                // still take a leading zero, and "0" followed by "5" becomes "05".
                if (enteredAmountStr.toString() == "0") return
                onAmountEntered("0")
            }
            12 -> removePinByOne()
            else -> {
                onAmountEntered(position.toString())
            }
        }
    }

    /**
     * Resets to the preTxt value, not zero, but leaves numberPadClickedFirstTime as it is. It then
     * re-runs layout so every child gets a frame again.
     */
    private fun clearAll() {
        enteredAmountStr.setLength(0)

        currentAmount = if (type == MPAmountPadType.NUMBERDECIMAL) {
            preTxt.toDoubleOrNull() ?: 0.0
        } else {
            preTxt.toIntOrNull() ?: 0
        }

        if (type == MPAmountPadType.NUMBERDECIMAL) {
            tvAmount.text = currentAmount.fromAnyToDouble()?.getAmountDoubleDigitDecimal()
        } else {
            tvAmount.text = "$currentAmount"
        }

        setFrameOfActivityView()
    }

    fun onEnterClicked() {
        if (type == MPAmountPadType.NUMBERDECIMAL) {
            listeners.onAmountEnter(currentAmount.toString().toDoubleOrNull() ?: 0.0)
        }
        else listeners.onAmountEnter(currentAmount.toString().toIntOrNull() ?: 0)
    }
}
