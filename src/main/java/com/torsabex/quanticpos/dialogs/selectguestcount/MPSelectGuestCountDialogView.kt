/*
 * Shows a guest-count dialog card with a top bar, a text view holding the entered number and a
 * numeric pad beneath it. Pad taps arrive through onAmountSelect, which edits a digit buffer of at
 * most three characters and keeps currentAmount and the displayed text in step with it. The host
 * sets this view's layoutParams, then calls setFrameOfActivityView to place the children.
 * onEnterClicked then either reports the count through updateCount or closes the dialog through
 * the top-bar listener.
 */
package com.torsabex.quanticpos.dialogs.selectguestcount

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPNormalAmountPadView
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPSelectGuestCountDialogView(
    private val ctx: Context,
    private val listeners: MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx), MPNormalAmountPadView.MPAmountViewListener {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvAmount: AppCompatTextView
    private lateinit var amountPadView: MPNormalAmountPadView
    /**
     * Integer value of enteredAmountStr, or 0 when the buffer is empty; this is the value
     * updateCount receives.
     */
    private var currentAmount = 0
    private val contentViewMain = MPBaseView(ctx)

    /**
     * Digits typed so far, kept to at most three characters by onAmountEntered.
     */
    private val enteredAmountStr = StringBuilder()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)

        tvAmount = AppCompatTextView(ctx)
        contentViewMain.addView(tvAmount)

        // The pad reports each tap back to this view through onAmountSelect.
        amountPadView = MPNormalAmountPadView(ctx, this)
        contentViewMain.addView(amountPadView)


        addView(contentViewMain)
        setCardBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        radius = MPUtility.dialogCornerRadius
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.number_of_guest), localizedString(R.string.update))
        tvAmount.setTextColor(MPTheme.darkColor)
        tvAmount.setBackgroundColor(MPTheme.offWhiteColor)
        tvAmount.typeface = MPTheme.regularFont
        tvAmount.setCustomTextSize(R.dimen._20ssp)
        tvAmount.text = ""
        tvAmount.gravity = Gravity.CENTER
        tvAmount.setPadding(
            0,
            MPUtility.kDefaultMediumPadding(),
            0,
            MPUtility.kDefaultMediumPadding()
        )
    }

    /**
     * Reads this card's own layoutParams, so they must be set before this call; the children are
     * then stacked from top to bottom at absolute positions.
     */
    fun setFrameOfActivityView() {
        var activityViewWidth = layoutParams.width
        var activityViewHeight = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            activityViewWidth,
            activityViewHeight
        )

        // A measure spec of 0 is UNSPECIFIED, so each child reports its natural height, which the
        // layout below uses.
        vwTopBar.measure(0, 0)
        tvAmount.measure(0, 0)
        amountPadView.measure(0, 0)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            activityViewWidth,
            vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()

        var lastY = vwTopBar.requiredHeight

        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            lastY,
            activityViewWidth,
            tvAmount.measuredHeight
        )
        lastY += tvAmount.measuredHeight

        var spaceLeft = activityViewHeight - tvAmount.measuredHeight
        spaceLeft -= (tvAmount.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

        // The pad takes half the card width and is centred horizontally, so a card 600 wide gives
        // a pad 300 wide.
        val padPadViewWidth = (activityViewWidth * 0.5).toInt()

        amountPadView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(activityViewWidth, padPadViewWidth),
            lastY,
            padPadViewWidth,
            spaceLeft
        )
        amountPadView.setFrameOfView()
    }

    /**
     * Drops the last digit and parses the rest again; an empty or zero result leaves the amount
     * text blank, so onEnterClicked will close the dialog rather than report a count.
     */
    private fun removePinByOne() {
        if (enteredAmountStr.isNotEmpty()) {
            enteredAmountStr.setLength(enteredAmountStr.length - 1)
            currentAmount = if (enteredAmountStr.isNotEmpty())
                Integer.parseInt((enteredAmountStr.toString()))
            else 0
            if (currentAmount == 0) {
                tvAmount.text = ""
            } else {
                tvAmount.text = "$currentAmount"
            }
        }
    }

    private fun onAmountEntered(pin: String) {
        // Once three digits are held, further digits are ignored, which caps the count at 999.
        if (enteredAmountStr.length < 3) {
            enteredAmountStr.append(pin)
        } else {
            enteredAmountStr.setLength(3)
        }
        // A leading zero disappears here: the buffer "05" yields 5 and the view shows "5".
        currentAmount = enteredAmountStr.toString().toLongOrNull()?.toInt() ?: 0
        tvAmount.text = "$currentAmount"
    }

    override fun onAmountSelect(position: Int) {
        when (position) {
            // Position 10 does nothing, 11 is the zero key and 12 deletes a digit; any other
            // position is itself the digit to append.
            10 -> {}
            11 -> {
                // Blocks a second zero after a lone zero, while a zero can still follow other
                // digits, as in "10".
                if (enteredAmountStr.toString() != "0")
                    onAmountEntered("0")
            }
            12 -> removePinByOne()
            else -> onAmountEntered("$position")
        }
    }

    fun onEnterClicked() {
        // Blank text (nothing entered, or deleted back to zero) does not parse, so the dialog
        // closes instead of reporting a count.
        if (tvAmount.text.toString().toIntOrNull() != null) {
            listeners.updateCount(currentAmount)
        } else {
            topBarListener.onCloseDialog()
        }
    }

}
