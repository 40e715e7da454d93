/*
 * Shows a location's reservations as one scrolling list, with a top bar, a round add button and a
 * label for when the list is empty. getAllReservations reads reservations from Couchbase and
 * flattens them into aryReservations as date-header rows and reservation rows. It then calls
 * setFrameOfActivityView, which lays out the children and creates or refreshes the adapter. The
 * adapter chooses a header or cell view for each row from dateString. Cells call back into this
 * view through the delegate methods, which handle editing behind an optional manager PIN, check-in
 * with table locking and pre-order creation, and sending messages on an IO coroutine.
 */
package com.torsabex.quanticpos.views.reservations

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as the delegate of every MPReservationListCell it creates, so taps inside a cell come
 * back to the methods at the end of this class.
 */
class MPReservationFragmentView(private val ctx: Context, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx), MPReservationListCell.MPReservationListCellDelegate {

    internal lateinit var rvItems: RecyclerView
    private lateinit var vwTopBar: MPCommonTopBar
    /**
     * Flat list that the adapter reads directly. A row with a non-empty dateString is a date
     * header, and any other row carries one reservation in its aryReservations field.
     */
    internal val aryReservations: ArrayList<MPReservationListSection.MPReservationListSectionDM> = arrayListOf()
    private val btnAddReservation = MaterialTextView(ctx)
    private val lblNoReservaton = MaterialTextView(ctx)

    init {
        // Builds every child view during construction, so they exist before a parent calls
        // setFrameOfActivityView or getAllReservations.
        initializeAllView()
    }

    /**
     * Children are added in this order: top bar, list, add button, and then the empty label in
     * designActivityView. ViewGroup draws later children on top, so the button and label sit over
     * the list.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        rvItems = RecyclerView(ctx)
        addView(rvItems)

        addView(btnAddReservation)

        designActivityView()
    }

    private fun designActivityView() {

        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleAndRightIconForHeader(localizedString(R.string.reservations), localizedString(R.string.icon_lock))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))

        // The subtitle is set only when a current employee exists; otherwise the top bar keeps no
        // subtitle.
        MPEmployeeManager.getCurrentEmployee()?.let { data ->
            val combinedName = "${data.firstName} ${data.lastName}".trim().formatName()
            vwTopBar.setSubtitleName(combinedName)
        }

        btnAddReservation.typeface = MPTheme.fontIcon
        btnAddReservation.setCustomTextSize(R.dimen._12ssp)
        btnAddReservation.setTextColor(MPTheme.whiteColor)
        btnAddReservation.text = localizedString(R.string.icon_plus)
        btnAddReservation.gravity = Gravity.CENTER
        val padding = MPUtility.kDefaultMediumPadding()
        btnAddReservation.setPadding(padding, padding, padding, padding)
        // measure(0, 0) passes UNSPECIFIED specs, so the button takes its natural size from the
        // icon text and padding before setCircleView is applied.
        btnAddReservation.measure(0, 0)
        btnAddReservation.setCircleView(MPTheme.highlightColor)
        btnAddReservation.setClickWithDebounce {
            // A value of exactly 1 for this key sends the user through the manager PIN prompt, and
            // any other value opens the create dialog directly. The null argument means a new
            // reservation.
            val isEnabled = MPEmployeeManager.getIntValueForKey("disableCreateReservation")
            if (isEnabled == 1) {
                performManagerPinToAddReservation(null)
            } else {
                clickToAddEditReservation(null)
            }
        }

        lblNoReservaton.text = localizedString(R.string.no_reservation_found)
        lblNoReservaton.typeface = MPTheme.semiBoldFont
        lblNoReservaton.setTextColor(MPTheme.darkGrayColor)
        lblNoReservaton.setCustomTextSize(R.dimen._9ssp)
        // Stays hidden until getAllReservations finds no rows.
        lblNoReservaton.hide()
        addView(lblNoReservaton)
    }

    /**
     * Reads pixel sizes from layoutParams, so the parent must assign this view's layoutParams with
     * real width and height before calling. getAllReservations also calls this after each reload.
     */
    fun setFrameOfActivityView() {
        val mainW = layoutParams.width
        val mainH = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, mainW, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // The list fills everything below the top bar.
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, mainW, mainH - vwTopBar.requiredHeight)
        setupRecyclerView()

