/*
 * Loads one report layout, picked by the "report_id" argument, as server-rendered HTML into a
 * report screen, and can print the loaded HTML. onCreateView builds the views and seeds a default
 * date range in initCalendar. It then fetches the report once after a short delay. Later user
 * actions come back from the screen view through updateTime as integer codes. A fetch passes an
 * optional privilege or manager-PIN gate, a network check and, for date-range layouts, a date
 * check before getEodReportFromApi shows the response and keeps it in htmlData. Printing from the
 * top bar first checks local open orders in the report period, then hands htmlData to the printer
 * manager.
 */
package com.torsabex.quanticpos.views.reports

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAssignDriverManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.MPReportDateViewDM
import com.torsabex.quanticpos.model.MPReportScreenVCDM
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.datamodels.MPSelectEmployeeListDM
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.reports.webreport.MPWebReportsScreenView
import java.util.Calendar
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the top bar listener so that the right icon starts the print flow and the back action
 * opens the order screen's side menu.
 */
class MPWebReportsFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {
    override var mainLayout: MPBaseView? = null
    /**
     * Both calendars are set in initCalendar during onCreateView, before any picker callback can
     * replace them; reading them before that throws, because they are lateinit.
     */
    private lateinit var calendarStart: Calendar
    private lateinit var calendarEnd: Calendar
    /**
     * Empty when the argument is absent, in which case no layout is looked up and
     * reportLayoutAssoc stays null.
     */
    private var reportID = ""
    /**
     * The same instance is also assigned to currentObjectParent.dateModel, so picker and employee
     * changes made here are seen by later fetches and by getStartDate/getEndDate.
     */
    private var currentObject = MPReportDateViewDM()
    private var currentObjectParent = MPReportScreenVCDM()
    var contentView: MPWebReportsScreenView? = null
    /**
     * When this is null, the fetch helpers that read currentObjectParent.layoutAsso do nothing,
     * and the PIN checks fall through to their non-PIN paths.
     */
    var reportLayoutAssoc: CBReportLayoutAssoc? = null
    /**
     * Holds the last successful report response, which proceedForPrinting sends to the printer; it
     * stays empty until a fetch succeeds.
     */
    var htmlData: String? = ""
    /**
     * Posts run on the main thread; onDestroyView clears every pending post, so delayed calls
     * never reach a destroyed view.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others. Its running
     * children are cancelled in onDestroyView.
     */
    private val job = SupervisorJob() // Ensures failures don't affect other jobs
    private val scope = CoroutineScope(Dispatchers.Main + job) // Bind to Main thread
    private var webImageBitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        // An absent or null argument becomes an empty string, and the lookup below is then
        // skipped.
        reportID = arguments?.getString("report_id") ?: ""
        // The lookup runs only when the cached association list has entries; a report id that
        // matches nothing leaves reportLayoutAssoc null.
        if (MPEmployeeManager.aryReportAssocList.isNotEmpty() && reportID.isNotEmpty()) {
            reportLayoutAssoc =
                MPEmployeeManager.aryReportAssocList.find { it.reportLayoutAssocID == reportID }
        }

        // updateTime is passed as the callback, so every date, find and employee tap in the screen
        // view comes back through its integer code.
        contentView = MPWebReportsScreenView(reportLayoutAssoc, requireActivity(), this, this::updateTime)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        initCalendar()
        getClockedInEmployee()

