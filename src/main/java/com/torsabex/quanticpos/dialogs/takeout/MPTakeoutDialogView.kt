/*
 * Builds the card for a takeout order, where staff enter a phone number, the customer's name, an
 * optional company and a pickup date before starting or updating the order. The init block builds
 * and styles every child view, seeds the fields from the incoming caller, and attaches two
 * debounced text watchers. A full phone number triggers a customer lookup that fills the names and
 * lists previous orders. Typing a first name while business mode is on offers a popup of matching
 * customers from that company. The done button checks the fields, copies them into the shared
 * selected-area model and hands a new or updated customer to the ship listener.
 */
package com.torsabex.quanticpos.dialogs.takeout

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ScrollView

import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.utils.MPTheme

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The caller must set this card's layoutParams width and height before calling
 * setFrameOfActivityView, because every child frame is computed from those two values.
 */
class MPTakeoutDialogView(ctx : Context, private val currentServiceArea: CBServiceArea, private val listener: ShipListener, private val listenerTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : CardView(ctx) {

    /**
     * A configuration value of 1 for this service area makes the phone optional; the default of 0
     * keeps it required, which also locks the name fields until a full number is typed.
     */
    private val isPhoneNumberOptional = MPConfigurationManager.getConfigurationIntValueForKey("makePhoneNumberOptionalOnServiceArea", 0, "", currentServiceArea.serviceAreaID) == 1
    /**
     * takeoutDateTime holds epoch milliseconds as a Double; waitingTime is the number of minutes
     * added to the current time or to a picked date.
     */
    private var takeoutDateTime = 0.0; private val waitingTime: Int = MPCommonFunctions.takeoutOrderWaitingTime(currentServiceArea.serviceAreaID)
    /**
     * Holds the customer found by phone or picked from the name popup; it stays null while no
     * match is known, and onCreateTakeoutOrder then creates a new customer.
     */
    var cbCustomer: CBCustomer? = null
    /**
     * Collects the form values for the listener; validateFields and refreshDataFromModel read and
     * write it, and the setter lets the host supply a model from an existing order.
     */
    private var currentModel = MPServiceAreaSelectedModel()
    /**
     * When set, the takeout date is picked and shown as a date only ("EEE, MM/dd/yyyy"), with no
     * time picker.
     */
    private var disableOnlyPickupDeliveryTime = MPCommonFunctions.disableOnlyPickupDeliveryTime == 1
    /**
     * Holds the previous-order rows currently added to contentView, so they can be removed before
     * new ones are added and can be stacked below the header during layout.
     */
    private var dictPreviousOView = ArrayList<MPSAPreviousOrderItemView>()
    private var aryPreviousOrders = ArrayList<CBOrder>()

    /**
     * The label and header are hidden until a customer is found; layout only places them, and the
     * rows under them, while the label is visible.
     */
    private val lblPreviousOrders = MaterialTextView(ctx); private val orderHeader = MPSALatestOrderHeader(ctx)

    fun getTakeoutDateTime() : Double { return takeoutDateTime }
    fun setTakeoutDateTime(takeoutDateTime : Double) { this.takeoutDateTime = takeoutDateTime }
    fun getCurrentModel() : MPServiceAreaSelectedModel { return currentModel }
    fun setCurrentModel(currentModel: MPServiceAreaSelectedModel) { this.currentModel = currentModel }

    private lateinit var vwTopBar : MPCommonDialogTopBar
    private lateinit var scrollView : ScrollView
    private lateinit var contentViewMain : MPBaseView
    private lateinit var contentView : MPBaseView
    private lateinit var btnDone : MaterialButton

    // maincontent view
    private lateinit var txtPhoneNo : MPIconTextField
    private lateinit var txtFirstName : MPIconTextField
    private lateinit var txtLastName : MPIconTextField
    private lateinit var txtTakeoutDate : MPIconTextField
    private val separator = MPBaseView(ctx)
    private val cbEnableBusiness = MPCheckMarkView(ctx)
    private val txtCompanyName = MPIconTextField(ctx)

    private val compisteDis = CompositeDisposable()
    private val weakRef = WeakReference(this)
    private var disposablePhone: Disposable? = null
    private var disposableFName: Disposable? = null

    //region View initializer methods
    private fun initializeAllView() {

        // The views are added in a fixed order: the separator goes in before btnDone, so it is
        // drawn behind the button and shows as a line through it.
        contentViewMain = MPBaseView(context)

        vwTopBar = MPCommonDialogTopBar(context, listenerTopBar)
        contentViewMain.addView(vwTopBar)

        scrollView = ScrollView(context)
        contentView = MPBaseView(context)
        btnDone = MaterialButton(context)

        txtPhoneNo = MPIconTextField(context)
        txtFirstName = MPIconTextField(context)
        txtLastName = MPIconTextField(context)
        txtTakeoutDate = MPIconTextField(context)

        contentView.addView(txtPhoneNo)
        contentView.addView(txtFirstName)
        contentView.addView(txtLastName)
        contentView.addView(txtTakeoutDate)

        contentView.addView(separator)
        contentView.addView(btnDone)

        contentView.addView(lblPreviousOrders)
        contentView.addView(orderHeader)

        contentView.addView(txtCompanyName)
        contentView.addView(cbEnableBusiness)

        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)

        addView(contentViewMain)

        // Styling runs only after every lateinit view above has been created, since
        // designActivityView touches all of them and also attaches the text watchers.
        designActivityView()

        isFocusable = true
        isFocusableInTouchMode = true

        // The card itself gets the white background and the dialog corner radius; the children are
        // positioned later in setFrameOfActivityView.
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
    }

    /**
     * Sets text, input types, length limits and error slots for each field. It also seeds the
     * model's names from the caller, fills in the default takeout date, and then attaches the
     * phone and first-name watchers.
     */
    private fun designActivityView() {

        vwTopBar.setTitleForHeader(context.getString(R.string.enter_info_for_takeout))

        btnDone.setCustomTextSize(R.dimen._9ssp)
        btnDone.setTextColor(MPTheme.whiteColor)
        btnDone.typeface = MPTheme.regularFont
        btnDone.text = resources.getString(R.string.start_order)
        btnDone.isAllCaps = false
        btnDone.setPadding(MPUtility.kDefaultSidePadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultSidePadding(), MPUtility.kDefaultMediumPadding())
        btnDone.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        btnDone.insetTop = 0; btnDone.insetBottom = 0
        // Measuring with an unspecified spec gives the button's natural height, and half of it as
        // the corner radius makes the button pill-shaped.
        btnDone.measure(0,0)
        btnDone.cornerRadius = btnDone.measuredHeight / 2

        // The length limit equals the count the phone watcher treats as valid, so a field that is
        // full is exactly what counts as a complete number.
        txtPhoneNo.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constants.mobileNumberValidCount))
        txtPhoneNo.textInputType = (InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_VARIATION_PHONETIC)

        txtCompanyName.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(80))
        txtCompanyName.textInputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        txtCompanyName.placeholderText = localizedString(R.string.company_name)
        txtCompanyName.textInputLayout.isErrorEnabled = true
        txtCompanyName.hide()
        // A required phone gets a "*" placeholder, and the name and company fields stay
        // unfocusable until the watcher sees a full number.
        if (!isPhoneNumberOptional) {
            txtPhoneNo.placeholderText = context.getString(R.string.phone_number) + "*"
            txtPhoneNo.textInputLayout.isErrorEnabled = true
            enableDisableFields(false)
        } else { txtPhoneNo.placeholderText = context.getString(R.string.phone_number) }

        // The caller's name is split into first and last parts and title-cased into the model,
        // before setPhoneListener writes the same name into the text fields.
        val nameLabels = MPCommonFunctions.getFirstNameAndLastName(MPServiceAreaManager.callerName)
        currentModel.firstName = nameLabels.first.toCapsWords()
        currentModel.lastName = nameLabels.second.toCapsWords()

        txtFirstName.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        txtFirstName.textInputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtFirstName.placeholderText = context.getString(R.string.first_name) + "*"
        txtFirstName.textInputLayout.isErrorEnabled = true

        txtLastName.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        txtLastName.textInputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtLastName.placeholderText = context.getString(R.string.last_name)
        txtLastName.textInputLayout.isErrorEnabled = true

        txtTakeoutDate.placeholderText = context.getString(R.string.takeout_date) + "*"
        txtTakeoutDate.textInputLayout.isErrorEnabled = true

        lblPreviousOrders.setTextColor(MPTheme.darkColor)
        lblPreviousOrders.typeface = MPTheme.mediumFont
        lblPreviousOrders.text = localizedString(R.string.previous_orders) + ":"
        lblPreviousOrders.setCustomTextSize(R.dimen._7sdp)
        lblPreviousOrders.hide()

        cbEnableBusiness.checkmarkText = localizedString(R.string.ENABLE_BUSINESS)
        cbEnableBusiness.checkmarkState = false
        cbEnableBusiness.textSize = R.dimen._7ssp
        // Checking the box shows the company field and, when a caller is present, moves the
        // caller's name into the company and clears the person's name. Unchecking hides the field
        // and restores a person name, taken from the customer saved for the caller's phone when
        // one exists, otherwise from the caller's name.
        cbEnableBusiness.checkmarkLister = object : MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if (isCheck) {
                    txtCompanyName.show()
                    if (MPServiceAreaManager.callerId.isNotEmpty()) {
                        txtCompanyName.text = MPServiceAreaManager.callerName
                        // The first-name watcher is detached around each programmatic write so the
                        // new text does not start a business-name search; initFNameSearching
                        // re-subscribes with skipInitialValue, which ignores the text already
                        // present.
                        removeFNameListenr()
                        txtFirstName.text = ""
                        initFNameSearching()
                        txtLastName.text = ""
                        currentModel.businessName = MPServiceAreaManager.callerName
                    }
                } else {
                    txtCompanyName.hide()
                    if (!MPServiceAreaManager.callerId.isNullOrEmpty()) {
                        val customerName = CouchbaseDBHelper8.getCustomerNameByPhoneNumber(MPServiceAreaManager.callerPhoneNumber)
                        if (MPServiceAreaManager.callerPhoneNumber.isNotEmpty() && customerName != null) {
                            val nameLabels = MPCommonFunctions.getFirstNameAndLastName(customerName)
                            removeFNameListenr()
                            txtFirstName.text = nameLabels.first
                            initFNameSearching()
                            txtLastName.text = nameLabels.second
                            currentModel.businessName = ""
                        } else {
                            val nameLabels = MPCommonFunctions.getFirstNameAndLastName(MPServiceAreaManager.callerName)
                            removeFNameListenr()
                            txtFirstName.text = nameLabels.first
                            initFNameSearching()
                            txtLastName.text = nameLabels.second
                            currentModel.businessName = ""
                        }
                    }
                }
                // The company field's visibility changed, so the rows below it have to be
                // positioned again.
                setFrameOfActivityView()
            }
        }

        separator.setBackgroundColor(MPTheme.borderGrayColor)
        orderHeader.hide()

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        scrollView.isVerticalScrollBarEnabled = false

        // The date field can be clicked but not focused, so tapping it opens the pickers instead
        // of the keyboard.
        txtTakeoutDate.editText.isFocusableInTouchMode = false
        txtTakeoutDate.editText.isFocusable = false
        txtTakeoutDate.editText.isClickable = true

        initDateTime()

        txtTakeoutDate.editText.setOnClickListener { onShowDateTimePicker() }
        btnDone.setOnClickListener { validateFields() }

        setPhoneListener()
        initFNameSearching()
    }

    /**
     * Places every child at absolute coordinates, moving a vertical cursor startFrom down the
     * card. Example with a width of 600 and a small-medium padding of 20: full-width fields are
     * 560 wide, and the half fields are (600 - 60) / 2 = 270 wide at x = 20 and x = 310.
     */
    fun setFrameOfActivityView() {

        val windowWidth = layoutParams.width; val windowHeight = layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0,0, windowWidth, windowHeight)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, windowWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The scroll view starts below the top bar and fills the remaining height; inside the
        // content, the cursor restarts at a small top padding.
        var startFrom = vwTopBar.getRequiredHeight()
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, startFrom, windowWidth, windowHeight - startFrom)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, windowWidth, windowHeight - startFrom)
        startFrom = MPUtility.kDefaultInternalSmallPadding()

        val viewWidth = windowWidth - (MPUtility.kDefaultSmallMediumPadding() * 2)
        val viewWidthLableInput = (windowWidth - (MPUtility.kDefaultSmallMediumPadding() * 3)) / 2

        txtPhoneNo.measure(0, 0)
        txtPhoneNo.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), startFrom, viewWidthLableInput, txtPhoneNo.getRequiredHeight())
        txtPhoneNo.setFrameOfView()

        startFrom += txtPhoneNo.getRequiredHeight()

        cbEnableBusiness.measure(0, 0)
        // The checkbox sits in the right half beside the phone field. startFrom already includes
        // the phone height, so it is bottom-aligned with that row and raised by a medium padding.
        cbEnableBusiness.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding() * 2 + viewWidthLableInput,
            startFrom - cbEnableBusiness.getRequiredHeight() - MPUtility.kDefaultMediumPadding(), viewWidthLableInput, cbEnableBusiness.getRequiredHeight())
        cbEnableBusiness.setFrameOfView()

        txtFirstName.measure(0, 0)
        txtFirstName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), startFrom, viewWidthLableInput, txtFirstName.getRequiredHeight())
        txtFirstName.setFrameOfView()

        txtLastName.measure(0, 0)
        txtLastName.layoutParams = MPUtility.getConstraintLayoutParam(viewWidthLableInput + MPUtility.kDefaultSmallMediumPadding() * 2, startFrom, viewWidthLableInput, txtLastName.getRequiredHeight())
        txtLastName.setFrameOfView()

        startFrom += txtLastName.getRequiredHeight()

        // The company row takes up space only while it is visible, so toggling business mode
        // pushes the date, button and orders up or down.
        if (txtCompanyName.visibility == View.VISIBLE) {
            txtCompanyName.measure(0, 0)
            txtCompanyName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), startFrom, viewWidth, txtCompanyName.getRequiredHeight())
            txtCompanyName.setFrameOfView()

            startFrom += txtCompanyName.getRequiredHeight()
        }

        txtTakeoutDate.measure(0, 0)
        txtTakeoutDate.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), startFrom, viewWidth, txtTakeoutDate.getRequiredHeight())
        txtTakeoutDate.setFrameOfView()

        startFrom += txtTakeoutDate.getRequiredHeight() + MPUtility.kDefaultInternalSmallPadding()

        btnDone.measure(0, 0)
        btnDone.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(windowWidth, btnDone.measuredWidth), startFrom, btnDone.measuredWidth, btnDone.measuredHeight)
        // The separator is centred vertically on the button across the full width, and the cursor
        // then advances past the button and the border.
        separator.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(),
            MPUtility.centerOriginByViewV(btnDone, separator), viewWidth, MPUtility.kDefaultBorderWidth())

        startFrom += btnDone.measuredHeight + MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultBorderWidth()

        // The previous-orders block is laid out only while its label is shown, and each row is
        // stacked under the header in list order.
        if (lblPreviousOrders.visibility == View.VISIBLE) {

            lblPreviousOrders.measure(0, 0)
            lblPreviousOrders.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), startFrom, lblPreviousOrders.measuredWidth, lblPreviousOrders.measuredHeight)
            startFrom += lblPreviousOrders.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            orderHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, startFrom, windowWidth, orderHeader.getRequiredHeight())
            orderHeader.setFrameOfActivityView()

            startFrom += orderHeader.getRequiredHeight()

            for (view in dictPreviousOView) {
                view.layoutParams = MPUtility.getConstraintLayoutParam(0, startFrom, windowWidth, view.getRequiredHeight())
                view.setFrameOfActivityView()
                startFrom += view.getRequiredHeight()
            }
        }
    }
    //endregion

    //region TextWatcher
    private fun initDateTime() {

        // The default pickup time is now plus the waiting time; for example, 10:00 with 20 minutes
        // gives "MM/dd/yyyy 10:20 AM", or only the date when times are disabled.
        val calTime = MPUtility.getLocalCalender()
        calTime.add(Calendar.MINUTE, waitingTime)

        val s : String

        if (disableOnlyPickupDeliveryTime) { s = MPUtility.getDateTimeByFormat(calTime.timeInMillis.toDouble(), "EEE, MM/dd/yyyy", MPLocationManager.getLocationObject()?.timezone) }
        else { s = MPUtility.getDateTimeByFormat(calTime.timeInMillis.toDouble(), "MM/dd/yyyy hh:mm a", MPLocationManager.getLocationObject()?.timezone) }

        // The stored epoch value and the shown text come from the same calendar, so they always
        // agree after initialisation.
        takeoutDateTime = calTime.timeInMillis.toDouble()

        txtTakeoutDate.text = s
        currentModel.deliveryDateStr = s
    }

    /**
     * Re-subscribes the phone watcher, replacing any earlier subscription in the composite, and
     * then writes the caller's phone and name into the fields and the model.
     */
    private fun setPhoneListener() {

        val obWeakRef = weakRef.get()
        if (obWeakRef != null) {

            if (disposablePhone != null) compisteDis.remove(disposablePhone!!)

            // Events arrive after a 300 ms pause in typing. A full-length number starts a customer
            // lookup. Any shorter text drops the current customer, stores the partial number and
            // clears the customer details.
            disposablePhone = RxTextView.textChangeEvents(txtPhoneNo.editText)
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { it.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->

                    val isValid = text != null && text.length == Constants.mobileNumberValidCount
                    // With a required phone, the name fields become focusable only while the
                    // number is complete.
                    if (!obWeakRef.isPhoneNumberOptional) { obWeakRef.enableDisableFields(isValid) }

                    if (isValid) { obWeakRef.onPhoneEntered(text.toString()) }
                    else { obWeakRef.cbCustomer = null; obWeakRef.currentModel.phoneNum = text; obWeakRef.setCustomerDetail(null) }
                }

            compisteDis.add(disposablePhone!!)
        }

        // This write happens after the subscription exists, so a caller number of full length goes
        // through the same lookup as typed input.
        if (MPServiceAreaManager.callerPhoneNumber.isNotEmpty()) {
            txtPhoneNo.text = MPServiceAreaManager.callerPhoneNumber
            currentModel.phoneNum = MPServiceAreaManager.callerPhoneNumber
        }

        if (MPServiceAreaManager.callerName.isNotEmpty()) {
            // A name containing a space is split at the first word: "Ann Marie Lee" gives first
            // "Ann" and last "Marie Lee". The last name is the whole name with its first
            // occurrence of the first word removed, then trimmed.
            if (MPServiceAreaManager.callerName.trim().contains(" ")) {
                val name = MPServiceAreaManager.callerName.split(" ")
                removeFNameListenr()
                txtFirstName.text = name.get(0)
                initFNameSearching()
                txtLastName.text = MPServiceAreaManager.callerName.replaceFirst(name.get(0), "").trim()
                currentModel.firstName = name.get(0)
                currentModel.lastName = MPServiceAreaManager.callerName.replaceFirst(name.get(0), "").trim()
            } else {
                removeFNameListenr()
                txtFirstName.text = MPServiceAreaManager.callerName
                initFNameSearching()
                currentModel.firstName = MPServiceAreaManager.callerName
            }
        }
    }

    private fun onPhoneEntered(text: String) {
        // The lookup runs on the IO dispatcher. phoneNum and cbCustomer are written on Main, and
        // a result is dropped when the phone field no longer holds the looked-up number.
        currentModel.phoneNum = text
        // The customer's points are validated and updated on the IO dispatcher, before the result
        // is handed back to Main.
        CoroutineScope(Dispatchers.IO).launch {

            val customer = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", text)
            customer?.let { MPCustomerManager.validateCustomerPointsAndUpdate(it) }

            withContext(Dispatchers.Main) {
                if (txtPhoneNo.text == text) {
                    currentModel.phoneNum = text
                    cbCustomer = customer
                    setCustomerDetail(customer)
                }
            }
        }
    }

    /**
     * The date picker's value in epoch milliseconds is moved forward by the waiting time. Unless
     * times are disabled, a time picker follows, and its time is combined with that date.
     */
    private fun onShowDateTimePicker() {

        MPDialogManager.showDatePicker { s, i ->

            val tempCalender : Calendar

            tempCalender = MPUtility.getLocalCalender() ; tempCalender.timeInMillis = i.toLong()
            tempCalender.add(Calendar.MINUTE, waitingTime)
            var isNotSameDate = true
            val currentCalender = MPUtility.getLocalCalender()
            // isNotSameDate is false only when the adjusted date falls on today's year, month and
            // day.
            if (tempCalender.get(Calendar.YEAR) == currentCalender.get(Calendar.YEAR) && tempCalender.get(Calendar.MONTH) == currentCalender.get(Calendar.MONTH) && tempCalender.get(Calendar.DAY_OF_MONTH) == currentCalender.get(Calendar.DAY_OF_MONTH)) { isNotSameDate = false }

            if (!disableOnlyPickupDeliveryTime) {
                // The time picker gets the adjusted calendar only for today; for any other day it
                // gets null.
                MPDialogManager.showDisableTimePicker(if(isNotSameDate) null else tempCalender) { s, it ->

                    val calDate = MPUtility.getLocalCalender()
                    // The picked time supplies hour and minute, while day, month and year are
                    // copied from the adjusted date.
                    calDate.timeInMillis = it.toLong()
                    calDate.set(Calendar.DAY_OF_MONTH, tempCalender.get(Calendar.DAY_OF_MONTH))
                    calDate.set(Calendar.YEAR, tempCalender.get(Calendar.YEAR))
                    calDate.set(Calendar.MONTH, tempCalender.get(Calendar.MONTH))

                    // A combined time earlier than now is rejected with a toast, and the previous
                    // value stays in place.
                    if (calDate.timeInMillis < MPUtility.getCurrentMilliSecond()) { QMessage.showToast(localizedString(R.string.date_cannot_be_less_than_current_date))
                    } else {
                        val updatedDate = MPUtility.getDateTimeByFormat(calDate.timeInMillis.toDouble(), "MM/dd/yyyy hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                        takeoutDateTime = calDate.timeInMillis.toDouble()
                        txtTakeoutDate.text = updatedDate
                    }
                }
            } else {
                // With times disabled, the adjusted date is stored directly, and there is no check
                // against the current time.
                val updatedDate = MPUtility.getDateTimeByFormat(tempCalender.timeInMillis.toDouble(), "EEE, MM/dd/yyyy", MPLocationManager.getLocationObject()?.timezone)
                takeoutDateTime = tempCalender.timeInMillis.toDouble()
                txtTakeoutDate.text = updatedDate
            }
        }
    }

    /**
     * Toggles both focus flags on the first, last and company fields, so disabled fields cannot
     * take focus by touch or by keyboard navigation.
     */
    fun enableDisableFields(shouldEnable: Boolean) {

        txtFirstName.editText.isFocusable = shouldEnable
        txtLastName.editText.isFocusable = shouldEnable

        txtFirstName.editText.isFocusableInTouchMode = shouldEnable
        txtLastName.editText.isFocusableInTouchMode = shouldEnable

        txtCompanyName.editText.isFocusable = shouldEnable
        txtCompanyName.editText.isFocusableInTouchMode = shouldEnable
    }

    /**
     * A found customer fills the names and company and loads previous orders. A null customer
     * hides and removes the orders and marks the model as a new customer, and it clears the names
     * only when there is no caller name to keep.
     */
    fun setCustomerDetail(customer: CBCustomer?) {

        if (customer != null) {

            currentModel.custAlreadyExist = true

            removeFNameListenr()
            txtFirstName.text = customer.firstName
            initFNameSearching()

            txtLastName.text = customer.lastName
            txtCompanyName.text = customer.companyName ?: ""
            currentModel.businessName = customer.companyName ?: ""
            // When a customer with a company arrives while business mode is off and the data did
            // not come from refreshDataFromModel, the person's name is cleared and business mode
            // is turned on, so the name can then be picked from the company's customers.
            if (!customer.companyName.isNullOrEmpty()) {
                if (!cbEnableBusiness.isChecked && !isFromItemSelect) {
                    currentModel.firstName = ""
                    currentModel.lastName = ""
                    removeFNameListenr()
                    txtFirstName.text = ""
                    initFNameSearching()
                    txtLastName.text = ""
                    currentModel.customerObj = null
                }
                cbEnableBusiness.checkmarkState = true; txtCompanyName.show()
            }
            // isFromItemSelect protects the names only once: the first customer detail after a
            // refresh clears the flag and detaches the first-name watcher.
            if (isFromItemSelect) { isFromItemSelect = false; removeFNameListenr() }

            lblPreviousOrders.show(); orderHeader.show()
            // The label and header are shown before the rows are built, so the layout pass in
            // getPreviousOrderForCustomer includes the whole orders block.
            getPreviousOrderForCustomer(customer.customerID)
        } else {

            lblPreviousOrders.hide(); orderHeader.hide()
            removePreviousOrders()
            currentModel.custAlreadyExist = false
            if (MPServiceAreaManager.callerName.isEmpty()) {
                removeFNameListenr()
                txtFirstName.text = ""
                initFNameSearching()
                txtLastName.text = ""
            }
        }
    }

    /**
     * Each call disposes any earlier first-name subscription before making a new one, so at most
     * one is active. Events arrive after a 500 ms pause in typing.
     */
    private fun initFNameSearching() {

        val obWeakRef = weakRef.get()
        if (obWeakRef != null) {

            removeFNameListenr()

            disposableFName = RxTextView.textChangeEvents(obWeakRef.txtFirstName.editText)
                .skipInitialValue()
                .debounce(500, TimeUnit.MILLISECONDS)
                .map { it.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s -> obWeakRef.onFNameEntered(s) }

            compisteDis.add(disposableFName!!)
        }
    }

    /**
     * isPopupDismissing stays true from a programmatic dismiss until 400 ms after the popup's
     * dismiss callback, and new suggestion popups are held back while it is set.
     */
    private var isPopupDismissing = false
    private var popupMenuCategory : ListPopupWindow? = null
    private var isFromItemSelect = false

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below every property that initializeAllView or its callees touch; otherwise those
     * properties would not be ready yet.
     */
    init { initializeAllView() }

    /**
     * Removing the subscription from the composite also disposes it; the dispose and the null
     * afterwards make sure the field no longer refers to a live subscription.
     */
    private fun removeFNameListenr() {
        if (disposableFName != null) { compisteDis.remove(disposableFName!!) }
        disposableFName?.dispose(); disposableFName = null
    }

    private fun removePhoneListenr() {
        if (disposablePhone != null) { compisteDis.remove(disposablePhone!!) }
        disposablePhone?.dispose(); disposablePhone = null
    }

    /**
     * Suggestions are offered only in business mode, when both phone and company are filled.
     * Matching is case-insensitive on the combined name, so typing "jo" matches "John Smith".
     */
    private fun onFNameEntered(str: String) {
        if (cbEnableBusiness.isChecked) {

            if (txtPhoneNo.text.isNotEmpty() && txtCompanyName.text.isNotEmpty()) {

                // The company's customers are loaded by the business name, with a list of field
                // names passed to the helper.
                val customers = ArrayList(CouchbaseDBHelper9.getCustomerByBusinessName(txtCompanyName.text, arrayListOf("firstName", "lastName", "customerID", "mobilePhone")))
                val finalCust = customers.filter { MPCommonFunctions.getCombinedNameFromFirstLastName(it.firstName, it.lastName).toLower().contains(str.toLower()) }
                val arrSuggestions = ArrayList(finalCust.map {MPCommonFunctions.getCombinedNameFromFirstLastName(it.firstName, it.lastName)  })

                if (!isPopupDismissing) {
                    // An open popup is closed before a new one is built. The dismissing flag makes
                    // later calls wait until the dismiss has settled.
                    if (popupMenuCategory?.isShowing == true) { isPopupDismissing = true;  popupMenuCategory?.dismiss() }
                    popupMenuCategory = ListPopupWindow(context)
                    val adapterAutoText = AdapterPopup(arrSuggestions.toTypedArray())
                    popupMenuCategory?.setAdapter(adapterAutoText)
                    popupMenuCategory?.anchorView = txtFirstName
                    popupMenuCategory?.verticalOffset = -10
                    popupMenuCategory?.width = txtFirstName.measuredWidth
                    popupMenuCategory?.setDropDownGravity(Gravity.START)
                    // The flag is cleared 400 ms after any dismiss; calls made in the meantime
                    // retry themselves after the same delay.
                    popupMenuCategory?.setOnDismissListener { Handler(Looper.getMainLooper()).postDelayed({ isPopupDismissing = false }, 400) }
                    // finalCust and arrSuggestions are built from the same filtered list in the
                    // same order, so the clicked position indexes the right customer.
                    popupMenuCategory?.setOnItemClickListener { adapterView, view, finalPos, l ->
                        MPUtility.hideKeyboard(txtFirstName)
                        val customer = finalCust[finalPos]
                        removeFNameListenr()
                        txtFirstName.text = customer.firstName
                        initFNameSearching()
                        txtLastName.text = customer.lastName

                        currentModel.firstName = customer.firstName; currentModel.lastName = customer.lastName; currentModel.customerID = customer.customerID

                        // The full customer document is read under the key "customer:" plus the
                        // ID. When it exists, it becomes the current customer and fills the
                        // details and the previous orders.
                        val docMap = CouchbaseDBHelper9.getDocumentByMetaID("customer:${customer.customerID}")
                        if (docMap != null) {
                            val cbCustModel = CBCustomer().getObjectFromDictonary(docMap)
                            cbCustomer = cbCustModel
                            setCustomerDetail(cbCustModel)
                            currentModel.customerObj = cbCustModel
                        }
                        popupMenuCategory?.dismiss()
                    }
                    popupMenuCategory?.show()
                } else { Handler(Looper.getMainLooper()).postDelayed({ onFNameEntered(str) }, 400) }

                // If the first name was emptied, the chosen customer and the names are cleared,
                // while the typed company name is kept.
                if (txtFirstName.text.isEmpty()) {
                    val compName = txtCompanyName.text
                    removeLastEnteredValue()
                    txtCompanyName.text = compName
                }
            }
        }
    }

    /**
     * Clears the chosen customer, its ID and the names from both the model and the fields. The
     * company field is also emptied, which onFNameEntered then restores.
     */
    private fun removeLastEnteredValue() {
        cbCustomer = null; currentModel.customerID = ""; currentModel.customerObj = null
        currentModel.firstName = ""; currentModel.lastName = ""
        removeFNameListenr()
        txtFirstName.text = ""
        initFNameSearching()
        txtLastName.text = ""
        txtCompanyName.text = ""
    }

    /**
     * Checks fields in a fixed order: phone (only when required), then first name, then date. It
     * stops at the first failure with an error and focus on that field; only when all pass is the
     * model filled and passed on.
     */
    private fun validateFields() {
        if (!isPhoneNumberOptional) {
            if (txtPhoneNo.text.isEmpty()) {
                txtPhoneNo.textInputLayout.error = localizedString(R.string.please_enter_valid_phone_number)
                txtPhoneNo.textInputLayout.requestFocus()
                return
            } else {
                txtPhoneNo.textInputLayout.error = null
                // A non-empty phone still has to pass the isValidMobile check.
                if (!txtPhoneNo.text.isValidMobile()) {
                    txtPhoneNo.textInputLayout.error = localizedString(R.string.please_enter_valid_phone_number)
                    txtPhoneNo.textInputLayout.requestFocus()
                    return
                } else {
                    txtPhoneNo.textInputLayout.error = null
                }
            }
        }

        if (txtFirstName.text.isEmpty()) {
            txtFirstName.textInputLayout.error = localizedString(R.string.please_enter_first_name)
            txtFirstName.textInputLayout.requestFocus()
            return
        } else { txtFirstName.textInputLayout.error = null }

        if (txtTakeoutDate.text.isEmpty()) {
            txtTakeoutDate.textInputLayout.error = (localizedString(R.string.please_select) + " " + currentServiceArea.name.formatName() + " " + localizedString(R.string.date))
            txtTakeoutDate.textInputLayout.requestFocus()
            return
        } else { txtTakeoutDate.textInputLayout.error = null }

        currentModel.deliveryDate = takeoutDateTime
        currentModel.deliveryDateStr = txtTakeoutDate.text
        currentModel.firstName = txtFirstName.text
        currentModel.lastName = txtLastName.text
        currentModel.businessName = txtCompanyName.text

        // The service area's raw type is matched against the enum values, and TAKEOUT is used when
        // none matches.
        currentModel.serviceAreaType = MPServiceAreaType.values().firstOrNull() { it.rawValue == currentServiceArea.serviceAreaType } ?: MPServiceAreaType.TAKEOUT
        currentModel.serviceAreaID = currentServiceArea.serviceAreaID
        currentModel.serviceAreaName = currentServiceArea.name

        onCreateTakeoutOrder(currentModel)
    }

    /**
     * Loads an existing model back into the form. The button reads "update order" when the model
     * came from the order screen, and the saved customer is looked up by ID.
     */
    fun refreshDataFromModel() {

        // Setting isFromItemSelect keeps setCustomerDetail from clearing the restored names when a
        // customer with a company is loaded next.
        isFromItemSelect = true
        if (currentModel.fromOrderScreen == true) { btnDone.text = localizedString(R.string.update_order) }

        if (!currentModel.customerID.isNullOrEmpty()) { val customer = CouchbaseDBHelper.getCustomerIfSaved(currentModel.customerID!!); if (customer != null) { cbCustomer = customer } }

        // The phone text is written while its watcher is detached, so this value does not start a
        // lookup; the watcher is then re-attached.
        removePhoneListenr(); txtPhoneNo.text = currentModel.phoneNum ?: ""
        setPhoneListener()
        removeFNameListenr(); txtFirstName.text = currentModel.firstName
        initFNameSearching()

        txtLastName.text = currentModel.lastName
        txtCompanyName.text = currentModel.businessName

        val tempCalender = MPUtility.getLocalCalender()
        // The date field is rewritten only when the model has a delivery date, using the same
        // date-only or date-and-time format as the default.
        if (currentModel.deliveryDate != null) {
            tempCalender.timeInMillis = (currentModel.deliveryDate ?: 0.0).toLong()

            val s : String
            if (disableOnlyPickupDeliveryTime) { s = MPUtility.getDateTimeByFormat(tempCalender.timeInMillis.toDouble(), "EEE, MM/dd/yyyy", MPLocationManager.getLocationObject()?.timezone) }
            else { s = MPUtility.getDateTimeByFormat(tempCalender.timeInMillis.toDouble(), "MM/dd/yyyy hh:mm a", MPLocationManager.getLocationObject()?.timezone) }

            takeoutDateTime = tempCalender.timeInMillis.toDouble()
            txtTakeoutDate.text = s
        }
        setFrameOfActivityView()
    }

    /**
     * A missing customer is created from the model values; an existing one has its names, phone
     * and company overwritten. The names are run through formatName only in the overwrite path,
     * and the listener receives both objects.
     */
    private fun onCreateTakeoutOrder(currentModel: MPServiceAreaSelectedModel) {

        if (cbCustomer == null) {
            cbCustomer = MPCustomerManager.createNewCustomer(currentModel.firstName, currentModel.lastName,
                "",currentModel.phoneNum ?: "",currentModel.businessName)
        } else {
            cbCustomer?.firstName = currentModel.firstName.formatName()
            cbCustomer?.lastName = currentModel.lastName.formatName()
            cbCustomer?.mobilePhone =  currentModel.phoneNum ?: ""
            cbCustomer?.companyName =  currentModel.businessName ?: ""
        }
        listener.onCreateTakeoutOrder(cbCustomer, currentModel)
    }

    /**
     * Takes every order row out of the content view and empties the list, then lays out again
     * without them.
     */
    private fun removePreviousOrders() {

        for (view in dictPreviousOView) { contentView.removeView(view) }
        dictPreviousOView.clear(); setFrameOfActivityView()
    }

    /**
     * Replaces the order rows with orders loaded for the current location and this customer,
     * including open orders only when the setting allows. One row is built per order, each with
     * the ship listener.
     */
    private fun getPreviousOrderForCustomer(customerID: String) {

        for (view in dictPreviousOView) { contentView.removeView(view) }
        dictPreviousOView.clear()
        val showOpenOrders = MPCommonFunctions.showOpenOrdersinCustomerPreviousOrders

        val ary = CouchbaseDBHelper4.getPreviousOrderForCustomer(
            MPLocationManager.getLocationID(), arrayListOf(CBModelObjects.CB_OrderID, CBModelObjects.CB_customerID, "total", CBModelObjects.CB_orderNumber, CBModelObjects.CB_refNumber,
                CBModelObjects.CB_Status, "isConfirmed", CBModelObjects.CB_DocType, CBModelObjects.CB_LocationID, CBModelObjects.CB_DateCreated), customerID, 5, showOpenOrders)

        aryPreviousOrders = ArrayList(ary)

        for (order in aryPreviousOrders) {
            val view = MPSAPreviousOrderItemView(context, listener)
            view.setDataForView(order); contentView.addView(view); dictPreviousOView.add(view);
        }
        setFrameOfActivityView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // clear() disposes every subscription but leaves the composite usable, so watchers
        // attached after a re-attach are still tracked.
        compisteDis.clear()
        // The references are disposed and set to null, so the remove functions have nothing left
        // to act on after the view is detached.
        disposablePhone?.dispose()
        disposableFName?.dispose()

        disposablePhone = null
        disposableFName = null
    }
    //endregion
}
