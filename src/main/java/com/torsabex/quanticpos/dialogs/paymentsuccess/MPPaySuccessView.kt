/*
 * Builds, in code, the receipt dialog shown after a payment: a card with a top bar, a scrolling
 * area that offers merchant, customer and combined print copies plus optional email and
 * text-message fields with a send button, and a fixed "no thanks" row at the bottom. Construction
 * creates the view tree, wires the print buttons and styles the children. Configuration values
 * read once at construction decide which sections appear. The host then calls updateUiWithOrder,
 * which stores the order, shows any balance due, prefills the contact fields from the saved
 * customer and finally runs the manual layout pass. User actions go to PaySuccessListener: print
 * requests, send requests after validation, and closing.
 */
package com.torsabex.quanticpos.dialogs.paymentsuccess

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.PaySuccessListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.Constants.mobileNumberValidCount
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.dialogCornerRadius
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.isRunningOnA60
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultSidePadding
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The constructor takes listeners instead of the (Context, AttributeSet) pair, so the view can
 * only be created from code and never inflated from XML; the lint warning about that is
 * suppressed.
 */
@SuppressLint("ViewConstructor")
class MPPaySuccessView(
    private val ctx: Context,
    private val listeners: PaySuccessListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {
    /**
     * Header bar created in initializeAllView with topBarListener; its requiredHeight sets where
     * the scroll area begins.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * True only when the configuration value is exactly 1, so the phone field is off by default;
     * it is read once, so a configuration change needs a new view.
     */
    private val showPhoneNumber =
        MPConfigurationManager.getConfigurationIntValueForKey("showTextMessageOptionForReceipt", 0) == 1
    /**
     * Inverted flag: email is shown unless this key is set to something other than 0, so the email
     * field is on by default.
     */
    private val showEmail =
        MPConfigurationManager.getConfigurationIntValueForKey("disableEmailOptionForReceipt", 0) == 0
    /**
     * Border thickness, used as the height of the separator line behind the OR label.
     */
    private val border = kDefaultBorderWidth()
    private lateinit var contentView: MPBaseView
    /**
     * Chooses TRIPLE instead of BOTH for the combined print button and picks the matching button
     * label in setViewAttrs; it is set once here and never reassigned in this class.
     */
    private var enable3ReceiptCopies = MPConfigurationManager.getConfigurationIntValueForKey("print3Copies", 0) == 1
    private lateinit var ivLogoCustomer: AppCompatTextView
    private lateinit var separator1: MPBaseView
    private val tvTitle = AppCompatTextView(ctx)
    private lateinit var ivLogoMerchant: AppCompatTextView
    private val tvOR = AppCompatTextView(ctx)
    private lateinit var btnCustomerCopy: MaterialButton
    private lateinit var btnMerchantCopy: MaterialButton
    private lateinit var btnBothCopy: MaterialButton
    private lateinit var ivLogoBothCopy: AppCompatTextView
    private lateinit var ivLogoNoThanks: AppCompatTextView
    private lateinit var tvNoThanks: AppCompatTextView
    private lateinit var txtEmail: MPIconTextField
    private lateinit var txtPhoneNo: MPIconTextField
    private val btnSend = MaterialButton(ctx)
    /**
     * Container for the email and phone fields and the send button; hidden when both options are
     * off.
     */
    private val receiptView = MPBaseView(ctx)
    /**
     * Container for the print-copy buttons, their icons, the title, the OR label and the
     * separator; hidden when disablePrintOnReceiptPopup is 1.
     */
    private val copyView = MPBaseView(ctx)
    private lateinit var scrollView: ScrollView
    private lateinit var tvBalanceTxt: AppCompatTextView
    /**
     * Its checkID is the first choice when looking up which check's customer to prefill.
     */
    private var currentPayment: CBPayment? = null
    /**
     * Root layout inside the card. It holds the top bar, the scroll view and the no-thanks row, so
     * that row stays fixed outside the scrolling part.
     */
    private val contentViewMain = MPBaseView(ctx)
    private var currentOrder: CBOrder? = null
    private var transactionDetail : CBTransactionDetail? = null

    /**
     * Order matters: initializeAllView assigns the lateinit children that initControls and
     * setViewAttrs then use, and touching them earlier would throw
     * UninitializedPropertyAccessException.
     */
    init {
        initializeAllView()
        initControls()
        setViewAttrs()
    }

    /**
     * Builds the hierarchy card → contentViewMain → (top bar, scrollView → contentView →
     * receiptView, copyView, balance text) plus the no-thanks text and icon; sizes and positions
     * are assigned later in setFrameOfActivityView.
     */
    private fun initializeAllView() {
        scrollView = ScrollView(ctx)
        contentView = MPBaseView(ctx)
        separator1 = MPBaseView(ctx)
        copyView.addView(separator1)
        txtEmail = MPIconTextField(ctx)
        receiptView.addView(txtEmail)
        txtPhoneNo = MPIconTextField(ctx)
        receiptView.addView(txtPhoneNo)
        btnCustomerCopy = MaterialButton(ctx)
        copyView.addView(btnCustomerCopy)
        btnMerchantCopy = MaterialButton(ctx)
        copyView.addView(btnMerchantCopy)
        btnBothCopy = MaterialButton(ctx)
        copyView.addView(btnBothCopy)
        receiptView.addView(btnSend)
        ivLogoBothCopy = AppCompatTextView(ctx)
        copyView.addView(ivLogoBothCopy)
        ivLogoMerchant = AppCompatTextView(ctx)
        copyView.addView(ivLogoMerchant)
        copyView.addView(tvTitle)
        copyView.addView(tvOR)
        ivLogoCustomer = AppCompatTextView(ctx)
        copyView.addView(ivLogoCustomer)
        tvNoThanks = AppCompatTextView(ctx)
        // Added to contentViewMain rather than to the scroll content, so the close row never
        // scrolls away.
        contentViewMain.addView(tvNoThanks)
        tvBalanceTxt = AppCompatTextView(ctx)
        ivLogoNoThanks = AppCompatTextView(ctx)
        contentViewMain.addView(ivLogoNoThanks)
        contentView.addView(receiptView)
        contentView.addView(copyView)
        // The balance text sits directly in contentView, so its visibility does not depend on
        // copyView or receiptView.
        contentView.addView(tvBalanceTxt)
        scrollView.addView(contentView)
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)
        contentViewMain.addView(scrollView)
        addView(contentViewMain)
    }

    /**
     * Checks the visible fields and stops at the first problem with a toast, sending nothing.
     * Example with both options on: both fields empty hits the first branch. A bad email such as
     * "abc" plus a valid phone hits the fourth branch, so the SMS is not sent either. An empty
     * email plus a valid phone passes every branch and only the SMS goes out.
     */
    private fun validate() {
        when {
            (showEmail && txtEmail.text.isEmpty()) && (showPhoneNumber && txtPhoneNo.text.isEmpty()) -> {
                QMessage.showToast(localizedString(R.string.please_enter_email_phone_number))
                return
            }
            (showEmail && !showPhoneNumber) && txtEmail.text.isEmpty() -> {
                QMessage.showToast(localizedString(R.string.please_enter_valid_email))
                return
            }
            (showPhoneNumber && !showEmail) && txtPhoneNo.text.isEmpty() -> {
                QMessage.showToast(localizedString(R.string.please_enter_valid_phone_number))
                return
            }
            // A non-empty field that fails the format check blocks both sends, including the
            // other, valid field.
            showEmail && (txtEmail.text.isNotEmpty() && !txtEmail.text.isValidEmail()) -> {
                QMessage.showToast(localizedString(R.string.please_enter_valid_email))
                return
            }
            showPhoneNumber && (txtPhoneNo.text.isNotEmpty() && !txtPhoneNo.text.isValidMobile()) -> {
                QMessage.showToast(localizedString(R.string.please_enter_valid_phone_number))
                return
            }
        }
        // Both receipts are sent when both fields are filled in
        if (showPhoneNumber && txtPhoneNo.text.isNotEmpty()) listeners.onSendSmsReceipt(txtPhoneNo.text)
        if (showEmail && txtEmail.text.isNotEmpty()) listeners.onSendEmailReceipt(txtEmail.text)
    }

    /**
     * The print buttons call the listener directly with no validation; the combined button's copy
     * kind follows enable3ReceiptCopies.
     */
    private fun initControls() {
        btnCustomerCopy.setOnClickListener { listeners.onPrintReceipt(MPPrintCopy.CUSTOMER) }
        btnMerchantCopy.setOnClickListener { listeners.onPrintReceipt(MPPrintCopy.MERCHANT) }
        btnBothCopy.setOnClickListener { listeners.onPrintReceipt(if(!enable3ReceiptCopies) MPPrintCopy.BOTH else MPPrintCopy.TRIPLE) }
    }

    /**
     * Manual layout pass. It requires layoutParams already set on this card with concrete width
     * and height, because both are read as the available size. Children are measured with
     * measure(0, 0), an unspecified spec, so each gets its natural size, and each is then given a
     * computed left, top, width and height. Items in the scroll content are stacked top to bottom
     * by carrying a running top offset.
     */
    fun setFrameOfActivityView() {
        val parentW = layoutParams.width
        val parentH = layoutParams.height
        contentViewMain.layoutParams = getFrameLayoutParam(0, 0, parentW, parentH)
        // Inset on each side, twice the default side padding; for example, a side padding of 20
        // gives 40.
        val padding = kDefaultSidePadding() * 2
        vwTopBar.layoutParams = getConstraintLayoutParam(0, 0, parentW, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Measured up front because their measuredHeight is used when they are placed in the
        // receipt block below.
        txtEmail.measure(0, 0)
        txtPhoneNo.measure(0, 0)

        btnCustomerCopy.measure(0, 0)
        ivLogoCustomer.measure(0, 0)
        ivLogoNoThanks.measure(0, 0)
        tvNoThanks.measure(0, 0)
        tvTitle.measure(0, 0)
        btnMerchantCopy.measure(0, 0)

        val topPadding = vwTopBar.requiredHeight
        // The scroll area fills what is left under the top bar, minus the no-thanks row that is
        // placed at the very bottom.
        val scrollViewH = parentH - vwTopBar.requiredHeight

        scrollView.layoutParams = getConstraintLayoutParam(0, topPadding, parentW, scrollViewH - tvNoThanks.measuredHeight)
        val contentViewHeight = parentH - vwTopBar.requiredHeight - tvNoThanks.measuredHeight
        contentView.layoutParams = getFrameLayoutParam(0, 0, parentW, contentViewHeight)
        val paddingDefault = kDefaultInternalSmallPadding()
        // Balance due is right-aligned against the inset: its left edge is parentW - padding minus
        // its own width.
        if(tvBalanceTxt.visibility == View.VISIBLE) {
            tvBalanceTxt.measure(0, 0)
            tvBalanceTxt.layoutParams = getConstraintLayoutParam((parentW - padding) - tvBalanceTxt.measuredWidth, paddingDefault, tvBalanceTxt.measuredWidth, tvBalanceTxt.measuredHeight)
        }
        tvTitle.layoutParams = getConstraintLayoutParam(padding, paddingDefault, tvTitle.measuredWidth, tvTitle.measuredHeight)

        // Running top offset for the scroll content, starting below the title; each visible
        // section moves it down.
        var contentTopPadding = (paddingDefault + (tvTitle.measuredHeight + kDefaultExtraSmallMediumPadding()))
        val contentParentWidth = parentW - (padding * 2)
        // Width of each print button: half of the inner width after two small gaps. Example:
        // parentW 1000 and padding 40 give contentParentWidth 920, and with a gap of 10 this is
        // (920 - 20) / 2 = 450.
        val maxContentWidth = (contentParentWidth - (kDefaultExtraSmallMediumPadding() * 2)) / 2

        if(copyView.visibility == View.VISIBLE) {
            copyView.layoutParams = getConstraintLayoutParam(0, 0, parentW)
            // Merchant copy goes on the left and customer copy to its right. With the numbers
            // above and a small padding of 8, customerCopyLeft = 40 + 450 + 8 = 498.
            btnMerchantCopy.layoutParams = getConstraintLayoutParam(padding, contentTopPadding, maxContentWidth, btnMerchantCopy.measuredHeight)
            ivLogoMerchant.measure(0, 0)
            // The icon is drawn over the left end of the button and aligned vertically with it
            // through centerOriginByViewV.
            ivLogoMerchant.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding() + padding, centerOriginByViewV(btnMerchantCopy, ivLogoMerchant), ivLogoMerchant.measuredWidth, ivLogoMerchant.measuredHeight)
            ivLogoBothCopy.measure(0, 0)
            ivLogoCustomer.measure(0, 0)
            btnCustomerCopy.measure(0, 0)
            btnBothCopy.measure(0, 0)
            val customerCopyLeft = padding + (maxContentWidth) + (kDefaultInternalSmallPadding())
            btnCustomerCopy.layoutParams = getConstraintLayoutParam(customerCopyLeft, contentTopPadding, maxContentWidth, btnCustomerCopy.measuredHeight)
            ivLogoCustomer.layoutParams = getConstraintLayoutParam(customerCopyLeft + (kDefaultInternalSmallPadding()), centerOriginByViewV(btnCustomerCopy, ivLogoCustomer), ivLogoCustomer.measuredWidth, ivLogoCustomer.measuredHeight)
            // The OR label goes under the two buttons, centered horizontally. The separator spans
            // the inner width at the label's vertical position, so the label sits on the line.
            val topOR = contentTopPadding + (btnCustomerCopy.measuredHeight + kDefaultInternalSmallPadding())
            tvOR.measure(0, 0)
            tvOR.layoutParams = getConstraintLayoutParam(centerOrigin(parentW, tvOR.measuredWidth), topOR, tvOR.measuredWidth, tvOR.measuredWidth)
            separator1.layoutParams = getConstraintLayoutParam(padding, centerOriginByViewV(tvOR, separator1), contentParentWidth, border)
            // The combined-copy button sits under the OR label, centered, with the same width as
            // each half-row button.
            val bothCopyTop = topOR + (tvOR.measuredHeight + kDefaultInternalSmallPadding())
            val bothCopyLeft = centerOrigin(parentW, maxContentWidth)
            btnBothCopy.layoutParams = getConstraintLayoutParam(bothCopyLeft, bothCopyTop, maxContentWidth, btnBothCopy.measuredHeight)
            ivLogoBothCopy.layoutParams = getConstraintLayoutParam(bothCopyLeft + (kDefaultInternalSmallPadding()), centerOriginByViewV(btnBothCopy, ivLogoBothCopy), ivLogoBothCopy.measuredWidth, ivLogoBothCopy.measuredHeight)
            // Moved past the copy block so the receipt block starts below it; when copyView is not
            // visible, the receipt block starts right under the title.
            contentTopPadding = bothCopyTop + (btnBothCopy.measuredHeight + kDefaultInternalSmallPadding())
        }
        if(receiptView.visibility == View.VISIBLE) {
            // Fields inside receiptView use their own top offset, starting at the small padding
            // and stacking the phone field first, then email.
            receiptView.layoutParams = getConstraintLayoutParam(padding, contentTopPadding + kDefaultInternalSmallPadding(), contentParentWidth)
            var topPadding = kDefaultInternalSmallPadding()
            if (showPhoneNumber) {
                // Send is shown only when at least one input is enabled; setViewAttrs hides it at
                // first.
                btnSend.show()
                txtPhoneNo.layoutParams = getConstraintLayoutParam(kDefaultInternalMediumPadding(), topPadding, contentParentWidth - (kDefaultInternalMediumPadding() * 2), txtPhoneNo.measuredHeight)
                txtPhoneNo.setFrameOfView()
                // Example: a small padding of 8 and field heights of 100 put the phone field at 8,
                // the email field at 116 and the send button at 224.
                topPadding += (txtPhoneNo.measuredHeight + (kDefaultInternalSmallPadding()))
            }
            topPadding += if (showEmail) {
                btnSend.show()
                txtEmail.layoutParams =
                    getConstraintLayoutParam(kDefaultInternalMediumPadding(), topPadding, contentParentWidth - (kDefaultInternalMediumPadding() * 2), txtEmail.measuredHeight)
                txtEmail.setFrameOfView()
                (txtEmail.measuredHeight + (kDefaultInternalSmallPadding()))
            } else {
                // Without the email field, a medium gap is added instead before the send button.
                kDefaultInternalMediumPadding()
            }
            if(btnSend.visibility == View.VISIBLE) {
                btnSend.measure(0, 0)
                btnSend.layoutParams = getConstraintLayoutParam(centerOrigin(contentParentWidth, btnSend.measuredWidth), topPadding, btnSend.measuredWidth, btnSend.measuredHeight)
            }
        }
        // Skipped when isRunningOnA60() is true, so this method does not position the close row
        // there.
        if(!isRunningOnA60()) {
            // Despite the names, these are left positions: the text is shifted right by the icon
            // width, and the icon is placed to its left with a small gap. Example: a centered left
            // of 400, a 40-px icon and a gap of 8 put the text at 440 and the icon at 392.
            val noThanksWidth = centerOrigin(parentW, tvNoThanks.measuredWidth)
            val ivNoThanksWidth = noThanksWidth + ivLogoNoThanks.measuredWidth
            // Top is parentH minus the text height, which pins the row to the card's bottom edge
            // below the scroll area.
            tvNoThanks.layoutParams = getConstraintLayoutParam(ivNoThanksWidth, parentH - tvNoThanks.measuredHeight, tvNoThanks.measuredWidth, tvNoThanks.measuredHeight)
            ivLogoNoThanks.layoutParams = getConstraintLayoutParam(ivNoThanksWidth - (ivLogoNoThanks.measuredWidth) - (kDefaultInternalSmallPadding()), centerOriginByViewV(tvNoThanks, ivLogoNoThanks), ivLogoNoThanks.measuredWidth, ivLogoNoThanks.measuredHeight)
        }
    }

    /**
     * Entry point after a payment. It stores the order, payment and transaction detail, sets the
     * header to the reference and order numbers, and shows the balance of the check whose checkID
     * matches. Layout runs last because the balance text's visibility changes the layout.
     */
    fun updateUiWithOrder(currentOrder: CBOrder?, currentPayment: CBPayment?, checkID : String, transactionDetail: CBTransactionDetail?) {
        this.currentOrder = currentOrder
        this.currentPayment = currentPayment
        this.transactionDetail = transactionDetail
        vwTopBar.setTitleForHeader(localizedString(R.string.ref) + "#" + currentOrder?.refNumber + ", " + localizedString(R.string.order) + " #" + currentOrder?.orderNumber)
        // With no matching check or no order, check is null; the balance text is shown only when
        // getGreaterThanZero reports true for the amount.
        val check = currentOrder?.checkList?.firstOrNull { it.checkID == checkID }
        if (check?.balanceAmount.getGreaterThanZero()) {
            tvBalanceTxt.text = localizedString(R.string.balance_due) + ": " + check?.balanceAmount?.getAmountWithCurrency()
            tvBalanceTxt.show()
        } else {
            tvBalanceTxt.hide()
        }
        // Must follow the field assignments above, since it reads currentOrder and currentPayment.
        setEmailPhoneWithDelay()
        setFrameOfActivityView()
    }

    /**
     * Prefills the contact fields from the current order; with no order, the fields stay as they
     * were. The phone starts from the order's custPhoneNum and is replaced by the saved customer's
     * number when one is found. The email comes only from the saved customer's email1 and is
     * otherwise cleared.
     */
    private fun setEmailPhoneWithDelay() {
        currentOrder?.let {
            var phoneNumber = it.custPhoneNum ?: ""
            var emailID = ""
            // Check id chain: the payment's checkID, then MPAddOrderManager.currentCheckID, then
            // the order's customerID, then an empty string.
            val ctid = currentPayment?.checkID ?: MPAddOrderManager.currentCheckID ?: it.customerID ?: ""
            val customerIdWithIndex = MPAddOrderManager.getCustomerIDFromOrderCheck(it, ctid)
            val cid = customerIdWithIndex.first
            // Only the first element of the returned pair is used, and a null or empty id skips
            // the database lookup.
            if (!cid.isNullOrEmpty()) {
                val customer = CouchbaseDBHelper.getCustomerIfSaved(cid)
                customer?.let { savedCustomer ->
                    MPCommonFunctions.getPhoneNumberFromCustomer(savedCustomer)?.let { number ->
                        phoneNumber = number
                    }
                    if (savedCustomer.email1.isNotEmpty()) {
                        emailID = savedCustomer.email1
                    }
                }
            }
            txtEmail.text = emailID
            txtPhoneNo.text = phoneNumber
        }
    }

    /**
     * One-time styling and visibility rules, run at construction; it also registers the close and
     * send click handlers.
     */
    private fun setViewAttrs() {
        copyView.setBackgroundColor(MPTheme.whiteColor)
        receiptView.setBackgroundColor(MPTheme.whiteColor)
        copyView.setPadding(0, 0, 0, kDefaultInternalSmallPadding())

        // Hides the whole print-copy section when this key is 1; setFrameOfActivityView lays that
        // section out only while its visibility is View.VISIBLE.
        if(MPConfigurationManager.getConfigurationIntValueForKey("disablePrintOnReceiptPopup", 0) == 1) {
            copyView.hide()
        }

        receiptView.setPadding(0, 0, 0, kDefaultInternalSmallPadding())

        tvNoThanks.setOnClickListener {
            listeners.onCloseDialog()
        }

        // CONTENT VIEW MAIN
        contentViewMain.setBackgroundColor(MPTheme.offWhiteColor)
        // IV CUSTOMER LOGO
        ivLogoCustomer.setCustomTextSize(R.dimen._12ssp)
        ivLogoCustomer.setTextColor(MPTheme.primaryColor)
        ivLogoCustomer.typeface = MPTheme.fontIcon
        // Elevation lifts the icon glyph so it is drawn above the button it overlaps.
        ivLogoCustomer.elevation = 10f
        ivLogoCustomer.text = resources.getString(R.string.icon_user)
        // IV MERCHANT LOGO
        ivLogoMerchant.text = resources.getString(R.string.icon_home_store)
        ivLogoMerchant.setCustomTextSize(R.dimen._12ssp)
        ivLogoMerchant.setTextColor(MPTheme.primaryColor)
        ivLogoMerchant.typeface = MPTheme.fontIcon
        ivLogoMerchant.elevation = 10f
        // IV BOTH LOGO
        ivLogoBothCopy.setCustomTextSize(R.dimen._12ssp)
        ivLogoBothCopy.setTextColor(MPTheme.whiteColor)
        ivLogoBothCopy.elevation = 10f
        ivLogoBothCopy.typeface = MPTheme.fontIcon
        ivLogoBothCopy.text = resources.getString(R.string.icon_printer)
        // TITLE TXT
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont
        tvTitle.text = resources.getString(R.string.print_copy)
        // NO THANKS
        ivLogoNoThanks.setCustomTextSize(R.dimen._12ssp)
        ivLogoNoThanks.setTextColor(MPTheme.redColor)
        ivLogoNoThanks.typeface = MPTheme.fontIcon
        ivLogoNoThanks.text = resources.getString(R.string.icon_no_stop)
        // TV NO THANKS
        tvNoThanks.setCustomTextSize(R.dimen._9ssp)
        tvNoThanks.setTextColor(MPTheme.redColor)
        tvNoThanks.typeface = MPTheme.regularFont
        tvNoThanks.gravity = Gravity.CENTER
        tvNoThanks.setBackgroundColor(MPTheme.offWhiteColor)
        tvNoThanks.setPadding(
            0,
            kDefaultInternalSmallPadding(),
            0,
            kDefaultInternalSmallPadding()
        )
        tvNoThanks.text = resources.getString(R.string.no_thanks)
        // BALANCE DUE
        tvBalanceTxt.setCustomTextSize(R.dimen._9ssp)
        tvBalanceTxt.setTextColor(MPTheme.redColor)
        tvBalanceTxt.typeface = MPTheme.semiBoldFont
        tvBalanceTxt.text = localizedString(R.string.no_thanks)
        // Hidden until updateUiWithOrder finds a positive balance, which also replaces this text.
        tvBalanceTxt.hide()

        // BTN CUSTOMER COPY
        btnCustomerCopy.insetTop = 0
        btnCustomerCopy.insetBottom = 0
        btnCustomerCopy.setTextColor(MPTheme.primaryColor)
        btnCustomerCopy.typeface = MPTheme.regularFont
        btnCustomerCopy.strokeWidth = kDefaultBorderWidth()
        btnCustomerCopy.strokeColor =
            ColorStateList.valueOf(MPTheme.primaryColor)
        btnCustomerCopy.gravity = Gravity.CENTER
        btnCustomerCopy.text = localizedString(R.string.customer_copy)
        btnCustomerCopy.isAllCaps = false
        btnCustomerCopy.setCustomTextSize(R.dimen._7ssp)
        btnCustomerCopy.backgroundTintList =
            ColorStateList.valueOf(MPTheme.whiteColor)
        btnCustomerCopy.setPadding(
            kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(),
            0,
            kDefaultInternalSmallPadding()
        )

        // BTN MERCHANT COPY
        btnMerchantCopy.setCustomTextSize(R.dimen._7ssp)
        btnMerchantCopy.insetTop = 0
        btnMerchantCopy.insetBottom = 0
        btnMerchantCopy.cornerRadius = customSizeDimens(R.dimen._3sdp).toInt()
        btnMerchantCopy.strokeWidth = kDefaultBorderWidth()
        btnMerchantCopy.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        btnMerchantCopy.setTextColor(MPTheme.primaryColor)
        btnMerchantCopy.typeface = MPTheme.regularFont
        btnMerchantCopy.text = resources.getString(R.string.merchant_copy)
        btnMerchantCopy.gravity = Gravity.CENTER
        btnMerchantCopy.isAllCaps = false
        btnMerchantCopy.gravity = Gravity.CENTER
        btnMerchantCopy.backgroundTintList =
            ColorStateList.valueOf(MPTheme.whiteColor)
        btnMerchantCopy.setPadding(
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding(),
            0,
            kDefaultInternalSmallPadding()
        )

        // BTN BOTH COPY
        btnBothCopy.setCustomTextSize(R.dimen._7ssp)
        btnBothCopy.insetTop = 0
        btnBothCopy.insetBottom = 0
        btnBothCopy.gravity = Gravity.CENTER
        btnBothCopy.setTextColor(MPTheme.whiteColor)
        btnBothCopy.typeface = MPTheme.regularFont
        btnBothCopy.text = localizedString(if (!enable3ReceiptCopies) R.string.print_both_copies else R.string.print_3_receipts)
        btnBothCopy.isAllCaps = false
        btnBothCopy.setPadding(
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding(),
            0,
            kDefaultInternalSmallPadding()
        )
        // Measured first so the corner radius can be half the natural height, which gives fully
        // rounded ends.
        btnBothCopy.measure(0, 0)
        btnBothCopy.cornerRadius = btnBothCopy.measuredHeight / 2
        btnBothCopy.backgroundTintList = ColorStateList.valueOf(
            MPTheme.primaryColor
        )

        // BTN SEND
        btnSend.setCustomTextSize(R.dimen._7ssp)
        btnSend.insetTop = 0
        btnSend.insetBottom = 0
        btnSend.gravity = Gravity.CENTER
        btnSend.setTextColor(MPTheme.whiteColor)
        btnSend.typeface = MPTheme.regularFont
        btnSend.text = localizedString(R.string.send)
        btnSend.backgroundTintList = ColorStateList.valueOf(
            MPTheme.highlightColor
        )
        btnSend.isAllCaps = true
        btnSend.setPadding(
            kDefaultSidePadding(),
            kDefaultInternalSmallPadding(),
            kDefaultSidePadding(),
            kDefaultInternalSmallPadding()
        )
        btnSend.measure(0, 0)
        btnSend.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        // Stays hidden until setFrameOfActivityView finds at least one enabled input.
        btnSend.hide()

        // TV OR
        tvOR.setCustomTextSize(R.dimen._7ssp)
        tvOR.text = localizedString(R.string.or)
        tvOR.setTextColor(MPTheme.whiteColor)
        tvOR.gravity = Gravity.CENTER
        tvOR.typeface = MPTheme.regularFont
        tvOR.setPadding(
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding()
        )
        // Measured so the background's corner radius can be based on the label's width.
        tvOR.measure(0, 0)
        tvOR.addCornerRadius(
            MPTheme.borderGrayColor2,
            tvOR.measuredWidth
        )

        if(!showPhoneNumber)
            txtPhoneNo.hide()
        else {
            // Limits phone input to mobileNumberValidCount characters.
            txtPhoneNo.editText.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(mobileNumberValidCount)
            )
            txtPhoneNo.setTextInputType(InputType.TYPE_CLASS_PHONE + InputType.TYPE_TEXT_VARIATION_PHONETIC)
            txtPhoneNo.setPlaceholderText(ctx.getString(R.string.phone_number))
            txtPhoneNo.setLeftText(localizedString(R.string.icon_txt_msg))
            txtPhoneNo.showLeftSideIcon()
            txtPhoneNo.setLeftSideTextColor(MPTheme.darkGrayColor)
        }
        if (!showEmail) {
            txtEmail.hide()
        } else {
            txtEmail.setTextInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            txtEmail.setPlaceholderText(ctx.getString(R.string.email_address_comma_separated))
            txtEmail.setLeftText(localizedString(R.string.icon_email))
            txtEmail.showLeftSideIcon()
            txtEmail.setLeftSideTextColor(MPTheme.darkGrayColor)
        }
        // With neither option enabled, the receipt section is hidden, and the layout pass skips
        // it.
        if(!showEmail && !showPhoneNumber) {
            receiptView.hide()
        }

        // Send runs validate, which calls the listener only when the visible fields pass.
        btnSend.setOnClickListener {
            validate()
        }
        // Cleared here; updateUiWithOrder sets the real title.
        vwTopBar.setTitleForHeader("")
        separator1.setBackgroundColor(MPTheme.borderGrayColor2)
        contentView.setBackgroundColor(MPTheme.offWhiteColor)
        copyView.addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor, 0, 0 , 0, kDefaultBorderWidth())

        this.isFocusable = true
        this.isFocusableInTouchMode = true
        // fillViewport stretches contentView to the scroll view's height when the content is
        // shorter.
        scrollView.isFillViewport = true

        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = dialogCornerRadius
        this.useCompatPadding = true
        cardElevation = 3f
    }

    /**
     * Clears only the two input fields; the stored order and payment remain, and the next
     * updateUiWithOrder prefills the fields again.
     */
    fun resetFields() {
        txtPhoneNo.text = ""
        txtEmail.text = ""
    }
}
