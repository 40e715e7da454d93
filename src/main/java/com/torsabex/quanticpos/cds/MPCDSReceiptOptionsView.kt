/*
 * Builds the receipt-choice screen shown after a payment. It stacks a thank-you icon, a completion
 * message and a tappable label, puts a row of four icon buttons along the bottom, and reserves a
 * line at the very bottom for errors. All positions are set by hand from this view's own
 * layoutParams width and height, so those must be set before setFrameOfActivityView runs. Print
 * and no-receipt go straight to the callback with an empty string. Email and SMS first open a
 * full-size entry overlay, then check the entry and either pass it to the callback or show a timed
 * error. While an overlay is open the rest of the screen is disabled, and closing it throws the
 * overlay away so the next one is built fresh.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.ReceiptOptions
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setAllEnabled
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSReceiptOptionsView(
    private val ctx: Context,
    private val listeners: MPCDSCommonTopBar.MPCommonTopBarDialogListener,
    private val callback: (ReceiptOptions, String) -> Unit
) : MPBaseView(ctx) {
    /**
     * Added to contentView once. Its text changes in showErrorMessage, and it is re-placed at the
     * bottom edge on every layout pass.
     */
    private val tvErrorMessage = MaterialTextView(ctx)
    /**
     * Holds the buttons currently in contentView, so createButtons can remove them before building
     * new ones and repeated layout passes do not stack duplicates.
     */
    private val aryBtn = ArrayList<MaterialTextView>()
    /**
     * Null whenever the email overlay is closed. When it is non-null and visible, the layout pass
     * sizes it to full bounds and new buttons start disabled.
     */
    private var alphaNumericKeyPad: MPCDSKeyBoardView? = null
    private var phoneNumberEnterView: MPCDSAmountEnterView? = null

    /**
     * Parent of every non-overlay child. The overlays are added to this view directly after
     * contentView, so they draw on top of it.
     */
    lateinit var contentView: MPBaseView
    private lateinit var tvReceiptOptionTxt: AppCompatTextView
    private lateinit var tvSuccess: AppCompatTextView
    private lateinit var ivLogoSuccess: AppCompatTextView

    /**
     * Only creates and styles the children. Nothing gets a position until setFrameOfActivityView
     * is called with layoutParams already set.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        //Initialize
        contentView = MPBaseView(ctx)
        ivLogoSuccess = AppCompatTextView(ctx)
        contentView.addView(ivLogoSuccess)
        tvSuccess = AppCompatTextView(ctx)
        contentView.addView(tvSuccess)
        tvReceiptOptionTxt = AppCompatTextView(ctx)
        contentView.addView(tvReceiptOptionTxt)
        addView(contentView)

//        Click On Receipt Txt
        tvReceiptOptionTxt.setOnClickListener {
            listeners.onCloseDialog()
        }

//        Logo Success
        ivLogoSuccess.setCustomTextSize(R.dimen._45ssp)
        ivLogoSuccess.setTextColor(MPTheme.darkColor)
        ivLogoSuccess.typeface = MPTheme.fontIcon
        ivLogoSuccess.text = localizedString(R.string.icon_thank_you)
        ivLogoSuccess.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalMediumPadding()
        )
        ivLogoSuccess.addBorderWithBg(
            MPTheme.darkGrayColor,
            MPTheme.whiteColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth()
        )

//        Success Txt
        tvSuccess.setCustomTextSize(R.dimen._12ssp)
        tvSuccess.setTextColor(MPTheme.darkColor)
        tvSuccess.typeface = MPTheme.regularFont
        tvSuccess.text = localizedString(R.string.you_have_completed_the_payment)
        tvSuccess.gravity = Gravity.CENTER
        tvSuccess.setPadding(MPUtility.kDefaultInternalMediumPadding(), 0, MPUtility.kDefaultInternalMediumPadding(), 0)

//        Receipt Option Txt
        tvReceiptOptionTxt.setCustomTextSize(R.dimen._10ssp)
        tvReceiptOptionTxt.setTextColor(MPTheme.darkGrayColor)
        tvReceiptOptionTxt.typeface = MPTheme.regularFont
        tvReceiptOptionTxt.gravity = Gravity.CENTER
        tvReceiptOptionTxt.text = localizedString(R.string.receipt_option)

//        ErrorMessage
        tvErrorMessage.setCustomTextSize(R.dimen._8ssp)
        tvErrorMessage.setTextColor(MPTheme.redColor)
        tvErrorMessage.typeface = MPTheme.regularFont
        tvErrorMessage.gravity = Gravity.CENTER
        tvErrorMessage.text = ""
        contentView.addView(tvErrorMessage)


        // Makes this view able to take focus, which showEmailEnterDialog sets again when it opens
        // the keypad.
        isFocusable = true
        isFocusableInTouchMode = true
        contentView.addBorderWithBg(
            MPTheme.whiteColor,
            MPTheme.whiteColor,
            radius = customSizeDimens(R.dimen._3sdp)
        )
    }

    /**
     * Lays out the children top-down by adding to pointY. Take a medium padding of 10 and a logo
     * measured 60 high: the logo sits at y 10 and the success text at 10 + 60 + the medium
     * padding. The buttons are then rebuilt, visible overlays are stretched to full size, and the
     * error line is pinned to the bottom. Callers run this again whenever overlay visibility or
     * error text changes.
     */
    fun setFrameOfActivityView() {
        val deviceFullWidth = layoutParams.width
        val deviceFullHeight = layoutParams.height
        tvReceiptOptionTxt.measure(0, 0)
//        Content View
        contentView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                deviceFullWidth,
                deviceFullHeight
            )
        )