        // Safe to force-unwrap here because mainLayout was assigned at the top of this method.
        return mainLayout!!
    }

    private fun getClockedInEmployee(){
        // Delayed by 400 ms; if the view is destroyed first, onDestroyView removes this post.
        handler.postDelayed({
            MPAssignDriverManager.getClockedInEmployee()
        }, 400)
    }

    private fun setFrameOfView() {
        // Uses the measured size, and falls back to 0 when mainLayout is null.
        val fullWidth = mainLayout?.measuredWidth ?: 0
        val fullHeight = mainLayout?.measuredHeight ?: 0
        // The status bar fills a top strip as tall as the system status bar, and the content view
        // sits below it with that height subtracted from the full height.
        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                fullWidth,
                MPUtility.getScreenStatusBarHeight()
            )
        vwStatus?.setFrameOfView()
        contentView?.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                MPUtility.getScreenStatusBarHeight(),
                fullWidth,
                fullHeight - MPUtility.getScreenStatusBarHeight()
            )
        contentView?.setFrameOfActivityView()
    }

    private fun initCalendar() {
        currentObjectParent.layoutAsso = reportLayoutAssoc
        calendarStart = MPUtility.getLocalCalender()
        // The execution manager returns numeric timestamps, which are converted to Long
        // milliseconds for the calendars.
        calendarStart.timeInMillis =
            MPExecutionManager.currentDateWith5amInTimeStamp(reportLayoutAssoc).toLong()
        calendarEnd = MPUtility.getLocalCalender()
        calendarEnd.timeInMillis = MPExecutionManager.endDateWith5amInTimeStamp(reportLayoutAssoc).toLong()

        currentObject.startDateStr = MPExecutionManager.currentDateWith5AM(reportLayoutAssoc)
        currentObject.endDateStr =  MPExecutionManager.endDateInStr(reportLayoutAssoc)
        currentObject.startDate = calendarStart.timeInMillis.toDouble()
        currentObject.endDate = calendarEnd.timeInMillis.toDouble()
        // The elvis operator binds tighter than ==, so a null layout gives 0 == 1, which is false.
        currentObject.empBased = reportLayoutAssoc?.showClockInEmp ?: 0 == 1
        currentObjectParent.dateModel = currentObject
        contentView?.updateStartCalendarDate(currentObject.startDateStr)
        contentView?.updateEndCalendarDate(currentObject.endDateStr)
        // The first load calls the date validation directly, 100 ms later. A layout that asks for
        // the manager PIN goes through clickToFindReportDelegate instead, so that gate applies.
        handler.postDelayed({
            // This is the same condition that clickToFindReportDelegate checks, so PIN-protected
            // layouts are gated even on the automatic first load.
            if (reportLayoutAssoc?.askManagerPin == 1 && reportLayoutAssoc?.privilegeName != null) {
                clickToFindReportDelegate(currentObject)
            } else {
                validateStartEndDateReportEntry()
            }
        }, 100)
    }

    /**
     * Type codes: 1 picks the start date and time, 2 the end, 3 runs the report, and any other
     * value opens employee selection.
     */
    private fun updateTime(type: Int) {
        when (type) {
            1 -> {//Start Date
                // A date picker is followed by a time picker; only hour, minute and second are
                // copied from the time result onto the picked date.
                MPDialogManager.showDatePickerPrevious { _, cal ->
                    MPDialogManager.showTimePicker { _, _, calTime ->
                        cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY))
                        cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE))
                        cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND))
                        // When the location's OSActive flag is 1, the start cannot be earlier than
                        // now minus orderSummaryDaysLimit days; for example, a limit of 30 rejects
                        // a start 31 days back.
                        if (MPLocationManager.getLocationObject()?.OSActive?:0 == 1) {
                            val dateMillis = MPUtility.getLocalCalender()
                            dateMillis.add(Calendar.DAY_OF_MONTH, -CBConstants.orderSummaryDaysLimit)
                            if (cal.timeInMillis < dateMillis.timeInMillis) {
                                MPDialogManager.showSmallMessageDialog(null,
                                    null,
                                    "You will not be able to see data beyond ${CBConstants.orderSummaryDaysLimit} days in POS please go to the backend to access data exceeding ${CBConstants.orderSummaryDaysLimit} days.")
                                // Returning from the time-picker lambda leaves calendarStart and
                                // currentObject unchanged after the message is shown.
                                return@showTimePicker
                            }
                        }
                        // Only past instants are accepted. Start-versus-end order is not checked
                        // here but later, in validateStartEndDateReportEntry.
                        if (cal.timeInMillis < Calendar.getInstance().timeInMillis) {
                            calendarStart = cal
                            val strDate =
                                MPUtility.getDateTimeByFormatExact(
                                    calendarStart.timeInMillis.toDouble(),
                                    "MM/dd/yyyy hh:mm a",
                                    MPLocationManager.getLocationObject()?.timezone
                                )
                            contentView?.updateStartCalendarDate(strDate)
                            currentObject.startDate = calendarStart.timeInMillis.toDouble()
                            currentObject.startDateStr = strDate
                            currentObjectParent.dateModel = currentObject
                        } else {
                            QMessage.showToast(localizedString(R.string.date_cannot_be_greater_than_current_date))
                        }
                    }
                }
            }

            2 -> { //End Date
                MPDialogManager.showDatePickerPrevious { _, cal ->
                    MPDialogManager.showTimePicker { _, _, calTime ->
                        cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY))
                        cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE))
                        cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND))
                        // Same past-only rule as the start date, but without the OSActive day
                        // limit.
                        if (cal.timeInMillis < Calendar.getInstance().timeInMillis) {
                            calendarEnd = cal
                            val strDate =
                                MPUtility.getDateTimeByFormatExact(
                                    calendarEnd.timeInMillis.toDouble(),
                                    "MM/dd/yyyy hh:mm a",
                                    MPLocationManager.getLocationObject()?.timezone
                                )
                            contentView?.updateEndCalendarDate(strDate)
                            currentObject.endDate = calendarEnd.timeInMillis.toDouble()
                            currentObject.endDateStr = strDate
                            currentObjectParent.dateModel = currentObject
                        } else {
                            QMessage.showToast(localizedString(R.string.date_cannot_be_greater_than_current_date))
                        }
                    }
                }
            }

            3 -> { //Find Report
                clickToFindReportDelegate(currentObject)
            }

            else -> { //Open Employee dropdown.
                validateOpenEmployee()
            }
        }
    }

    //Checks the report privilege and asks for the manager PIN when it is not granted
    private fun clickToFindReportDelegate(model: MPReportDateViewDM) {
        // A PIN is required only when the layout asks for one and names a privilege; otherwise the
        // report is fetched directly.
        if (reportLayoutAssoc?.askManagerPin == 1 && reportLayoutAssoc?.privilegeName != null){
            // A privilege that is not found, or has no value, counts as 0, which leads to the
            // manager PIN dialog.
            val privilegeValue = MPEmployeeManager.findPrivilege(reportLayoutAssoc?.privilegeName ?:"")?.value ?: 0
            if (privilegeValue == 1){
                performToFetchReport(model)
            }else{
                validateForPrivilage(model)
            }
        }else {
            performToFetchReport(model)
        }
    }

    //Asks for the manager PIN of the report privilege
    private fun validateForPrivilage(model: MPReportDateViewDM) {
        reportLayoutAssoc?.let {
            performManagerPinScenarioForResetOrderNumber(model, it)
        }
    }

    //Fetches the report once the manager PIN is accepted
    private fun performManagerPinScenarioForResetOrderNumber(model: MPReportDateViewDM, obj: CBReportLayoutAssoc) {
        MPDialogManager.showManagerPinPadDialog(obj.privilegeName ?: "",
            1,
            object : ManagerPinListener {
                override fun onAllowed(empObject: CBEmpRoleAssociation?) {
                    // A successful PIN runs the same fetch as a granted privilege, with the model
                    // captured before the dialog opened.
                    performToFetchReport(model)
                }

                override fun onNotAllowed(empObject: CBEmpRoleAssociation?) {
                    QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_view))
                }
            })
    }

    fun performToFetchReport(model: MPReportDateViewDM) {
        // With no network, a message is shown and nothing else changes.
        if (!MPUtility.isNetworkAvailable(requireActivity())) {
            MPDialogManager.showSmallMessageDialog(null,null, localizedString(R.string.this_report_is_not_available_please_check_internet))
            return
        }
            currentObjectParent.dateModel = model
                // Only layouts with showDateRange == 1 send the selected dates; the others send
                // empty dates.
                if (reportLayoutAssoc?.showDateRange == 1) {
                    validateStartEndDateReportEntry()
                } else {
                    requestToGetReportWithoutDate()
                }
    }

    private fun validateStartEndDateReportEntry() {
        currentObjectParent.dateModel?.let {
            var startDate = it.startDate
            var endDate = it.endDate
            // Either date being 0.0 counts as unset and only shows a toast.
            if (it.startDate != 0.0 && it.endDate != 0.0) {
                // For example, a start of 10:00 with an end of 09:00 on the same day shows a toast
                // and sends no request.
                if (startDate > endDate) {
                    QMessage.showToast(localizedString(R.string.start_date_cannot_be_more_than_end_date))
                } else {
                    // Both bounds are formatted as "yyyy-MM-dd HH:mm:ss" in the location's
                    // timezone before they become request parameters.
                    val currentDateSt = MPUtility.getDateTimeByFormatExact(
                        startDate,
                        "yyyy-MM-dd HH:mm:ss",
                        MPLocationManager.getLocationObject()?.timezone
                    )
                    val currentEndDateSt = MPUtility.getDateTimeByFormatExact(
                        endDate,
                        "yyyy-MM-dd HH:mm:ss",
                        MPLocationManager.getLocationObject()?.timezone
                    )
                    requestToGetReportWithDate(currentDateSt, currentEndDateSt)
                }
            } else {
                QMessage.showToast(localizedString(R.string.please_select_start_or_end))
            }
        } ?: run {
            QMessage.showToast(localizedString(R.string.please_select_report_date))
        }
    }

    private fun requestToGetReportWithDate(startDate: String, endDate: String) {
        // Does nothing when the layout association is null.
        currentObjectParent.layoutAsso?.let {obj->
            val empId = currentObjectParent.dateModel?.empID
            val roleId = currentObjectParent.dateModel?.roleID
            // A printer id is sent only when not running on the internal PAX device; otherwise an
            // empty string is sent.
            val useGivenPrinter = MPUtility.isRunningOnInternalPax().not()
            val printerId = if (useGivenPrinter) MPPrinterManager.receiptPrinter?.peripheralID ?: "" else ""
            val param = MPCommonFunctions().requestToGetReportWithDate(
                startDate,
                endDate,
                obj,
                printerId,
                empId ?: "",
                roleId ?: ""
            )
            getEodReportFromApi(param)
        }
    }

    private fun requestToGetReportWithoutDate() {
        currentObjectParent.layoutAsso?.let {obj->
            val empId = currentObjectParent.dateModel?.empID
            val roleId = currentObjectParent.dateModel?.roleID
            // Reuses the dated request builder with empty start, end and printer id, while still
            // passing any chosen employee and role.
            val param = MPCommonFunctions().requestToGetReportWithDate(
                "",
                "",
                obj,
                "",
                empId ?: "",
                roleId ?: ""
            )
            getEodReportFromApi(param)
        }
    }


    //Validate the employee open screen privilege.
    private fun validateOpenEmployee() {
        // With no clock-in privilege configured, employee selection goes straight to the
        // showEmployeeList check in clickToSelectEmployee.
        if (reportLayoutAssoc?.privilegeClockInEmp == null) {
            clickToSelectEmployee()
        } else {
            val isPrivilageAsked =
                MPEmployeeManager.findPrivilege(reportLayoutAssoc?.privilegeClockInEmp ?: "")?.value ?: 0
            // A missing privilege counts as 0 and leads to a manager PIN, so a user may be asked
            // for a PIN twice: here, and again for showEmployeeList.
            if (isPrivilageAsked == 1) {
                clickToSelectEmployee()
            } else {
                performManagerPinScenarioToSelectEmployee(reportLayoutAssoc?.privilegeClockInEmp ?: "")
            }
        }
    }

    //Validate the MANAGER PIN for employee selection
    private fun performManagerPinScenarioToSelectEmployee(privName: String) {
        MPDialogManager.showManagerPinPadDialog(privName,
            1,
            object : ManagerPinListener {
                override fun onAllowed(empObject: CBEmpRoleAssociation?) {
                    clickToSelectEmployee()
                }

                override fun onNotAllowed(empObject: CBEmpRoleAssociation?) {
                    QMessage.showToast(localizedString(R.string.yuo_dont_have_permission_to_select_employee))
                }
            })
    }

    fun clickToSelectEmployee() {
        // A null or missing showEmployeeList privilege also fails this check; the user then
        // confirms a message before the PIN pad opens.
        if (MPEmployeeManager.findPrivilege("showEmployeeList")?.value != 1) {
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin),
                localizedString(R.string.ok),
                localizedString(R.string.you_are_not_authorized_to_select_employee),
                "",
                object : CommonListeners {
                    override fun onPositive() {
                        MPDialogManager.showManagerPinPadDialog(
                            "showEmployeeList",
                            1,
                            object : ManagerPinListener {
                                override fun onAllowed(empObject: CBEmpRoleAssociation?) {
                                    showEmployeeSelectionDialog()
                                }

                                override fun onNotAllowed(empObject: CBEmpRoleAssociation?) {
                                    QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                                }
                            })
                    }
                })
        } else {
            showEmployeeSelectionDialog()
        }
    }

    fun showEmployeeSelectionDialog() {
        val listener: EmployeeListeners = object : EmployeeListeners {
            override fun onEmployeeSelect(dm: MPSelectEmployeeListDM?) {
                // The ids are written into currentObject, which is shared with
                // currentObjectParent.dateModel, so the next fetch sends this employee and role; a
                // null selection stores empty strings.
                currentObject.empID = dm?.employeeRoleAsso?.empID ?: ""
                currentObject.roleID = dm?.employeeRoleAsso?.roleID ?: ""
                contentView?.btnAdmin?.text = dm?.name
                // Lays out the screen again after the button text changes.
                contentView?.setFrameOfActivityView()
            }
        }
        MPDialogManager.showEmployeeDialog(requireActivity(), listener)
    }

    private fun clickToPrintButton(){
        // The configuration value is the default, with 0 when the key is absent; a non-empty
        // openOrderPrivilege replaces it with that privilege's value.
        var isOpenOrderAllowed = MPConfigurationManager.getConfigurationIntValueForKey("noEODWithOpenOrders", 0)
        currentObjectParent.layoutAsso?.let { reportObj->
            if (reportObj.printOpenOrder == 0 && isStartDateOrEndDateForToday()) { //Validate the start date for current day.
                if (reportObj.openOrderPrivilege.isNullOrEmpty().not()){
                    isOpenOrderAllowed = MPEmployeeManager.findPrivilege(reportObj.openOrderPrivilege ?: "")?.value ?: 0
                }
                // Open orders are looked up by terminal when isTerminalWise is 1, otherwise by the
                // current employee when isEmployeeWise is 1, otherwise for the whole location,
                // within the getStartDate/getEndDate period.
                if (reportObj.isTerminalWise == 1) {
                    if (CouchbaseDBHelper.getOpenOrdersForLocatioIDAndTerminalID(MPLocationManager.getLocationID(),
                            MPTerminalManager.getTerminalID() ?: "",
                            arrayListOf(CBModelObjects.CB_OrderID),
                            "",
                            getStartDate(),
                            getEndDate(),
                            10000,
                            0
                        ).isNullOrEmpty().not() && isOpenOrderAllowed == 1
                    ) {
                        // Open orders block printing with a toast unless continueOpenOrder is 1,
                        // in which case a yes/no dialog lets the user print anyway.
                        if (reportObj.continueOpenOrder != 1) {
                            QMessage.showToast(localizedString(R.string.report_cannot_be_printed_since_orders_are_still_open))
                        } else {
                            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), localizedString(R.string.you_have_some_open_orders_do_still_want_to_continue), "", object : CommonListeners{
                                override fun onPositive() {
                                   proceedForPrinting()
                                }
                            })
                        }
                    } else {
                        proceedForPrinting()
                    }
                } else {
                    if (reportObj.isEmployeeWise == 1) {
                        // This employee branch checks only whether open orders exist; it does not
                        // read isOpenOrderAllowed.
                        if (CouchbaseDBHelper.getOpenOrdersForLocatioIDAndEmpID(MPLocationManager.getLocationID(),
                                MPEmployeeManager.getCurrentEmployeeID() ?: "",
                                arrayListOf(CBModelObjects.CB_OrderID),
                                "",
                                getStartDate(),
                                getEndDate(),
                                10000,
                                0
                            ).isNullOrEmpty()
                                .not()
                        ) {
                            if (reportObj.continueOpenOrder != 1) {
                                QMessage.showToast(localizedString(R.string.report_cannot_be_printed_since_orders_are_still_open))
                            } else {
                                MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), localizedString(R.string.you_have_some_open_orders_do_still_want_to_continue), "", object : CommonListeners{
                                    override fun onPositive() {
                                        proceedForPrinting()
                                    }
                                })
                            }
                        } else {
                            proceedForPrinting()
                        }
                    } else {
                        if (CouchbaseDBHelper.getOpenOrdersForLocationIDForReport(MPLocationManager.getLocationID(),
                                arrayListOf(CBModelObjects.CB_OrderID),
                                "",
                                getStartDate(),
                                getEndDate(),
                                10000,
                                0
                            ).isNullOrEmpty()
                                .not() && isOpenOrderAllowed == 1
                        ) {
                            if (reportObj.continueOpenOrder != 1) {
                                QMessage.showToast(localizedString(R.string.report_cannot_be_printed_since_orders_are_still_open))
                            } else {
                                MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), localizedString(R.string.you_have_some_open_orders_do_still_want_to_continue), "", object : CommonListeners{
                                    override fun onPositive() {
                                        proceedForPrinting()
                                    }
                                })
                            }
                        } else {
                            proceedForPrinting()
                        }
                    }
                }
            } else {
                proceedForPrinting()
            }
        }
    }

    private fun getEodReportFromApi(param: HashMap<String, Any>){
        // The scope runs on Main under a SupervisorJob, so onDestroyView's cancelChildren stops an
        // in-flight fetch.
        scope.launch {
           withContext(Dispatchers.IO) {
               withContext(Dispatchers.Main) {
                   // The loader is shown on the main thread because this block runs on IO.
                   QMessage.showLoader("Fetching reports...")
               }
               // The single-sign-on posApiURL is used when it is non-empty, with a trailing slash
               // ensured; otherwise the fixed base URL with "index.php/" is used.
               val baseUrl =
                   if (!MPSSOManager.getSSOAuthObject()?.posApiURL.isNullOrEmpty()) MPCommonFunctions.appendBaseURLSlashIfNotExist(
                       MPSSOManager.getSSOAuthObject()?.posApiURL!!
                   ) else CBConstants.webServiceBaseURL + "index.php/"
               // Replaces the shared API service on MPApiHelper on every fetch, so other callers
               // of MPApiHelper see this base URL afterwards.
               MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(baseUrl)
               val response = MPApiHelper.getDynamicReport(
                   "reports/${reportLayoutAssoc?.reportURL}/",
                    param,
                   MPSSOManager.getCommonApiHeader()
               )
               when (response) {
                   is UseCaseResult.Success -> {
                       val jsondata = MPUtility.getStringToHashMap(response.data)
                       // The value is turned into text before parsing, so a numeric 13 becomes
                       // "13" and then 13.0, while a missing key gives "null" and then null.
                       val errorCode = "${jsondata?.get("errorCode")}".toDoubleOrNull()
                       // Only error code 13 with a string message is shown as a dialog; any other
                       // successful body, including other error JSON, is treated as report HTML.
                       if (jsondata != null && jsondata.containsKey("errorCode") && errorCode == 13.0 && jsondata["msg"] as? String != null){
                           withContext(Dispatchers.Main) {
                               QMessage.hideLoader()
                               MPDialogManager.showSmallMessageDialog(null,localizedString(R.string.report), jsondata["msg"] as String)
                           }
                       } else{
                           withContext(Dispatchers.Main) {
                               // htmlData is stored on Main, in the same block that refreshes the
                               // view, so printing uses what is on screen.
                               htmlData = response.data
                               contentView?.refreshWebData(response.data)
                               QMessage.hideLoader()
                           }
                       }
                   }

                   is UseCaseResult.Error, is UseCaseResult.CustomError -> {
                       // Failed requests only hide the loader, with no message, and leave the
                       // previous htmlData in place.
                       withContext(Dispatchers.Main) {
                           QMessage.hideLoader()
                       }
                   }

                   is UseCaseResult.Empty -> {}
               }
           }
        }
    }

    private fun proceedForPrinting() {
        // Prints the last fetched HTML with extra height added: 200 on the internal PAX device, 10
        // elsewhere.
        var imageObject = MPImageObject().apply {
            htmlStr = htmlData
            htmlEmptySpace = true
            loaderMessage = localizedString(R.string.printing_report)
            htmlExtraHeight = if (MPUtility.isRunningOnInternalPax()){
                200
            } else 10
        }
        MPPrinterManager.doCodeToFinalPrintReceipt(
            imageObject,
            requireActivity(),
            doCodeAfterClick = {

            },
            localizedString(R.string.printing_report) + "...")
    }

    private fun getStartDate(): Double {
        // Uses the chosen start only for date-range layouts with a non-zero start; otherwise it
        // uses the location's start of today, from the first element of the pair.
        return if (currentObjectParent.layoutAsso?.showDateRange == 1 && currentObjectParent.dateModel != null && currentObjectParent.dateModel?.startDate != 0.0)
            currentObjectParent.dateModel?.startDate
                ?: 0.0 else MPCommonFunctions.getLocationTodayStartEndTime().first.timeInMillis.toDouble()
    }

    private fun getEndDate(): Double {
        // The same rule as getStartDate, but it uses the end date and the second element of the
        // location's today pair.
        return if (currentObjectParent.layoutAsso?.showDateRange == 1 && currentObjectParent.dateModel != null && currentObjectParent.dateModel?.endDate != 0.0)
            currentObjectParent.dateModel?.endDate
                ?: 0.0 else MPCommonFunctions.getLocationTodayStartEndTime().second.timeInMillis.toDouble()
    }

    private fun isStartDateOrEndDateForToday(): Boolean{
        val currentStartDate = MPCommonFunctions.getDefatReportStartTime()
        // Returns false only when a date-range layout has both dates set and both before the
        // default report start time; for example, yesterday 06:00 to 23:00 against today's start
        // gives false, so printing skips the open-order check.
        if (currentObjectParent.layoutAsso?.showDateRange == 1 && currentObjectParent.dateModel != null &&
            (currentObjectParent.dateModel?.startDate != 0.0 && currentObjectParent.dateModel?.endDate != 0.0) &&
            ((currentObjectParent.dateModel?.startDate ?: 0.0) < currentStartDate && (currentObjectParent.dateModel?.endDate ?: 0.0) < currentStartDate)){
            return false
        } else {
            return true
        }

    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        clickToPrintButton()
    }


    // -------------------------------------------------------------------------------------------- //
    // MARK: Get current date
    // -------------------------------------------------------------------------------------------- //
    fun getCurrentReportStartDate(reportLayout: CBReportLayoutAssoc?): Calendar {
        // If the current time is before the location's start time for today, yesterday is used
        // instead; layouts with isStatic == 1 always get yesterday, taken from the current local
        // time.
        var rsltCalender = Calendar.getInstance()
        if (rsltCalender!! < MPCommonFunctions.getLocationStartEndTime(rsltCalender).first) {
            rsltCalender = MPUtility.getLocalCalender()
            rsltCalender.add(Calendar.DAY_OF_MONTH, -1)
        }
        return if (reportLayout?.isStatic == 1) {
            val cal = MPUtility.getLocalCalender()
            cal.add(Calendar.DAY_OF_MONTH, -1)
            cal
        } else {
            rsltCalender!!
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
        // Removes the delayed first fetch and the clocked-in employee call if they have not run
        // yet.
        handler.removeCallbacksAndMessages(null)
        // cancelChildren stops running coroutines but keeps the job active, so the same scope
        // still works if the view is created again.
        job.cancelChildren()
    }

    /**
     * The side menu opens only when the host activity is an MPOrderScreen; otherwise nothing
     * happens.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }
}
