/*
 * Shows a modal entry pad over a dimmed backdrop, made of a top bar, a text field that echoes what
 * is typed, and an alphanumeric pad whose key presses come back through onAlphaNumKeyPressed. Each
 * key edits a raw buffer, which is first checked against an optional limit and then shown
 * lowercased for EMAIL or sentence-cased otherwise, with the caret kept at the end. Construction
 * builds and styles every child, but sizes come only from setFrameOfActivityView, which must run
 * after this view has layout params with fixed width and height. onEnterClicked hands the current
 * raw value to the AmountListener.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toCapsSentences
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSKeyBoardView(
    private val title: String,
    private val type: MPAmountPadType,
    preTxt: String? = "",
    private val maxLimit: Double? = null,
    btnTitle: String? = "",
    private val ctx: Context,
    private val listeners: AmountListener,
    private val topBarListener: MPCDSCommonTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx), MPAlphaNumericPadView.MPAmountViewListener {
    // A null text from a caller counts as none.
    private val preTxt: String = preTxt ?: ""
    private val btnTitle: String = btnTitle ?: ""

    private lateinit var amountPadView: MPAlphaNumericPadView
    private lateinit var vwTopBar: MPCDSCommonTopBar
    private val tvAmount = MPCommonEditText(ctx)
    /**
     * Raw text as typed, before any case change for display; it is seeded with preTxt and capped
     * at 50 characters by onAmountEntered.
     */
    private val enteredAmountStr: StringBuilder = java.lang.StringBuilder()
    /**
     * Last value taken from the buffer by a key edit; this, not the displayed text, is what
     * onEnterClicked reports.
     */
    private var currentValue: String = ""
    private val contentViewMain = MPBaseView(ctx)
    private val backgroundImage = AppCompatImageView(ctx)

    init {
        // Runs at construction so both lateinit views are assigned before anything else touches
        // them.
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(backgroundImage)
        // Top bar view
        vwTopBar = MPCDSCommonTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)

        contentViewMain.addView(tvAmount)

        // Pad view for amount
        amountPadView = MPAlphaNumericPadView(ctx, type, this, true)
        contentViewMain.addView(amountPadView)
        addView(contentViewMain)
        addBorderWithBg(
            contentViewMain,
            MPTheme.whiteColor,
            MPTheme.whiteColor,
            0,
            0,
            0,
            0,
            customSizeDimens(R.dimen._3sdp)
        )
        // Styling comes after the children are added because it calls into vwTopBar.
        designActivityView()
    }

    private fun designActivityView() {
        backgroundImage.setBackgroundColor(MPTheme.blackColor2)
        backgroundImage.alpha = 0.5f
        // The half-transparent scrim is made clickable and focusable so touches on it are consumed
        // here and do not reach views behind the popup.
        backgroundImage.isClickable = true
        backgroundImage.isFocusable = true
        backgroundImage.isFocusableInTouchMode = true

        vwTopBar.setTitleForHeader(title, localizedString(R.string.done))

        tvAmount.gravity = Gravity.CENTER
        tvAmount.setTextColor(MPTheme.darkColor)
        tvAmount.setBackgroundColor(MPTheme.offWhiteColor)
        tvAmount.typeface = MPTheme.regularFont
        tvAmount.setCustomTextSize(R.dimen._20ssp)
        tvAmount.requestFocus()
        // The system soft keyboard stays hidden, so the text changes only through the on-screen
        // pad.
        tvAmount.showSoftInputOnFocus = false

        val str: String  = if (preTxt.isEmpty()) {
            if (type == MPAmountPadType.ALPHANUMERIC || type == MPAmountPadType.EMAIL) {
                currentValue = ""
                ""
            } else {
                currentValue = ""
                ""
            }
        } else {
            // A preset text fills both the buffer and the field, so later keys append to it and
            // backspace can delete it.
            currentValue = ""
            enteredAmountStr.append(preTxt)
            preTxt
        }
        tvAmount.setText(str)
        focusAndSelection()

        // Setup for the touch
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Reads this view's own layout params, so it must be called after they are set. The popup
     * takes 80% of each side, so 1000x600 gives 800x480.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        val popUpWidth = (viewWidth*0.8f).toInt()
        val popUpHeight = (viewHeight*0.8).toInt()

        backgroundImage.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, viewHeight)
        contentViewMain.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(viewWidth, popUpWidth), MPUtility.centerOrigin(viewHeight, popUpHeight),
            popUpWidth,
            popUpHeight
        )

            // Measured with unspecified specs so that measuredHeight follows the text size and can
            // set the height of the field.
            tvAmount.measure(0, 0)
            amountPadView.measure(0,0)

            vwTopBar.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, popUpWidth, vwTopBar.getRequiredHeight())

            vwTopBar.setFrameOfView()

            // Amount text view Layout
            val originX = 0
            val originY = originX + vwTopBar.getRequiredHeight()
            val amountTextViewWidth = popUpWidth
            val amountTextViewHeight =
                tvAmount.measuredHeight + MPUtility.kDefaultInternalMediumPadding() * 2
            tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(originX, originY, amountTextViewWidth, amountTextViewHeight)

            val padViewWidth = popUpWidth - MPUtility.kDefaultInternalSmallPadding() * 2
            // The pad gets the height left after the top bar and the field. With a popup 480 high,
            // a bar of 60 and a field of 80, the pad is 340 high at y 480 - 340 = 140, right under
            // the field.
            var padViewHeight = popUpHeight - amountTextViewHeight
            padViewHeight -= vwTopBar.getRequiredHeight()

            amountPadView.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(popUpWidth, padViewWidth), popUpHeight - padViewHeight, padViewWidth, padViewHeight)
            amountPadView.setFrameOfView()

    }

    /**
     * Drops the last buffered character and redraws the field; it does nothing on an empty buffer.
     */
    private fun removePinByOne() {
        val length = enteredAmountStr.length
        if (length > 0) {
            enteredAmountStr.setLength(enteredAmountStr.length - 1)
            currentValue = if (enteredAmountStr.isNotEmpty()) enteredAmountStr.toString() else ""
            when (type) {
                MPAmountPadType.ALPHANUMERIC -> {
                    tvAmount.setText(currentValue.toCapsSentences())
                }
                MPAmountPadType.EMAIL -> {
                    tvAmount.setText(currentValue.toLower())
                }
                else -> {
                    tvAmount.setText(currentValue.toCapsSentences())
                }
            }
            focusAndSelection()
        }
    }

    private fun clearAll() {
        enteredAmountStr.setLength(0)
        currentValue = ""
        tvAmount.setText("".toCapsSentences())
        focusAndSelection()
    }

    /**
     * Rejects a key with a toast when the buffer plus that key would exceed maxLimit, and leaves
     * the buffer unchanged. For NUMBERDECIMAL the digits are read as hundredths, so buffer 12 plus
     * key 5 reads 125 / 100 = 1.25. Other types compare the whole number, so 99 plus 9 is 999.
     */
    private fun onAmountEntered(pin: String) {
        if (maxLimit != null) {
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                if ((StringBuilder().append(enteredAmountStr).append(pin).toString().toDouble() / 100) > maxLimit) {
                    QMessage.showToast(localizedString(R.string.cannot_enter_more_than) + " " + maxLimit.getAmountDoubleDigitDecimal())
                    return
                }
            } else {
                if (StringBuilder().append(enteredAmountStr).append(pin).toString().toInt() > maxLimit) {
                    QMessage.showToast(localizedString(R.string.cannot_enter_more_than) + " " + maxLimit.toInt())
                    return
                }
            }
        }
        // Appends only while the buffer is under 50 characters; once it reaches 50, further keys
        // are dropped.
        if (enteredAmountStr.length < 50) enteredAmountStr.append(pin) else enteredAmountStr.setLength(50)
        currentValue = enteredAmountStr.toString()
        when (type) {
            MPAmountPadType.ALPHANUMERIC -> {
                tvAmount.setText(currentValue.toCapsSentences())
            }
            MPAmountPadType.EMAIL -> {
                tvAmount.setText(currentValue.toLower())
            }
            else -> {
                tvAmount.setText(currentValue.toCapsSentences())
            }
        }
        focusAndSelection()
    }

    /**
     * Moves the caret to the end of the text, skipped when the field is empty, and then refocuses
     * the field.
     */
    private fun focusAndSelection() {
        if (tvAmount.text?.isNotEmpty() == true) {
            tvAmount.setSelection(tvAmount.length())
        }
        tvAmount.requestFocus()
    }

    /**
     * Order matters here. Backspace and clear are matched before any type check, and space inserts
     * a blank only for ALPHANUMERIC and EMAIL. Those two types ignore caps, and every other key
     * text is entered as it is.
     */
    override fun onAlphaNumKeyPressed(str: String, index: Int, arrayLength: Int) {
        when {
            str == localizedString(R.string.icon_back_pin_pad) -> removePinByOne()
            str == "clear" -> clearAll()
            str == "space" && (type == MPAmountPadType.ALPHANUMERIC || type == MPAmountPadType.EMAIL) -> {
                onAmountEntered(" ")
            }
            type == MPAmountPadType.ALPHANUMERIC || type == MPAmountPadType.EMAIL -> {
                if (str != "caps") {
                    onAmountEntered(str)
                }
            }
            else -> onAmountEntered(str)
        }
    }

    /**
     * Hands currentValue to the listener without the casing applied for display.
     */
    fun onEnterClicked() {
        listeners.onAlphaNumericEnter(currentValue)
    }


}