//        LogoImage View
        var pointY = MPUtility.kDefaultInternalMediumPadding()
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the view's natural size.
        ivLogoSuccess.measure(0, 0)
        // The logo uses measuredHeight for both width and height, which gives a square box,
        // centred horizontally.
        ivLogoSuccess.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    deviceFullWidth,
                    ivLogoSuccess.measuredWidth
                ),
                pointY,
                ivLogoSuccess.measuredHeight,
                ivLogoSuccess.measuredHeight
            )
        )
//        You have completed the payment
        pointY += ivLogoSuccess.measuredHeight + MPUtility.kDefaultMediumPadding()
        tvSuccess.measure(0, 0)
        tvSuccess.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                pointY,
                deviceFullWidth
            )
        )
        // The first measure gives the unwrapped single-line height. Measuring again with AT_MOST
        // the full width lets a wrapped message report its real multi-line height before pointY
        // moves past it.
        tvSuccess.measure(
            MeasureSpec.makeMeasureSpec(deviceFullWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
//        Receipt Option
        pointY += tvSuccess.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        tvReceiptOptionTxt.measure(0, 0)
        tvReceiptOptionTxt.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    deviceFullWidth,
                    tvReceiptOptionTxt.measuredWidth
                ),
                pointY,
                tvReceiptOptionTxt.measuredWidth,
                tvReceiptOptionTxt.measuredHeight
            )
        )
        pointY += tvReceiptOptionTxt.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
//       Buttons
        createButtons(pointY)
        // Overlays get full-size params only while visible. The show calls run before
        // setFrameOfActivityView so they are sized on that same pass.
        if (alphaNumericKeyPad != null && alphaNumericKeyPad?.visibility == View.VISIBLE) {
            alphaNumericKeyPad?.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    deviceFullWidth,
                    deviceFullHeight
                )
            )
            alphaNumericKeyPad?.setFrameOfActivityView()
        }

        if (phoneNumberEnterView != null && phoneNumberEnterView?.visibility == View.VISIBLE) {
            phoneNumberEnterView?.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    deviceFullWidth,
                    deviceFullHeight
                )
            )
            phoneNumberEnterView?.setFrameOfActivityView()
        }

