/*
 * Builds a card dialog that shows a payment QR bitmap beside phone and email fields and a send
 * button. It pre-fills those fields from the current order's open check when the check has a
 * positive balance and an SSO auth object exists. Construction creates and styles the views. The
 * host must then give the card layoutParams with a width and call setFrameOfActivityView, which
 * places every child at absolute coordinates; getRequiredHeight gives the matching height. Text
 * watchers turn the tick icons green or gray as the user types. The send button runs its own
 * validation and passes email and phone to handler only when it succeeds.
 */
package com.torsabex.quanticpos.dialogs.paymentlink

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

/**
 * The handler receives the email and phone text exactly as typed, untrimmed, and either one may be
 * empty.
 */
class MPPaymentLinkDialogView(
    private val ctx: Context,
    private val qrBitmap: Bitmap,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val handler: (email: String, phone: String) -> Unit,
): CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Outer container that holds the fixed top bar and the scroll view below it.
     */
    private val contentViewMain: MPBaseView = MPBaseView(ctx)
    private lateinit var contentView: MPBaseView
    lateinit var txtEmail: MPIconTextField
    private lateinit var txtPhoneNo: MPIconTextField
    private lateinit var ivQrCode: AppCompatImageView
    private val btnSend: MaterialButton = MaterialButton(ctx)
    private lateinit var ivLogoValidateEmail: AppCompatTextView
    private lateinit var ivLogoValidatePhone: AppCompatTextView
    /**
     * Both flags are written only by the text watchers and follow the green or gray state of the
     * matching tick icon.
     */
    private var isEmailValid: Boolean = false
    private var isPhoneValid: Boolean = false
    lateinit var scrollView: ScrollView

    init {
        initializeAllView()
    }
    /**
     * The tick labels are added after the text fields so they are drawn on top of them, because
     * later children of a ViewGroup draw above earlier ones.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        // Only contentView scrolls, so the top bar stays fixed above the fields.
        scrollView.addView(contentView)

        txtPhoneNo = MPIconTextField(ctx)
        contentView.addView(txtPhoneNo)

        txtEmail = MPIconTextField(ctx)
        contentView.addView(txtEmail)

        ivLogoValidatePhone = AppCompatTextView(ctx)
        contentView.addView(ivLogoValidatePhone)

        ivLogoValidateEmail = AppCompatTextView(ctx)
        contentView.addView(ivLogoValidateEmail)

        ivQrCode = AppCompatImageView(ctx)
        contentView.addView(ivQrCode)

        contentView.addView(btnSend)

        // Stretches contentView to the scroll view's height when the content is shorter.
        scrollView.isFillViewport = true
        contentViewMain.addView(scrollView)

        addView(contentViewMain)
        // Must run after every lateinit view above has been created, since designActivityView
        // touches each of them.
        designActivityView()

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
    }

    @SuppressLint("SetTextI18n")
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.qr_code_payment))

        ivLogoValidateEmail.setCustomTextSize(R.dimen._13ssp)
        ivLogoValidateEmail.setTextColor(MPTheme.colorGray)
        ivLogoValidateEmail.typeface = MPTheme.fontIcon
        ivLogoValidateEmail.text = localizedString(R.string.icon_circle_tick)
        ivLogoValidateEmail.gravity = Gravity.CENTER
        // Measuring with 0,0 (UNSPECIFIED in both directions) gives a measuredWidth before layout,
        // which the padding code below needs.
        ivLogoValidateEmail.measure(0, 0)

        ivLogoValidatePhone.setCustomTextSize(R.dimen._13ssp)
        ivLogoValidatePhone.setTextColor(MPTheme.colorGray)
        ivLogoValidatePhone.typeface = MPTheme.fontIcon
        ivLogoValidatePhone.gravity = Gravity.CENTER
        ivLogoValidatePhone.text =  localizedString(R.string.icon_circle_tick)
        ivLogoValidatePhone.measure(0, 0)

        //phone no
        txtPhoneNo.editText.filters = arrayOf(
            InputFilter.LengthFilter(
                Constants.mobileNumberValidCount))
        // The length filter caps input at mobileNumberValidCount characters, so the phone
        // watcher's exact-length check passes only when the field is full.
        txtPhoneNo.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Adds the icon's width plus a small gap to the right padding, so typed text stops before
        // the tick icon that setFrameOfActivityView overlays at the field's right end.
        txtPhoneNo.editText.setPadding(
            txtPhoneNo.editText.paddingLeft,
            txtPhoneNo.editText.paddingTop,
            txtPhoneNo.editText.paddingRight + ivLogoValidatePhone.measuredWidth +
                    MPUtility.kDefaultInternalSmallPadding(),
            txtPhoneNo.editText.paddingBottom
        )
        // Combines the phone input class with the phonetic variation flag as a bitmask.
        txtPhoneNo.textInputType = InputType.TYPE_TEXT_VARIATION_PHONETIC or
                InputType.TYPE_CLASS_PHONE
        txtPhoneNo.placeholderText = ctx.getString(R.string.phone_number)
        txtPhoneNo.textInputLayout.isErrorEnabled = true

        //email
        txtEmail.textInputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        txtEmail.placeholderText = ctx.getString(R.string.email)
        txtEmail.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        txtEmail.textInputLayout.isErrorEnabled = true
        txtEmail.editText.setPadding(
            txtEmail.editText.paddingLeft,
            txtEmail.editText.paddingTop,
            txtEmail.editText.paddingRight + ivLogoValidateEmail.measuredWidth +
                    MPUtility.kDefaultInternalSmallPadding(),
            txtEmail.editText.paddingBottom
        )

        ivQrCode.setImageBitmap(qrBitmap)

        btnSend.text = localizedString(R.string.send)
        btnSend.setCustomTextSize(R.dimen._8ssp)
        btnSend.typeface = MPTheme.boldFont
        btnSend.gravity = Gravity.CENTER
        btnSend.insetTop = 0
        btnSend.insetBottom = 0
        btnSend.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnSend.setTextColor(MPTheme.whiteColor)
        btnSend.backgroundTintList =
            ColorStateList.valueOf(MPTheme.highlightColor)

        btnSend.setPadding(MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding())

        // A tap only validates; handler is reached only if every check in validateFields passes.
        btnSend.setOnClickListener {
            validateFields()
        }

        // set common properties
        contentView.setPadding(0, 0,
            0, MPUtility.kDefaultMediumPadding())
        isFocusable = true
        isFocusableInTouchMode = true
        // useCompatPadding adds inset padding around the card so its shadow fits inside the card's
        // bounds.
        preventCornerOverlap = false
        useCompatPadding = true

        // Pre-filling runs before the watchers are attached, so prefilled values do not trigger
        // them and both icons start gray.
        setDataForScreen()
        setTextChangeListeners()
    }

    private fun setTextChangeListeners() {
        // phone edittext change listener
        txtPhoneNo.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            // Reads and trims the field's own text. The number is valid only when it matches
            // Patterns.PHONE and its trimmed length equals mobileNumberValidCount. Inner spaces
            // are kept, so if the count were 10, "98765 43210" would have length 11 and stay gray.
            override fun afterTextChanged(editable: Editable) {
                val mobileNum = txtPhoneNo.editText.text.toString().trim()
                if (android.util.Patterns.PHONE.matcher(mobileNum) .matches()
                    && mobileNum.length == Constants.mobileNumberValidCount) {
                    ivLogoValidatePhone.setTextColor(MPTheme.colorGreen)
                    isPhoneValid = true
                }
                else {
                    ivLogoValidatePhone.setTextColor(MPTheme.colorGray)
                    isPhoneValid = false
                }
            }
        })

        // email edittext change listener
        txtEmail.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            // Email validity is Patterns.EMAIL_ADDRESS on the trimmed text, with no length rule.
            override fun afterTextChanged(editable: Editable) {
                val strEmail = txtEmail.editText.text.toString().trim()
                if (Patterns.EMAIL_ADDRESS.matcher(strEmail).matches())
                {
                    ivLogoValidateEmail.setTextColor(MPTheme.colorGreen)
                    isEmailValid = true
                }
                else {
                    ivLogoValidateEmail.setTextColor(MPTheme.colorGray)
                    isEmailValid = false
                }
            }
        })
    }

    /**
     * Each nested check has to pass before anything is filled: an order exists, its current check
     * exists, the check is not closed, the balance is positive and an SSO auth object exists. If
     * any check fails, both fields keep whatever they already hold.
     */
    private fun setDataForScreen() {
        val order = MPAddOrderManager.getCurrentOrder()
        var strCustEmail = ""
        var strCustPhoneNo = ""
        if (order != null) {
            val currentCheckID = MPAddOrderManager.currentCheckID
            // A null current check ID is looked up as an empty string rather than skipping the
            // lookup.
            val currentCheck = MPAddOrderManager.getCheckFromOrder(order, currentCheckID ?: "")
            if (currentCheck != null) {
                // Only isClosed equal to 1 counts as closed; any other value lets pre-filling
                // continue.
                if (currentCheck.isClosed != 1) {

                    // A null balance is treated as 0.0, so it blocks pre-filling just as a zero
                    // balance does.
                    if ((currentCheck.balanceAmount ?: 0.0) > 0.0 && MPSSOManager.getSSOAuthObject() != null) {
                        // The order's phone is the fallback. A saved customer's phone replaces it
                        // only when getPhoneNumberFromCustomer returns non-null.
                        strCustPhoneNo = order.custPhoneNum.orEmpty()

                        // Only the first element of the returned pair, the customer ID, is used
                        // here.
                        val customerID = MPAddOrderManager.getCustomerIDFromOrderCheck(order, currentCheckID ?: "").first
                        if (!customerID.isNullOrEmpty()) {
                            val customerDoc = CouchbaseDBHelper.getCustomerIfSaved(customerID)
                            if (customerDoc != null) {
                                strCustPhoneNo =
                                    MPCommonFunctions.getPhoneNumberFromCustomer(customerDoc)
                                        ?: strCustPhoneNo
                                // The email comes only from a saved customer document, so without
                                // one the email field is set to empty.
                                strCustEmail = customerDoc.email1.orEmpty()
                            }
                        }

                        txtPhoneNo.text = strCustPhoneNo
                        txtEmail.text = strCustEmail
                    }
                }
            }
        }
    }

    /**
     * Reads layoutParams.width, so the caller must assign layoutParams with the final width before
     * calling this. Children are placed with explicit x, y, width and height values rather than
     * relative constraints.
     */
    fun setFrameOfActivityView() {
        var width = layoutParams.width
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width)

        // The QR image is a square 35% of the card width; for example, a width of 1000 gives 350
        // by 350.
        val qrWidth = (width * 0.35).roundToInt()

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The scroll view starts just below the top bar and is given no explicit height.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), width)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width)


        var viewX = MPUtility.kDefaultExtraSmallMediumPadding()
        var viewY = MPUtility.kDefaultInternalSmallPadding()
        var viewW = qrWidth
        var viewH = qrWidth

        ivQrCode.layoutParams = MPUtility.getConstraintLayoutParam(viewX, viewY, viewW, viewH)

        // text fields sit to the right of the QR code
        viewX = qrWidth + MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultMediumPadding()
        // The field x position is saved because viewX is reused for the icon and must be restored
        // for the email field.
        val fieldX = viewX
        // The fields take the rest of the row up to a medium right margin; for example, with width
        // 1000 and viewX 420, the width is 580 minus that padding.
        val viewWidth = width - viewX - MPUtility.kDefaultMediumPadding()

        // The phone field is pushed down by the side padding from the QR code's top.
        viewY += MPUtility.kDefaultSidePadding()
        val phoneY = viewY
        txtPhoneNo.measure(0, 0)
        ivLogoValidatePhone.measure(0, 0)
        viewW = viewWidth
        viewH = txtPhoneNo.measuredHeight
        txtPhoneNo.layoutParams = MPUtility.getConstraintLayoutParam(viewX, viewY, viewW, viewH)
        txtPhoneNo.setFrameOfView()
        // Right-aligns the icon inside the field: card width minus icon width minus the field's
        // right margin minus the small gap, which matches the space reserved by the right padding
        // set earlier.
        viewX = width - ivLogoValidatePhone.measuredWidth - MPUtility.kDefaultMediumPadding() - MPUtility.kDefaultInternalSmallPadding()
        // The y position comes from MPUtility.centerOriginByViewV for the field and icon, then
        // moves up by the extra-small-medium padding.
        viewY = MPUtility.centerOriginByViewV(txtPhoneNo, ivLogoValidatePhone) - MPUtility.kDefaultExtraSmallMediumPadding()
        viewW = ivLogoValidatePhone.measuredWidth
        viewH = ivLogoValidatePhone.measuredHeight
        ivLogoValidatePhone.layoutParams = MPUtility.getConstraintLayoutParam(viewX, viewY, viewW, viewH)

        viewX = fieldX
        // The email field starts directly under the phone field, with no gap.
        viewY = phoneY + txtPhoneNo.measuredHeight
        val emailY = viewY
        txtEmail.measure(0, 0)
        ivLogoValidateEmail.measure(0, 0)
        viewW = viewWidth
        viewH = txtEmail.measuredHeight
        txtEmail.layoutParams = MPUtility.getConstraintLayoutParam(viewX, viewY, viewW, viewH)
        txtEmail.setFrameOfView()
        viewX = width - ivLogoValidateEmail.measuredWidth - MPUtility.kDefaultMediumPadding() - MPUtility.kDefaultInternalSmallPadding()
        viewY = MPUtility.centerOriginByViewV(txtEmail, ivLogoValidateEmail) - MPUtility.kDefaultExtraSmallMediumPadding()
        viewW = ivLogoValidateEmail.measuredWidth
        viewH = ivLogoValidateEmail.measuredHeight
        ivLogoValidateEmail.layoutParams = MPUtility.getConstraintLayoutParam(viewX, viewY, viewW, viewH)

        // The send button sits directly under the email field and is right-aligned to the same
        // medium margin as the fields.
        viewY = emailY + txtEmail.measuredHeight
        btnSend.measure(0, 0)
        viewX = width - btnSend.measuredWidth - MPUtility.kDefaultMediumPadding()
        viewW = btnSend.measuredWidth
        viewH = btnSend.measuredHeight
        btnSend.layoutParams = MPUtility.getConstraintLayoutParam(viewX, viewY, viewW, viewH)
    }

    /**
     * The checks run in a fixed order and return at the first error, focusing the failing field.
     * It uses the isValidEmail and isValidMobile extensions, not the watchers' patterns, so the
     * tick colour plays no part here.
     */
    private fun validateFields() {

        // Both fields empty shows the error on the email field only, although a phone number alone
        // would be accepted.
        if (txtEmail.text.isEmpty() && txtPhoneNo.text.isEmpty()) {
            txtEmail.textInputLayout.setError("Please enter email")
            txtEmail.textInputLayout.requestFocus()
            return
        }
        // An empty email is allowed here as long as the phone number is filled in.
        if (txtEmail.text.isNotEmpty() && txtEmail.text.isValidEmail() == false) {
            txtEmail.textInputLayout.setError("Please enter valid email")
            txtEmail.textInputLayout.requestFocus()
            return
        }
        // The email error is cleared before the phone check, so a previous email error disappears
        // even when the phone then fails.
        txtEmail.textInputLayout.setError(null)

        // An empty phone skips validation entirely and is passed to handler as an empty string.
        if (txtPhoneNo.text.isNotEmpty()) {
            if (txtPhoneNo.text.isValidMobile() == false) {
                txtPhoneNo.textInputLayout.setError(localizedString(R.string.please_enter_valid_phone_number))
                txtPhoneNo.textInputLayout.requestFocus()
                return
            }
        }
        txtPhoneNo.textInputLayout.setError(null)

        // Passes the raw texts without trimming, in email-then-phone order to match handler's
        // parameters.
        handler(txtEmail.text, txtPhoneNo.text)
    }

    /**
     * Adds up the same vertical stack that setFrameOfActivityView lays out: small top padding, the
     * top bar plus side padding, the phone field, the email field, the button, and a medium bottom
     * padding.
     */
    fun getRequiredHeight(fullWidth: Int): Int {
        var viewY = MPUtility.kDefaultInternalSmallPadding()

        viewY += vwTopBar.getRequiredHeight() + MPUtility.kDefaultSidePadding()

        // These measures use UNSPECIFIED specs, so the resulting heights do not depend on the
        // width passed in.
        txtPhoneNo.measure(0, 0)
        ivLogoValidatePhone.measure(0, 0)
        viewY += txtPhoneNo.measuredHeight

        txtEmail.measure(0, 0)
        ivLogoValidateEmail.measure(0, 0)
        viewY += txtEmail.measuredHeight

        btnSend.measure(0, 0)
        viewY += btnSend.measuredHeight

        return viewY + MPUtility.kDefaultInternalMediumPadding()
    }
}
