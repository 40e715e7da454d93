/*
 * Shows one customer's contact details as a titled card with an edit button and label/value rows
 * for email, phone, billing address, delivery address, tax TIN and, when present, company name.
 * The constructor adds and styles every child once. updateDataForUi then fills the values, shows
 * or hides the company row, and calls setFrameOfActivityView, which places each child by explicit
 * x, y and size. The edit button opens the edit-customer dialog for the stored CBCustomer.
 * Afterwards it reloads the customer and hands the result to the CustomerListener, so redrawing
 * after an edit depends on that listener calling updateDataForUi again.
 */
package com.torsabex.quanticpos.views.customers.detail

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.dialogCornerRadius
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.isPOSLauncherFlavor
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.setClickWithDebounceLessInterval
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * Needs layoutParams with a usable width set on this view before updateDataForUi or
 * setFrameOfActivityView runs, because all child positions are derived from that width.
 */
class MPCustomerContactDetailView(private val ctx: Context, private val listeners: CustomerListener)
    : MPBaseView(ctx), AddressListener {

    /**
     * Refresh calls after an edit go through this reference, and they are skipped when get()
     * returns null.
     */
    private val listenerRef = WeakReference(listeners)
    /**
     * Holds the last data shown or reloaded. The edit callback replaces it without rewriting the
     * text views.
     */
    private var customerDM: MPCustomerDM? = null

    /**
     * Stays null until updateDataForUi passes a non-null CBCustomer. While it is null, tapping the
     * edit button does nothing.
     */
    private var cbCustomer: CBCustomer? = null;

    private val tvEmailValue = MaterialTextView(ctx)
    private val tvEmailTxt = MaterialTextView(ctx)
    private val tvPhoneTxt = MaterialTextView(ctx)
    private val tvPhoneValue = MaterialTextView(ctx)
    private val tvBillingAddressTxt = MaterialTextView(ctx)
    private val tvBillingAddressValue = MaterialTextView(ctx)
    private val btnEditInfo = MaterialTextView(ctx)
    /**
     * Read once at construction and reused for the border of both the title and the whole card.
     */
    private val border = kDefaultBorderWidth()

    private val tvDeliveryAddressTxt = MaterialTextView(ctx)
    private val tvDeliveryAddressValue = MaterialTextView(ctx)

    private val tvCompanyTxt = MaterialTextView(ctx)
    private val tvCompanyValue = MaterialTextView(ctx)

    private val tvTaxTinTxt = MaterialTextView(ctx)
    private val tvTaxTinValue = MaterialTextView(ctx)

    private val tvTitle = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    /**
     * Children are added before they are styled. Later addView calls draw above earlier ones, so
     * the value views added last are drawn on top.
     */
    private fun initializeAllView() {
        addView(tvTitle)
        addView(btnEditInfo)
        addView(tvEmailTxt)
        addView(tvEmailValue)
        addView(tvPhoneTxt)
        addView(tvPhoneValue)
        addView(tvBillingAddressTxt)
        addView(tvBillingAddressValue)

        addView(tvDeliveryAddressTxt)

        addView(tvCompanyTxt)
        addView(tvCompanyValue)

        addView(tvTaxTinTxt)
        addView(tvTaxTinValue)

        addView(tvDeliveryAddressValue)
        designActivityView()
    }

    /**
     * Sets only text, fonts, colours, padding and backgrounds. Positions are left to
     * setFrameOfActivityView, and the value texts are left to updateDataForUi.
     */
    private fun designActivityView() {
        tvTitle.text = context.getString(R.string.customer_contact_details)
        tvTitle.typeface = MPTheme.regularFont
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.setPadding(
            kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding()
        )
        tvTitle.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            border,
            border,
            border,
            border,
            dialogCornerRadius
        )

        // The button shows an icon glyph from the icon font, not plain text.
        btnEditInfo.text = context.getString(R.string.icon_edit_pencil)
        btnEditInfo.typeface = MPTheme.fontIcon
        btnEditInfo.setCustomTextSize(R.dimen._9ssp)
        btnEditInfo.gravity = Gravity.CENTER
        btnEditInfo.setTextColor(MPTheme.primaryColor)
        btnEditInfo.setPadding(
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding()
        )
        // An unspecified measure gives the glyph's natural size, which the next call needs to
        // compute the corner radius.
        btnEditInfo.measure(0, 0)
        // A radius of half the larger side rounds the square frame into a circle, since
        // setFrameOfActivityView sizes the button as that same larger side on both axes. For
        // example, a measure of 40×32 gives a radius of 20 and a 40×40 frame. The fill is a
        // lightened dark colour in the launcher flavour and a lightened primary colour otherwise.
        btnEditInfo.addCornerRadius(
            if (isPOSLauncherFlavor) MPTheme.darkColor.lighterColor(0.5f) else MPTheme.primaryColor.lighterColor(
                0.5f
            ),
            max(btnEditInfo.measuredHeight, btnEditInfo.measuredWidth) / 2f
        )

        //email
        tvEmailTxt.text = context.getString(R.string.email_address)
        tvEmailTxt.typeface = MPTheme.regularFont
        tvEmailTxt.setCustomTextSize(R.dimen._6ssp)
        tvEmailTxt.isAllCaps = true
        tvEmailTxt.setTextColor(MPTheme.darkGrayColor2)

        tvEmailValue.typeface = MPTheme.regularFont
        tvEmailValue.setCustomTextSize(R.dimen._6ssp)
        tvEmailValue.setTextColor(MPTheme.darkColor)

        //phone
        tvPhoneTxt.text = context.getString(R.string.phone_number)
        tvPhoneTxt.typeface = MPTheme.regularFont
        tvPhoneTxt.setCustomTextSize(R.dimen._6ssp)
        tvPhoneTxt.isAllCaps = true
        tvPhoneTxt.setTextColor(MPTheme.darkGrayColor2)

        tvPhoneValue.typeface = MPTheme.regularFont
        tvPhoneValue.setCustomTextSize(R.dimen._6ssp)
        tvPhoneValue.setTextColor(MPTheme.darkColor)

        //billing address
        tvBillingAddressTxt.text = context.getString(R.string.billing_address)
        tvBillingAddressTxt.typeface = MPTheme.regularFont
        tvBillingAddressTxt.setCustomTextSize(R.dimen._6ssp)
        tvBillingAddressTxt.isAllCaps = true
        tvBillingAddressTxt.setTextColor(MPTheme.darkGrayColor2)

        tvBillingAddressValue.typeface = MPTheme.regularFont
        tvBillingAddressValue.setCustomTextSize(R.dimen._6ssp)
        tvBillingAddressValue.setTextColor(MPTheme.darkColor)

        //delivery address
        tvDeliveryAddressTxt.text = context.getString(R.string.delivery_address)
        tvDeliveryAddressTxt.typeface = MPTheme.regularFont
        tvDeliveryAddressTxt.setCustomTextSize(R.dimen._6ssp)
        tvDeliveryAddressTxt.isAllCaps = true
        tvDeliveryAddressTxt.setTextColor(MPTheme.darkGrayColor2)

        //company name
        tvCompanyTxt.text = context.getString(R.string.company_name)
        tvCompanyTxt.typeface = MPTheme.regularFont
        tvCompanyTxt.setCustomTextSize(R.dimen._6ssp)
        tvCompanyTxt.isAllCaps = true
        tvCompanyTxt.setTextColor(MPTheme.darkGrayColor2)

        //tax tin
        tvTaxTinTxt.text = context.getString(R.string.tax_tin)
        tvTaxTinTxt.typeface = MPTheme.regularFont
        tvTaxTinTxt.setCustomTextSize(R.dimen._6ssp)
        tvTaxTinTxt.isAllCaps = true
        tvTaxTinTxt.setTextColor(MPTheme.darkGrayColor2)

        tvDeliveryAddressValue.typeface = MPTheme.regularFont
        tvDeliveryAddressValue.setCustomTextSize(R.dimen._6ssp)
        tvDeliveryAddressValue.setTextColor(MPTheme.darkColor)

        tvCompanyValue.typeface = MPTheme.regularFont
        tvCompanyValue.setCustomTextSize(R.dimen._6ssp)
        tvCompanyValue.setTextColor(MPTheme.darkColor)

        tvTaxTinValue.typeface = MPTheme.regularFont
        tvTaxTinValue.setCustomTextSize(R.dimen._6ssp)
        tvTaxTinValue.setTextColor(MPTheme.darkColor)


        // The debounced click handler is installed once here and reads cbCustomer at tap time. It
        // therefore always acts on the most recently bound customer.
        btnEditInfo.setClickWithDebounceLessInterval {
            cbCustomer?.let {
                // Inside the dialog callback, it is the callback's own argument and not the outer
                // CBCustomer. A null argument becomes an empty customer ID for the lookup.
                MPDialogManager.showEditCustomerDialog(it) {
                    // The lookup returns a pair. The first value becomes the new customerDM, and
                    // the second value is passed on with it.
                    val customerDetailForView =
                        MPCustomerManager.getCustomerDetailForView(it?.customerID ?: "")
                    customerDM = customerDetailForView.first
                    // The listener is notified only when the lookup found a customer. This view's
                    // labels change only if the listener later calls updateDataForUi.
                    if (customerDM != null) {
                        listenerRef.get()
                            ?.onRefreshSingleCustomer(customerDM!!, customerDetailForView.second!!)
                    }
                }

            }
        }
        // Only bottom padding is set. The children are placed by absolute offsets that already
        // include kDefaultInternalSmallPadding on the left and right.
        setPadding(0, 0, 0, kDefaultInternalSmallPadding())
        addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            border,
            border,
            border,
            border,
            dialogCornerRadius
        )
    }


    /**
     * Lays the rows out top to bottom with a running yPos. Labels start at the left padding, and
     * values start at the horizontal midpoint. Rows appear in the order email, phone, billing,
     * delivery, tax TIN and then company, which differs from the order the views were added.
     */
    fun setFrameOfActivityView() {
        // This reads layoutParams directly, so it must be set before this runs. All x offsets and
        // widths come from this value.
        val fw = layoutParams.width
        var xPos = 0
        var yPos = 0

        tvTitle.measure(0, 0)
        tvTitle.invalidate()
        tvTitle.layoutParams = getConstraintLayoutParam(xPos, yPos, fw, tvTitle.measuredHeight)

        btnEditInfo.measure(0, 0)
        // Uses the larger measured side as a square, matching the circular background radius set
        // in designActivityView.
        val calculatedSize = max(btnEditInfo.measuredHeight, btnEditInfo.measuredWidth)
        // Right-aligns the button inside the padding. For example, fw 600, size 40 and padding 8
        // give x = 552.
        xPos = fw - calculatedSize - kDefaultInternalSmallPadding()
        btnEditInfo.layoutParams =
            getConstraintLayoutParam(xPos, centerOriginByViewV(tvTitle, btnEditInfo), calculatedSize, calculatedSize)

        // The first row starts one padding below the title's measured height.
        yPos += tvTitle.measuredHeight.plus(kDefaultInternalSmallPadding())

        // Values start at the midpoint. For example, fw 600 puts every value at x = 300.
        val halfSize = fw / 2

        //email
        tvEmailTxt.measure(0, 0)
        tvEmailTxt.invalidate()
        tvEmailTxt.layoutParams =
            getConstraintLayoutParam(
                kDefaultInternalSmallPadding(),
                yPos,
                tvEmailTxt.measuredWidth,
                tvEmailTxt.measuredHeight
            )

        tvEmailValue.measure(0, 0)
        tvEmailValue.invalidate()

        // The email and phone values get their y from centerOriginByViewV against their label,
        // unlike the address, tax and company values, which take the label's yPos directly.
        tvEmailValue.layoutParams =
            getConstraintLayoutParam(
                halfSize,
                centerOriginByViewV(tvEmailTxt, tvEmailValue),
                tvEmailValue.measuredWidth,
                tvEmailValue.measuredHeight
            )
        // The email and phone rows advance by the label's height, not the value's height.
        yPos += tvEmailTxt.measuredHeight.plus(kDefaultInternalSmallPadding())


        //phone number
        tvPhoneTxt.measure(0, 0)
        tvPhoneTxt.invalidate()
        tvPhoneTxt.layoutParams = getConstraintLayoutParam(
            kDefaultInternalSmallPadding(),
            yPos,
            fw,
            tvPhoneTxt.measuredHeight
        )

        tvPhoneValue.measure(0, 0)
        tvPhoneValue.invalidate()

        tvPhoneValue.layoutParams =
            getConstraintLayoutParam(
                halfSize,
                centerOriginByViewV(tvPhoneTxt, tvPhoneValue),
                tvPhoneValue.measuredWidth,
                tvPhoneValue.measuredHeight
            )

        yPos += tvPhoneTxt.measuredHeight.plus(kDefaultInternalSmallPadding())

        //billing address
        tvBillingAddressTxt.measure(0, 0)
        tvBillingAddressTxt.invalidate()
        tvBillingAddressTxt.layoutParams = getConstraintLayoutParam(
            kDefaultInternalSmallPadding(),
            yPos,
            fw,
            tvBillingAddressTxt.measuredHeight
        )

        tvBillingAddressValue.measure(0, 0)
        tvBillingAddressValue.invalidate()
        // The three-argument form fixes only x, y and width. With fw 600 and padding 8, the width
        // is 600 − 300 − 8 = 292.
        tvBillingAddressValue.layoutParams = getConstraintLayoutParam(
            halfSize,
            yPos,
            fw - halfSize - kDefaultInternalSmallPadding()
        )
        // The address and tax rows advance by the value's measured height. That height comes from
        // measure(0, 0), which is taken before the 292-style width above is applied.
        val size = tvBillingAddressValue.measuredHeight
        yPos += size.plus(kDefaultInternalSmallPadding())

        //delivery address
        tvDeliveryAddressTxt.measure(0, 0)
        tvDeliveryAddressTxt.invalidate()
        tvDeliveryAddressTxt.layoutParams = getConstraintLayoutParam(
            kDefaultInternalSmallPadding(),
            yPos,
            fw,
            tvDeliveryAddressTxt.measuredHeight
        )

        tvDeliveryAddressValue.measure(0, 0)
        tvDeliveryAddressValue.invalidate()
        tvDeliveryAddressValue.layoutParams = getConstraintLayoutParam(
            halfSize,
            yPos,
            fw - halfSize - kDefaultInternalSmallPadding()
        )

        val size1 = tvDeliveryAddressValue.measuredHeight
        yPos += size1.plus(kDefaultInternalSmallPadding())

        //tax tin
        tvTaxTinTxt.measure(0, 0)
        tvTaxTinTxt.invalidate()
        tvTaxTinTxt.layoutParams = getConstraintLayoutParam(
            kDefaultInternalSmallPadding(),
            yPos,
            fw,
            tvTaxTinTxt.measuredHeight
        )

        tvTaxTinValue.measure(0, 0)
        tvTaxTinValue.invalidate()
        tvTaxTinValue.layoutParams = getConstraintLayoutParam(
            halfSize,
            yPos,
            fw - halfSize - kDefaultInternalSmallPadding()
        )

        val size2 = tvTaxTinValue.measuredHeight
        yPos += size2.plus(kDefaultInternalSmallPadding())

        // Visibility is set by updateDataForUi before this call. When companyName is empty, this
        // row is neither positioned nor counted in yPos.
        if (tvCompanyTxt.visibility == VISIBLE) {
            //company name
            tvCompanyTxt.measure(0, 0)
            tvCompanyTxt.invalidate()
            tvCompanyTxt.layoutParams = getConstraintLayoutParam(
                kDefaultInternalSmallPadding(),
                yPos,
                fw,
                tvCompanyTxt.measuredHeight
            )

            tvCompanyValue.measure(0, 0)
            tvCompanyValue.invalidate()
            tvCompanyValue.layoutParams = getConstraintLayoutParam(
                halfSize,
                yPos,
                fw - halfSize - kDefaultInternalSmallPadding()
            )
        }

    }

    /**
     * Shows the given customer's contact details and lays the view out again.
     */
    fun updateDataForUi(customerDM: MPCustomerDM, cbCustomer: CBCustomer?) {
        this.customerDM = customerDM
        this.cbCustomer = cbCustomer
        // The parameter is non-null, but the nullable field is read after assignment, so each
        // missing value shows as an empty string.
        this.tvEmailValue.text = this.customerDM?.emailID ?: ""
        // The number is passed through formatPhoneNumber. An absent number is formatted as an
        // empty string.
        this.tvPhoneValue.text = (this.customerDM?.phoneNo ?: "").formatPhoneNumber()
        this.tvBillingAddressValue.text = this.customerDM?.billingAddress ?: ""
        this.tvDeliveryAddressValue.text = this.customerDM?.deliveryAddress ?: ""
        this.tvTaxTinValue.text = this.customerDM?.tinNumber ?: ""

        // The check uses the parameter's companyName. Show or hide must happen before the layout
        // call below, because setFrameOfActivityView reads tvCompanyTxt's visibility.
        if (customerDM.companyName.isNotEmpty()) {
            tvCompanyValue.text = (this.customerDM?.companyName ?: "").formatName()

            tvCompanyTxt.show()
            tvCompanyValue.show()


        } else {
            tvCompanyTxt.hide()
            tvCompanyValue.hide()
        }

        // Re-lays out all rows every time, because new text changes the measured widths and
        // heights that the positions depend on.
        setFrameOfActivityView()
    }
}