//        ErrorMessage
        tvErrorMessage.measure(0, 0)
        // y = full height − label height − small padding. The label is re-measured for the current
        // text, so an empty label takes up almost no width.
        tvErrorMessage.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(deviceFullWidth, tvErrorMessage.measuredWidth),
                deviceFullHeight - tvErrorMessage.measuredHeight - MPUtility.kDefaultInternalSmallPadding(),
                tvErrorMessage.measuredWidth,
                tvErrorMessage.measuredHeight
            )
        )


    }

    /**
     * Rebuilds the four buttons in a single bottom row with five side paddings around them. For
     * example, a width of 1000 and a side padding of 20 give btnWidth (1000 − 100) / 4 = 225, and
     * x values of 20, 265, 510 and 755. Integer division can leave a few pixels at the right edge.
     */
    private fun createButtons(currentY: Int) {
        aryBtn.forEach {
            contentView.removeView(it)
        }
        aryBtn.clear()
        val receiptScreenButtons = getReceiptScreenButtons()
        var x = MPUtility.kDefaultSidePadding()
        val deviceFullWidth = layoutParams.width
        val deviceFullHeight = layoutParams.height
        val btnWidth = (deviceFullWidth - (MPUtility.kDefaultSidePadding() * 5)) / 4

        for (i in receiptScreenButtons.indices) {
            val btn = receiptScreenButtons[i]
            val button = MaterialTextView(ctx)
            button.setCustomTextSize(R.dimen._25ssp)
            button.typeface = MPTheme.fontIcon
            button.setTextColor(MPTheme.highlightColor)
            button.gravity = Gravity.CENTER
            button.setPadding(
                0,
                MPUtility.kDefaultMediumPadding(),
                0,
                MPUtility.kDefaultMediumPadding()
            )
            // Picks the icon-font glyph for each option. Any other enum value leaves the button
            // with no text.
            when (btn) {
                ReceiptOptions.EMAIL -> {
                    button.text = localizedString(R.string.icon_email_txt)
                }

                ReceiptOptions.SMS -> {
                    button.text = localizedString(R.string.icon_sms)
                }

                ReceiptOptions.PRINT -> {
                    button.text = localizedString(R.string.icon_print)
                }

                ReceiptOptions.NO_RECEIPT -> {
                    button.text = localizedString(R.string.icon_no_receipt)
                }

                else -> {}
            }

            button.addBorderWithBg(
                MPTheme.highlightColor, MPTheme.whiteColor,
                MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth()
            )
            button.measure(0, 0)
            // Each button's bottom edge sits one side padding above this view's bottom, and its
            // height is the button's own measured height.
            button.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    x,
                    deviceFullHeight - (button.measuredHeight + MPUtility.kDefaultSidePadding()),
                    btnWidth,
                    button.measuredHeight
                )
            )
            // Recreated on every layout pass, so it starts disabled while an entry overlay is open.
            button.isEnabled = alphaNumericKeyPad?.visibility != View.VISIBLE && phoneNumberEnterView?.visibility != View.VISIBLE
            contentView.addView(button)
            aryBtn.add(button)
            // Uses a debounced handler. Email and SMS open an overlay, while print and no-receipt
            // report at once with an empty string.
            button.setClickWithDebounce {
                when (btn) {
                    ReceiptOptions.EMAIL -> {
                        showEmailEnterDialog()
                    }

                    ReceiptOptions.SMS -> {
                        showPhoneNumberEnterDialog()
                    }

                    ReceiptOptions.PRINT -> {
                        callback.invoke(ReceiptOptions.PRINT, "")
                    }

                    ReceiptOptions.NO_RECEIPT -> {
                        callback.invoke(ReceiptOptions.NO_RECEIPT, "")
                    }

                    else -> {}
                }
            }
            // Steps x by one button width plus one gap.
            x += MPUtility.kDefaultSidePadding() + btnWidth
        }
    }

    /**
     * Disables every child of this view, then creates the keypad only if none exists and adds it
     * above contentView. The top bar's save button triggers the keypad's own enter, and its close
     * button dismisses only the keypad. The relayout after show() sizes the keypad and rebuilds
     * the buttons disabled.
     */
    private fun showEmailEnterDialog() {
        setAllEnabled(this, false)
        if (alphaNumericKeyPad == null) {
            alphaNumericKeyPad = MPCDSKeyBoardView(
                localizedString(R.string.email),
                MPAmountPadType.EMAIL,
                ctx = ctx,
                listeners = object : AmountListener {

                    // Hides the keypad before checking the entry. A valid address goes to the
                    // callback, an empty string just closes the overlay, and anything else shows
                    // the email error.
                    override fun onAlphaNumericEnter(str: String) {
                        hideKeyPadView()
                        if (str.isValidEmail()) {
                            callback.invoke(ReceiptOptions.EMAIL, str)
                        } else if (str.isNotEmpty()) {
                            showErrorMessage(localizedString(R.string.please_enter_valid_email))
                        }
                    }
                },
                topBarListener = object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                    override fun onCloseDialog() {
                        hideKeyPadView()
                    }

                    override fun onSaveClicked() {
                        alphaNumericKeyPad?.onEnterClicked()
                    }
                }
            )
            addView(alphaNumericKeyPad)
        }
        alphaNumericKeyPad?.show()
        setFrameOfActivityView()
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

    }

    /**
     * Mirrors the email flow with a numeric pad limited to Constants.mobileNumberValidCount. The
     * number arrives as a Long, not text.
     */
    private fun showPhoneNumberEnterDialog() {
        setAllEnabled(this, false)
        if (phoneNumberEnterView == null) {
            phoneNumberEnterView = MPCDSAmountEnterView(
                localizedString(R.string.enter_phone_number),
                MPAmountPadType.PHONE_NUMBER,
                maxLimit = Constants.mobileNumberValidCount.toDouble(),
                ctx = ctx,
                listeners = object : AmountListener {
                    // The Long is turned back into a string for the check, so any leading zero in
                    // the entry does not appear in that string. An amount of 0 closes the overlay
                    // with no message, and other invalid numbers show the phone error.
                    override fun onAmountEnter(amount: Long) {
                        hidePhonenumberView()
                        if (amount.toString().isValidMobile()) {
                            //Valid
                            callback.invoke(ReceiptOptions.SMS, amount.toString())
                        } else if (amount != 0L) {
                            //inValid
                            showErrorMessage(localizedString(R.string.please_enter_valid_phone_number))
                        }
                    }
                },
                topBarListener = object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                    override fun onCloseDialog() {
                        hidePhonenumberView()
                    }

                    override fun onSaveClicked() {
                        phoneNumberEnterView?.onEnterClicked()
                    }
                }
            )
            addView(phoneNumberEnterView)
        }
        phoneNumberEnterView?.show()
        setFrameOfActivityView()
    }

    /**
     * Re-enables the children while the overlay is still attached, then hides it, detaches it and
     * drops the reference so the next open builds a new one. The relayout then rebuilds the
     * buttons enabled, since the overlay is now null.
     */
    private fun hidePhonenumberView() {
        setAllEnabled(this, true)
        phoneNumberEnterView?.hide()
        removeView(phoneNumberEnterView)
        phoneNumberEnterView = null
        setFrameOfActivityView()
    }

    /**
     * Same teardown as hidePhonenumberView, for the email keypad.
     */
    private fun hideKeyPadView() {
        setAllEnabled(this, true)
        alphaNumericKeyPad?.hide()
        removeView(alphaNumericKeyPad)
        alphaNumericKeyPad = null   // Create New Each Time
        setFrameOfActivityView()
    }

    /**
     * Relayout is needed because the label's params are fixed to the width measured for the old
     * text. After 2500 ms on the main looper the text is cleared, but the layout is not redone.
     */
    private fun showErrorMessage(string: String) {
        tvErrorMessage.text = string
        setFrameOfActivityView()
        Handler(Looper.getMainLooper()).postDelayed({
            tvErrorMessage.text = ""
        }, 2500)
    }

    /**
     * List order sets the left-to-right order of the buttons: email, SMS, print, no receipt.
     */
    private fun getReceiptScreenButtons(): ArrayList<ReceiptOptions> {
        val list = ArrayList<ReceiptOptions>()
        list.add(ReceiptOptions.EMAIL)
        list.add(ReceiptOptions.SMS)
        list.add(ReceiptOptions.PRINT)
        list.add(ReceiptOptions.NO_RECEIPT)
        return list
    }

    /**
     * Drops every child, including contentView and any open overlay, when the view leaves its
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeAllViews()
    }
}