        btnAddReservation.measure(0, 0)
        // Uses the larger measured side as both width and height, so the circle stays round even
        // when the glyph is wider than it is tall.
        val btnD = btnAddReservation.measuredWidth.coerceAtLeast(btnAddReservation.measuredHeight)
        // Keeps the button's right edge one small padding from the right edge. For example, mainW
        // 1080, square side 100 and padding 20 give x = 960.
        val x = mainW - btnD - MPUtility.kDefaultInternalSmallPadding()
        // With mainH 1920, a measured height of 100 and a small padding of 20, y is 1800.
        val y = mainH - btnAddReservation.measuredHeight - MPUtility.kDefaultInternalSmallPadding()
        // The top bar height is subtracted from y, so with a 150 top bar the example above places
        // the button at 1650.
        btnAddReservation.layoutParams = MPUtility.getConstraintLayoutParam(x, y - vwTopBar.requiredHeight, btnD, btnD)

        lblNoReservaton.measure(0, 0)
        // Centers the label over the whole view, including the top bar area, using its natural
        // measured size.
        lblNoReservaton.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(mainW, lblNoReservaton.measuredWidth), MPUtility.centerOrigin(mainH, lblNoReservaton.measuredHeight), lblNoReservaton.measuredWidth, lblNoReservaton.measuredHeight)
    }

    internal fun clickToAddEditReservation(reservation: CBReservation?) {
        // The dialog's completion callback reloads the list, so a saved edit or a new reservation
        // appears at once.
        MPDialogManager.showCreateEditReservationDialog(ctx, reservation) {
            getAllReservations()
        }
    }

    /**
     * Rebuilds aryReservations from scratch, passing the first value of the location's today pair
     * as the time argument of the query. It ends with a relayout that also refreshes the adapter.
     */
    fun getAllReservations() {
        aryReservations.clear()
        val (calNow, _) = MPCommonFunctions.getLocationTodayStartEndTime()

        lblNoReservaton.hide()

        // Reservations whose reservDate is nil or zero are skipped, so they produce neither a
        // header nor a row.
        CouchbaseDBHelper4.getAllReservations(calNow.timeInMillis, MPLocationManager.getLocationID()).forEach { res ->
            if (!res.reservDate.isNilOrZero()) {
                val cellObj = MPReservationListCell.MPReservationListCellDM().apply {
                    custName = res.custName.orEmpty()
                    reservDate = res.reservDate
                    custPhone = res.custPhoneNum.orEmpty()
                    reservationID = res.reservationID
                    tableNum = res.tableNumber
                    notified = res.isNotified
                    numOfReminderSent = res.numOfReminderSent
                    // Matches the stored state string against each enum rawValue. A missing or
                    // unknown value becomes NONE.
                    reservationState = TableReservationState.values().find { name -> name.rawValue == res.currentState }
                            ?: TableReservationState.NONE
                }
                // This formatted string is both the header text and the key used for grouping.
                val date = MPUtility.getDateTimeByFormat(res.reservDate, "MMM, dd-yyyy", null)

                // A date header row is added only before the first reservation of that date
                if (aryReservations.any { model -> model.dateString == date }) {
                    // Rows follow the query order. For dates A, B, A the list becomes header A,
                    // row A1, header B, row B1, row A2, because A already has a header.
                    val mainCellObj = MPReservationListSection.MPReservationListSectionDM()
                    mainCellObj.aryReservations = cellObj
                    aryReservations.add(mainCellObj)
                } else {

                    val mainObj = MPReservationListSection.MPReservationListSectionDM()
                    val headerObj = MPReservationListSection.MPReservationListSectionDM()

                    headerObj.apply {
                        dateString = date
                    }
                    mainObj.aryReservations = cellObj
                    aryReservations.add(headerObj)
                    aryReservations.add(mainObj)
                }
            }
        }

        // Shows the label only when no row was added. It was hidden at the start of this method.
        if (aryReservations.isEmpty()) {
            lblNoReservaton.show()
        }
        // Recomputes the layout and then rebinds every visible row through setupRecyclerView.
        setFrameOfActivityView()
    }

    private fun setupRecyclerView() {
        // The first call wires up the layout manager and adapter. Later calls only trigger a full
        // notifyDataSetChanged, because the adapter reads aryReservations live.
        if (rvItems.adapter == null) {
            rvItems.clipToPadding = false
            rvItems.layoutManager = LinearLayoutManager(ctx)
            rvItems.adapter = MPReservationListAdapter()
        } else {
            (rvItems.adapter as? MPReservationListAdapter)?.notifyDataSetChanged()
        }
    }

    /**
     * Inner class so that it can read aryReservations and pass this view as the cell delegate.
     */
    open inner class MPReservationListAdapter : RecyclerView.Adapter<MPReservationListAdapter.MyViewHolder>() {
        inner class MyViewHolder(private val viewGrp: MPBaseView) : RecyclerView.ViewHolder(viewGrp) {

            var mainView: MPBaseView = viewGrp

            /**
             * Uses the same dateString test as getItemViewType, so each casted view matches the
             * kind of row it is bound to.
             */
            fun setDataForView(item: MPReservationListSection.MPReservationListSectionDM) {
                if (item.dateString.isNotEmpty()) {
                    (mainView as? MPReservationListSection)?.setCurrentDatForHeader(item)
                    (mainView as? MPReservationListSection)?.setLayoutParamsForViews()
                } else {
                    // An item row with no model is not bound, so a recycled view keeps whatever it
                    // showed before.
                    if (item.aryReservations != null) {
                        (mainView as? MPReservationListCell)?.setCurrentObjectForCell(item.aryReservations!!)
                        (mainView as? MPReservationListCell)?.setLayoutParamsForViews()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            // Type 1 builds a header view, and every other type builds a cell whose delegate is
            // this view.
            val view: MPBaseView = if (viewType == 1) {
                MPReservationListSection(parent.context)
            } else {
                MPReservationListCell(parent.context, this@MPReservationFragmentView)
            }
            // Rows take the parent's measured width. The height argument is left to
            // getConstraintLayoutParam's default.
            view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.setDataForView(aryReservations[position])
        }

        override fun getItemCount(): Int {
            return aryReservations.size
        }

        /**
         * Returns 1 for header rows and 2 for reservation rows, matching the branch in
         * onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return if (aryReservations[position].dateString.isNotEmpty()){
                1
            }else{
                2
            }
        }
    }

    /**
     * Reloads the full reservation by ID for the current location rather than using the cell
     * model. Nothing happens if the model, its ID or the lookup is null.
     */
    override fun clickDelegateToEditReservation(obj: MPReservationListCell.MPReservationListCellDM?) {
        val reservation = obj?.reservationID?.let { reservationID ->
            CouchbaseDBHelper4.getReservationByReservationID(reservationID, MPLocationManager.getLocationID())
        }
        reservation?.let {
            val isEnabled = MPEmployeeManager.getIntValueForKey("disableCreateReservation")
            // Same gate as the add button: a value of 1 requires the manager PIN before the edit
            // dialog opens.
            if (isEnabled == 1) {
                performManagerPinToAddReservation(reservation)
            } else {
                clickToAddEditReservation(it)
            }
        }
    }

    /**
     * Shows an explanation dialog first, and only its positive action opens the PIN pad. The
     * reservation is passed to the pin listener, null for a new one.
     */
    private fun performManagerPinToAddReservation(reservation: CBReservation?) {
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin), localizedString(R.string.ok), localizedString(R.string.you_are_not_authorized_to_add_edit_reservation), "", object : CommonListeners {
            override fun onPositive() {
                MPDialogManager.showManagerPinPadDialog("disableCreateReservation", 0, MPReservationFragmentViewPinListener(this@MPReservationFragmentView, reservation))
            }
        })
    }

    /**
     * Writes CHECKEDIN to the reservation, reloads the list, and then reads the reservation back.
     * The table is taken and a pre-order started only if a table layout is found.
     */
    override fun clickDelegateToCheckInReservation(obj: MPReservationListCell.MPReservationListCellDM?) {
        obj?.reservationID?.let { reservationID ->
            val state = TableReservationState.CHECKEDIN.rawValue
            val updatedDataDic = hashMapOf<String, Any>(
                    "currentState" to state
            )
            CouchbaseDBHelper4.updateReservationDocumentPartialData(reservationID, updatedDataDic)

            // The list is reloaded before the table work, so the cell shows the new state even
            // when the reservation has no table.
            getAllReservations()
            val reservationObj = CouchbaseDBHelper4.getReservationByReservationID(reservationID, MPLocationManager.getLocationID())
            var tableLayout: CBTableLayout? = null
            // The layout is looked up only when tableLayoutID is non-empty. A null locationID is
            // passed as an empty string.
            if (reservationObj?.tableLayoutID?.isNotEmpty() == true) {
                tableLayout = CouchbaseDBHelper.getTableLayoutByLayoutID(reservationObj.tableLayoutID!!, reservationObj.locationID
                        ?: "")
            }

            if (tableLayout != null) {

                // Falls back to 1 guest when the reservation could not be read.
                val guests = reservationObj?.guestCount ?: 1
                val loggedInEmployeeName = MPCommonFunctions.getCurrentEmployeeCombinedName()
                // Passed as the last name, so a customer created here has an empty last name.
                val custName = ""
                // With no linked customer, one is created from the reservation's name and phone.
                // Its ID is set on the in-memory reservation object only, and the reservation
                // document is not written here.
                if (reservationObj?.customerID.isNullOrEmpty()) {
                    val cust = createCustomerIfNotExist(reservationObj?.custName ?: "", custName, reservationObj?.custPhoneNum
                            ?: "")
                    reservationObj?.customerID = cust.customerID
                }

                // Marks the table busy, locks it to this employee and terminal, and clears any
                // order fields so the pre-order starts without a previous order. reservedAt
                // receives the current time.
                val updatedData = hashMapOf<String, Any?>(
                        "employeeID" to MPEmployeeManager.getCurrentEmployee()?.empID,
                        "empName" to loggedInEmployeeName,
                        "terminalID" to MPTerminalManager.getTerminalObject()?.terminalID,
                        "isLocked" to 1,
                        "customerID" to reservationObj?.customerID,
                        "guestCount" to guests,
                        "tableState" to MPTableManager.MPTableLayoutState.BUSY.rawValue,
                        "reservedAt" to MPUtility.getCurrentMilliSecond(),
                        "orderID" to "",
                        "orderNumber" to "",
                        "refNumber" to "",
                )
                MPTableManager.updatePartialFieldsInLayoutID(tableLayout.layoutID, updatedData)

                // Builds the dining selection for this table and then adds the customer details
                // from the reservation.
                val infoToStartTableAfterGuest = startTableAfterGuest(tableLayout, guests)
                infoToStartTableAfterGuest.customerID = reservationObj?.customerID ?: ""
                // The saved customer is looked up only when an ID exists. customerObj stays unset
                // if that lookup returns null.
                val customer = if (reservationObj?.customerID.isNullOrEmpty()) {
                    null
                } else {
                    CouchbaseDBHelper.getCustomerIfSaved(reservationObj?.customerID ?: "")
                }
                if (customer != null) {
                    infoToStartTableAfterGuest.customerObj = customer
                }
                // Set to true on every path, including when the customer was just created above.
                infoToStartTableAfterGuest.custAlreadyExist = true
                infoToStartTableAfterGuest.firstName = reservationObj?.custName ?: ""
                infoToStartTableAfterGuest.phoneNum = reservationObj?.custPhoneNum ?: ""

                // Hands the filled selection to the service area manager, which creates the
                // pre-order for the table.
                MPServiceAreaManager.createPreOrderAfterSelectingNewServiceArea(infoToStartTableAfterGuest)

            }
        }

    }

    private fun createCustomerIfNotExist(firstName: String, lastName: String, custPhone: String): CBCustomer {
        // Passes an empty string as the third field and null as the last argument, along with the
        // given name and phone.
        return MPCustomerManager.createNewCustomer(firstName, lastName, "", custPhone, null)
    }

    private fun startTableAfterGuest(layout: CBTableLayout, guestCount: Int): MPServiceAreaSelectedModel {
        // Always uses the DINING type. Service area ID and name stay at their model defaults when
        // the layout's service area is not found.
        val info = MPServiceAreaSelectedModel()
        info.serviceAreaType = MPServiceAreaType.DINING
        info.guestCount = guestCount
        val serviceArea = MPServiceAreaManager.getServiceAreaByID(layout.serviceAreaID)
        if (serviceArea != null) {
            info.serviceAreaID = serviceArea.serviceAreaID
            info.serviceAreaName = serviceArea.name
        }
        info.tableNum = layout.tableNum
        info.tableLayoutID = layout.layoutID
        return info
    }

    private fun sendReservationsConfirmedMessage(reservation: MPReservationListCell.MPReservationListCellDM?) {
        // Returns without sending when the location detail is unavailable.
        val locationDetail = MPLocationManager.getLocationDetail() ?: return

        // Starts a new IO scope for each call, which is not tied to this view's lifecycle, so the
        // send continues even if the view is removed.
        kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
            sendConfirmedReservationMessage(reservation, locationDetail)
        }
    }

    private fun sendReservationsReminderMessage(reservation: MPReservationListCell.MPReservationListCellDM?) {
        val locationDetail = MPLocationManager.getLocationDetail() ?: return

        // Same pattern as the confirmation path, but it calls the reminder sender with its
        // arguments in the other order.
        kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
            sendReservationReminderMessage(locationDetail, reservation)
        }
    }

    override fun clickDelegateToSendMessageReservation(obj: MPReservationListCell.MPReservationListCellDM?) {
        // A cell's send-message tap sends the confirmation message.
        sendReservationsConfirmedMessage(obj)
    }

    override fun clickDelegateToSendReminderMessageReservation(obj: MPReservationListCell.MPReservationListCellDM?) {
        // A cell's reminder tap sends the reminder message.
        sendReservationsReminderMessage(obj)
    }

}
