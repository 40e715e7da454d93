/*
 * Builds a share form with a top bar, phone and email fields and a send button; on tap it
 * validates what was typed and passes both strings to the caller's handler. Views are created and
 * styled once in init, but get positions only when setFrameOfActivityView runs, which needs this
 * view's layout params set first. getRequiredHeight lets the caller size the dialog from measured
 * child heights. setEmailPhoneWithDelay prefills the fields from the current order and its saved
 * customer, then lays the form out again.
 */
package com.torsabex.quanticpos.dialogs.invoice.share

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The handler gets the phone text first and the email text second, and is called only after
 * validation passes; listenersTopBar goes straight to the top bar.
 */
class MPInvoiceShareDialogView(private val ctx: Context, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener, private val handler: (phoneNo: String, email: String) -> Unit) : MPBaseView(ctx)
{
    lateinit var scrollView: ScrollView
    lateinit var contentView: MPBaseView
    private lateinit var txtEmail: MPIconTextField
    private lateinit var txtPhoneNo: MPIconTextField

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var btnDone: MaterialButton

    init
    {
        initializeAllView()
    }

    private fun initializeAllView()
    {
        // The fields and button go inside contentView, which is wrapped in scrollView, while the
        // top bar is added to this view directly so it stays fixed above the scrolling form.
        scrollView = ScrollView(ctx)

        contentView = MPBaseView(ctx)
        txtEmail = MPIconTextField(ctx)
        contentView.addView(txtEmail)

        txtPhoneNo = MPIconTextField(ctx)
        contentView.addView(txtPhoneNo)

        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        btnDone = MaterialButton(ctx)
        contentView.addView(btnDone)

        this.scrollView.addView(contentView)
        addView(scrollView)

        // Error mode is switched on up front so the click handler can later show or clear error
        // text under each field.
        txtPhoneNo.textInputLayout.isErrorEnabled = true
        txtEmail.textInputLayout.isErrorEnabled = true

        // The length filter caps typed phone input at Constants.mobileNumberValidCount characters.
        txtPhoneNo.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constants.mobileNumberValidCount))
        // Phone class with variation bits 0xC0
        txtPhoneNo.setTextInputType(195)
        txtPhoneNo.setPlaceholderText(ctx.getString(R.string.phone_number))

        txtEmail.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        txtEmail.setPlaceholderText(ctx.getString(R.string.email_address_comma_separated))

        btnDone.setCustomTextSize(R.dimen._8ssp)
        btnDone.setTextColor(MPTheme.whiteColor)
        btnDone.setTypeface(MPTheme.regularFont)
        btnDone.text = resources.getString(R.string.send)
        btnDone.setCornerRadius(customSizeDimens(R.dimen._2sdp).toInt())
        btnDone.isAllCaps = false
        btnDone.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        btnDone.insetTop = 0
        btnDone.insetBottom = 0
        btnDone.setPadding(MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding())

        vwTopBar.setTitleForHeader(ctx.getString(R.string.share))

        btnDone.setOnClickListener {
            // Only when both fields are empty does a toast appear; one filled field is enough to
            // go on.
            if(txtPhoneNo.text.isEmpty())
            {
                if(txtEmail.text.isEmpty())
                {
                    QMessage.showToast("Enter phone no or email id")
                    return@setOnClickListener
                }
            }

            // The phone is checked before the email, so with both invalid only the phone error
            // shows and focus goes to the phone field.
            if(txtPhoneNo.text.isNotEmpty())
            {
                if(!txtPhoneNo.text.isValidMobile())
                {
                    txtPhoneNo.textInputLayout.error = "Enter valid phone no"
                    txtPhoneNo.textInputLayout.requestFocus()
                    return@setOnClickListener
                }
            }
            // This is reached only when the phone is empty or valid, clearing an earlier phone
            // error even if the email check below then fails.
            txtPhoneNo.textInputLayout.error = null

            if(txtEmail.text.isNotEmpty())
            {
                if(!txtEmail.text.isValidEmail())
                {
                    txtEmail.textInputLayout.error = "Enter valid email id"
                    txtEmail.textInputLayout.requestFocus()
                    return@setOnClickListener
                }
            }
            txtEmail.textInputLayout.error = null

            // Both values are passed as typed, with no trimming or reformatting.
            val intPhoneNum = txtPhoneNo.text
            handler(intPhoneNum, txtEmail.text)
        }

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())
        setBackgroundColor(MPTheme.whiteColor)
    }

    fun setFrameOfActivityView()
    {
        // The caller must have set layoutParams on this view, since its width drives every child's
        // frame.
        val containerWidth: Int = this.layoutParams.width

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, containerWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        txtEmail.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        txtPhoneNo.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)

        // The scroll view starts just below the top bar, at the top bar's required height.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), containerWidth)

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, containerWidth)

        val contentViewWidth = containerWidth

        var yOrigin = MPUtility.kDefaultMediumPadding()
        var xOrigin = MPUtility.kDefaultMediumPadding()

        // Each field is inset by medium padding on both sides: with a 400 px container and 16 px
        // padding, x is 16 and width is 368.
        var width = contentViewWidth - MPUtility.kDefaultMediumPadding() * 2
        txtPhoneNo.layoutParams = MPUtility.getConstraintLayoutParam(xOrigin, yOrigin, width, txtPhoneNo.measuredHeight)
        txtPhoneNo.setFrameOfView()
        // Each row moves the next one down by its measured height plus extra-small padding.
        yOrigin += txtPhoneNo.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        width = contentViewWidth - MPUtility.kDefaultMediumPadding() * 2
        txtEmail.layoutParams = MPUtility.getConstraintLayoutParam(xOrigin, yOrigin, width, txtEmail.measuredHeight)
        txtEmail.setFrameOfView()
        yOrigin += txtEmail.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        btnDone.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // The button keeps its measured size and is centred horizontally in the content width.
        xOrigin = MPUtility.centerOrigin(contentViewWidth, btnDone.measuredWidth)
        btnDone.layoutParams = MPUtility.getConstraintLayoutParam(xOrigin, yOrigin, btnDone.measuredWidth, btnDone.measuredHeight)
    }

    fun getRequiredHeight(): Int
    {
        txtPhoneNo.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        txtEmail.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnDone.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)

        // The sum is built from fresh measurements of the fields and button plus the top bar's own
        // required height.
        var height = txtEmail.measuredHeight
        height += txtEmail.measuredHeight
        height += btnDone.measuredHeight
        height += vwTopBar.getRequiredHeight()
        // This adds two extra-small gaps, three medium paddings and one more extra-small gap on
        // top of the view heights.
        height += MPUtility.kDefaultExtraSmallPadding() * 2 + MPUtility.kDefaultMediumPadding() * 3 + MPUtility.kDefaultExtraSmallPadding()
        return height
    }

    fun setEmailPhoneWithDelay() {
        val cbOrder = MPAddOrderManager.currentOrder
        if (cbOrder != null) {
            // The order's own phone number is the fallback when no saved customer supplies one.
            var intPhoneNum = cbOrder.custPhoneNum ?: ""
            var strEmail = ""

            // The customer ID is resolved from the current check ID, else the order's customer ID,
            // else an empty string.
            val (customerID, _) = MPAddOrderManager.getCustomerIDFromOrderCheck(cbOrder, MPAddOrderManager.currentCheckID ?: cbOrder.customerID ?: "")
            if (!customerID.isNullOrEmpty()) {
                val cbCustomer = CouchbaseDBHelper.getCustomerIfSaved(customerID)
                if (cbCustomer != null) {
                    // A customer phone number replaces the order's only when the lookup returns
                    // non-null.
                    intPhoneNum = MPCommonFunctions.getPhoneNumberFromCustomer(cbCustomer) ?: intPhoneNum
                    if (cbCustomer.email1.isNotEmpty()) {
                        strEmail = cbCustomer.email1
                    }
                }
            }

            if (strEmail.isNotEmpty()) {
                txtEmail.setText(strEmail)
            }

            if (intPhoneNum.isNotEmpty()) {
                txtPhoneNo.setText(intPhoneNum)
            }

            // Layout is redone only when at least one field was filled.
            if (strEmail.isNotEmpty() || intPhoneNum.isNotEmpty()) {
                setFrameOfActivityView()
            }
        }
    }
}
