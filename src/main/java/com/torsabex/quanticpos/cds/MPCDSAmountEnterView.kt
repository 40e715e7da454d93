/*
 * A modal keypad screen for entering a decimal amount, a whole number or a phone number, depending
 * on `type`. Construction builds a dimmed backdrop and a white panel holding the top bar, the
 * amount text, an error label and the pad. `setFrameOfActivityView` must run only after this
 * view's own `layoutParams` are set, because it sizes everything from them. Pad taps arrive in
 * `onAmountSelect`, which edits the digit buffer `enteredAmountStr`. `currentAmount` is then
 * re-parsed from that buffer and shown. `onEnterClicked` hands the current value to the
 * `AmountListener` in the form that matches the type.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPNormalAmountPadView
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.length
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSAmountEnterView (
    private val title: String,
    private val type: MPAmountPadType,
    preTxt: String? = "",
    private val maxLimit: Double? = null,
    btnTitle: String? = "",
    private val ctx: Context,
    private val listeners: AmountListener,
    private val topBarListener: MPCDSCommonTopBar.MPCommonTopBarDialogListener): MPBaseView(ctx),
    MPNormalAmountPadView.MPAmountViewListener
{
    // A null text from a caller counts as none.
    private val preTxt: String = preTxt ?: ""
    private val btnTitle: String = btnTitle ?: ""

    /**
     * The form the reward-redeem screen uses: tag is the value the field already holds (the pad
     * starts from it, as a whole number for NUMBER pads); no limit and no button title.
     */
    constructor(
        ctx: Context,
        title: String,
        amountPadType: MPAmountPadType,
        tag: Double? = null,
        amountListener: AmountListener,
        topBarListener: MPCDSCommonTopBar.MPCommonTopBarDialogListener
    ) : this(
        title, amountPadType,
        tag?.takeIf { it > 0.0 }?.let { if (amountPadType == MPAmountPadType.NUMBER) it.toLong().toString() else it.toString() } ?: "",
        null, "", ctx, amountListener, topBarListener
    )

    // Assigned in `initializeAllView`, so they must not be read before `init` runs.
    private lateinit var  vwTopBar: MPCDSCommonTopBar
    private lateinit var  amountPadView: MPNormalAmountPadView
    private lateinit var  tvAmount: AppCompatTextView
    // Raw typed digits. For NUMBERDECIMAL they are hundredths, so "1250" means 12.50.
    private val           enteredAmountStr = java.lang.StringBuilder()
    // Holds a Double, a Long or an Int according to `type`; the `as Double` casts below rely on
    // this.
    private var           currentAmount: Any = 0.0

    // The white panel; its children are placed by `setFrameOfActivityView` relative to its own
    // origin.
    private val           contentViewMain: MPBaseView               = MPBaseView(ctx)
    private val           tvErrorMessage: MaterialTextView          = MaterialTextView(ctx)
    private val           backgroundImage: AppCompatImageView       = AppCompatImageView(ctx)

    // Runs after every property initializer above it, so the panel, error label and backdrop
    // already exist.
    init {
        initializeAllView()
    }

    // ui creations and management
    private fun initializeAllView() {
        // Added before the panel so the panel draws over it.
        addView(backgroundImage)
        vwTopBar                                    = MPCDSCommonTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)
        tvAmount                                    = AppCompatTextView(ctx)
        contentViewMain.addView(tvAmount)
        contentViewMain.addView(tvErrorMessage)
        // Passing this view as the listener routes every pad tap to `onAmountSelect`.
        amountPadView                               = MPNormalAmountPadView(ctx,this, true)
        contentViewMain.addView(amountPadView)
        addView(contentViewMain)
        designActivityView()
    }

    private fun designActivityView() {
        backgroundImage.apply {
            setBackgroundColor(MPTheme.blackColor2)
            alpha = 0.5f
            // Being clickable and focusable, the backdrop takes touches instead of letting them
            // reach views behind it.
            isClickable = true; isFocusable = true; isFocusableInTouchMode = true
        }
        // The second header text is "done" for phone entry and "apply" for the other types.
        vwTopBar.setTitleForHeader(title, if (type == MPAmountPadType.PHONE_NUMBER)localizedString(R.string.done) else localizedString(R.string.apply))
        tvAmount.apply {
            setTextColor(MPTheme.darkColor)
            setBackgroundColor(MPTheme.offWhiteColor)
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._20ssp)
            // With no preset, the digit buffer stays empty. Decimals show formatted 0.0, phone
            // numbers show a blank, and other types show "0" with an Int zero.
            text = if (preTxt.isEmpty()) {
                when (type) {
                    MPAmountPadType.NUMBERDECIMAL -> {
                        currentAmount = 0.0
                        getAmountDoubleDigitDecimal(currentAmount as Double)
                    }

                    MPAmountPadType.PHONE_NUMBER -> {
                        ""
                    }

                    else -> {
                        currentAmount = 0
                        "0"
                    }
                }
            } else {
                // A preset that fails to parse counts as zero. It is still shown verbatim below.
                currentAmount = if (type == MPAmountPadType.NUMBERDECIMAL) {
                    preTxt.toDoubleOrNull() ?: 0.0
                } else if (type == MPAmountPadType.PHONE_NUMBER) {
                    preTxt.toLongOrNull() ?: 0L
                } else {
                    preTxt.toIntOrNull() ?: 0
                }
                // A decimal preset is stored as hundredths so later digits extend it: "12.5"
                // becomes "1250", and typing 3 gives "12503", which is 125.03.
                if (type == MPAmountPadType.NUMBERDECIMAL) enteredAmountStr.append(Math.round((currentAmount as Double) * 100)) else enteredAmountStr.append(preTxt)
                preTxt
            }
            gravity = Gravity.CENTER
            setPadding(0, MPUtility.kDefaultInternalMediumPadding(), 0, MPUtility.kDefaultInternalMediumPadding())
        }

        tvErrorMessage.apply {
            setTextColor(MPTheme.redColor)
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.regularFont
            setPadding(MPUtility.kDefaultInternalSmallPadding(),0,MPUtility.kDefaultInternalSmallPadding(),0)
        }
        isClickable = true; isFocusable = true; isFocusableInTouchMode = true
        contentViewMain.addBorderWithBg(MPTheme.whiteColor, MPTheme.whiteColor, cornerRadius = MPUtility.dialogCornerRadius1)
    }

    // Sizes the panel from this view's width and height using the dialog ratios and centers it. It
    // then stacks the top bar, the amount text and the pad from the top down.
    fun setFrameOfActivityView() {
        val screenWidth = layoutParams.width
        val screenHeight = layoutParams.height
        val viewWidth = (screenWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val viewHeight = (screenHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentViewMain.layoutParams = MPUtility.getConstraintLayoutParam(
            x = MPUtility.centerOrigin(screenWidth, viewWidth),
            y = MPUtility.centerOrigin(screenHeight, viewHeight),
            width = viewWidth,
            height = viewHeight
        )
        // Zero specs measure unconstrained, so the measured heights below are the views' natural
        // heights.
        vwTopBar.measure(0, 0)
        tvAmount.measure(0, 0)
        amountPadView.measure(0, 0)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            x = 0,
            y = 0,
            width = viewWidth,
            height = vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()
        var currentY = vwTopBar.requiredHeight + 0
        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            x = 0,
            y = currentY,
            width = viewWidth,
            height = tvAmount.measuredHeight
        )
        currentY += tvAmount.measuredHeight
        // The error label overlaps the lower part of the amount text; its bottom sits extra-small
        // padding above the amount's bottom edge.
        if (tvErrorMessage.isVisible){
            tvErrorMessage.measure(0, 0)
            tvErrorMessage.layoutParams = MPUtility.getConstraintLayoutParam(
                x = 0,
                y = currentY - tvErrorMessage.measuredHeight - MPUtility.kDefaultExtraSmallPadding(),
                width = viewWidth,
                height = tvErrorMessage.measuredHeight
            )
        }
        // The pad takes whatever height is left, at half the panel width and centered; a 600-wide
        // panel gives a 300-wide pad.
        val remainingHeight = viewHeight - currentY
        val itemWidth = viewWidth * 0.5
        amountPadView.layoutParams = MPUtility.getConstraintLayoutParam(
             x = MPUtility.centerOrigin(viewWidth, itemWidth.toInt()),
             y = currentY,
             width = itemWidth.toInt(),
             height = remainingHeight
         )
        amountPadView.setFrameOfView()
        backgroundImage.layoutParams = MPUtility.getConstraintLayoutParam(
            x = 0,
            y = 0,
            width = screenWidth,
            height = screenHeight
        )
    }

    // logical view management
    private fun removePinByOne() {
        // Does nothing on an empty buffer. After `clearAll`, the shown preset therefore cannot be
        // backspaced.
        if (enteredAmountStr.isNotEmpty()) {
            enteredAmountStr.setLength(enteredAmountStr.length - 1)
            currentAmount = if (enteredAmountStr.isNotEmpty()) {
                when (type) {
                    // "1250" trimmed to "125" gives 1.25.
                    MPAmountPadType.NUMBERDECIMAL -> enteredAmountStr.toString().toDouble() / 100
                    MPAmountPadType.PHONE_NUMBER -> enteredAmountStr.toString().toLong()
                    else -> enteredAmountStr.toString().toInt()
                }
            } else {
                when (type) {
                    MPAmountPadType.NUMBERDECIMAL -> 0.0
                    MPAmountPadType.PHONE_NUMBER -> 0L
                    else -> 0
                }
            }
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                tvAmount.text = getAmountDoubleDigitDecimal(currentAmount as Double)
            } else {
                tvAmount.text = (currentAmount).toString()
            }
        }
    }

    // Clears any earlier error first; a rejected digit sets it again below.
    private fun onAmountEntered(pin: String) {
        tvErrorMessage.text = ""
        // Limits are checked only when a limit was given. This includes the phone length check.
        if (maxLimit != null) {
            val temp: String = if (type == MPAmountPadType.NUMBERDECIMAL) {
                "$enteredAmountStr" + pin
            } else if (type == MPAmountPadType.PHONE_NUMBER) {
                "$enteredAmountStr" + pin
            } else {
                "$enteredAmountStr" + pin
            }
            if (type == MPAmountPadType.NUMBERDECIMAL) {
                // The candidate is read as hundredths: with limit 50.0, "500" plus "1" gives
                // 50.01, which is refused with a message and a relayout.
                if (temp.toDouble() / 100 > maxLimit) {
                    tvErrorMessage.text =
                        localizedString(R.string.cannot_enter_more_than) + " " + getAmountDoubleDigitDecimal(maxLimit)
                    setFrameOfActivityView()
                    return
                }
            } else if (type == MPAmountPadType.PHONE_NUMBER) {
                // Converting to Long drops leading zeros, so they do not count toward the length.
                // A number that is too long is refused with no message.
                if (temp.toLong().toString().length > Constants.mobileNumberValidCount) {
                    return
                }
            } else {
                if (temp.toInt() > maxLimit) {
                    tvErrorMessage.text =
                        localizedString(R.string.cannot_enter_more_than) + " " + maxLimit.toInt()
                    setFrameOfActivityView()
                    return
                }
            }
        }
        // Nine digits still fit an Int. A digit typed past the cap is dropped, since `setLength`
        // at the exact cap changes nothing.
        val maxDigits =
            if (type == MPAmountPadType.NUMBER) 9 else 12
        if (type != MPAmountPadType.PHONE_NUMBER) {
            if (enteredAmountStr.length < maxDigits) {
                enteredAmountStr.append(pin)
            } else {
                enteredAmountStr.setLength(maxDigits)
            }
        } else if ("$enteredAmountStr$pin".toLongOrNull() != null) {
            enteredAmountStr.append(pin)
        }
        // Re-parsed from the full buffer each time, so display and value always follow the buffer.
        currentAmount = when (type) {
            MPAmountPadType.NUMBERDECIMAL -> enteredAmountStr.toString().toDouble() / 100
            MPAmountPadType.PHONE_NUMBER -> enteredAmountStr.toString().toLong()
            else -> enteredAmountStr.toString().toInt()
        }
        if (type == MPAmountPadType.NUMBERDECIMAL) {
            tvAmount.text = currentAmount.fromAnyToDouble()?.let { getAmountDoubleDigitDecimal(it) }
        } else {
            tvAmount.text = (currentAmount).toString()
        }
        // Relayout so the error label is placed for the current state.
        setFrameOfActivityView()
    }

    // 10 = clear, 11 = zero, 12 = backspace
    override fun onAmountSelect(position: Int) {
        // Positions other than 10, 11 and 12 are passed on as the digit text itself.
        when (position) {
            10 -> clearAll()
            // Stops repeated zeros from building up on a lone "0". An empty buffer still accepts
            // one.
            11 -> if (enteredAmountStr.toString() != "0") onAmountEntered("0")
            12 -> removePinByOne()
            else -> onAmountEntered(position.toString())
        }
    }

    // Empties the buffer but restores the preset value and its display, so confirming right after
    // a clear returns the preset. The next digit starts a fresh number instead.
    private fun clearAll() {
        enteredAmountStr.clear()
        currentAmount = if (type == MPAmountPadType.NUMBERDECIMAL) {
            preTxt.toDoubleOrNull() ?: 0.0
        } else if (type == MPAmountPadType.PHONE_NUMBER) {
            preTxt.toLongOrNull() ?: 0L
        } else {
            preTxt.toIntOrNull() ?: 0
        }
        if (type == MPAmountPadType.NUMBERDECIMAL) {
            tvAmount.text = currentAmount.fromAnyToDouble()?.let { getAmountDoubleDigitDecimal(it) }
        } else {
            tvAmount.text = (currentAmount).toString()
        }
        setFrameOfActivityView()
    }

    // Presses a random pad key, skipping positions 10 and 12.
    fun testDemo(){
        val index = MPUtility.getRandomNumber(0, 9)
        if (index != 12 && index != 10)
        amountPadView.clickRandomKey(index)
    }
    // Re-parses `currentAmount` from its text. Decimals fall back to 0.0 and phone numbers to 0.
    // Other types are parsed as Int from the Int held here.
    fun onEnterClicked() {
        when (type) {
            MPAmountPadType.NUMBERDECIMAL ->
                listeners.onAmountEnter((currentAmount.toString().toDoubleOrNull() ?: 0.0))

            MPAmountPadType.PHONE_NUMBER -> {
                listeners.onAmountEnter((currentAmount.toString().toLongOrNull() ?: 0).toLong())
            }

            else -> listeners.onAmountEnter(currentAmount.toString().toInt())
        }
    }
}
