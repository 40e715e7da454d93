/*
 * Builds a customer sign-in or sign-up card as a full-screen overlay, with the mode chosen by
 * isRegister. Login mode asks only for a phone number and offers a link to the register form.
 * Register mode adds first name, last name and email fields, plus a cancel action. None of the
 * text fields take focus; tapping one opens an on-screen keypad overlay, and the keypad's result
 * is written back into that field. setLayoutParams positions everything by hand from this view's
 * own layoutParams, so the caller must set those first and call it again after any size change.
 * The show and hide helpers also call it to re-place the keypads. Continue runs validateFields,
 * which reports a valid form to MPLoginRegisterListener as a new MPCustomerDM.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.getOnlyNumericDigits
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setAllEnabled
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toCapsSentences
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * isRegister is nullable and compared with "== true" throughout, so both null and false give the
 * login layout.
 */
class MPCDSRegisterLoginView(
    private val ctx: Context, private val customerDM: MPCustomerDM?,
    private val listener: MPLoginRegisterListener,
    private val isRegister: Boolean? = false,
    private val comoListener: (() -> Unit)? = null
) : MPBaseView(ctx), AmountListener {

    /**
     * Created only when a text field is tapped, then removed and set back to null on hide, so each
     * opening builds a fresh keypad bound to the tapped field.
     */
    private var alphaNumericKeyPad: MPCDSKeyBoardView? = null
    /**
     * Same lifecycle as alphaNumericKeyPad, but used only for the phone field.
     */
    private var phoneNumberEnterView: MPCDSAmountEnterView? = null
    /**
     * A translucent dimming layer under the card; tapping it closes the dialog.
     */
    private val backgroundImage: AppCompatImageView = AppCompatImageView(ctx)
    private val contentView = MPBaseView(ctx)
    private val tvHeading = AppCompatTextView(ctx)
    private val tvContinueBtn = AppCompatTextView(ctx)
    private val mBottomBarLay = MPBaseView(ctx)
    private val tvCancel = AppCompatTextView(ctx)
    private val tvNewMember = AppCompatTextView(ctx)
    private val tvCreateAccount = AppCompatTextView(ctx)
    private val vSeperator = View(ctx)

    /**
     * The name and email fields are configured and added only in register mode; the phone field is
     * used in both modes.
     */
    private val txtFirstName = MPIconTextField(ctx)
    private val txtLastName = MPIconTextField(ctx)
    private val txtMobileNumber = MPIconTextField(ctx)
    private val txtEmailAddress = MPIconTextField(ctx)

    private val btnComo = AppCompatTextView(ctx)

    init {
        designView()
    }

    private fun designView() {
        backgroundImage.setBackgroundColor(MPTheme.blackColor2)
        backgroundImage.alpha = 0.5F
        // onCloseDialog is called here with its default argument, while Cancel in register mode
        // passes isRegister, so the listener can tell the two ways of closing apart.
        backgroundImage.setOnClickListener {
            // Close the dialog on background click
            this.listener.onCloseDialog()
        }
        this.addView(backgroundImage)
        addCornerRadius(contentView, MPTheme.whiteColor, MPUtility.dialogCornerRadius1)


        tvHeading.typeface = MPTheme.semiBoldFont
        setCustomTextSize(tvHeading, R.dimen._12ssp)
        tvHeading.setTextColor(MPTheme.POSBlue)
        // Literal strings, unlike the localized resources used for the buttons and placeholders.
        tvHeading.text = if (isRegister == true) "New Account" else "Already a member?"
        contentView.addView(tvHeading)

        //setup btnComo
        btnComo.typeface = MPTheme.mediumFont
        setCustomTextSize(btnComo, R.dimen._7ssp)
        btnComo.setTextColor(MPTheme.whiteColor)
        btnComo.gravity = Gravity.CENTER
        btnComo.text = "COMO"
        btnComo.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            customSizeDimens(R.dimen._2sdp).toInt(),
            MPUtility.kDefaultInternalSmallPadding(),
            customSizeDimens(R.dimen._2sdp).toInt()
        )
        addCornerRadius(btnComo, MPTheme.CDSHighlightColor, MPUtility.dialogCornerRadius2)
        btnComo.setOnClickListener {
            comoListener?.invoke()
        }
        contentView.addView(btnComo)

        // Check if the COMO module is subscribed and set visibility accordingly
        val isComoSubscribed = MPConfigurationManager.isModuleSubscribed(MPModuleKey.COMO_MODULE.rawValue)
        // GONE rather than INVISIBLE; setLayoutParams checks this visibility to decide whether the
        // heading row reserves space for the button.
        btnComo.visibility = if (isComoSubscribed) View.VISIBLE else View.GONE


        tvContinueBtn.typeface = MPTheme.mediumFont
        setCustomTextSize(tvContinueBtn, R.dimen._9ssp)
        tvContinueBtn.setTextColor(MPTheme.whiteColor)
        tvContinueBtn.gravity = Gravity.CENTER
        tvContinueBtn.text = localizedString(R.string.continue_txt)
        addCornerRadius(tvContinueBtn, MPTheme.CDSHighlightColor, MPUtility.dialogCornerRadius2)
        // Continue only validates; all outcomes reach the caller through listener callbacks inside
        // validateFields.
        tvContinueBtn.setOnClickListener {
            // validate the entered fields
            this.validateFields()
        }
        contentView.addView(tvContinueBtn)

        // Register mode gets a single centred Cancel in the bottom bar, while login mode gets a
        // "New Member" label with a "Create Account" link beside it.
        if (isRegister == true){
            tvCancel.typeface = MPTheme.semiBoldFont
            setCustomTextSize(tvCancel, R.dimen._7ssp)
            tvCancel.setTextColor(MPTheme.POSBlue)
            tvCancel.text = localizedString(R.string.cancel)
            tvCancel.setOnClickListener {
                this.listener.onCloseDialog(isRegister)
            }
            mBottomBarLay.addView(tvCancel)
        } else {
            tvNewMember.typeface = MPTheme.semiBoldFont
            setCustomTextSize(tvNewMember, R.dimen._7ssp)
            tvNewMember.setTextColor(MPTheme.POSBlue)
            tvNewMember.text = "New Member"
            mBottomBarLay.addView(tvNewMember)

            tvCreateAccount.typeface = MPTheme.semiBoldFont
            setCustomTextSize(tvCreateAccount, R.dimen._7ssp)
            tvCreateAccount.setTextColor(MPTheme.CDSHighlightColor)
            tvCreateAccount.text = "Create Account"
            // Assigning paintFlags replaces any existing paint flags rather than adding the
            // underline to them.
            tvCreateAccount.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            tvCreateAccount.setOnClickListener {
                // Show the Register form
                this.listener.showRegisterForm()
            }
            mBottomBarLay.addView(tvCreateAccount)
        }
        vSeperator.setBackgroundColor(MPTheme.lightGrayColor)
        contentView.addView(vSeperator)
        contentView.addView(mBottomBarLay)

        // Customer Info fields
        if(isRegister == true){
            // The asterisk marks the field as required; validateFields enforces this by rejecting
            // a blank first name.
            txtFirstName.placeholderText = localizedString(R.string.first_name) + "*"
            txtFirstName.textInputLayout.isErrorEnabled = true
            txtFirstName.editText.isClickable = true
            // With focus disabled, the system soft keyboard never opens for this field, and the
            // debounced click opens the custom keypad instead.
            txtFirstName.editText.isFocusable = false
            txtFirstName.editText.isFocusableInTouchMode = false
            txtFirstName.editText.setClickWithDebounce {
                this.showAlphaNumericKeyView(MPAmountPadType.ALPHANUMERIC, txtFirstName, localizedString(R.string.first_name))
            }
            contentView.addView(txtFirstName)

            // No asterisk here, and validateFields does not check the last name, so it may be left
            // empty.
            txtLastName.placeholderText = localizedString(R.string.last_name)
            txtLastName.textInputLayout.isErrorEnabled = true
            txtLastName.editText.isClickable = true
            txtLastName.editText.isFocusable = false
            txtLastName.editText.isFocusableInTouchMode = false
            txtLastName.editText.setClickWithDebounce {
                this.showAlphaNumericKeyView(MPAmountPadType.ALPHANUMERIC, txtLastName, localizedString(R.string.last_name))
            }
            contentView.addView(txtLastName)

            // Padding is set here for the name fields, but their width and position come only from
            // setLayoutParams.
            txtFirstName.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
            txtLastName.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        }

        txtMobileNumber.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        txtEmailAddress.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)

        if (isRegister != true) {
            txtMobileNumber.placeholderText = localizedString(R.string.enter_phone_number) + "*"
        } else {
            txtMobileNumber.placeholderText = localizedString(R.string.phone_number) + "*"
        }

        txtMobileNumber.textInputLayout.isErrorEnabled = true
        txtMobileNumber.leftText = localizedString(R.string.icon_phone)
        // Plain text input type, because digits arrive from the phone keypad overlay and not from
        // typing.
        txtMobileNumber.textInputType = InputType.TYPE_CLASS_TEXT
        txtMobileNumber.showLeftSideIcon()
        txtMobileNumber.editText.isClickable = true
        txtMobileNumber.editText.isFocusable = false
        txtMobileNumber.editText.isFocusableInTouchMode = false
        txtMobileNumber.editText.setClickWithDebounce {
            this.showPhoneNumberEnterPopup()
        }
        contentView.addView(txtMobileNumber)

        if (isRegister == true) {
            // The same flag value of 1 makes validateFields reject a blank email, so the asterisk
            // and the check stay in step.
            if(MPCommonFunctions.makeEmailRequiredForCustomerSignupOnCDS == 1) {
                txtEmailAddress.placeholderText = localizedString(R.string.email_address) + "*"
            } else {
                txtEmailAddress.placeholderText = localizedString(R.string.email_address)
            }
            txtEmailAddress.textInputLayout.isErrorEnabled = true
            txtEmailAddress.leftText = localizedString(R.string.icon_email)
            txtEmailAddress.textInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            txtEmailAddress.showLeftSideIcon()
            txtEmailAddress.editText.isClickable = true
            txtEmailAddress.editText.isFocusable = false
            txtEmailAddress.editText.isFocusableInTouchMode = false
            txtEmailAddress.editText.setClickWithDebounce {
                this.showAlphaNumericKeyView(
                    MPAmountPadType.ALPHANUMERIC, txtEmailAddress,
                    localizedString(R.string.email_address)
                )
            }
            contentView.addView(txtEmailAddress)
        }

        this.addView(contentView)
        // set clickable and focusable true
        contentView.isClickable = true
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true

        // A clickable root consumes touches anywhere on the overlay, so they do not fall through
        // to views behind it.
        this.isClickable = true
        this.isFocusable = true
        this.isFocusableInTouchMode = true

        val phone = customerDM?.phoneNo
        // The phone number is prefilled only in register mode, for example when a login with an
        // unknown number moves on to registration.
        if (!phone.isNullOrEmpty() && isRegister == true) {
            this.txtMobileNumber.text = phone
            // The one-second delay lets the form attach and lay out before focus is requested on
            // the first name field.
            Handler(Looper.getMainLooper()).postDelayed({
                this.txtFirstName.requestFocus()
            }, 1000)
        }
    }

    /**
     * Reads this.layoutParams, so it must not run before the parent has assigned layout params to
     * this view. All positions are absolute offsets inside contentView, stacked downward in YPOS.
     */
    fun setLayoutParams() {
        val parentHeight = this.layoutParams.height
        val parentWidth = this.layoutParams.width
        // The card takes 60 percent of the parent width. For a parent 1000 px wide, the card is
        // 600 px wide.
        val contentViewWidth = (layoutParams.width*0.6).toInt()

        backgroundImage.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, parentWidth, parentWidth
        )

        val PADDING = MPUtility.kDefaultMediumPadding()
        var YPOS = PADDING
        var XPOS = PADDING

        // measure(0, 0) passes an UNSPECIFIED spec, so the measured size is the view's natural
        // content size.
        tvHeading.measure(0, 0)  // Measure the tvHeading with no specific width and height constraints

        btnComo.measure(0, 0)  // Measure btnComo with no specific width and height constraints

        // Set Heading position
        XPOS = MPUtility.kDefaultMediumPadding()

        // Set the layout parameters for tvHeading
        tvHeading.layoutParams = MPUtility.getConstraintLayoutParam(
            XPOS, YPOS
        )

        // Set the layout parameters for btnComo based on the visibility
        if (btnComo.visibility == View.VISIBLE) {
            // Calculate x position for btnComo
            XPOS = contentViewWidth - btnComo.measuredWidth - MPUtility.kDefaultMediumPadding()

            // Align btnComo vertically centered with tvHeading
            val yOffset = (tvHeading.measuredHeight - btnComo.measuredHeight) / 2

            // Set the layout parameters for btnComo
            btnComo.layoutParams = MPUtility.getConstraintLayoutParam(
                XPOS, YPOS + yOffset, btnComo.measuredWidth, btnComo.measuredHeight
            )
        }

        // Update YPOS to be below the tallest of tvHeading and btnComo (if visible)
        YPOS += if (btnComo.visibility == View.VISIBLE) {
            kotlin.math.max(tvHeading.measuredHeight, btnComo.measuredHeight) + MPUtility.kDefaultMediumPadding()
        } else {
            tvHeading.measuredHeight + MPUtility.kDefaultMediumPadding()
        }

        if(isRegister == true) {
            // Calculate the width of the text fields
            val fieldWidth = (contentViewWidth - MPUtility.kDefaultMediumPadding() * 3) / 2

            // Measure the FirstName field
            txtFirstName.measure(0, 0)

            XPOS = MPUtility.kDefaultMediumPadding()
            txtFirstName.layoutParams = MPUtility.getConstraintLayoutParam(
                XPOS, YPOS,
                fieldWidth, txtFirstName.measuredHeight
            )
            txtFirstName.setFrameOfView()

            // Measure the LastName field
            txtLastName.measure(0, 0)

            XPOS += fieldWidth + MPUtility.kDefaultMediumPadding()
            txtLastName.layoutParams = MPUtility.getConstraintLayoutParam(
                XPOS, YPOS,
                fieldWidth, txtLastName.measuredHeight
            )
            txtLastName.setFrameOfView()

            // Rows advance by the fixed edit-text height and not by the measured field height, so
            // every row keeps the same spacing.
            YPOS += MPUtility.kDefaultEdittextHeight() + MPUtility.kDefaultMediumPadding()
        }


        // Measure the Mobile field
        txtMobileNumber.measure(0, 0)
        XPOS = MPUtility.kDefaultMediumPadding()
        txtMobileNumber.layoutParams = MPUtility.getConstraintLayoutParam(
            XPOS, YPOS, contentViewWidth - MPUtility.kDefaultMediumPadding() * 2,
            txtMobileNumber.measuredHeight
        )
        txtMobileNumber.setFrameOfView()

        // set Y position
        YPOS += MPUtility.kDefaultEdittextHeight() + MPUtility.kDefaultMediumPadding()

        // Measure the Email field
        if (isRegister == true) {
            txtEmailAddress.measure(0, 0)

            XPOS = MPUtility.kDefaultMediumPadding()
            txtEmailAddress.layoutParams = MPUtility.getConstraintLayoutParam(
                XPOS, YPOS, contentViewWidth - MPUtility.kDefaultMediumPadding() * 2,
                txtEmailAddress.measuredHeight
            )
            txtEmailAddress.setFrameOfView()
            YPOS += MPUtility.kDefaultEdittextHeight() + MPUtility.kDefaultMediumPadding()
        }

        // Set Continue layout params
        val continueBtnWidth = (contentViewWidth*0.5).toInt()
        tvContinueBtn.measure(0, 0)
        XPOS = MPUtility.centerOrigin(contentViewWidth, continueBtnWidth)
        tvContinueBtn.layoutParams = MPUtility.getConstraintLayoutParam(
            XPOS, YPOS, continueBtnWidth, MPUtility.kDefaultEdittextHeight()
        )

        // move y position
        YPOS += MPUtility.kDefaultEdittextHeight() + MPUtility.kDefaultMediumPadding()

        vSeperator.measure(0, 0)
        vSeperator.layoutParams = MPUtility.getConstraintLayoutParam(
            0, YPOS, contentViewWidth, customSizeDimens(R.dimen._1sdp).toInt().div(2)
        )
        // Set Y
        YPOS += customSizeDimens(R.dimen._1sdp).toInt().div(2)

        // set layout to Bottom bar layout
        mBottomBarLay.measure(0, 0)
        mBottomBarLay.layoutParams = MPUtility.getConstraintLayoutParam(
            0, YPOS, contentViewWidth, MPUtility.kDefaultEdittextHeight()
        )

        if (isRegister == true) {
            tvCancel.measure(0, 0)

            XPOS = MPUtility.centerOrigin(contentViewWidth, tvCancel.measuredWidth)
            // YPOS is reused here as an offset inside the bottom bar, not inside the card; no rows
            // follow it, so the running total is no longer needed.
            YPOS = MPUtility.centerOrigin(MPUtility.kDefaultEdittextHeight(), tvCancel.measuredHeight)
            tvCancel.layoutParams = MPUtility.getConstraintLayoutParam(
                XPOS, YPOS
            )
        } else {
            tvNewMember.measure(0, 0)

            // "New Member" is shifted left from its centred origin by half its own width plus a
            // small gap. "Create Account" below is shifted right the same way, so the pair sits
            // side by side around the centre.
            XPOS = MPUtility.centerOrigin(contentViewWidth, tvNewMember.measuredWidth) - (tvNewMember.measuredWidth/2 + MPUtility.kDefaultExtraSmallPadding())
            YPOS = MPUtility.centerOrigin(MPUtility.kDefaultEdittextHeight(),tvNewMember.measuredHeight)
            tvNewMember.layoutParams = MPUtility.getConstraintLayoutParam(
                XPOS, YPOS
            )

            tvCreateAccount.measure(0, 0)

            XPOS = MPUtility.centerOrigin(contentViewWidth, tvCreateAccount.measuredWidth) + (tvCreateAccount.measuredWidth/2 + MPUtility.kDefaultExtraSmallPadding())
            YPOS = MPUtility.centerOrigin(MPUtility.kDefaultEdittextHeight(),tvCreateAccount.measuredHeight)
            tvCreateAccount.layoutParams = MPUtility.getConstraintLayoutParam(
                XPOS, YPOS
            )
        }

        // Measure and set parameters for the content view
        contentView.measure(0, 0)
        // Only an origin is given, so the card keeps its natural size and is centred in the parent
        // both ways.
        contentView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(parentWidth, contentViewWidth),
            MPUtility.centerOrigin(parentHeight, contentView.measuredHeight)
        )

        // A visible keypad is stretched over the whole parent. This is why the show helpers call
        // setLayoutParams right after adding or showing a keypad.
        this.alphaNumericKeyPad?.let {
            if (it.visibility == View.VISIBLE) {
                it.layoutParams = MPUtility.getConstraintLayoutParam(
                    0, 0, parentWidth, parentHeight
                )
                it.setFrameOfActivityView()
            }
        }

        this.phoneNumberEnterView?.let {
            if (it.visibility == View.VISIBLE) {
                it.layoutParams = MPUtility.getConstraintLayoutParam(
                    0, 0, parentWidth, parentHeight
                )
                it.setFrameOfActivityView()
            }
        }
    }

    private fun showAlphaNumericKeyView(type: MPAmountPadType, txtField: MPIconTextField, title: String) {
        // Disables the whole form while the keypad is up, so the fields and buttons underneath
        // cannot be triggered. hideKeyPadView re-enables it.
        setAllEnabled(this, false)
        if (alphaNumericKeyPad == null) {
            val amountListener = object : AmountListener {
                // The keypad closes first, then the text is written with sentence capitalisation,
                // so a name typed as "john" is stored as "John".
                override fun onAlphaNumericEnter(text: String) {
                    hideKeyPadView()
                    txtField.text = text.toCapsSentences()
                }
            }
            val dialogListener = object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                override fun onCloseDialog() {
                    hideKeyPadView()
                }

                // The top bar's save action is routed to the keypad's own enter handling.
                override fun onSaveClicked() {
                    alphaNumericKeyPad?.onEnterClicked()
                }
            }
            alphaNumericKeyPad =
                MPCDSKeyBoardView(title, type, null, null, null, this.ctx, amountListener, dialogListener)
            this.addView(alphaNumericKeyPad)
        }
        alphaNumericKeyPad?.let { show(it) }
        this.setLayoutParams()

        // Reapplied after setAllEnabled so the root keeps consuming touches while the keypad
        // overlay is shown.
        this.isClickable = true
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    private fun showPhoneNumberEnterPopup() {
        setAllEnabled(this, false)
        if (phoneNumberEnterView == null) {
            val amountListener = object : AmountListener {
                // The keypad returns a Long. If its digit count equals mobileNumberValidCount, the
                // number is formatted; any other non-zero value is shown as raw digits. An amount
                // of 0 leaves the field unchanged.
                override fun onAmountEnter(amount: Long) {
                    hidePhonenumberView()
                    if (amount.toString().length == Constants.mobileNumberValidCount) {
                        txtMobileNumber.text = amount.toString().formatPhoneNumber()
                    } else {
                        if (amount != 0L) {
                            txtMobileNumber.text = amount.toString()
                        }
                    }
                }
            }
            val dialogListener = object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                override fun onCloseDialog() {
                    hidePhonenumberView()
                }

                override fun onSaveClicked() {
                    phoneNumberEnterView?.onEnterClicked()
                }
            }
            phoneNumberEnterView =
                MPCDSAmountEnterView(
                    localizedString(R.string.enter_phone_number),
                    MPAmountPadType.PHONE_NUMBER,
                    null,
                    Constants.mobileNumberValidCount.toDouble(),
                    null,
                    ctx,
                    amountListener,
                    dialogListener
                )
            this.addView(phoneNumberEnterView)
        }

        phoneNumberEnterView?.let { show(it) }
        this.setLayoutParams()
    }

    private fun hidePhonenumberView() {
        // Re-enables the form before removing the overlay. Setting the reference to null makes the
        // next tap build a new phone keypad.
        setAllEnabled(this, true)
        phoneNumberEnterView?.let { hide(it) }
        this.removeView(phoneNumberEnterView)
        phoneNumberEnterView = null
        this.setLayoutParams()
    }

    private fun hideKeyPadView() {
        setAllEnabled(this, true)
        alphaNumericKeyPad?.let { hide(it) }
        // removeView is called even when the keypad is already null, which happens when hide runs
        // twice.
        this.removeView(alphaNumericKeyPad)
        alphaNumericKeyPad = null
        this.setLayoutParams()
    }

    private fun testDemo() {
        if (isRegister != true) {
            Handler(Looper.getMainLooper()).postDelayed({
                this.listener.showRegisterForm()
            }, 2000)
        } else {
            this.showAlphaNumericKeyView(
                MPAmountPadType.ALPHANUMERIC, txtEmailAddress,
                localizedString(R.string.email_address)
            )
        }
    }

    private fun testDemoPhone() {
        if (phoneNumberEnterView != null && phoneNumberEnterView?.visibility == View.VISIBLE) {
            phoneNumberEnterView?.testDemo()
        } else {
            this.testDemo()
        }
    }

    /**
     * Checks fields top to bottom and returns at the first failure, so only one new error is shown
     * per Continue press. Errors on fields that pass are cleared.
     */
    private fun validateFields() {
        // Formatting characters are stripped first, so a formatted number and its raw digits
        // validate and store the same way.
        val phoneNumbere = txtMobileNumber.text.getOnlyNumericDigits()

        if (isRegister == true) {
            // A first name made only of spaces trims to empty and is rejected.
            if(txtFirstName.text.trim().trim().isEmpty()) {
                this.txtFirstName.textInputLayout.error = localizedString(R.string.please_enter_first_name)
                return
            } else {
                this.txtFirstName.textInputLayout.error = null
            }

            if (phoneNumbere.trim().trim().isEmpty()) {
                this.txtMobileNumber.textInputLayout.error = localizedString(R.string.please_enter_mobile_number)
                return
            } else if (phoneNumbere.isValidMobile().not()) {
                this.txtMobileNumber.textInputLayout.error = localizedString(R.string.please_enter_valid_phone_number)
                return
            } else {
                this.txtMobileNumber.textInputLayout.error = null
            }

            if(MPCommonFunctions.makeEmailRequiredForCustomerSignupOnCDS == 1) {
                // isBlank also rejects an email made only of whitespace when the email is
                // required.
                if (txtEmailAddress.text.isBlank()) {
                    this.txtEmailAddress.textInputLayout.error =
                        localizedString(R.string.please_enter_email)
                    return
                }
            }

            // An optional email may be left empty, but any email that is entered must pass
            // isValidEmail.
            if (txtEmailAddress.text.isNotEmpty() && !txtEmailAddress.text.isValidEmail()) {
                this.txtEmailAddress.textInputLayout.error = localizedString(R.string.please_enter_valid_email)
                return
            }

            // Build the customer model and pass it to the listener
            val customer = MPCustomerDM()
            // Names and email are trimmed before storing, and the phone number is stored as digits
            // only.
            customer.firstName = txtFirstName.text.trim()
            customer.lastName = txtLastName.text.trim()
            customer.phoneNo = phoneNumbere
            customer.emailID = txtEmailAddress.text.trim()

            this.listener.onRegisterCustomer(customer)

        } else {
            if (phoneNumbere.trim().trim().isEmpty()) {
                // Login mode also requests focus on the phone field when it fails; register mode
                // only sets the error.
                this.txtMobileNumber.editText.requestFocus()
                this.txtMobileNumber.textInputLayout.error = localizedString(R.string.please_enter_mobile_number)
                return
            } else if (phoneNumbere.isValidMobile().not()) {
                this.txtMobileNumber.editText.requestFocus()
                this.txtMobileNumber.textInputLayout.error = localizedString(R.string.please_enter_valid_phone_number)
                return
            } else {
                this.txtMobileNumber.textInputLayout.error = null
            }

            // Build the customer model and pass it to the listener
            val customer = MPCustomerDM()
            customer.phoneNo = phoneNumbere.trim()

            this.listener.onLoginCustomer(customer)
        }
    }

    /**
     * Only onCloseDialog must be implemented; the other callbacks have empty defaults, so a
     * listener can ignore the actions it does not need.
     */
    interface MPLoginRegisterListener {
        fun onCloseDialog(isRegisterClick: Boolean? = false)
        fun onLoginCustomer(customer: MPCustomerDM) {}
        fun onRegisterCustomer(customer: MPCustomerDM) {}
        fun showRegisterForm() {}
    }

}
