/*
 * Builds a card-prefix entry screen in code, asking for the first `precision` digits of a card and
 * reporting the result through a `CardNumberListener`. The constructor reads whether a hardware
 * keypad is present, creates and styles the child views, wires the buttons and, when a keypad
 * exists, installs key handling. The buttons and the keypad share one validation path, because
 * Enter and Back trigger the same click handlers as taps. Layout is manual:
 * `setFrameOfActivityView` reads this view's own `layoutParams` and places every child with
 * absolute constraint params.
 */
package com.torsabex.quanticpos.dialogs.entercard

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addSimpleBorderWithRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

class MPEnterCardView(
    private val precision: Int,
    private val listeners: CardNumberListener,
    private val ctx: Context
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPEnterCardTopBar
    private lateinit var btnProceed: MaterialButton
    private lateinit var btnCancel: MaterialButton
    private lateinit var etCardNumber: MPCommonEditText
    private lateinit var tvMessage: AppCompatTextView
    private lateinit var tvMessageCancel: AppCompatTextView
    /**
     * Set once in init, before `checkForKeyPad` reads it, so the keypad check happens only at
     * construction.
     */
    private var isHavingKeyPad: Boolean = false


    /**
     * `initializeAllView` must run before anything else touches the lateinit views, because it
     * assigns all of them.
     */
    init {
        isHavingKeyPad = MPUtility.isHavingKeypad()
        initializeAllView()
        checkForKeyPad()
    }

    private fun initializeAllView() {
        vwTopBar = MPEnterCardTopBar(ctx, listeners)
        this.addView(vwTopBar)
        etCardNumber = MPCommonEditText(ctx)
        this.addView(etCardNumber)
        tvMessage = AppCompatTextView(ctx)
        this.addView(tvMessage)
        tvMessageCancel = AppCompatTextView(ctx)
        this.addView(tvMessageCancel)
        btnCancel = MaterialButton(ctx)
        this.addView(btnCancel)
        btnProceed = MaterialButton(ctx)
        this.addView(btnProceed)

        etCardNumber.hint = "First $precision digits"
        // The filter array is replaced wholesale and caps input at `precision` characters, so
        // together with the length check on proceed, only text of exactly `precision` digits
        // reaches the listener.
        etCardNumber.filters = arrayOf(
            InputFilter.LengthFilter(precision)
        )
        etCardNumber.inputType = InputType.TYPE_CLASS_NUMBER
        etCardNumber.gravity = Gravity.CENTER
        etCardNumber.setPadding(
            0,
            MPUtility.kDefaultMediumPadding(),
            0,
            MPUtility.kDefaultMediumPadding()
        )
        etCardNumber.addSimpleBorderWithRadius(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            MPUtility.kDefaultBorderWidth(),
            customSizeDimens(R.dimen._3sdp)
        )
        etCardNumber.typeface = MPTheme.semiBoldFont
        val paymentGateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        // The cancel message is set only when a credit gateway exists and its `binCancelMsg` is
        // non-empty; otherwise `tvMessageCancel` stays blank but is still laid out below the
        // buttons.
        if (!paymentGateway?.binCancelMsg.isNullOrEmpty()) {
            tvMessageCancel.text = paymentGateway?.binCancelMsg
        }


        tvMessage.text = "Please enter first $precision digits of the card."
        tvMessage.typeface = MPTheme.mediumFont
        tvMessage.setCustomTextSize(R.dimen._7ssp)
        tvMessage.setTextColor(MPTheme.darkColor)

        tvMessageCancel.typeface = MPTheme.mediumFont
        tvMessageCancel.setCustomTextSize(R.dimen._8ssp)
        tvMessageCancel.setTextColor(MPTheme.redColor)

        this.setBackgroundColor(MPTheme.whiteColor)

        designActivityView()
    }

    private fun designActivityView() {

        vwTopBar.setTitleForHeader("")

        btnProceed.setCustomTextSize(R.dimen._8ssp)
        btnProceed.insetTop = 0
        btnProceed.insetBottom = 0
        btnProceed.setTextColor(MPTheme.whiteColor)
        btnProceed.text = ctx.getString(R.string.transaction_list)
        btnProceed.typeface = MPTheme.regularFont
        btnProceed.cornerRadius = 4
        btnProceed.isAllCaps = false
        btnProceed.setBackgroundColor(MPTheme.primaryColor)
        btnProceed.text = ctx.getString(R.string.proceed)

        btnCancel.setCustomTextSize(R.dimen._8ssp)
        btnCancel.insetTop = 0
        btnCancel.insetBottom = 0
        btnCancel.setTextColor(MPTheme.whiteColor)
        btnCancel.text = ctx.getString(R.string.cancel)
        btnCancel.typeface = MPTheme.regularFont
        btnCancel.cornerRadius = 4
        btnCancel.isAllCaps = false
        btnCancel.setBackgroundColor(MPTheme.redColor)
        btnCancel.text = ctx.getString(R.string.cancel)

        // Proceed rejects empty or short input with a toast and keeps the view open. For example,
        // with `precision` 6, "12345" is refused and "123456" is passed on unchanged as a string.
        btnProceed.setOnClickListener {
            if (etCardNumber.text.isNullOrEmpty()) {
                QMessage.showToast("Please enter first $precision digits of the card")
                return@setOnClickListener
            }
            if (etCardNumber.text.toString().length < precision) {
                QMessage.showToast("Please enter first $precision digits of the card")
                return@setOnClickListener
            }
            // The keyboard is hidden before the listener runs, so whatever the listener shows next
            // is not covered by it.
            MPUtility.hideKeyboard(it)
            listeners.onEnterCardNumber(etCardNumber.text.toString())
        }
        btnCancel.setOnClickListener {
            listeners.onCancelled()
        }
    }

     /**
      * Caller must have set this view's `layoutParams` with concrete pixel sizes first, since
      * width and height come from them rather than from a measure pass. Children are measured
      * UNSPECIFIED to get their natural heights.
      */
     fun setFrameOfActivityView() {
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        vwTopBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            width,
            vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()

        btnProceed.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        btnCancel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)


        etCardNumber.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvMessage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvMessageCancel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // Space left below the top bar, used only to pick the vertical position of the input
        // field.
        val contentHeight: Int =
            height - vwTopBar.getRequiredHeight()

        var top =
            MPUtility.centerOrigin(contentHeight, etCardNumber.measuredHeight)
        // Moving up by half a button and half a padding centres the field-plus-buttons group
        // rather than the field alone.
        top -= (btnProceed.measuredHeight / 2)
        top -= MPUtility.kDefaultMediumPadding() / 2
        var iWidth = width
        // The content column is 85% of the width. For example, width 1000 gives `iWidth` 850, and
        // `left` centres it.
        iWidth = (iWidth * 0.85).roundToInt()
        val left = MPUtility.centerOrigin(width, iWidth)

        etCardNumber.layoutParams = MPUtility.getConstraintLayoutParam(
            left,
            top,
            iWidth,
            etCardNumber.measuredHeight
        )

        // Measured again with an AT_MOST width of `iWidth`, so its wrapped height is known before
        // it is stacked above the field.
        tvMessage.measure(
            View.MeasureSpec.makeMeasureSpec(iWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val leftTv = MPUtility.centerOrigin(width, iWidth)
        // Message bottom sits one medium padding above the field: top minus padding minus its own
        // height.
        var topTv = top
            topTv -= (
                    MPUtility.kDefaultMediumPadding()
            )
            topTv -= (
                    tvMessage.measuredHeight
            )


        // No height is passed here, unlike the field and buttons, so the message's height comes
        // from the three-argument overload.
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(
            leftTv,
            topTv,
            iWidth
        )


        val leftBtn: Int =
            (width - iWidth) / 2

        // Two buttons share `iWidth` with one padding between them. With width 1000, `iWidth` 850
        // and padding 16: `leftBtn` is 75, `btnWidth` is 417, and proceed starts at 508 and ends
        // at 925, which is 75 + 850.
        val btnWidth = ((iWidth / 2).minus(MPUtility.kDefaultMediumPadding() / 2))
        // The button row starts one padding below the field's bottom edge; `topBtnProceed`
        // recomputes the same value.
        var topBtn =
            top + etCardNumber.measuredHeight

        topBtn += (MPUtility.kDefaultMediumPadding())

        btnCancel.layoutParams = MPUtility.getConstraintLayoutParam(
            leftBtn,
            topBtn,
            btnWidth,
            btnCancel.measuredHeight
        )

        val leftBtnProceed: Int =
            leftBtn + btnWidth + (MPUtility.kDefaultMediumPadding())
        val topBtnProceed: Int =
            top + (etCardNumber.measuredHeight) + (MPUtility.kDefaultMediumPadding())
        btnProceed.layoutParams = MPUtility.getConstraintLayoutParam(
            leftBtnProceed,
            topBtnProceed,
            btnWidth,
            btnProceed.measuredHeight
        )

        tvMessageCancel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val leftMsgCancel = MPUtility.centerOrigin(width, iWidth)
        // The cancel message goes one padding below the button row, using cancel's measured height
        // for the row.
        var topMsgCancel = topBtn
        topMsgCancel += (btnCancel.measuredHeight)
        topMsgCancel += (MPUtility.kDefaultMediumPadding())
        tvMessageCancel.layoutParams = MPUtility.getConstraintLayoutParam(
            leftMsgCancel,
            topMsgCancel,
            iWidth
        )


    }

     /**
      * Converts a fixed 120 through `sizeInDP`.
      */
     fun getLogoSize(): Int {
        return sizeInDP(ctx, 120.0f)
    }

     /**
      * Focusable-in-touch-mode plus `requestFocus` lets this container receive hardware key events
      * while no child holds focus.
      */
     private fun checkForKeyPad() {
        if (isHavingKeyPad) {
            this.isFocusableInTouchMode = true;
            this.requestFocus()
            // Hardware keypad: Enter proceeds, Back cancels
            this.setOnKeyListener(OnKeyListener { _, i, keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    when (i) {
                        KeyEvent.KEYCODE_ENTER -> {
                            // `callOnClick` reuses the proceed handler, so Enter with too few
                            // digits shows the same toast.
                            btnProceed.callOnClick();return@OnKeyListener true

                        }
                        KeyEvent.KEYCODE_BACK -> {
                            btnCancel.callOnClick(); return@OnKeyListener true
                        }
                        else -> {
                            // Other keys are left unconsumed so default handling still applies.
                            return@OnKeyListener false
                        }
                    }
                }
                // Non-DOWN actions, including the ACTION_UP of Enter and Back, are not consumed,
                // so each key press fires its action only once.
                false
            })

        }
    }




}
