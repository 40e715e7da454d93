/*
 * Builds the add/edit customer form shown in a dialog: a top bar, then a scroll view holding
 * switches, text fields, one sub-form per address and an add-address button. The form starts in
 * add mode, and updateCustomerUI switches it to edit mode, fills it from a CBCustomer and keeps
 * that object as currentObject. currentObject also collects the price-list ids and credit limit
 * picked through popups. Layout is absolute: setFrameOfActivityView places every child from this
 * view's layoutParams size, so it must run after those are set and again after each address add or
 * delete. validateFields checks the input, stops at the first failure and, on success, passes the
 * customer data and kept addresses to the CustomerListener.
 */
package com.torsabex.quanticpos.dialogs.customer.editcustomer

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.MPAddAddressDialogView
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPriceList
import com.torsabex.quanticpos.model.datamodels.MPAddressDM
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Registers itself as the AddressListener of every address sub-form it creates, so deletes and
 * default toggles from those forms come back to this view.
 */
class MPEditCustomerDialogView(
    var ctx: Context,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listeners: CustomerListener
) : MPBaseView(ctx), AddressListener {

    /**
     * Result handed to CustomerListener.onAddEditCustomer: the entered customer fields plus the
     * addresses that passed the filter in validateFields. The no-argument constructor leaves both
     * parts null.
     */
    class MPCustomerAddDM {
        var customerDM: MPCustomerDM? = null
        var addressList: ArrayList<MPAddressDM>? = null

        constructor(customerDM: MPCustomerDM?, addressList: ArrayList<MPAddressDM>?) {
            this.customerDM = customerDM
            this.addressList = addressList
        }

        constructor()
    }

    /**
     * Parent of every form widget and of the address sub-forms. addNewAddress and onDeleteAddress
     * add and remove children here.
     */
    lateinit var contentView: MPBaseView
    lateinit var scrollView: ScrollView
    /**
     * Stays false until updateCustomerUI runs. When true, phone and email become optional in
     * validateFields, and duplicate lookups compare against the stored customer's values.
     */
    private var isEdit = false
    /**
     * Set in designActivityView from MPCommonFunctions.enableCustomerHouseAccount. Only the value
     * 1 shows the house-account limit field.
     */
    private var isHouseAccountEnabled = false

    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Every field is built here with ctx. These initializers run before the init block further
     * down, so each field exists when initializeAllView adds it to the tree.
     */
    private val txtFirstName = MPIconTextField(ctx)
    private val txtLastName = MPIconTextField(ctx)
    private val txtEmail = MPIconTextField(ctx)
    private val txtEmailAlt = MPIconTextField(ctx)
    private val txtDOB = MPIconTextField(ctx)
    private val txtPhone = MPIconTextField(ctx)
    private val txtWorkNumber = MPIconTextField(ctx)
    private val txtCompanyName = MPIconTextField(ctx)
    private val txtSaleRep = MPIconTextField(ctx)
    private val txtTIN = MPIconTextField(ctx)
    private val txtPriceList = MPIconTextField(ctx)
    private val txtHouseAccountLimit = MPIconTextField(ctx)
    private val txtMembershipNum = MPIconTextField(ctx)

    /**
     * ivAddAddress shows an icon glyph and is placed on top of tvAddAddress's left edge. The left
     * padding of tvAddAddress leaves room for the icon, and the icon's higher elevation keeps it
     * drawn above the button.
     */
    private val tvAddAddress = MaterialTextView(ctx)
    private val ivAddAddress = MaterialTextView(ctx)
    private val tvEnableTaxExempt = MaterialTextView(ctx)
    private val tvTitle = MaterialTextView(ctx)
    private val switchTaxExempt = MPSwitchCommon(ctx)

    private val tvLoyalty = MaterialTextView(ctx)
    private val switchLoyalty = MPSwitchCommon(ctx)
    private val aryAddressViews = ArrayList<MPAddAddressDialogView>()
    /**
     * In add mode this is a fresh CBCustomer. In edit mode it is the customer given to
     * updateCustomerUI. Its priceListID and creditLimit are what the popups edit, and
     * validateFields copies them into the result. Its mobilePhone and email1 are the baseline for
     * edit-mode duplicate checks.
     */
    private var currentObject: CBCustomer = CBCustomer()

    /**
     * The phone is optional only when the configuration value is exactly 1. The default 0 makes
     * the phone required.
     */
    private var isPhoneNumberOptional = (MPConfigurationManager.getConfigurationIntValueForKey(
        "makePhoneNumberOptionalOnAddCustomer",
        0
    ) == 1)
    /**
     * Neither format has a year. For March 5 the display form gives "March/05" in an English
     * locale, and the server form gives "03-5" because its day is unpadded.
     */
    private val dobDisplayFormat = SimpleDateFormat("MMMM/dd", CBConstants.mpDateLocale)
    private val dobServerFormat = SimpleDateFormat("MM-d", CBConstants.mpDateLocale)
    /**
     * The dob value sent in the result. The date picker or updateCustomerUI sets it, and it stays
     * empty if neither does.
     */
    private var dobServerValue = ""
    /**
     * The sense is inverted from its key: email is optional when the value is 0 (the default) and
     * required for any other value.
     */
    private var isEmailOptional =
        (MPConfigurationManager.getConfigurationIntValueForKey("emailRequiredForCustomerSignupOnPOS", 0) == 0)

    /**
     * Declared after every property initializer, so isPhoneNumberOptional, isEmailOptional and the
     * date formats already hold their values when designActivityView reads them.
     */
    init {
        initializeAllView()
    }

    /**
     * Only the top bar and the scroll view are direct children of this view. Everything else goes
     * into contentView, so sizes and positions are set later by setFrameOfActivityView, not here.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)
        contentView.addView(tvEnableTaxExempt)
        contentView.addView(switchTaxExempt)
        contentView.addView(tvLoyalty)
        contentView.addView(switchLoyalty)
        contentView.addView(txtFirstName)
        contentView.addView(txtLastName)
        contentView.addView(txtEmail)
        contentView.addView(txtPhone)
        contentView.addView(txtEmailAlt)
        contentView.addView(txtDOB)
        contentView.addView(txtWorkNumber)
        contentView.addView(txtCompanyName)
        contentView.addView(txtSaleRep)
        contentView.addView(txtTIN)
        contentView.addView(txtPriceList)
        contentView.addView(txtHouseAccountLimit)
        contentView.addView(txtMembershipNum)

        contentView.addView(tvAddAddress)
        contentView.addView(ivAddAddress)
        contentView.addView(tvTitle)

        // Stretches contentView to at least the scroll view's height.
        scrollView.isFillViewport = true
        addView(scrollView)

        addCornerRadius(this, MPTheme.whiteColor, customSizeDimens(R.dimen._2sdp))
        designActivityView()

    }

    /**
     * Sets text, icons, input types, filters, visibility and tap handlers, but no sizes or
     * positions. The header starts with the add labels, and updateCustomerUI replaces them in edit
     * mode.
     */
    private fun designActivityView() {

        setBackgroundColor(MPTheme.whiteColor)
        // Read once here. A later change to the flag has no effect on an already built form.
        isHouseAccountEnabled = (MPCommonFunctions.enableCustomerHouseAccount == 1)
        vwTopBar.setTitleForHeader(localizedString(R.string.add_customer), localizedString(R.string.add))
        switchTaxExempt.setShowIndicator(false)
        switchTaxExempt.setPadding(0, 0, 0, 0)
        switchTaxExempt.minHeight = 0
        switchTaxExempt.minimumHeight = 0
        tvEnableTaxExempt.typeface = MPTheme.regularFont
        tvEnableTaxExempt.setCustomTextSize(R.dimen._7ssp)
        tvEnableTaxExempt.setTextColor(MPTheme.darkColor)
        tvEnableTaxExempt.text = localizedString(R.string.enable_tax_exempt) + ":"
        // When hidden, setFrameOfActivityView still positions the tax-exempt pair and reserves its
        // height. validateFields still reads the switch state.
        var isEnableTaxExempt = MPConfigurationManager.getConfigurationIntValueForKey(
            "enableTaxExempt",
            0
        )
        if (isEnableTaxExempt == 0) {
            tvEnableTaxExempt.hide()
            switchTaxExempt.hide()
        }
        switchLoyalty.setShowIndicator(true)
        switchLoyalty.setPadding(0, 0, 0, 0)
        switchLoyalty.minHeight = 0
        switchLoyalty.minimumHeight = 0
        // Loyalty starts on for a new customer. validateFields turns a checked switch into
        // disableLoyalty 0, and this state is read even when the switch is hidden.
        switchLoyalty.isChecked = true
        tvLoyalty.typeface = MPTheme.regularFont
        tvLoyalty.setCustomTextSize(R.dimen._7ssp)
        tvLoyalty.setTextColor(MPTheme.darkColor)
        tvLoyalty.text = localizedString(R.string.loyalty) + ":"
        // The loyalty row shows only when the current location has loyaltyEnable equal to 1 and
        // the loyalty module is subscribed. A missing location object counts as 0.
        var isEnableLoyaltyForLocation = MPLocationManager.getLocationObject()?.loyaltyEnable ?: 0
        if (isEnableLoyaltyForLocation != 1 || !MPConfigurationManager.isModuleSubscribed(
                MPModuleKey.LOYALTY.rawValue
            )
        ) {
            tvLoyalty.hide()
            switchLoyalty.hide()
        }
        tvTitle.typeface = MPTheme.mediumFont
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.text = localizedString(R.string.add_customer)
        // The trailing asterisk marks a required field. First name is always required, while email
        // and phone depend on their configuration flags.
        txtFirstName.setPlaceholderText(localizedString(R.string.first_name) + "*")
        txtLastName.setPlaceholderText(localizedString(R.string.last_name))
        if (isEmailOptional) {
            txtEmail.setPlaceholderText(localizedString(R.string.email_address))
        } else {
            txtEmail.setPlaceholderText(localizedString(R.string.email_address) + "*")
        }
        txtEmailAlt.setPlaceholderText(localizedString(R.string.alternate_email_address))
        txtDOB.setPlaceholderText(localizedString(R.string.date_of_birth))
        if (isPhoneNumberOptional) {
            txtPhone.setPlaceholderText(localizedString(R.string.phone_number))
        } else {
            txtPhone.setPlaceholderText(localizedString(R.string.phone_number) + "*")
        }
        txtWorkNumber.setPlaceholderText(localizedString(R.string.work_number))
        txtCompanyName.setPlaceholderText(localizedString(R.string.company_name))
        txtSaleRep.setPlaceholderText(localizedString(R.string.sales_rep))
        txtPriceList.setPlaceholderText(localizedString(R.string.price_list))
        txtHouseAccountLimit.setPlaceholderText(localizedString(R.string.house_account_limit))
        txtMembershipNum.setPlaceholderText(localizedString(R.string.membership_number))
        txtTIN.setPlaceholderText(localizedString(R.string.tax_tin))


        // Only these six fields get an error area. validateFields sets errors on phone, email and
        // first name only.
        txtFirstName.textInputLayout.isErrorEnabled = true
        txtLastName.textInputLayout.isErrorEnabled = true
        txtEmail.textInputLayout.isErrorEnabled = true
        txtEmailAlt.textInputLayout.isErrorEnabled = true
        txtWorkNumber.textInputLayout.isErrorEnabled = true
        txtPhone.textInputLayout.isErrorEnabled = true


        txtFirstName.setLeftText(localizedString(R.string.icon_user))
        txtLastName.setLeftText(localizedString(R.string.icon_user))
        txtEmail.setLeftText(localizedString(R.string.icon_email))
        txtEmailAlt.setLeftText(localizedString(R.string.icon_email))
        txtDOB.setLeftText(localizedString(R.string.icon_date))
        txtPhone.setLeftText(localizedString(R.string.icon_phone))
        txtWorkNumber.setLeftText(localizedString(R.string.icon_phone))
        txtCompanyName.setLeftText(localizedString(R.string.icon_business))
        txtSaleRep.setLeftText(localizedString(R.string.icon_user))
        txtTIN.setLeftText(localizedString(R.string.icon_business))
        txtPriceList.setLeftText(localizedString(R.string.icon_user))
        txtHouseAccountLimit.setLeftText(localizedString(R.string.icon_user))
        txtMembershipNum.setLeftText(localizedString(R.string.icon_user))

        txtFirstName.showLeftSideIcon()
        txtLastName.showLeftSideIcon()
        txtEmail.showLeftSideIcon()
        txtEmailAlt.showLeftSideIcon()
        txtDOB.showLeftSideIcon()
        txtPhone.showLeftSideIcon()
        txtWorkNumber.showLeftSideIcon()
        txtCompanyName.showLeftSideIcon()
        txtSaleRep.showLeftSideIcon()
        txtTIN.showLeftSideIcon()
        txtPriceList.showLeftSideIcon()
        txtHouseAccountLimit.showLeftSideIcon()
        txtMembershipNum.showLeftSideIcon()
        txtFirstName.showLeftSideTextSize(R.dimen._9ssp)
        txtLastName.showLeftSideTextSize(R.dimen._9ssp)
        txtEmail.showLeftSideTextSize(R.dimen._9ssp)
        txtEmailAlt.showLeftSideTextSize(R.dimen._9ssp)
        txtDOB.showLeftSideTextSize(R.dimen._9ssp)
        txtPhone.showLeftSideTextSize(R.dimen._9ssp)
        txtWorkNumber.showLeftSideTextSize(R.dimen._9ssp)
        txtCompanyName.showLeftSideTextSize(R.dimen._9ssp)
        txtMembershipNum.showLeftSideTextSize(R.dimen._9ssp)
        txtSaleRep.showLeftSideTextSize(R.dimen._9ssp)
        txtTIN.showLeftSideTextSize(R.dimen._9ssp)
        txtPriceList.showLeftSideTextSize(R.dimen._9ssp)

        // Both name fields are capped at 50 characters. Assigning filters replaces any filters
        // already set on the EditText.
        txtFirstName.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtLastName.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtFirstName.editText.maxLines = 1
        txtLastName.editText.maxLines = 1
        txtEmail.editText.maxLines = 1
        txtEmailAlt.editText.maxLines = 1
        txtDOB.editText.maxLines = 1
        txtPhone.editText.maxLines = 1
        txtWorkNumber.editText.maxLines = 1
        txtCompanyName.editText.maxLines = 1
        txtPriceList.editText.maxLines = 1
        txtHouseAccountLimit.editText.maxLines = 1
        txtMembershipNum.editText.maxLines = 1
        txtSaleRep.editText.maxLines = 1
        txtTIN.editText.maxLines = 1
        txtFirstName.editText.isSingleLine = true
        txtLastName.editText.isSingleLine = true
        txtEmail.editText.isSingleLine = true
        txtEmailAlt.editText.isSingleLine = true
        txtDOB.editText.isSingleLine = true
        txtPhone.editText.isSingleLine = true
        txtWorkNumber.editText.isSingleLine = true
        txtCompanyName.editText.isSingleLine = true
        txtMembershipNum.editText.isSingleLine = true
        txtPriceList.editText.isSingleLine = true
        txtHouseAccountLimit.editText.isSingleLine = true
        // The limit cannot be typed. A tap opens the authorization and amount flow, and only
        // setCustomerHouseCash changes the value.
        txtHouseAccountLimit.editText.isClickable = true
        txtHouseAccountLimit.editText.isFocusable = false
        txtHouseAccountLimit.editText.isFocusableInTouchMode = false
        txtHouseAccountLimit.editText.setOnClickListener {
            promptForHouseCreditLimit()
        }
        txtSaleRep.editText.isSingleLine = true
        txtTIN.editText.isSingleLine = true

        // Hidden with GONE. setFrameOfActivityView then skips placing the field, leaving its
        // column in that row empty.
        txtHouseAccountLimit.visibility = if (isHouseAccountEnabled) View.VISIBLE else View.GONE
        txtFirstName.setTextInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtLastName.setTextInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtEmail.setTextInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        txtEmailAlt.setTextInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        txtPhone.setTextInputType(InputType.TYPE_CLASS_PHONE + InputType.TYPE_TEXT_VARIATION_PHONETIC)
        // Phone and work number are capped at Constants.mobileNumberValidCount characters.
        // isValidMobile still decides validity in validateFields.
        txtPhone.editText.filters = arrayOf(
            InputFilter.LengthFilter(
                Constants.mobileNumberValidCount
            )
        )
        txtWorkNumber.setTextInputType(InputType.TYPE_CLASS_PHONE + InputType.TYPE_TEXT_VARIATION_PHONETIC)
        txtWorkNumber.editText.filters = arrayOf(
            InputFilter.LengthFilter(
                Constants.mobileNumberValidCount
            )
        )
        tvAddAddress.typeface = MPTheme.regularFont
        tvAddAddress.setCustomTextSize(R.dimen._7ssp)
        tvAddAddress.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.highlightColor else MPTheme.darkColor)
        tvAddAddress.isAllCaps = false
        tvAddAddress.text = localizedString(R.string.add_address)
        tvAddAddress.gravity = Gravity.CENTER
        tvAddAddress.elevation = 3f

        ivAddAddress.typeface = MPTheme.fontIcon
        ivAddAddress.setCustomTextSize(R.dimen._8ssp)
        ivAddAddress.isAllCaps = false
        ivAddAddress.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.highlightColor else MPTheme.darkColor)
        ivAddAddress.text = localizedString(R.string.icon_plus2)
        ivAddAddress.elevation = 4f
        // Measures the icon now so its measuredWidth is known when tvAddAddress's left padding is
        // computed further down.
        ivAddAddress.measure(0, 0)
        // The price list cannot be typed. A tap opens the multi-select popup, and the text is
        // always derived from currentObject.priceListID.
        txtPriceList.editText.isClickable = true
        txtPriceList.editText.isFocusable = false
        txtPriceList.editText.isFocusableInTouchMode = false
        txtPriceList.editText.setOnClickListener {
            showPriceListPopup()
        }
        // The date of birth can only be chosen through the picker.
        txtDOB.editText.isClickable = true
        txtDOB.editText.isFocusable = false
        txtDOB.editText.isFocusableInTouchMode = false
        txtDOB.editText.setOnClickListener {
            MPDialogManager.showDatePickerPrevious { _, calDate ->
                val currentTime = Calendar.getInstance()
                // Only dates strictly before now are accepted. A later date shows a toast and
                // leaves both the field and dobServerValue unchanged.
                if (calDate.timeInMillis < currentTime.timeInMillis) {
                    // The server value and the display text are set together from the same date,
                    // so they always describe the same day.
                    dobServerValue = dobServerFormat.format(calDate.time)
                    txtDOB.setText(dobDisplayFormat.format(calDate.time))
                } else {
                    QMessage.showToast(localizedString(R.string.date_cannot_be_greater_than_current_date))
                }
            }
        }
        // Shown only when the configuration value is 1. When hidden, setFrameOfActivityView leaves
        // the third column of the price-list row empty.
        txtMembershipNum.visibility = if (MPConfigurationManager.getConfigurationIntValueForKey(
                "enableCustomerMembershipNum",
                0
            ) == 1
        ) View.VISIBLE else View.GONE
        // The left padding is 5sdp, plus the icon width, plus an extra-small gap. The icon is
        // placed at the button's left plus the extra-small-medium padding, so the label text
        // starts to the right of the icon.
        val sizeFive = customSizeDimens(R.dimen._5sdp)
        tvAddAddress.setPadding(
            sizeFive.toInt() + ivAddAddress.measuredWidth + MPUtility.kDefaultExtraSmallPadding(),
            sizeFive.toInt(),
            sizeFive.toInt(),
            sizeFive.toInt()
        )
        val borderWidth: Int = MPUtility.kDefaultBorderWidth()
        addBorderWithBg(
            tvAddAddress, MPTheme.darkColor, MPTheme.whiteColor,
            borderWidth, borderWidth, borderWidth, borderWidth, customSizeDimens(R.dimen._2sdp)
        )
        (tvAddAddress).setOnClickListener {
            // Adds an empty address sub-form. addNewAddress also redoes the layout so the new form
            // appears above the button.
            addNewAddress(MPAddressDM())
        }
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }


    /**
     * Lays out the whole form by absolute coordinates. It reads layoutParams.width and height, so
     * the caller must set those first. updateCustomerUI, addNewAddress and onDeleteAddress all
     * call it, and each call re-measures and re-places every child.
     */
    fun setFrameOfActivityView() {

        val selfWidth = layoutParams.width
        val selfHeight = layoutParams.height
        // The top bar spans the full width at the top. The scroll view starts right below it and
        // fills the remaining height.
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, selfWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0, vwTopBar.requiredHeight, selfWidth,
            selfHeight - vwTopBar.requiredHeight
        )
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, selfWidth, selfHeight - vwTopBar.requiredHeight)

        // measure(0, 0) uses UNSPECIFIED for both sides, so measuredHeight is each field's natural
        // height. That height sets the row heights below, while widths come from the column math.
        txtFirstName.measure(0, 0)
        txtLastName.measure(0, 0)
        txtEmail.measure(0, 0)
        txtPhone.measure(0, 0)
        txtPriceList.measure(0, 0)
        txtHouseAccountLimit.measure(0, 0)
        txtWorkNumber.measure(0, 0)
        txtCompanyName.measure(0, 0)
        txtMembershipNum.measure(0, 0)
        txtEmailAlt.measure(0, 0)
        txtDOB.measure(0, 0)
        txtTIN.measure(0, 0)
        txtSaleRep.measure(0, 0)
        val defaultPadding = MPUtility.kDefaultInternalSmallPadding()
        switchTaxExempt.measure(0, 0)
        // Right-aligns the tax-exempt switch: x is the width minus the medium padding minus the
        // switch width, and y is the small padding.
        switchTaxExempt.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - MPUtility.kDefaultMediumPadding() - switchTaxExempt.measuredWidth,
            defaultPadding, switchTaxExempt.measuredWidth, switchTaxExempt.measuredHeight
        )
        tvEnableTaxExempt.measure(0, 0)
        // The label sits to the left of the switch with a small gap. Its y comes from
        // centerOriginByViewV on the switch and the label.
        tvEnableTaxExempt.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - MPUtility.kDefaultMediumPadding() - switchTaxExempt.measuredWidth - tvEnableTaxExempt.measuredWidth - MPUtility.kDefaultInternalSmallPadding(), MPUtility.centerOriginByViewV(
                switchTaxExempt, tvEnableTaxExempt
            )
            , tvEnableTaxExempt.measuredWidth, tvEnableTaxExempt.measuredHeight
        )

        val originForRowFirst = MPUtility.kDefaultInternalSmallPadding()
        tvTitle.measure(0, 0)
        // The title sits at the left edge and shares the tax-exempt label's y, so both lines share
        // one top row.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            originForRowFirst, MPUtility.centerOriginByViewV(
                switchTaxExempt, tvEnableTaxExempt
            )
            , tvTitle.measuredWidth, tvTitle.measuredHeight
        )


        // originY is the cursor the rows stack on. Each row adds its height plus a gap. The first
        // row is as tall as the taller of the switch and the title. With a padding of 8, a switch
        // of 30 and a title of 20, originY becomes 38.
        var originY = defaultPadding + switchTaxExempt.measuredHeight.coerceAtLeast(tvTitle.measuredHeight)

        // The loyalty row takes space only when visible. Continuing the example with an
        // extra-small padding of 4 and a switch of 30, originY goes from 38 to 72.
        if (switchLoyalty.visibility == View.VISIBLE) {
            originY += MPUtility.kDefaultExtraSmallPadding()
            switchLoyalty.measure(0, 0)
            switchLoyalty.layoutParams = MPUtility.getConstraintLayoutParam(
                selfWidth - MPUtility.kDefaultMediumPadding() - switchLoyalty.measuredWidth,
                originY, switchLoyalty.measuredWidth, switchLoyalty.measuredHeight
            )
            tvLoyalty.measure(0, 0)
            tvLoyalty.layoutParams = MPUtility.getConstraintLayoutParam(
                selfWidth - MPUtility.kDefaultMediumPadding() - switchLoyalty.measuredWidth - tvLoyalty.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.centerOriginByViewV(switchLoyalty, tvLoyalty), tvLoyalty.measuredWidth, tvLoyalty.measuredHeight
            )
            originY += switchLoyalty.measuredHeight
        }
        originY += MPUtility.kDefaultExtraSmallMediumPadding()

        // Two-column width uses integer division. With a width of 600 and a small padding of 10,
        // each column is (600-20)/2 = 290, and the second column starts at x = 10 + 290 = 300.
        val sizeLeftRight = (selfWidth - (2 * MPUtility.kDefaultInternalSmallPadding())) / 2

        val originForRowSecond = MPUtility.kDefaultInternalSmallPadding() + sizeLeftRight

        // Phone and work number form the first field row, above the names. On-screen order comes
        // from these coordinates, not from the addView order.
        txtPhone.layoutParams =
            MPUtility.getConstraintLayoutParam(originForRowFirst, originY, sizeLeftRight, txtPhone.measuredHeight)
        txtPhone.setFrameOfView()
        txtWorkNumber.layoutParams =
            MPUtility.getConstraintLayoutParam(originForRowSecond, originY, sizeLeftRight, txtWorkNumber.measuredHeight)
        txtWorkNumber.setFrameOfView()
        originY += txtPhone.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        txtFirstName.layoutParams =
            MPUtility.getConstraintLayoutParam(originForRowFirst, originY, sizeLeftRight, txtFirstName.measuredHeight)
        txtFirstName.setFrameOfView()
        txtLastName.layoutParams =
            MPUtility.getConstraintLayoutParam(originForRowSecond, originY, sizeLeftRight, txtLastName.measuredHeight)
        txtLastName.setFrameOfView()
        // Only half the small padding goes under the name row, so the three-column rows sit
        // closer.
        originY += txtFirstName.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() / 2)

        // Three-column width. With the same numbers, (600-20)/3 = 193, and the columns start at x
        // = 10, 203 and 396. Integer division can leave up to 2 pixels unused at the right.
        val sizeOnThird = (selfWidth - (2 * MPUtility.kDefaultInternalSmallPadding())) / 3

        val originForColumnSecond = originForRowFirst + sizeOnThird

        // Despite the name, this is the x of the third column, not a row position.
        val originForRowThird = sizeOnThird * 2 + originForRowFirst

        txtEmail.layoutParams =
            MPUtility.getConstraintLayoutParam(originForRowFirst, originY, sizeOnThird, txtEmail.measuredHeight)
        txtEmail.setFrameOfView()
        txtEmailAlt.layoutParams =
            MPUtility.getConstraintLayoutParam(originForColumnSecond, originY, sizeOnThird, txtEmailAlt.measuredHeight)
        txtEmailAlt.setFrameOfView()
        txtDOB.layoutParams =
            MPUtility.getConstraintLayoutParam(originForRowThird, originY, sizeOnThird, txtDOB.measuredHeight)
        txtDOB.setFrameOfView()
        originY += txtEmail.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() / 2)

        // Company, sales rep and TIN share one row. The row height comes from txtCompanyName.
        txtCompanyName.layoutParams = MPUtility.getConstraintLayoutParam(
            originForRowFirst, originY,
            sizeOnThird, txtCompanyName.measuredHeight
        )
        txtCompanyName.setFrameOfView()
        txtSaleRep.layoutParams = MPUtility.getConstraintLayoutParam(
            originForColumnSecond, originY,
            sizeOnThird, txtSaleRep.measuredHeight
        )
        txtSaleRep.setFrameOfView()
        txtTIN.layoutParams =
            MPUtility.getConstraintLayoutParam(originForRowThird, originY, sizeOnThird, txtTIN.measuredHeight)
        txtTIN.setFrameOfView()
        originY += txtCompanyName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // Price list always takes the first column. The house limit and membership fields take the
        // second and third columns only when visible. The row height comes from txtPriceList
        // whether or not the others show.
        txtPriceList.layoutParams = MPUtility.getConstraintLayoutParam(originForRowFirst, originY, sizeOnThird, txtPriceList.measuredHeight)
        txtPriceList.setFrameOfView()
        if (txtHouseAccountLimit.visibility == View.VISIBLE) {
            txtHouseAccountLimit.layoutParams = MPUtility.getConstraintLayoutParam(originForColumnSecond, originY, sizeOnThird, txtHouseAccountLimit.measuredHeight)
            txtHouseAccountLimit.setFrameOfView()
        }
        if (txtMembershipNum.visibility == View.VISIBLE) {
            txtMembershipNum.layoutParams =
                MPUtility.getConstraintLayoutParam(originForRowThird, originY, sizeOnThird, txtMembershipNum.measuredHeight)
            txtMembershipNum.setFrameOfView()

        }
        originY += txtPriceList.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // Each address form spans the full width at the cursor and lays out its own children
        // first. It is then measured with width AT_MOST selfWidth and unspecified height, so its
        // measuredHeight can advance the cursor before the next form.
        for (addressView: MPAddAddressDialogView in aryAddressViews) {

            addressView.layoutParams = MPUtility.getConstraintLayoutParam(0, originY, selfWidth)
            addressView.setFrameOfActivityView()
            addressView.measure(
                View.MeasureSpec.makeMeasureSpec(selfWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            originY += addressView.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
        // The add-address button goes below the last address form, or below the price-list row
        // when there are none.
        tvAddAddress.measure(0, 0)
        tvAddAddress.layoutParams = MPUtility.getConstraintLayoutParam(
            originForRowFirst,
            originY,
            tvAddAddress.measuredWidth,
            tvAddAddress.measuredHeight
        )
        ivAddAddress.measure(0, 0)
        // Overlays the icon inside the button's left padding and centers it vertically against the
        // button.
        ivAddAddress.layoutParams = MPUtility.getConstraintLayoutParam(
            originForRowFirst + MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.centerOriginByViewV(tvAddAddress, ivAddAddress),
            ivAddAddress.measuredWidth,
            ivAddAddress.measuredHeight
        )

    }

    /**
     * Users with house-account access (flag value 1) go straight to amount entry. Everyone else
     * must first pass the manager PIN flow.
     */
    private fun promptForHouseCreditLimit() {
        if (MPCommonFunctions.hasAccessForCustomerHouseAccount == 1) {
            setCustomerHouseCash()
        } else {
            validateManagerPinForHouseCreditLimit()
        }
    }

    /**
     * Shows a not-authorized confirmation. Only its positive action opens the PIN pad, so
     * dismissing it ends the flow without changing the limit.
     */
    private fun validateManagerPinForHouseCreditLimit() {
        MPDialogManager.showSmallConfirmationDialog(localizedString(
            R.string.manager_pin
        ), localizedString(R.string.ok), localizedString(
            R.string.you_are_not_authorized_to_apply_credit_limit_on_customer
        ), localizedString(R.string.not_authorized),
            object :
                CommonListeners {
                override fun onPositive() {
                    // Checks a manager PIN against the "enableHouseAccountAccess" permission.
                    MPDialogManager.showManagerPinPadDialog(
                        "enableHouseAccountAccess",
                        1, object : ManagerPinListener{
                            // An approved PIN continues to the same amount entry used by
                            // authorized users.
                            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                setCustomerHouseCash()
                            }
                            // A rejected PIN shows a toast, and the limit stays as it was.
                            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                            }
                        }
                    )
                }
            })
    }

    /**
     * Opens a decimal amount pad. The entered amount becomes currentObject.creditLimit, which
     * validateFields copies into the result.
     */
    private fun setCustomerHouseCash() {
        MPDialogManager.showAmountEnterDialog(localizedString(R.string.set_credit_amount),
            object : AmountListener {
                override fun onAmountEnter(amount: Double) {
                    if (currentObject.creditLimit == null) {
                        currentObject.creditLimit = 0.0
                    }
                    currentObject.creditLimit = amount
                    // Only the displayed text is rounded to two decimals. creditLimit keeps the
                    // amount exactly as entered.
                    txtHouseAccountLimit.text = getAmountDoubleDigitDecimal(roundTo2Decimal(amount))
                }
            }, MPAmountPadType.NUMBERDECIMAL)
    }

    /**
     * Called by an address sub-form. It removes the form from both the list and the view tree,
     * then lays out again to close the gap.
     */
    override fun onDeleteAddress(addressView: MPAddAddressDialogView) {
        aryAddressViews.remove(addressView)
        contentView.removeView(addressView)
        setFrameOfActivityView()
    }

    /**
     * Public so existing addresses can be loaded into the form. The add button passes an empty
     * MPAddressDM. Each call runs a full layout pass, so loading N addresses lays out N times, and
     * layoutParams must already be set.
     */
    fun addNewAddress(addressDM: MPAddressDM) {
        var newAddressView = MPAddAddressDialogView(ctx, addressDM, this)
        aryAddressViews.add(newAddressView)
        contentView.addView(newAddressView)
        // The form is placed first and then filled by updateAddress with the given data.
        setFrameOfActivityView()
        newAddressView.updateAddress(addressDM)
    }

    /**
     * When one address is marked default, every other form whose identifier differs is unchecked.
     * Unchecking a default changes nothing in the other forms.
     */
    override fun onDefaultChecked(isChecked: Boolean, identifier: String) {
        for (addressView: MPAddAddressDialogView in aryAddressViews) {
            if (isChecked && addressView.currentObject.identifier != identifier) {
                addressView.setUnCheckDefault()
            }
        }
    }

    /**
     * Checks, in order, phone format, email format, first name, duplicate phone and duplicate
     * email. The first failure sets that field's error, focuses it and returns without calling the
     * listener. Only a full pass builds the result and calls onAddEditCustomer.
     */
    fun validateFields() {
        // When the phone is optional or the form is in edit mode, an empty phone passes and only a
        // non-empty one is checked. Otherwise the phone must always pass isValidMobile.
        if (isPhoneNumberOptional || isEdit) {
            if (txtPhone.text.isNotEmpty()) {
                if (!isValidMobile(txtPhone.text)) {
                    txtPhone.textInputLayout.error = localizedString(
                        R.string.please_enter_valid_phone_number
                    )
                    txtPhone.textInputLayout.requestFocus()
                    return
                }
            }
        } else {
            if (!isValidMobile(txtPhone.text)) {
                txtPhone.textInputLayout.error = localizedString(
                    R.string.please_enter_valid_phone_number
                )
                txtPhone.textInputLayout.requestFocus()
                return
            } else {
                txtPhone.textInputLayout.error = null
            }
        }

        // Email follows the same rule: optional or edit mode lets an empty value pass, otherwise
        // the email must pass isValidEmail.
        if (isEmailOptional || isEdit) {
            if (txtEmail.text.isNotEmpty()) {
                if (!isValidEmail(txtEmail.text)) {
                    txtEmail.textInputLayout.error = localizedString(
                        R.string.please_enter_valid_email
                    )
                    txtEmail.textInputLayout.requestFocus()
                    return
                }
            }
        } else {
            if (!isValidEmail(txtEmail.text)) {
                txtEmail.textInputLayout.error = localizedString(
                    R.string.please_enter_valid_email
                )
                txtEmail.textInputLayout.requestFocus()
                return
            } else {
                txtEmail.textInputLayout.error = null
            }
        }
        // First name is required in both modes. Only emptiness is checked here, and formatName is
        // applied later when the result is built.
        if (txtFirstName.text.isEmpty()) {
            txtFirstName.textInputLayout.error = localizedString(
                R.string.please_enter_first_name
            )
            txtFirstName.textInputLayout.requestFocus()
            return
        } else {
            txtFirstName.textInputLayout.error = null
        }
        // In edit mode, a duplicate lookup runs only when the typed value differs from the stored
        // one. Re-saving an unchanged phone or email never reports the customer as a duplicate of
        // itself.
        if (isEdit) {
            if (txtPhone.text.isNotEmpty()) {
                if (currentObject.mobilePhone != txtPhone.text) {
                    // The search passes an empty email so the lookup is made by phone. Any
                    // non-null result counts as already registered.
                    var customerObject =
                        CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", txtPhone.text)
                    if (customerObject != null) {
                        txtPhone.textInputLayout.error =
                            localizedString(R.string.phone_number_already_registered)
                        txtPhone.textInputLayout.requestFocus()
                        return
                    } else {
                        txtPhone.textInputLayout.error = null
                    }
                }
            }
            if (txtEmail.text.isNotEmpty()) {
                if (currentObject.email1 != txtEmail.text) {
                    var customerObject =
                        CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone(txtEmail.text, "")
                    if (customerObject != null) {
                        txtEmail.textInputLayout.error =
                            localizedString(R.string.email_already_registered)
                        txtEmail.textInputLayout.requestFocus()
                        return
                    } else {
                        txtEmail.textInputLayout.error = null
                    }
                }
            }
        } else {
            // In add mode, any non-empty phone or email that matches an existing customer blocks
            // saving.
            if (txtPhone.text.isNotEmpty()) {
                var customerObject =
                    CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", txtPhone.text)
                if (customerObject != null) {
                    txtPhone.textInputLayout.error =
                        localizedString(R.string.phone_number_already_registered)
                    txtPhone.textInputLayout.requestFocus()
                    return
                } else {
                    txtPhone.textInputLayout.error = null
                }
            }

            if (txtEmail.text.isNotEmpty()) {
                var customerObject =
                    CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone(txtEmail.text, "")
                if (customerObject != null) {
                    txtEmail.textInputLayout.error =
                        localizedString(R.string.email_already_registered)
                    txtEmail.textInputLayout.requestFocus()
                    return
                } else {
                    txtEmail.textInputLayout.error = null
                }
            }
        }
        // The result is a fresh MPCustomerDM, not currentObject. The customer being edited is
        // therefore not modified here, apart from the popups' changes to priceListID and
        // creditLimit.
        var newCustomer = MPCustomerDM()
        // Names, company and membership number go through formatName. Phone, emails, TIN and work
        // number are copied exactly as typed.
        newCustomer.firstName = formatName(txtFirstName.text)
        newCustomer.lastName = formatName(txtLastName.text)
        newCustomer.companyName = formatName(txtCompanyName.text)
        newCustomer.membershipNumber = formatName(txtMembershipNum.text)
        newCustomer.phoneNo = txtPhone.text
        newCustomer.emailID = txtEmail.text
        newCustomer.emailAlt = txtEmailAlt.text
        newCustomer.dob = dobServerValue
        newCustomer.tinNumber = txtTIN.text
        newCustomer.workPhone = txtWorkNumber.text
        // Tax exemption is sent as 1 or null, never 0.
        newCustomer.taxExempt = if (switchTaxExempt.isChecked) 1 else null
        // The loyalty switch is inverted: checked means disableLoyalty 0, unchecked means 1.
        newCustomer.disableLoyalty = if (switchLoyalty.isChecked) 0 else 1
        // The price list and credit limit come from currentObject. In edit mode, values the user
        // did not touch carry over from the stored customer.
        newCustomer.priceListID = currentObject.priceListID
        newCustomer.creditLimit = currentObject.creditLimit
        // Keeps an address only when the first element of getAddressDM's pair is true and its
        // address1 is not empty. Any other address form is dropped without showing an error.
        var addressList = ArrayList<MPAddressDM>()
        for (addressView: MPAddAddressDialogView in aryAddressViews) {
            var addressObject = addressView.getAddressDM()
            if (addressObject.first) {
                if (!addressObject.second.address1.isNullOrEmpty()) {
                    addressList.add(addressObject.second)
                }
            }
        }
        // Saving the data and closing the dialog are left to the listener.
        listeners.onAddEditCustomer(MPCustomerAddDM(newCustomer, addressList))
    }

    /**
     * Switches the form to edit mode and fills it from cbCustomer. It ends with
     * setFrameOfActivityView, so layoutParams must be set before calling. Addresses are not loaded
     * here.
     */
    fun updateCustomerUI(cbCustomer: CBCustomer) {
        isEdit = true
        currentObject = cbCustomer
        vwTopBar.setTitleForHeader(localizedString(R.string.edit_customer), localizedString(R.string.done))
        tvTitle.text = localizedString(R.string.edit_customer)
        txtFirstName.setText(cbCustomer.firstName)
        txtLastName.setText(cbCustomer.lastName)
        txtEmail.setText(cbCustomer.email1)
        txtPhone.setText(cbCustomer.mobilePhone)
        // Missing company, membership and TIN values are shown as empty text.
        txtCompanyName.setText(cbCustomer.companyName ?: "")
        txtMembershipNum.setText(cbCustomer.membershipNum ?: "")
        txtEmailAlt.setText(cbCustomer.email2)
        // The stored dob is kept unchanged as the value to send. Only the display text is
        // converted.
        dobServerValue = cbCustomer.dob
        txtDOB.text = getDOBDisplayText(cbCustomer.dob)
        txtWorkNumber.setText(cbCustomer.workPhone)
        txtTIN.setText(cbCustomer.tinNumber ?: "")
        // A null credit limit is shown as the formatted 0.0, while currentObject.creditLimit stays
        // null.
        txtHouseAccountLimit.setText(getAmountDoubleDigitDecimal(cbCustomer.creditLimit ?: 0.0))
        // Tax exemption shows as on only when isTaxExempt is 1. Loyalty shows as on unless
        // disableLoyalty is 1, so a null value counts as enabled.
        switchTaxExempt.isChecked = cbCustomer.isTaxExempt == 1
        switchLoyalty.isChecked = !(cbCustomer.disableLoyalty == 1)
        // Looks up the price-list documents for the stored ids at the current location and shows
        // their names joined with commas.
        if (currentObject.priceListID != null) {
            var allPriceListForLocation =
                CouchbaseDBHelper3.getPriceListDocumentForPriceList(
                    currentObject.priceListID!!,
                    MPLocationManager.getLocationID()
                )
            txtPriceList.setText(createPriceListNameFromArray(allPriceListForLocation, currentObject.priceListID!!))
        }
        setFrameOfActivityView()
    }

    /**
     * Converts a stored server-form date to display form, for example "03-5" to "March/05" in an
     * English locale. An empty value gives empty text. A value that fails to parse, or parses to
     * null, is shown unchanged.
     */
    private fun getDOBDisplayText(dob: String): String {
        if (dob.isEmpty()) return ""
        return try {
            val serverDate = dobServerFormat.parse(dob)
            if (serverDate != null) dobDisplayFormat.format(serverDate) else dob
        } catch (e: Exception) {
            dob
        }
    }

    /**
     * Loads the current location's price lists. With none, it shows a toast and opens no dialog.
     */
    private fun showPriceListPopup() {
        var aryPriceList = CouchbaseDBHelper3.getPriceListForLocation(
            MPLocationManager.getLocationID()
        )
        if (aryPriceList.isEmpty()) {
            QMessage.showToast("No price list found.")
            return
        }
        showOptionForPriceList(aryPriceList)
    }

    /**
     * Builds one selectable row per price list. Rows whose id is already in
     * currentObject.priceListID start selected.
     */
    private fun showOptionForPriceList(aryPriceList: ArrayList<CBPriceList>) {
        var aryMultiSelect = ArrayList<MPMultiSelectDM>()
        for (priceList: CBPriceList in aryPriceList) {
            var multiSelectObject = MPMultiSelectDM()
            multiSelectObject.identifier = priceList.priceListID
            multiSelectObject.name = priceList.name
            // priceListID is a list of ids, so contains matches a whole id, not part of one.
            if (!currentObject.priceListID.isNullOrEmpty() && currentObject.priceListID?.contains(
                    multiSelectObject.identifier
                ) == true
            ) {
                multiSelectObject.isSelected = true
            }
            // Every row is tagged "5". The selection callback acts only when the first returned
            // row carries this tag.
            multiSelectObject.superIdentifier = "5"
            aryMultiSelect.add(multiSelectObject)
        }
        MPDialogManager.showCommonMultiSelectListDialog(aryMultiSelect, "Select Price List",
            localizedString(R.string.save), ctx,
            object : CommonListeners {
                // An empty result keeps the previous selection.
                override fun onMultiItemSelect(aryModel: ArrayList<MPMultiSelectDM>) {
                    if (aryModel.isEmpty()) {
                        return
                    }
                    var selectedObject = aryModel.firstOrNull() ?: return
                    if (selectedObject.superIdentifier == "5") {
                        if (currentObject?.priceListID == null) {
                            currentObject?.priceListID = ArrayList()
                        }
                        // The id list is rebuilt from scratch, so lists that were deselected are
                        // removed. The contains check stops the same id from being added twice.
                        currentObject?.priceListID?.clear()
                        // Only rows still marked selected are added. If none are, priceListID ends
                        // up empty and the field text becomes empty.
                        for (multiSelectObject: MPMultiSelectDM in aryModel) {
                            if (!multiSelectObject.isSelected) continue
                            if (currentObject?.priceListID != null && currentObject?.priceListID?.contains(
                                    multiSelectObject.identifier
                                ) == false
                            ) {
                                currentObject?.priceListID?.add(multiSelectObject.identifier)
                            }
                        }
                        // The field text is rebuilt from the new ids against the same lists that
                        // filled the popup.
                        txtPriceList.setText(
                            createPriceListNameFromArray(
                                aryPriceList,
                                (currentObject?.priceListID!!)
                            )
                        )
                    }
                }
            })
    }

    /**
     * Joins the names of the lists whose id appears in selectedID, in aryPriceList order,
     * separated by commas without spaces. With lists A (id 1), B (id 2) and C (id 3), and
     * selectedID [3, 1], the result is "A,C". An empty selection returns empty text.
     */
    fun createPriceListNameFromArray(
        aryPriceList: ArrayList<CBPriceList>,
        selectedID: ArrayList<String>
    ): String {
        var priceListTitle = ""
        for (priceList: CBPriceList in aryPriceList) {
            if (selectedID.contains(priceList.priceListID)) {
                // A comma is added only once the title is non-empty, so there is no leading comma.
                priceListTitle =
                    priceListTitle + (if (priceListTitle.isEmpty()) priceList.name else ",${priceList.name}")
            }
        }
        return priceListTitle
    }
}
