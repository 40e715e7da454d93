/*
 * Builds a wait-list screen in code: a top bar, two summary figures for average waiting minutes
 * and waiting customers, a column header, a sliding-row list of today's waiting reservations and a
 * round add button pinned at the bottom right. setDataForWaitList drives each refresh: it reloads
 * aryObject from the local database, recomputes both figures, lays out every child by absolute
 * coordinates and notifies the list adapter. Row actions arrive through the cell delegate methods,
 * which either write partial reservation updates or open dialogs whose callbacks write and then
 * reload. Only the text-message alert runs off the main thread, in a coroutine scope that is
 * cancelled when the view leaves the window.
 */
package com.torsabex.quanticpos.views.waitlist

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
import com.torsabex.quanticpos.commonui.slidereceyclerview.SlidingItemMenuRecyclerView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.dialogs.tablewating.MPAddTableWaitingDialogView.MPAddTableWaitingPopupDM
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.waitlist.MPWaitListItemView.MPTableWaitingCellDM
import com.torsabex.quanticpos.views.waitlist.MPWaitListItemView.MPTableWaitingCellDelegate
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the cell delegate so each row view created by the adapter reports its alert, table,
 * edit and delete taps back here; ctx and topBarListener are kept for building the children and
 * the top bar.
 */
class MPWaitListFragmentView(private val ctx: Context, private val topBarListener: MPCommonTopBar.MPCommonTopBarListener) :
    MPBaseView(ctx), MPTableWaitingCellDelegate {
    private lateinit var vwTopBar: MPCommonTopBar
    private val lblAverageWait: MaterialTextView = MaterialTextView(ctx)
    private val lblAverageWaitTitle: MaterialTextView = MaterialTextView(ctx)
    private val lblWaitingCustomer: MaterialTextView = MaterialTextView(ctx)
    private val lblWaitingCustomerTitle: MaterialTextView = MaterialTextView(ctx)
    private val vwHeader: MPTableWaitingHeader = MPTableWaitingHeader(ctx)
    private val btnAddWait: MaterialTextView = MaterialTextView(ctx)

    private val rvOrders = SlidingItemMenuRecyclerView(ctx)
    private lateinit var adapter: MPWaitListAdapter
    /**
     * Single backing list for the adapter and for both summary figures; getAllReservations clears
     * and refills it in place, so the adapter always reads this same instance.
     */
    private var aryObject = ArrayList<MPTableWaitingCellDM>()

    /**
     * SupervisorJob keeps one failed message request from cancelling the scope for later ones;
     * work starts on the IO dispatcher and switches to Main for UI updates.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    init {
        initializeAllView()
    }

    /**
     * Adds the children in this order; btnAddWait is added later, in designActivityView, after the
     * list, so it is drawn above the list rows where they overlap.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, topBarListener)
        addView(vwTopBar)
        addView(rvOrders)
        addView(lblAverageWait)
        addView(lblAverageWaitTitle)
        addView(lblWaitingCustomer)
        addView(lblWaitingCustomerTitle)
        addView(vwHeader)
        setBackgroundColor(MPTheme.colorLightBG)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleAndRightIconForHeader(localizedString(R.string.wait_list), localizedString(R.string.icon_lock))
        vwTopBar.setSubtitleName(localizedString(R.string.wait_list))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))

        // When an employee is signed in, their trimmed full name replaces the wait-list subtitle
        // set just above; otherwise the subtitle stays as the screen name.
        val currentEmp = MPEmployeeManager.currentEmployee
        if (currentEmp != null) {
            val fullName = (currentEmp.firstName + " " + currentEmp.lastName).trim()
            vwTopBar.setSubtitleName(fullName.formatName())
        }
        lblAverageWait.typeface = MPTheme.mediumFont
        lblAverageWait.setCustomTextSize(R.dimen._9ssp)
        lblAverageWait.setTextColor(MPTheme.darkColor)

        lblAverageWaitTitle.typeface = MPTheme.regularFont
        lblAverageWaitTitle.setCustomTextSize(R.dimen._7ssp)
        lblAverageWaitTitle.setTextColor(MPTheme.darkGrayColor)
        lblAverageWaitTitle.text = localizedString(R.string.average_waiting_time)


        lblWaitingCustomer.typeface = MPTheme.mediumFont
        lblWaitingCustomer.setCustomTextSize(R.dimen._9ssp)
        lblWaitingCustomer.setTextColor(MPTheme.darkColor)


        lblWaitingCustomerTitle.typeface = MPTheme.regularFont
        lblWaitingCustomerTitle.setCustomTextSize(R.dimen._7ssp)
        lblWaitingCustomerTitle.setTextColor(MPTheme.darkGrayColor)
        lblWaitingCustomerTitle.text = localizedString(R.string.waiting_customer)


        btnAddWait.apply {
            text = localizedString(R.string.icon_plus2)
            typeface = MPTheme.fontIcon
            setCustomTextSize(R.dimen._13ssp)
            gravity = Gravity.CENTER
            elevation = customSizeDimens(R.dimen._2sdp)
            setTextColor(MPTheme.whiteColor)
            val padding = MPUtility.kDefaultInternalSmallPadding()
            setPadding(padding, padding, padding, padding)
            setCircleView(MPTheme.primaryColor)
            setClickWithDebounce {
                clickToOpenAddWait()
            }
        }
        addView(btnAddWait)

        rvOrders.setBackgroundColor(MPTheme.whiteColor)
    }

    /**
     * Positions every child by absolute coordinates, so layoutParams must already carry this
     * view's width and height in pixels before the call. The left column holds the average-wait
     * value over its title. The right column holds the waiting-customer value over its title, and
     * it starts after the wider of the left pair plus medium padding. The header and the list
     * follow below.
     */
    fun setFrameOfActivityView() {
        val mainWidth = layoutParams.width
        val mainHeight = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, mainWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        var startY = vwTopBar.getRequiredHeight() + MPUtility.kDefaultMediumPadding()

        var startX = MPUtility.kDefaultInternalSmallPadding()
        // measure(0, 0) passes an unspecified, zero-size spec, so each label reports its natural
        // text size; the text must be set before this runs, or the label keeps the width of its
        // old value.
        lblAverageWait.measure(0, 0)
        lblAverageWait.layoutParams = MPUtility.getConstraintLayoutParam(startX, startY, lblAverageWait.measuredWidth, lblAverageWait.measuredHeight)

        lblAverageWaitTitle.measure(0, 0)
        startY += lblAverageWaitTitle.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        lblAverageWaitTitle.layoutParams = MPUtility.getConstraintLayoutParam(startX, startY, lblAverageWaitTitle.measuredWidth, lblAverageWaitTitle.measuredHeight)


        // Moves to the second column: e.g. with a title of 120px, a value of 60px and medium
        // padding of 16px, the right column begins 136px to the right of the first column's start.
        startX += maxOf(lblAverageWaitTitle.measuredWidth, lblAverageWait.measuredWidth) + MPUtility.kDefaultInternalMediumPadding()
        // Resets to the same top edge so both value labels line up on one row.
        startY = vwTopBar.getRequiredHeight() + MPUtility.kDefaultMediumPadding()

        lblWaitingCustomer.measure(0, 0)
        lblWaitingCustomer.layoutParams = MPUtility.getConstraintLayoutParam(startX, startY, lblWaitingCustomer.measuredWidth, lblWaitingCustomer.measuredHeight)

        startY += lblAverageWaitTitle.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        lblWaitingCustomerTitle.measure(0, 0)

        lblWaitingCustomerTitle.layoutParams = MPUtility.getConstraintLayoutParam(startX, startY, lblWaitingCustomerTitle.measuredWidth, lblWaitingCustomerTitle.measuredHeight)


        startY += lblWaitingCustomerTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        val headerHeight = vwHeader.getRequiredHeight()
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, startY, mainWidth, headerHeight)
        vwHeader.setFrameOfActivityView()

        startY += headerHeight
        // The list takes all the remaining height from below the header down to this view's bottom
        // edge.
        rvOrders.layoutParams = MPUtility.getConstraintLayoutParam(0, startY, mainWidth, mainHeight - startY)

        btnAddWait.measure(0, 0)
        // Uses the larger measured side for both width and height, so the button is square; e.g. a
        // measured 40x48 becomes 48x48, placed one small padding in from the bottom-right corner.
        val buttonWidth = maxOf(btnAddWait.measuredHeight, btnAddWait.measuredWidth)
        btnAddWait.layoutParams = MPUtility.getConstraintLayoutParam(mainWidth - buttonWidth - MPUtility.kDefaultInternalSmallPadding(),
            mainHeight - buttonWidth - MPUtility.kDefaultInternalSmallPadding(), buttonWidth, buttonWidth)

        // Because this runs at the end of every layout pass, each refresh also notifies the
        // adapter of the reloaded list.
        setupRecyclerView()
    }


    /**
     * The first call attaches the layout manager and the adapter; later calls only ask the
     * existing adapter to rebind all rows from aryObject.
     */
    private fun setupRecyclerView() {
        if (!::adapter.isInitialized) {
            rvOrders.layoutManager = LinearLayoutManager(ctx)
            adapter = MPWaitListAdapter()
            rvOrders.adapter = adapter
        } else {
            (rvOrders.adapter as? MPWaitListAdapter)?.notifyDataSetChanged()
        }

    }


    /**
     * Order matters: the list must be reloaded before the average and the count read it, and both
     * label texts must be set before setFrameOfActivityView measures them.
     */
    fun setDataForWaitList() {
        getAllReservations()
        calculateAverageWaitingTime()
        // Counts distinct customers, not reservations
        val unique = aryObject.distinctBy { if (it.customerID.isNullOrEmpty()) it.reservationID else it.customerID }
        // Entries without a customer ID are keyed by their reservation ID, so each one counts
        // alone; e.g. two entries for customer C1 plus one with an empty ID gives 2.
        lblWaitingCustomer.text = unique.size.toString()
        setFrameOfActivityView()
    }

    /**
     * When MPEmployeeManager returns 1 for disableCreateWaitList, the request goes through manager
     * approval; any other value opens the add dialog directly.
     */
    private fun clickToOpenAddWait() {
        val empPin = MPEmployeeManager.getIntValueForKey("disableCreateWaitList")
        if (empPin == 1) {
            performManagerPinToAddWaitList()
            return
        }
        openAddTableWaitingPopup()
    }

    private fun openAddTableWaitingPopup() {
        MPDialogManager.showAddTableWaitDialog({ obj ->
            doCodeToAddWaitingReservation(obj)
        })
    }

    /**
     * Shows the not-authorized notice first. Only its positive button opens the PIN pad, which
     * checks against the same disableCreateWaitList key, and only an allowed result opens the add
     * dialog. A refused PIN shows a toast and adds nothing.
     */
    private fun performManagerPinToAddWaitList() {
        val errorMsg = localizedString(R.string.manager_pin)
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_add_edit_waiting),
            errorMsg, object : CommonListeners {

                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        "disableCreateWaitList",
                        0, object : ManagerPinListener {
                            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                openAddTableWaitingPopup()
                            }

                            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_provide_add_edit_waiting_access))
                            }
                        })

                }
            })
    }

    /**
     * Builds a new reservation from an empty dictionary, always in WAITING state with a fresh UUID
     * and the current location. reservDate is set to now, and calculateAverageWaitingTime measures
     * elapsed time from it, so a new entry starts at 0 minutes. When no existing customer was
     * picked, a customer record is also created from the name and phone, but the reservation keeps
     * its empty customerID.
     */
    private fun doCodeToAddWaitingReservation(obj: MPAddTableWaitingPopupDM) {
        val reservation = CBReservation()
        val reservationMap = reservation.getObjectFromDictionary(hashMapOf())
        reservationMap.apply {
            custName = obj.custName
            quotedTime = obj.custQuatedTime
            customerID = obj.customerID
            desc = obj.notes
            custPhoneNum = obj.custPhoneNumber
            guestCount = obj.guestCount
            currentState = TableReservationState.WAITING.rawValue
            reservationID = MPUtility.uniqueUuid
            locationID = MPLocationManager.locationID
            createdBy = MPEmployeeManager.currentEmployee?.empID ?: ""
            dateCreated = MPUtility.currentMilliSecond
            reservDate = MPUtility.currentMilliSecond
            tableNumber = obj.tableNumber
            tableLayoutID = obj.tableLayoutID
        }
        CouchbaseDBHelper3.createNewReservation(reservationMap)
        if (obj.customerID.isEmpty()) {
            addNewCustomer(obj)
        }
        setDataForWaitList()
    }

    /**
     * Writes only the notes, quoted time, name, guest count and phone; the table, state and dates
     * stay as stored. Expects a non-null reservationID, because the !! assertion throws otherwise.
     */
    private fun doCodeToUpdateWaitingReservation(reservationID: String?, obj: MPAddTableWaitingPopupDM) {
        val reservationMap = hashMapOf<String, Any?>(
            "desc" to obj.notes,
            "quotedTime" to obj.custQuatedTime,
            "custName" to obj.custName,
            "guestCount" to obj.guestCount,
            "custPhoneNum" to obj.custPhoneNumber
        )
        CouchbaseDBHelper.updateReservationDocumentPartialData(reservationID!!, reservationMap)
        setDataForWaitList()
    }


    /**
     * Splits the entered name into first and last name with the shared helper and links the
     * customer to this location only.
     */
    private fun addNewCustomer(obj: MPAddTableWaitingPopupDM) {
        val customer = CBCustomer()
        val cbCustomer = customer.getObjectFromDictonary(hashMapOf())
        cbCustomer.firstName = MPCommonFunctions.getFirstNameAndLastName(obj.custName).first
        cbCustomer.lastName = MPCommonFunctions.getFirstNameAndLastName(obj.custName).second
        cbCustomer.mobilePhone = obj.custPhoneNumber
        cbCustomer.email1 = ""
        cbCustomer.createdBy = MPEmployeeManager.currentEmployee?.empID ?: ""

        cbCustomer.locationList = arrayListOf(MPLocationManager.locationID)
        // With a reward program active, a customer without a reward number gets a random
        // eight-digit one, and loyalty points start at 0.0. A positive signup bonus is then
        // granted, because the points are still nil or zero at that point.
        val rewardProgram = MPCustomerManager.mRewardProgram
        if (rewardProgram != null) {
            if (cbCustomer.rewardNumber.isNullOrEmpty()) {
                cbCustomer.rewardNumber = MPUtility.getRandomNumber(10000000, 99999999).toString()
                if (cbCustomer.loyaltyPoints == null) {
                    cbCustomer.loyaltyPoints = 0.0
                }
                val signUNBonus = rewardProgram?.signupBonus ?: 0.0
                if ((rewardProgram?.signupBonus ?: 0.0) > 0.0 && (cbCustomer.loyaltyPoints.isNilOrZero())) {

                    MPCustomerManager.addSingupBonusForCustomer(cbCustomer, signUNBonus)
                }
            }

        }

        // The customer is saved whether or not a reward program applied.
        CouchbaseDBHelper4.addUpdateCustomerWithObject(cbCustomer)
    }

    /**
     * Rebuilds aryObject from the waiting reservations returned for this location since the start
     * of the location's current day, passed in milliseconds as a Double. Null fields become empty
     * strings, a missing guest count becomes 1, and a state string that matches no
     * TableReservationState raw value becomes NONE.
     */
    private fun getAllReservations() {
        aryObject.clear()
        val date = (MPCommonFunctions.getLocationTodayStartEndTime().first as Calendar).timeInMillis.toDouble()
        CouchbaseDBHelper4.getAllWaitingReservations(date, MPLocationManager.locationID).forEach { aObj ->
            val moObj = MPTableWaitingCellDM().apply {
                custName = aObj.custName ?: ""
                reservedAt = aObj.reservDate
                custPhone = aObj.custPhoneNum ?: ""
                reservationID = aObj.reservationID
                customerID = aObj.customerID ?: ""
                notes = aObj.desc ?: ""
                guestCount = aObj.guestCount ?: 1
                isNotified = aObj.isNotified
                tableLayoutID = aObj.tableLayoutID
                tableNum = aObj.tableNumber
                quotedTime = aObj.quotedTime
                reservationState = TableReservationState.values().toList().filter { it.rawValue == aObj.currentState }
                    .getOrNull(0) ?: TableReservationState.NONE
            }
            aryObject.add(moObj)
        }
    }


    /**
     * Averages the whole minutes since each entry's reservDate, skipping entries whose date is
     * null or not positive; despite its name, the running sum holds minutes. Each entry is cut to
     * whole minutes before summing, and the division is integer, e.g. 5.5 and 12 minutes give (5 +
     * 12) / 2 = 8, shown as 8 Mins. abs counts a future date by its distance from now. An empty
     * list shows 0 Min.
     */
    private fun calculateAverageWaitingTime() {
        var averageMinutes = 0
        var totalMillisecond: Long = 0
        var totalCD = 0
        aryObject.forEach { obj ->
            if ((obj.reservedAt ?: 0.0) > 0.0) {
                val objTime = obj.reservedAt?.toLong()
                val finalDate = abs(((MPUtility.currentMilliSecond.toLong()) - (objTime!!)))
                totalMillisecond += TimeUnit.MILLISECONDS.toMinutes(finalDate)
                totalCD += 1
            }
        }
        if (totalCD > 0 && totalMillisecond > 0) {
            averageMinutes = (totalMillisecond / totalCD).toInt()
        }
        // Only values above 1 take the plural, so both 0 and 1 read Min.
        if (averageMinutes > 1) {
            lblAverageWait.text = "$averageMinutes Mins"
        } else {
            lblAverageWait.text = "$averageMinutes Min"
        }


    }

    override fun clickToSendAlertButton(obj: MPTableWaitingCellDM) {
        clickToOpenSendAlert(obj)
    }

    override fun clickToAssignTable(obj: MPTableWaitingCellDM) {
        clickToOpenFreeTableList(obj)
    }

    /**
     * Leaves out tables already held by other waiting entries but keeps this entry's own table
     * among the choices. On selection, the in-memory entry and the stored reservation both get the
     * new layout ID and table number. The service area ID and name go only to the database. The
     * adapter is then rebound without a reload.
     */
    private fun clickToOpenFreeTableList(obj: MPTableWaitingCellDM) {
        val layoutIDList = arrayListOf<String>()

        aryObject.forEach { item ->
            if (!item.tableLayoutID.isNullOrEmpty() && item.tableLayoutID != obj.tableLayoutID) {
                layoutIDList.add(item.tableLayoutID!!)
            }
        }
        MPDialogManager.showFreeTableDialog("", localizedString(R.string.select_table), layoutIDList) { tblObj ->
            aryObject.firstOrNull { it.reservationID == obj.reservationID }?.let { waitObj ->
                waitObj.tableLayoutID = tblObj.layoutID
                waitObj.tableNum = tblObj.tableNum
                // A missing service area ID, or an ID with no matching area, falls back to an
                // empty name.
                val saName = MPServiceAreaManager.getServiceAreaByID(tblObj.serviceAreaID ?: "")?.name ?: ""

                val partialMap = hashMapOf<String, Any?>(
                    "tableLayoutID" to waitObj.tableLayoutID,
                    "serviceAreaID" to tblObj.serviceAreaID,
                    "saName" to saName,
                    "tableNumber" to tblObj.tableNum
                )

                CouchbaseDBHelper4.updateReservationDocumentPartialData(
                    obj.reservationID,
                    partialMap
                )
                (rvOrders.adapter as? MPWaitListAdapter)?.notifyDataSetChanged()

            }
        }

    }

    private fun clickToOpenSendAlert(obj: MPTableWaitingCellDM) {
        MPDialogManager.showSendWaitingAlertDialog(obj) { obj ->
            doCodeToSendWaitingAlert(obj)
        }
    }

    private fun doCodeToSendWaitingAlert(obj: MPTableWaitingCellDM) {
        doCodeToSendSMS(obj)
    }

    /**
     * Does nothing when the entry has no message text. The request is built from the message and
     * the entry's phone, and the shared MPApiHelper.apiService is reassigned to the request's
     * service URL before sending.
     */
    private fun doCodeToSendSMS(moObj: MPTableWaitingCellDM) {
        if (!moObj.message.isNullOrEmpty()) {
            scope.launch {
                // Switches to the main thread once before the request
                withContext(Dispatchers.Main) {
                }
                val request = MPCustomerManager.requestToSendGenericMessage(moObj.message!!, moObj.custPhone)
                MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)

                // Results are handled on Main because they show toasts and touch aryObject and the
                // adapter.
                when (val response = MPApiHelper.requestToSendGenericMessage(request)) {
                    is UseCaseResult.Success -> {
                        withContext(Dispatchers.Main) {
                            val dictResponse = response.data

                            // A numeric status of 1 marks the entry as notified in memory and in
                            // the database, then rebinds the rows. A numeric status other than 1
                            // shows nothing. A missing or non-numeric status shows the server's
                            // msg text, if there is any. The loader is hidden in every Success
                            // branch.
                            if ((dictResponse.containsKey("status")) && (fromAnyToDouble(dictResponse["status"]) != null)) {
                                val statusCode = (fromAnyToDouble(dictResponse["status"]) ?: 0.0).toInt()
                                if (statusCode == 1) {
                                    QMessage.showToast(localizedString(R.string.message_sent))

                                    aryObject.firstOrNull { it.reservationID == moObj.reservationID }?.let { esObj ->
                                        esObj.isNotified = 1
                                        CouchbaseDBHelper4.updateReservationDocumentPartialData(
                                            moObj.reservationID,
                                            hashMapOf("isNotified" to esObj.isNotified)
                                        )
                                    }
                                    adapter.notifyDataSetChanged()
                                }

                            } else {
                                val errorMsg = dictResponse["msg"] as? String
                                if (!errorMsg.isNullOrEmpty()) {
                                    QMessage.showToast(errorMsg)
                                }
                            }
                            QMessage.hideLoader()
                        }
                    }

                    is UseCaseResult.Error -> {
                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Soft-deletes the reservation by setting isPurged along with the time and the employee, then
     * reloads the list and both figures.
     */
    override fun clickToDeleteReservation(obj: MPTableWaitingCellDM) {
        CouchbaseDBHelper4.updateReservationDocumentPartialData(
            obj.reservationID,
            hashMapOf(
                "isPurged" to 1,
                "datePurged" to MPUtility.currentMilliSecond,
                "purgedBy" to MPEmployeeManager.currentEmployeeID
            )
        )
        setDataForWaitList()
    }

    /**
     * Reuses the add dialog, prefilled with this entry; its result goes to the partial update
     * instead of creating a new reservation.
     */
    override fun clickToEditWaitingList(waitingInfo: MPTableWaitingCellDM?) {
        MPDialogManager.showAddTableWaitDialog({ obj ->
            doCodeToUpdateWaitingReservation(waitingInfo?.reservationID, obj)
        }, waitingInfo)
    }

    /**
     * As an inner class it reads aryObject directly, so after a notify it shows the list's current
     * contents.
     */
    open inner class MPWaitListAdapter : RecyclerView.Adapter<MPWaitListAdapter.MyViewHolder>() {
        inner class MyViewHolder(val viewGrp: MPWaitListItemView) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPWaitListItemView = viewGrp

            fun setDataForView(orderItemData: MPTableWaitingCellDM) {
                mainView.setDataForView(orderItemData)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        /**
         * Each cell is sized to the parent's measured width and its own required height, and it
         * gets this view as its delegate for row taps.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val cellView = MPWaitListItemView(parent.context, this@MPWaitListFragmentView)
            cellView.layoutParams = (MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth, cellView.getRequiredHeight()))

            return MyViewHolder(cellView)
        }

        /**
         * Binds the current entry's data first, then lays out the cell.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val listItem = aryObject[position]
            holder.setDataForView(listItem)
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryObject.size
        }
    }



    /**
     * Cancelling the scope stops any pending message request. Once cancelled, the scope starts no
     * new coroutines, so alerts cannot be sent if this view is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
    }

}
