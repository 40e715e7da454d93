/*
 * Shows a card-style form for creating, updating or deleting a table reservation. The constructor
 * builds and styles the view tree, wires the field listeners, and schedules loading of today's
 * reservations. A caller can then load an existing reservation through setPrefilledReservation and
 * lay the form out with setFrameOfActivityView. All input is held in the nested
 * MPCreateReservationDM holder: pickers, popups and text subscriptions write into it, and
 * refreshDataInTextField copies it back into the fields. Confirm validates the holder and writes a
 * CBReservation, delete marks the stored document purged, and both then invoke didAppliedCallBack.
 */
package com.torsabex.quanticpos.dialogs.reservations

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ScrollView
import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBEventType
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * didAppliedCallBack runs after a successful save and after a delete of an existing reservation,
 * but never after a failed validation. listenersTopBar goes only to the top bar built in
 * initializeAllView.
 */
class MPCreateReservationDialogView(
    private val ctx: Context,
    private val didAppliedCallBack:(()->Unit),private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
):
    CardView(ctx) {

    /**
     * Assigned in initializeAllView before designActivityView sets its title. Reading it earlier
     * would throw an uninitialized-property error.
     */
    private lateinit var vwTopBar:MPCommonDialogTopBar
    /**
     * Holds the top bar and the scroll view. contentView sits inside the scroll view and holds
     * every label, field and button.
     */
    private val contentViewMain = MPBaseView(ctx)
    val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)

    private val lblReservationHeading = MaterialTextView(ctx)
    private val lblCustomerHeading = MaterialTextView(ctx)

    private val txtSelectDate = MPIconTextField(ctx)
    private val txtSelectTable = MPIconTextField(ctx)
    private val txtSelectEvent = MPIconTextField(ctx)
    private val txtGuestCount = MPIconTextField(ctx)
    private val txtCustPhone = MPIconTextField(ctx)
    private val txtFirstName = MPIconTextField(ctx)
    private val txtLastName = MPIconTextField(ctx)

    private val btnConfirmReservation = MaterialButton(ctx)
    private val btnDeleteReservation = MaterialButton(ctx)

    /**
     * The form's single state holder. Every popup, picker and text subscription writes here, and
     * validation and saving read only from here, not from the text fields.
     */
    private val currentObject = MPCreateReservationDM()
    /**
     * Stays null until the event dropdown is first opened. It is reloaded only while it is null or
     * empty.
     */
    private var aryAllEventType: ArrayList<CBEventType>?= null
    /**
     * Empty until the delayed fetch in designActivityView runs. It is passed to the table-conflict
     * check after a date change.
     */
    private var aryReservationsCache = arrayListOf<CBReservation>()

    /**
     * Disposed and recreated by refreshDataInTextField and getCustomerByPhoneNumber, so setting
     * the phone text in code does not fire the lookup handler.
     */
    private var phoneDisposable: Disposable? = null
    private var firstNameDisposable: Disposable? = null
    private var lastNameDisposable: Disposable? = null

    /**
     * A single popup reused for every opening of the event-type list. Its adapter and item
     * listener are replaced each time it is shown.
     */
    private val dropDown = ListPopupWindow(ctx)

    init {
        initializeAllView()
    }

    /**
     * The top bar must exist before designActivityView sets its title. The listeners must come
     * after the fields are built, because they subscribe to the fields' edit texts.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)

        contentViewMain.addView(vwTopBar)
        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)

        addView(contentViewMain)

        designActivityView()
        initTextFieldsListener()

        // Lets the outer container itself take focus in touch mode.
        contentViewMain.setFocusable(true)
        contentViewMain.setFocusableInTouchMode(true)

        setCardBackgroundColor(MPTheme.getWhiteColor())
        radius = MPUtility.getDialogCornerRadius().toFloat()
    }

    /**
     * Creates, styles and adds every child, but positions none of them. Positions come from
     * setFrameOfActivityView.
     */
    private fun designActivityView(){
        vwTopBar.setTitleForHeader(localizedString(R.string.new_reservation))

        //Reservation View
        lblReservationHeading.text = localizedString(R.string.reservation_detail)
        lblReservationHeading.typeface = MPTheme.getBoldFont()
        lblReservationHeading.setCustomTextSize(R.dimen._11ssp)
        lblReservationHeading.setTextColor(MPTheme.getDarkColor())
        contentView.addView(lblReservationHeading)

        lblCustomerHeading.text = localizedString(R.string.customer_detail)
        lblCustomerHeading.typeface = MPTheme.getBoldFont()
        lblCustomerHeading.setCustomTextSize(R.dimen._11ssp)
        lblCustomerHeading.setTextColor(MPTheme.getDarkColor())
        contentView.addView(lblCustomerHeading)

        //Select Date
        txtSelectDate.setPlaceholderText(localizedString(R.string.select_date_n_time) +"*")
        // The edit text cannot take focus, so a tap opens the date and time pickers instead of the
        // keyboard. The table, event and guest fields below use the same pattern.
        txtSelectDate.editText.isFocusableInTouchMode = false
        txtSelectDate.editText.isFocusable = false
        txtSelectDate.editText.isClickable = true
        txtSelectDate.isClickable = true
        txtSelectDate.editText.setOnClickListener {
            clickToCalenderDeliveryDate()
        }
        contentView.addView(txtSelectDate)

        //select table text-field
        txtSelectTable.setPlaceholderText(localizedString(R.string.select_table) +"*")
        txtSelectTable.editText.typeface = MPTheme.getRegularFont()
        txtSelectTable.editText.setCustomTextSize(R.dimen._7ssp)
        txtSelectTable.tag = 5
        txtSelectTable.editText.isFocusableInTouchMode = false
        txtSelectTable.editText.isFocusable = false
        txtSelectTable.editText.isClickable = true
        txtSelectTable.isClickable = true
        txtSelectTable.editText.setOnClickListener{ showSelectTablePopup() }
        contentView.addView(txtSelectTable)

        txtSelectEvent.setPlaceholderText(localizedString(R.string.event_type))
        txtSelectEvent.editText.typeface = MPTheme.getRegularFont()
        txtSelectEvent.editText.setCustomTextSize(R.dimen._7ssp)
        txtSelectEvent.editText.isFocusableInTouchMode = false
        txtSelectEvent.editText.isFocusable = false
        txtSelectEvent.editText.isClickable = true
        txtSelectEvent.isClickable = true
        txtSelectEvent.editText.setOnClickListener { clickToEventTypeDropDown() }
        contentView.addView(txtSelectEvent)

        txtGuestCount.setPlaceholderText(localizedString(R.string.number_of_guest) +"*")
        txtGuestCount.editText.isFocusableInTouchMode = false
        txtGuestCount.editText.isFocusable = false
        txtGuestCount.editText.isClickable = true
        txtGuestCount.isClickable = true
        txtGuestCount.editText.setOnClickListener { openGuestCountPopup() }
        contentView.addView(txtGuestCount)

        txtCustPhone.setPlaceholderText(localizedString(R.string.enter_phone_number))
        txtCustPhone.setTextInputType(195)
        txtCustPhone.editText.typeface = MPTheme.getRegularFont()
        txtCustPhone.editText.setCustomTextSize(R.dimen._7ssp)
        // Caps input at the valid mobile-number length. initPhoneTextField looks up a customer
        // only when the text reaches exactly this length.
        txtCustPhone.editText.filters = arrayOf(
            InputFilter.LengthFilter(Constants.getMobileNumberValidCount())
        )
        txtCustPhone.tag = 8
        contentView.addView(txtCustPhone)

        txtFirstName.setPlaceholderText(localizedString(R.string.first_name))
        txtFirstName.tag = 9
        contentView.addView(txtFirstName)

        txtLastName.setPlaceholderText(localizedString(R.string.last_name))
        txtLastName.editText.typeface = MPTheme.getRegularFont()
        txtLastName.editText.setCustomTextSize(R.dimen._7ssp)
        txtLastName.tag = 10
        contentView.addView(txtLastName)

        btnConfirmReservation.setTextColor(MPTheme.getWhiteColor())
        btnConfirmReservation.typeface = MPTheme.getRegularFont()
        btnConfirmReservation.setCustomTextSize(R.dimen._7ssp)
        btnConfirmReservation.isAllCaps = false
        btnConfirmReservation.text = localizedString(R.string.confirm_reservation)
        btnConfirmReservation.backgroundTintList = ColorStateList.valueOf(MPTheme.getPrimaryColor())
        btnConfirmReservation.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnConfirmReservation.insetBottom = 0
        btnConfirmReservation.insetTop = 0
        btnConfirmReservation.setPadding(
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding()
        )
        btnConfirmReservation.setOnClickListener {
            clickToConfirmReservation()
        }
        contentView.addView(btnConfirmReservation)

        btnDeleteReservation.setTextColor(MPTheme.getWhiteColor())
        btnDeleteReservation.typeface = MPTheme.getRegularFont()
        btnDeleteReservation.setCustomTextSize(R.dimen._7ssp)
        btnDeleteReservation.isAllCaps = false
        btnDeleteReservation.text = localizedString(R.string.delete)
        btnDeleteReservation.backgroundTintList = ColorStateList.valueOf(MPTheme.getPrimaryColor())
        btnDeleteReservation.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnDeleteReservation.insetBottom = 0
        btnDeleteReservation.insetTop = 0
        btnDeleteReservation.setPadding(
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding()
        )
        btnDeleteReservation.setOnClickListener {
            clickToDeleteReservation()
        }
        contentView.addView(btnDeleteReservation)

        scrollView.isFillViewport = true

        // The reservation cache is filled 150 ms later on the main thread. A conflict check that
        // runs before then sees an empty list.
        Handler(Looper.getMainLooper()).postDelayed({
            fetchAllReservationInCache()
        },150)
    }

    /**
     * Lays out children by hand from this view's own layoutParams, and does nothing while they are
     * null. Example with parentWidth 1000 and a medium padding of 20: textFieldWidth = (1000 - 60)
     * / 2 = 470, the left column starts at x=20, and the right column starts at 20+470+20 = 510
     * and ends at 980.
     */
    fun setFrameOfActivityView(){
        if (this.layoutParams != null){
            val parentWidth = this.layoutParams.width
            val parentHeight = this.layoutParams.height
            contentViewMain.layoutParams =
                MPUtility.getFrameLayoutParam(0, 0, parentWidth, parentHeight)

            // The scroll view fills the height left below the top bar.
            val topBarHeight = vwTopBar.getRequiredHeight()

            vwTopBar.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, parentWidth, vwTopBar.getRequiredHeight())
            vwTopBar.setFrameOfView()

            scrollView.layoutParams =
                MPUtility.getConstraintLayoutParam(0, topBarHeight, parentWidth, parentHeight - topBarHeight)
            // The inner content gets the full parent height, not the scroll view's shorter height.
            contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0, parentWidth, parentHeight)

            val originX = MPUtility.kDefaultMediumPadding()
            val originY = MPUtility.kDefaultMediumPadding()
            val textFieldWidth = ((parentWidth - 3 * originX) / 2)

            // Measuring with (0,0) gives UNSPECIFIED specs, so the measured sizes are the views'
            // natural wrap-content sizes.
            lblReservationHeading.measure(0,0)
            lblReservationHeading.layoutParams =MPUtility.getConstraintLayoutParam(originX, originY, lblReservationHeading.measuredWidth, lblReservationHeading.measuredHeight)

            // A running y cursor: each row adds its measured height plus a gap to get the next
            // row's top.
            var txtFieldOriginY = originY + (lblReservationHeading.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())

            txtSelectDate.measure(0,0)
            txtSelectDate.layoutParams = MPUtility.getConstraintLayoutParam(originX,txtFieldOriginY, textFieldWidth, txtSelectDate.measuredHeight)
            txtSelectDate.setFrameOfView()

            txtSelectTable.measure(0,0)
            txtSelectTable.layoutParams = MPUtility.getConstraintLayoutParam(originX+textFieldWidth+originX,txtFieldOriginY, textFieldWidth, txtSelectTable.measuredHeight)
            txtSelectTable.setFrameOfView()

            // The second row, guest count and event type, sits below the first row, date and
            // table.
            txtFieldOriginY += (txtSelectDate.measuredHeight + MPUtility.kDefaultExtraSmallPadding())

            txtGuestCount.measure(0,0)
            txtGuestCount.layoutParams = MPUtility.getConstraintLayoutParam(originX, txtFieldOriginY, textFieldWidth, txtGuestCount.measuredHeight)
            txtGuestCount.setFrameOfView()

            txtSelectEvent.measure(0,0)
            txtSelectEvent.layoutParams = MPUtility.getConstraintLayoutParam(originX+textFieldWidth+originX,txtFieldOriginY, textFieldWidth, txtSelectEvent.measuredHeight)
            txtSelectEvent.setFrameOfView()

            var lblCustomerHeadingOriginY = txtFieldOriginY + (txtSelectEvent.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
            lblCustomerHeading.measure(0,0)
            lblCustomerHeading.layoutParams =MPUtility.getConstraintLayoutParam(originX, lblCustomerHeadingOriginY,
                lblCustomerHeading.measuredWidth, lblCustomerHeading.measuredHeight)

            val txtCustPhoneOriginY = lblCustomerHeadingOriginY + (lblCustomerHeading.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())
            txtCustPhone.measure(0,0)
            // The phone field spans the full width minus both side paddings, e.g. 1000 - 40 = 960.
            txtCustPhone.layoutParams = MPUtility.getConstraintLayoutParam(originX,txtCustPhoneOriginY,
                parentWidth-(2*originX), txtCustPhone.measuredHeight)
            txtCustPhone.setFrameOfView()

            val txtNameOriginY = txtCustPhoneOriginY + (txtCustPhone.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())
            txtFirstName.measure(0, 0)
            txtFirstName.layoutParams = MPUtility.getConstraintLayoutParam(originX, txtNameOriginY,
                textFieldWidth, txtFirstName.measuredHeight)
            txtFirstName.setFrameOfView()

            txtLastName.measure(0, 0)
            txtLastName.layoutParams = MPUtility.getConstraintLayoutParam(originX + textFieldWidth + originX, txtNameOriginY,
                textFieldWidth, txtLastName.measuredHeight)
            txtLastName.setFrameOfView()

            // Both buttons share this y. Confirm is centered horizontally and delete is
            // right-aligned with a medium-padding margin.
            val btnDeleteOriginY = txtNameOriginY + (txtLastName.measuredHeight + MPUtility.kDefaultMediumPadding())
            btnConfirmReservation.measure(0, 0)
            btnConfirmReservation.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(parentWidth, btnConfirmReservation.measuredWidth), btnDeleteOriginY,
                btnConfirmReservation.measuredWidth, btnConfirmReservation.measuredHeight)

            btnDeleteReservation.measure(0, 0)
            btnDeleteReservation.layoutParams = MPUtility.getConstraintLayoutParam(parentWidth - btnDeleteReservation.measuredWidth - MPUtility.kDefaultMediumPadding(), btnDeleteOriginY,
                btnDeleteReservation.measuredWidth, btnDeleteReservation.measuredHeight)
        }
    }

    private fun clickToConfirmReservation() {
        validateReservationCreation()
    }

    /**
     * Loads reserved reservations for this location, starting from the location's start of today
     * (the first value of the returned pair).
     */
    private fun fetchAllReservationInCache(){
        val cTime = MPCommonFunctions.getLocationTodayStartEndTime().first.timeInMillis.toDouble()
        aryReservationsCache = CouchbaseDBHelper3.getAllReservedReservations(cTime, MPLocationManager.getLocationID())
    }

    /**
     * Does nothing while the holder has no reservation ID, which is the case for a new form.
     * Otherwise it writes purge fields onto the existing document instead of removing it, then
     * notifies the caller.
     */
    private fun clickToDeleteReservation() {
        if (currentObject.reservationID.isNotEmpty()){
            val param = hashMapOf<String, Any>(
                "isPurged" to 1, "datePurged" to MPUtility.getCurrentMilliSecond(),
                "purgedBy" to MPEmployeeManager.getCurrentEmployeeID()
            )
            CouchbaseDBHelper4.updateReservationDocumentPartialData(currentObject.reservationID, param)
            didAppliedCallBack.invoke()
        }
    }

    /**
     * Checks run in order: date, table, guest count, then customer details. The first failure
     * shows a toast and returns without saving or calling the callback.
     */
    private fun validateReservationCreation() {
        if (isNilOrZero(currentObject.selectedDate)){
            QMessage.showToast(localizedString(R.string.please_select_reservation_date_first))
            return
        }
        if (currentObject.tableNumber.isEmpty()){
            QMessage.showToast(localizedString(R.string.please_select_table))
            return
        }
        if (isNilOrZero(currentObject.guestCount)){
            QMessage.showToast(localizedString(R.string.please_enter_number_of_guests))
            return
        }
        // Blocks saving only when phone, first name and last name are all blank after trimming.
        // Any one of them is enough.
        if (currentObject.custPhone.trim().isEmpty()){
            if (currentObject.firstName.trim().isEmpty()){
                if (currentObject.lastName.trim().isEmpty()){
                    QMessage.showToast(localizedString(R.string.please_enter_any_customer_information))
                    return
                }
            }
        }

        val obj = CBReservation()
        val dict = hashMapOf<String, Any>()

        // Starts from an empty dictionary, then sets every field the form tracks directly.
        val objectFromDictionary = obj.getObjectFromDictionary(dict)
        objectFromDictionary.currentState = TableReservationState.RESERVED.rawValue
        objectFromDictionary.reservDate = currentObject.selectedDate
        // With only a first name, the string is "<first> ", and trimming removes the trailing
        // space.
        objectFromDictionary.custName = "${currentObject.firstName} ${currentObject.lastName}".trim()
        objectFromDictionary.customerID = currentObject.customerID
        objectFromDictionary.custPhoneNum = currentObject.custPhone
        objectFromDictionary.eventName = currentObject.eventName
        objectFromDictionary.eventID = currentObject.eventID
        objectFromDictionary.dateCreated = MPUtility.getCurrentMilliSecond()
        objectFromDictionary.dateModified = MPUtility.getCurrentMilliSecond()
        // Stored as an empty string when there is no current employee.
        objectFromDictionary.createdBy = MPEmployeeManager.getCurrentEmployee()?.empID ?: ""
        objectFromDictionary.guestCount = currentObject.guestCount
        objectFromDictionary.tableLayoutID = currentObject.layoutID
        objectFromDictionary.serviceAreaID = currentObject.saID
        objectFromDictionary.tableNumber = currentObject.tableNumber
        objectFromDictionary.reservationID = currentObject.reservationID
        objectFromDictionary.locationID = MPLocationManager.getLocationID()
        objectFromDictionary.saName = currentObject.saName
        objectFromDictionary.reservationHoldTime = currentObject.tableHoldTime
        // An edited reservation keeps its loaded ID. Only a form with no ID gets a fresh UUID.
        if (currentObject.reservationID.isEmpty()){
            objectFromDictionary.reservationID = MPUtility.getUniqueUuid()
        }
        CouchbaseDBHelper3.createNewReservation(objectFromDictionary)
        didAppliedCallBack.invoke()
    }

    /**
     * Copies the holder into the fields and re-lays out the form. The phone subscription is
     * disposed before its text is set, so this programmatic change does not clear the names or
     * start a lookup. It is recreated afterwards, and skipInitialValue skips the text already
     * present.
     */
    fun refreshDataInTextField(){
        phoneDisposable?.dispose()
        phoneDisposable = null
        txtCustPhone.setText(currentObject.custPhone)
        if (txtCustPhone.text.isNotEmpty()){
            txtCustPhone.editText.setSelection(txtCustPhone.text.length)
        }
        initPhoneTextField()

        // The name subscriptions stay active, so these writes reach the holder again after the 300
        // ms debounce with the same values.
        txtLastName.setText(currentObject.lastName)
        txtFirstName.setText(currentObject.firstName)

        val cTime = MPUtility.getCurrentMilliSecond()
        val previousSelectedDate = currentObject.selectedDate
        // With no date chosen yet, the current time is shown and also stored in the holder. After
        // any refresh, the date check in validation therefore passes.
        if (currentObject.selectedDate > 0.0){
            txtSelectDate.setText(MPUtility.getDateTimeByFormat(previousSelectedDate,"MMM, dd-yyyy hh:mm a",null))
        } else{
            txtSelectDate.setText(MPUtility.getDateTimeByFormat(cTime,"MMM, dd-yyyy hh:mm a",null))
            currentObject.selectedDate = cTime
        }

        if (currentObject.eventName.isNotEmpty()){
            txtSelectEvent.setText(currentObject.eventName)
        }else{
            txtSelectEvent.setText("")
        }

        if (currentObject.guestCount > 0){
            txtGuestCount.setText("${currentObject.guestCount}")
        } else{
            txtGuestCount.setText("")
        }

        // Relabels the button and title for editing. Nothing here switches them back for a form
        // without an ID.
        if (currentObject.reservationID.isNotEmpty()){
            btnConfirmReservation.text = localizedString(R.string.update_reservation)
            vwTopBar.setTitleForHeader(localizedString(R.string.update_reservation))
        }

        if (currentObject.tableNumber.isNotEmpty()){
            // Shows the area and the table together, e.g. saName "Patio" and table "12" give
            // "Patio(12)".
            txtSelectTable.setText("${currentObject.saName}(${currentObject.tableNumber})")
        }else{
            txtSelectTable.setText("")
        }

        setFrameOfActivityView()
    }

    //Fire Events
    private fun openGuestCountPopup() {
        // The chosen count replaces guestCount, and the refresh shows it in the field.
        MPDialogManager.showSelectGuestCountDialog(object : MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack {
            override fun updateCount(updateCount: Int) {
                currentObject.guestCount = updateCount
                refreshDataInTextField()
            }
        })
    }

    private fun clickToEventTypeDropDown() {
        getAllEventTypeList()
    }

    /**
     * Tries this location's event types first, then falls back to all event types. If both are
     * empty, a toast is shown, but the dropdown still opens with only the "Select" row.
     */
    private fun getAllEventTypeList() {
        if (!aryAllEventType.isNullOrEmpty()){
            showEventTypeDropDown()
        } else{
            aryAllEventType = CouchbaseDBHelper3.getAllEventTypeFromLocation(MPLocationManager.getLocationID())
            if (aryAllEventType.isNullOrEmpty()){
                aryAllEventType = CouchbaseDBHelper3.getAllEventType()
            }
            if (aryAllEventType.isNullOrEmpty()){
                QMessage.showToast(localizedString(R.string.no_event_type_found))
            }
            showEventTypeDropDown()
        }
    }

    /**
     * Row 0 is the "Select" entry, which clears the event. Any other row maps to list[pos-1], so
     * tapping row 2 selects aryAllEventType[1].
     */
    private fun showEventTypeDropDown() {
        val arrayService = ArrayList<String>()
        arrayService.add(localizedString(R.string.select))
        aryAllEventType?.let { list->
            for (type in list){
                arrayService.add(type.name)
            }
        }
        // Closes a popup that is already open before its adapter and anchor are replaced.
        if (dropDown.isShowing){
            dropDown.dismiss()
        }
        dropDown.setAdapter(AdapterPopup(arrayService.toTypedArray()))
        dropDown.anchorView = txtSelectEvent
        dropDown.verticalOffset = -10
        // Uses the field's last measured width, so the popup matches the field once layout has
        // run.
        dropDown.width = txtSelectEvent.measuredWidth
        dropDown.setDropDownGravity(Gravity.START)
        dropDown.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long ->
            dropDown.dismiss()
            MPUtility.hideKeyboard(txtSelectEvent)
            if (pos == 0){
                currentObject.eventName = ""
                currentObject.eventID = ""
                txtSelectEvent.setText("")
            } else{
                aryAllEventType?.let { list->
                    val obj = list[pos-1]
                    currentObject.eventName = obj.name
                    currentObject.eventID = obj.eventTypeID
                    txtSelectEvent.setText(obj.name)
                }
            }
        }
        dropDown.show()
    }

    /**
     * Refuses to open the table dialog until a date is stored. The dialog receives the whole
     * holder.
     */
    private fun showSelectTablePopup() {
        if (currentObject.selectedDate == 0.0){
            QMessage.showToast(localizedString(R.string.please_select_reservation_date_first))
            return
        }
        // The chosen layout's ID, name, service area and hold time replace the current table
        // selection, and the refresh shows it as "area(table)".
        MPDialogManager.showSelectTableDialog(ctx, currentObject) { selectedLayout ->
            currentObject.apply {
                layoutID = selectedLayout.layoutID
                tableNumber = selectedLayout.layoutName
                saID = selectedLayout.saID
                saName = selectedLayout.saName
                tableHoldTime = selectedLayout.tableHoldTime
            }
            refreshDataInTextField()
        }
    }

    /**
     * A null reservation leaves the holder unchanged but still refreshes. Missing values fall back
     * to empty strings, 1 guest and a hold time of 0. An empty customer name leaves the name
     * fields as they were.
     */
    fun setPrefilledReservation(reser: CBReservation?) {
        reser?.let {
            currentObject.custPhone = it.custPhoneNum ?: ""
            currentObject.customerID = it.customerID ?: ""
            currentObject.eventID = it.eventID ?: ""
            currentObject.eventName = it.eventName ?: ""
            val custName = it.custName
            if (!custName.isNullOrEmpty()){
                // The full name is split into its first and last parts by getFirstNameAndLastName.
                val nameObj = MPCommonFunctions.getFirstNameAndLastName(custName)
                currentObject.firstName = nameObj.first
                currentObject.lastName = nameObj.second
            }
            currentObject.guestCount = it.guestCount ?: 1
            currentObject.layoutID = it.tableLayoutID ?: ""
            currentObject.tableNumber = it.tableNumber ?: ""
            currentObject.reservationID = it.reservationID ?: ""
            currentObject.saID = it.serviceAreaID ?: ""
            currentObject.selectedDate = it.reservDate
            currentObject.saName = it.saName ?: ""
            currentObject.tableHoldTime = it.reservationHoldTime ?: 0

        }
        refreshDataInTextField()
    }

    /**
     * Opens the date picker, then a time picker seeded with the chosen date. The day, month and
     * year of the date pick are copied onto the time pick's calendar, so the result combines the
     * picked date with the picked time.
     */
    private fun clickToCalenderDeliveryDate() {
        MPDialogManager.showDatePicker { view, timeMilli ->
            val calender = MPUtility.getLocalCalender()
            calender.timeInMillis = timeMilli.toLong()
            MPDialogManager.showCommonTimePicker(calender){ view, timeMilli ->
                val timeCalender = MPUtility.getLocalCalender()
                timeCalender.timeInMillis = timeMilli.toLong()
                timeCalender.set(Calendar.DATE, calender[Calendar.DATE])
                timeCalender.set(Calendar.YEAR, calender[Calendar.YEAR])
                timeCalender.set(Calendar.MONTH, calender[Calendar.MONTH])

                // A moment earlier than now is rejected with a toast, and the holder and field
                // stay unchanged.
                if (timeCalender.timeInMillis < MPUtility.getCurrentMilliSecond()){
                    QMessage.showToast(localizedString(R.string.date_cannot_be_less_than_current_date))
                } else{
                    val previousSelectedDate = currentObject.selectedDate
                    currentObject.selectedDate = timeCalender.timeInMillis.toDouble()
                    val dateText = MPUtility.getDateTimeByFormat(currentObject.selectedDate,"MMM, dd-yyyy hh:mm a",null)
                    txtSelectDate.setText(dateText)

                    // Passes the old date so the conflict check can restore it if the table is
                    // taken at the new time.
                    setDateFromDatePicketAfterValidation(previousSelectedDate)
                }
            }
        }
    }


    /**
     * Each name field emits its text 300 ms after the last change, skipping the value present at
     * subscription, and stores it in the holder on the main thread.
     */
    private fun initTextFieldsListener(){
        initPhoneTextField()
        firstNameDisposable =RxTextView.textChangeEvents(txtFirstName.editText).skipInitialValue().debounce(300, TimeUnit.MILLISECONDS)
            .map { textChangeEvent -> textChangeEvent.text().toString() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { changedFirstName ->
                currentObject.firstName = changedFirstName
            }
        lastNameDisposable =RxTextView.textChangeEvents(txtLastName.editText).skipInitialValue().debounce(300, TimeUnit.MILLISECONDS)
            .map { textChangeEvent -> textChangeEvent.text().toString() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { changedLastName ->
                currentObject.lastName = changedLastName
            }
    }

    /**
     * Any phone edit clears both name fields, and through the name subscriptions this later clears
     * the held names too. At exactly the valid length, the customer lookup runs. custPhone is
     * assigned last, after any lookup.
     */
    private fun initPhoneTextField(){
        phoneDisposable=RxTextView.textChangeEvents(txtCustPhone.editText).skipInitialValue().debounce(300, TimeUnit.MILLISECONDS)
            .map { textChangeEvent -> textChangeEvent.text().toString() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { changedPhoneNumber ->
                txtFirstName.setText("")
                txtLastName.setText("")
                if (changedPhoneNumber.length == Constants.getMobileNumberValidCount()){
                    getCustomerByPhoneNumber(changedPhoneNumber)
                }
                currentObject.custPhone = changedPhoneNumber
            }
    }

    /**
     * Runs only when a table and layout are already chosen and the service area is found in
     * MPServiceAreaManager. The check uses the cached reservations and the holder with its new
     * date.
     */
    private fun setDateFromDatePicketAfterValidation(previousSelectedDate: Double) {
        var saObject:CBServiceArea? =null
        var layoutObject: CBTableLayout? = null
        if (currentObject.saID.isNotEmpty() && currentObject.layoutID.isNotEmpty()){
            saObject = MPServiceAreaManager.getAllServiceArea()?.firstOrNull { it.serviceAreaID == currentObject.saID }
        }
        if (saObject != null){
            layoutObject = CouchbaseDBHelper4.getTableLayoutWithLayoutID(currentObject.layoutID)
        }
        if (saObject != null && layoutObject != null){
            val object1 = MPServiceAreaManager.getTableObjectForReservation(saObject,layoutObject,aryReservationsCache, currentObject)
            // If the table is already reserved, or busy (checked below), an error is shown. When a
            // previous date exists, that date is restored and the table selection is cleared. With
            // no previous date, the new date and table are kept.
            object1.alreadyReserved?.let { selectedSchedule->
                QMessage.showErrorMessagePrompt(localizedString(R.string.this_table_is_already_reserved))
                if (previousSelectedDate > 0.0){
                    currentObject.selectedDate = previousSelectedDate
                    val dateText = MPUtility.getDateTimeByFormat(previousSelectedDate,"MMM, dd-yyyy hh:mm a",MPLocationManager.getLocationObject()?.timezone)
                    txtSelectDate.setText(dateText)
                    currentObject.layoutID =""
                    currentObject.tableNumber = ""
                    currentObject.saID = ""
                    currentObject.saName = ""
                    currentObject.tableHoldTime = 0
                    refreshDataInTextField()
                }
                return
            }
            if (object1.alreadyBusy){
                QMessage.showErrorMessagePrompt(localizedString(R.string.table_is_busy))
                if (previousSelectedDate > 0.0){
                    currentObject.selectedDate = previousSelectedDate
                    val dateText = MPUtility.getDateTimeByFormat(previousSelectedDate,"MMM, dd-yyyy hh:mm a",MPLocationManager.getLocationObject()?.timezone)
                    txtSelectDate.setText(dateText)
                    currentObject.layoutID =""
                    currentObject.tableNumber = ""
                    currentObject.saID = ""
                    currentObject.saName = ""
                    currentObject.tableHoldTime = 0
                    refreshDataInTextField()
                }
                return
            }
        }
    }

    /**
     * If no customer matches, nothing changes. Otherwise the phone subscription is disposed before
     * the phone text is rewritten, so the stored number does not clear the names or trigger
     * another lookup. The refresh then re-subscribes.
     */
    private fun getCustomerByPhoneNumber(phone: String){
        val cbCustomer1 = CouchbaseDBHelper4.getCustomerByPhoneNumber(phone)
        cbCustomer1?.let { customerObj->
            currentObject.custPhone = customerObj.mobilePhone
            phoneDisposable?.dispose()
            phoneDisposable = null
            if (txtCustPhone.text.isNotEmpty()){
                txtCustPhone.editText.setSelection(txtCustPhone.text.length)
            }
            txtCustPhone.setText(customerObj.mobilePhone)

            txtFirstName.setText(customerObj.firstName)
            txtLastName.setText(customerObj.lastName)
            currentObject.firstName = customerObj.firstName
            currentObject.lastName = customerObj.lastName
            // Linking the customer ID here is what ties a saved reservation to an existing
            // customer record.
            currentObject.customerID = customerObj.customerID

            refreshDataInTextField()
        }
    }

    /**
     * Stops all three text subscriptions when the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        phoneDisposable?.dispose()
        firstNameDisposable?.dispose()
        lastNameDisposable?.dispose()
        phoneDisposable = null
        firstNameDisposable = null
        lastNameDisposable = null
    }

    /**
     * Defaults mean "not chosen": a selectedDate of 0.0 and empty strings. guestCount starts at 1,
     * so the guest check passes unless the count is set to 0.
     */
    class MPCreateReservationDM{
        var reservationID = ""
        /**
         * Epoch milliseconds stored as a Double. Validation and the table popup treat 0.0 as
         * unset.
         */
        var selectedDate = 0.0
        var guestCount = 1
        var layoutID = ""
        var tableNumber = ""
        /**
         * Copied from the selected table layout and saved as reservationHoldTime.
         */
        var tableHoldTime = 0
        var saID = ""
        var saName = ""
        var customerID = ""
        var eventName = ""
        var eventID = ""
        var firstName = ""
        var lastName = ""
        var custPhone = ""

    }

}
