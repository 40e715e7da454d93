/*
 * Shows the failed print entries held by MPFailedPrintManager as a scrollable table, under a top
 * bar and a six-column header, and lets the user preview, retry, reroute or delete each one.
 * createFailedPrintModel copies the stored entries into aryItems, which the inner adapter reads
 * directly, so every change to aryItems is followed by setupRecyclerView, which creates the
 * adapter or notifies it. Cells call back through the MPFailedPrintListCellDelegate methods. A
 * retry either resends a kitchen ticket with a freshly loaded order or queues a receipt on the
 * printer's MPPrinterQueue, and then drops the row. setFrameOfActivityView sizes everything from
 * this view's own layoutParams, so the caller must set those first.
 */
package com.torsabex.quanticpos.dialogs.failedprint

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.failedprint.selectprintlist.MPSelectPrinterListDialogView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPKitchenManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPEpsonPrinterConfiguration
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.MPPrinterQueue
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.printer.MPThermalTicketData
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Acts as the delegate for every cell the adapter creates, so taps on a cell's buttons arrive in
 * the clickDelegate methods below; listenersTopBar is handed straight to the top bar.
 */
class MPFailedPrintListDialogView(
    private val ctx: Context,
    private val listener: (MPTransactionObject) -> Unit,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx),
    MPFailedPrintListCell.MPFailedPrintListCellDelegate {

    /**
     * Assigned in initializeAllView, which init calls, so it is set before any other method can
     * reach it.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Distinct printer names of aryItems in first-seen order, rebuilt by getPrinterNames whenever
     * aryItems changes.
     */
    private var arySections = arrayListOf<String>()

    private val tvOrderNumTitle: MaterialTextView = MaterialTextView(ctx)
    private val tvDateTime: MaterialTextView = MaterialTextView(ctx)
    private val tvRefNumTitle: MaterialTextView = MaterialTextView(ctx)
    private val tvIpAddress: MaterialTextView = MaterialTextView(ctx)
    private val tvRouting: MaterialTextView = MaterialTextView(ctx)
    private val tvPrinter: MaterialTextView = MaterialTextView(ctx)

    /**
     * Row models the adapter reads by position; createFailedPrintModel clears and refills them,
     * and removePrinterObject removes single rows.
     */
    private var aryItems: ArrayList<MPFailedPrintListCell.MPFailedPrintListCellDM> = arrayListOf()
    /**
     * Holds the six column titles, placed side by side in setFrameOfActivityView.
     */
    private val headerView : MPBaseView = MPBaseView(ctx)
    private val tblTransaction : RecyclerView = RecyclerView(ctx)

    init {

        initializeAllView()
    }

    /**
     * initialize view reference
     */
    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)


        addView(vwTopBar)
        headerView.addView(tvOrderNumTitle)
        headerView.addView(tvRefNumTitle)
        headerView.addView(tvDateTime)
        headerView.addView(tvPrinter)
        headerView.addView(tvIpAddress)
        headerView.addView(tvRouting)
        addView(tblTransaction)
        // The list is added before headerView, so headerView comes later in child order and is
        // drawn after it.
        addView(headerView)
        // Styling runs once every view is attached; sizes and positions are applied later in
        // setFrameOfActivityView.
        designActivityView()

    }

    /**
     * define design of all views
     */
    private fun designActivityView() {

        setBackgroundColor(MPTheme.whiteColor)

        /*Top-bar*/
        vwTopBar.setTitleWithRightIconBtnForHeader(
            localizedString(R.string.printer_log),
            localizedString(R.string.clear_queue),
            localizedString(R.string.icon_delete)
        )

        /*Header*/
        tvOrderNumTitle.typeface = MPTheme.regularFont
        // Every header title gets the same font, size, color, centering, vertical padding and
        // border; only the text differs, and for routing also the border widths.
        tvOrderNumTitle.setCustomTextSize(R.dimen._7ssp)
        tvOrderNumTitle.text = localizedString(R.string.order) + " #"
        tvOrderNumTitle.setTextColor(MPTheme.darkColor)
        tvOrderNumTitle.gravity = Gravity.CENTER
        tvOrderNumTitle.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(),
            0, MPUtility.kDefaultInternalSmallPadding()
        )
        tvOrderNumTitle.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth()
        )

        tvRefNumTitle.typeface = MPTheme.regularFont
        tvRefNumTitle.setCustomTextSize(R.dimen._7ssp)
        tvRefNumTitle.text = localizedString(R.string.ref) + " #"
        tvRefNumTitle.setTextColor(MPTheme.darkColor)
        tvRefNumTitle.gravity = Gravity.CENTER
        tvRefNumTitle.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(),
            0, MPUtility.kDefaultInternalSmallPadding()
        )
        tvRefNumTitle.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth()
        )

        tvDateTime.typeface = MPTheme.regularFont
        tvDateTime.setCustomTextSize(R.dimen._7ssp)
        tvDateTime.setTextColor(MPTheme.darkColor)
        tvDateTime.text = localizedString(R.string.date_time)
        tvDateTime.gravity = Gravity.CENTER
        tvDateTime.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(),
            0, MPUtility.kDefaultInternalSmallPadding()
        )
        tvDateTime.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth()
        )

        tvPrinter.typeface = MPTheme.regularFont
        tvPrinter.setCustomTextSize(R.dimen._7ssp)
        tvPrinter.text = localizedString(R.string.printer)
        tvPrinter.setTextColor(MPTheme.darkColor)
        tvPrinter.gravity = Gravity.CENTER
        tvPrinter.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(),
            0, MPUtility.kDefaultInternalSmallPadding()
        )
        tvPrinter.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth()
        )

        tvIpAddress.typeface = MPTheme.regularFont
        tvIpAddress.setCustomTextSize(R.dimen._7ssp)
        tvIpAddress.text = localizedString(R.string.ip_address)
        tvIpAddress.setTextColor(MPTheme.darkColor)
        tvIpAddress.gravity = Gravity.CENTER
        tvIpAddress.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(),
            0, MPUtility.kDefaultInternalSmallPadding()
        )
        tvIpAddress.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth()
        )

        tvRouting.typeface = MPTheme.regularFont
        tvRouting.setCustomTextSize(R.dimen._7ssp)
        tvRouting.text = localizedString(R.string.routing)
        tvRouting.setTextColor(MPTheme.darkColor)
        tvRouting.gravity = Gravity.CENTER
        tvRouting.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(),
            0, MPUtility.kDefaultInternalSmallPadding()
        )
        // Routing is the last column and passes 0 as the third border width, where the other
        // titles pass kDefaultBorderWidth.
        tvRouting.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0, 0, 0, MPUtility.kDefaultBorderWidth()
        )

        isFocusable = true
        isFocusableInTouchMode = true

    }

    /**
     * define frame of all views
     */

    fun setFrameOfActivityView() {

        // Both sizes come from layoutParams set by the caller; with MATCH_PARENT or WRAP_CONTENT,
        // their negative constants would be used as pixel sizes.
        val reqWidth = layoutParams.width
        val reqHeight = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, reqWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val minReqHeight = vwTopBar.requiredHeight
        // measure(0,0) passes UNSPECIFIED specs, so measuredHeight is the title's natural height,
        // which then sets the height of the whole header row.
        tvOrderNumTitle.measure(0,0)
        val minReqHeightTv = tvOrderNumTitle.measuredHeight

        // Column widths are fixed fractions of the width that add up to 1. With reqWidth 1000 they
        // are 100, 150, 150, 200, 200 and 200, starting at x 0, 100, 250, 400, 600 and 800. With
        // 1005, truncation gives 100, 150, 150 and 201 three times, leaving 2 px unused.
        val orderNoMinReq = (reqWidth * 0.1).toInt()
        val refMinReq= (reqWidth * 0.15).toInt()
        val dateTimeMinReq = (reqWidth * 0.15).toInt()
        // successMinReq is the width shared by the printer, IP address and routing columns.
        val successMinReq = (reqWidth * 0.2).toInt()

        // The header sits directly under the top bar and is exactly as tall as the order-number
        // title.
        headerView.layoutParams = MPUtility.getConstraintLayoutParam(0, minReqHeight, reqWidth, minReqHeightTv)

        tvOrderNumTitle.layoutParams =
            MPUtility.getConstraintLayoutParam(0, MPUtility.centerOrigin(minReqHeightTv, tvOrderNumTitle.measuredHeight), orderNoMinReq, tvOrderNumTitle.measuredHeight)

        // Each title is measured before its params are built, because its measuredHeight sets both
        // its own height and its centerOrigin argument.
        tvRefNumTitle.measure(0,0)
        tvRefNumTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            orderNoMinReq,
            MPUtility.centerOrigin(minReqHeightTv, tvRefNumTitle.measuredHeight),
            refMinReq, tvRefNumTitle.measuredHeight)

        tvDateTime.measure(0,0)
        tvDateTime.layoutParams = MPUtility.getConstraintLayoutParam(
            orderNoMinReq + refMinReq,
            MPUtility.centerOrigin(minReqHeightTv, tvDateTime.measuredHeight),
            dateTimeMinReq, tvDateTime.measuredHeight)

        tvPrinter.measure(0,0)
        tvPrinter.layoutParams = MPUtility.getConstraintLayoutParam(
            orderNoMinReq + refMinReq + dateTimeMinReq, MPUtility.centerOrigin(minReqHeightTv, tvPrinter.measuredHeight), successMinReq, tvPrinter.measuredHeight)

        tvIpAddress.measure(0,0)
        tvIpAddress.layoutParams = MPUtility.getConstraintLayoutParam(
            orderNoMinReq + refMinReq + dateTimeMinReq + successMinReq,
            MPUtility.centerOrigin(minReqHeightTv, tvIpAddress.measuredHeight),
            successMinReq, tvIpAddress.measuredHeight
        )

        tvRouting.measure(0,0)
        tvRouting.layoutParams = MPUtility.getConstraintLayoutParam(
            orderNoMinReq + refMinReq + dateTimeMinReq + successMinReq + successMinReq,
            MPUtility.centerOrigin(minReqHeightTv, tvRouting.measuredHeight),
            successMinReq, tvRouting.measuredHeight
        )

        // The list fills the space left below the top bar and header. With reqHeight 800, a 60 px
        // top bar and a 30 px header, it starts at y 90 and is 710 tall.
        tblTransaction.layoutParams = MPUtility.getConstraintLayoutParam(
            0, minReqHeight+minReqHeightTv, reqWidth,
            reqHeight-(minReqHeight+minReqHeightTv)
        )

        // Ending with a list refresh lets callers that changed aryItems relayout and redraw with
        // this one call.
        setupRecyclerView()
    }

    fun setupRecyclerView() {
        // The adapter is created only once; later calls just notify it, because it reads aryItems
        // live.
        if (tblTransaction.adapter == null) {
            tblTransaction.clipToPadding = false
            tblTransaction.isNestedScrollingEnabled = false
            // Rows and their children never take focus, which keeps focus on this view, made
            // focusable in designActivityView.
            tblTransaction.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            tblTransaction.layoutManager = LinearLayoutManager(ctx)
            tblTransaction.adapter = MPFailedPrintListCellAdapter()
        } else {
            val adp = tblTransaction.adapter
            if (adp is MPFailedPrintListCellAdapter) {
                // Every row is rebound, since no per-item change positions are tracked.
                adp.notifyDataSetChanged()
            }
        }
    }

    /**
     * override method to perform action on delegate methods of MPFailedPrintListCell.
     */
    override fun clickDelegateFailedPrintCellTicketPreview(
        cell: MPFailedPrintListCell,
        model: MPFailedPrintListCell.MPFailedPrintListCellDM
    ) {
        showTicketPreviewWithModel(model)
    }

    override fun clickDelegateFailedPrintCellRetry(
        cell: MPFailedPrintListCell,
        model: MPFailedPrintListCell.MPFailedPrintListCellDM
    ) {
        // The row model holds only display fields, so the stored entry is looked up by sequenceID
        // and the first match is retried.
        var model1 = MPFailedPrintManager.getAllFailedPrint().filter { it.sequenceID == model.sequenceID }
        var printObj = model1[0]
        // A non-empty retryIP replaces the ip of the entry's printer before sending; with a null
        // printer there is nothing to replace.
        if (model.retryIP.isNullOrEmpty().not()) {
            printObj.printer?.ip = model.retryIP
        }
        startPrintingReceipt(printObj, model)
    }

    override fun clickDelegateFailedPrintCellSelectPrinter(
        cell: MPFailedPrintListCell,
        model: MPFailedPrintListCell.MPFailedPrintListCellDM
    ) {
        showPrinterListToSelect(model,cell)
    }

    private fun showPrinterListToSelect(failedObj: MPFailedPrintListCell.MPFailedPrintListCellDM, cell: MPFailedPrintListCell) {
        // The printer picked in the dialog is passed to updateRetryIP together with this row's
        // model and cell, so the cell can be refreshed in place.
        MPDialogManager.showPrinterSelectDialog() {
            updateRetryIP(it,failedObj,cell)
        }
    }

    private fun showTicketPreviewWithModel(model: MPFailedPrintListCell.MPFailedPrintListCellDM) {
        var failedPrintObj: MPPrintQueueSequence? = null
        var htmlString: ArrayList<MPReceiptDM>? = null

        // Ticket lines are built only for kitchen rows that have none cached; any other row with
        // empty htmlString shows no preview.
        if (model.htmlString.isNullOrEmpty() && model.isForKitchen){
            failedPrintObj = MPFailedPrintManager.getAllFailedPrint().firstOrNull { it.sequenceID == model.sequenceID }
            failedPrintObj?.let {
                if(it.printObject != null){
                    // isForLabel 1 builds label data and also attaches the stored entry as
                    // printObject; any other value builds a table-order ticket from the order and
                    // courses.
                    if (model.isForLabel == 1){
                        // A missing printer is replaced by a blank CBPeripheral, so
                        // MPPrinterObject can still be built.
                        val tempPrinter = MPPrinterObject(printer = failedPrintObj.printer ?: CBPeripheral())
                        tempPrinter.order = it.printObject!!.order
                        tempPrinter.courses = failedPrintObj.aryCourses
                        tempPrinter.printer = failedPrintObj.printer ?: CBPeripheral()
                        tempPrinter.printObject = failedPrintObj
                        htmlString = MPThermalTicketData.parseLabelPrintData(tempPrinter)
                    }else {
                        val tempPrinter = MPPrinterObject(printer = failedPrintObj.printer ?: CBPeripheral())
                        tempPrinter.order = it.printObject?.order
                        tempPrinter.courses = failedPrintObj.aryCourses
                        tempPrinter.printer = failedPrintObj.printer ?: CBPeripheral()
                        htmlString = MPThermalTicketData.parseTableOrderDataWithOrder(tempPrinter)
                    }
                    // The result is cached on the row model, so a later preview of the same row
                    // skips rebuilding until createFailedPrintModel recreates the rows.
                    if (htmlString != null)
                        model.htmlString = htmlString
                }
            }
        }

        if (!model.htmlString.isNullOrEmpty()) {
            // The preview opens whenever htmlString has lines, using the wrapper built by
            // getBitmapFromObj.
            val imgObj = getBitmapFromObj(failedPrintObj, model)
            if (imgObj != null){
                MPDialogManager.showPrintPreviewReportView(imgObj)
            }
        }
    }

    /**
     * method for receiving response of delegate method
     */

    private fun updateRetryIP(model: MPSelectPrinterListDialogView.MPSelectPrinterListCellDM,inItem: MPFailedPrintListCell.MPFailedPrintListCellDM,cell: MPFailedPrintListCell) {
        // Finds the stored entry by sequenceID; when none matches, only the relayout at the end
        // runs.
        val allFailedPrint = MPFailedPrintManager.getAllFailedPrint()
        val objIndex = allFailedPrint.indexOfFirst { it.sequenceID == inItem.sequenceID }
        if (objIndex != -1){
            val obj = allFailedPrint[objIndex]
            // The stored entry takes the chosen printer, and printerType is set from that
            // printer's type through toLower.
            obj.printer = model.printer
            obj.printerType = model.printer?.type?.toLower()
            // The row shows the chosen printer as its reroute target; a null printer gives an
            // empty name and ID.
            inItem.reroutePrinterName = model.printer?.peripheralName?:""
            inItem.reroutePrinterID = model.printer?.peripheralID?:""
            // The visible cell is refreshed directly, and aryItems gets the same model, so a later
            // rebind shows the change too.
            cell.setDataForCellWith(inItem)
            val itemIdx = aryItems.indexOfFirst { it.sequenceID == inItem.sequenceID }
            if (itemIdx != -1)
                aryItems[itemIdx] = inItem
        }
        // Relays out the whole view, which ends by notifying the adapter.
        setFrameOfActivityView()
    }

    private fun getBitmapFromObj(
        printObj: MPPrintQueueSequence?,
        failedPrintObj: MPFailedPrintListCell.MPFailedPrintListCellDM
    ): MPImageObject? {
        // Wraps the row's ticket lines, or an empty list, in an MPImageObject whose print object
        // is a new MPPrintObjectOld marked isForKitchen for every row.
        val imgObj = MPImageObject()
        imgObj.imageDataList = failedPrintObj.htmlString ?: arrayListOf()
        imgObj.printObject = MPPrintObjectOld().apply {
            isForKitchen = true
        }
        return imgObj
    }


    /**
     * override method to perform action on delegate methods of MPFailedPrintListCell.
     */
    override fun clickDelegateFailedPrintCellDelete(cell: MPFailedPrintListCell, model: MPFailedPrintListCell.MPFailedPrintListCellDM) {
        // The entry is removed by the cell's currentObject sequenceID, or by an empty string when
        // the cell has none, rather than by the passed model.
        MPFailedPrintManager.removePrint(cell.currentObject?.sequenceID ?: "")
        // Rows are rebuilt from the manager instead of removing a single item, so aryItems matches
        // the stored list again.
        createFailedPrintModel()
        setupRecyclerView()
    }

    /**
     * method for creating model of interface
     */
    fun createFailedPrintModel() {
        // Both lists are rebuilt from scratch, so repeated calls never duplicate rows.
        arySections.clear();
        aryItems.clear()
        val failedPrintObjs = MPFailedPrintManager.getAllFailedPrint()
        for (failedPrint in failedPrintObjs) {
            if (failedPrint.isCashDrawer) continue // Exclude cash-drawer rows

            val obj = MPFailedPrintListCell.MPFailedPrintListCellDM()

            // A rerouted entry whose original printer is still configured records the current
            // printer as its reroute target, and its printer is set back to the original, so the
            // name and IP columns below show the original printer. If that printer is not found,
            // the row shows the current printer with no reroute data.
            if (failedPrint.printObject?.isFromReroute ?: false && failedPrint.origPrinterID != null) {
                val origPrinter = MPPrinterManager.getAryPrinters().find { it.peripheralID == failedPrint.origPrinterID }
                if (origPrinter != null){
                    obj.reroutePrinterName = failedPrint.printer?.peripheralName?:""
                    obj.reroutePrinterID = failedPrint.printer?.peripheralID?:""
                    failedPrint.printer = origPrinter
                    obj.origPrinterID = failedPrint.origPrinterID ?: ""
                }
            }

            obj.printerID = failedPrint.printer?.peripheralID?:""
            obj.sequenceID = failedPrint.sequenceID ?: ""
            obj.failedReason = failedPrint.reason ?: ""
            // Copying arrayPrintData seeds the preview cache; when it is empty, a kitchen row
            // rebuilds its ticket lines on preview.
            obj.htmlString = failedPrint.arrayPrintData
            obj.ipAddress = failedPrint.printer?.ip ?: ""

            obj.isForKitchen = failedPrint.isForKitchen
            obj.isForLabel = failedPrint.isForLabel ?: 0
            // Order and reference numbers keep the model defaults when the entry has no order.
            failedPrint.printObject?.order?.let {
                obj.orderNumber = it.orderNumber
                obj.refNum = it.refNumber
            }
            obj.printerName = failedPrint.printer?.peripheralName ?: ""
            // A missing creation time becomes 0.0.
            obj.printTime = failedPrint.dateCreated ?: 0.0

            aryItems.add(obj)
        }

        getPrinterNames()
        setupRecyclerView()
    }

    /**
     * setup the section names
     */
    private fun getPrinterNames(){
        // Adds names in first-seen order without duplicates: printers A, B, A give sections [A,
        // B], and rows with no printer name add one empty string.
        for (model in aryItems) {
            if (arySections.contains(model.printerName).not()) {
                arySections.add(model.printerName)
            }
        }
    }

    /* StartPrintReceipt On Failed List*/
    fun startPrintingReceipt(
        model: MPPrintQueueSequence,
        cellModel: MPFailedPrintListCell.MPFailedPrintListCellDM
    ) {
        // With no configured printers, nothing is sent, a toast is shown and the row stays.
        if (MPPrinterManager.getAryPrinters().isNotEmpty()) {

            if (model.isForKitchen) {
                // Kitchen printing path — fetch fresh order from Couchbase by orderID
                val oldOrder = model.printObject?.order
                // When the order is null, or getOrderByOrderID returns null, nothing is handed to
                // MPKitchenManager.
                if (oldOrder != null) {
                    // The reloaded order replaces the stored one. The flags mark the job as a
                    // failed-print resend with reroute cleared and the current printer selected,
                    // and the previous resendStatus is kept in origResendStatus.
                    CouchbaseDBHelper.getOrderByOrderID(oldOrder.orderID, oldOrder.locationID)?.let { freshOrder ->
                        model.printObject?.order = freshOrder
                        model.printObject?.fromFailedPrint = 1
                        model.printObject?.sequenceID = model.sequenceID
                        model.printObject?.isFromReroute = false
                        model.printObject?.origResendStatus = model.printObject?.resendStatus
                        model.printObject?.selectedPrinter = model.printer
                        // printObject is non-null here, because oldOrder was read from it.
                        MPKitchenManager.createItemIDListFromOrder(model.printObject!!)
                    }
                }
            } else {
                // Receipt printing path
                val connectionType = if (model.printer?.networkType == "Wifi") MPPrinterConnectionType.WIFI else MPPrinterConnectionType.BLE
                // Only a networkType exactly equal to "Wifi" gives WIFI and the printer's ip; any
                // other value, including null, gives BLE and the MAC address. A missing address
                // becomes an empty string.
                val ip = if (model.printer?.networkType == "Wifi") model.printer?.ip ?: "" else model.printer?.macAddress ?: ""

                // The configuration is always EPSON and thermal; the series is looked up from the
                // printer's model name.
                val printerConfig = MPEpsonPrinterConfiguration(ip, connectionType, MPPrinterType.EPSON, 10, MPPrinterPrintType.THERMAL)
                printerConfig.epsonSeries = MPPrinterManager.getPrinterSeries(model.printer?.model ?: "")
                printerConfig.epsonLanguage = 0

                val tempPrinter = MPPrinterObject(
                    printerConfiguration = printerConfig,
                    aryTextLines = model.htmlString ?: "",
                    arrayPrintData = model.arrayPrintData,
                    printer = model.printer ?: CBPeripheral(),
                    printObject = model
                )
                // The queued job carries the failed entry's sequenceID and passes the stored entry
                // itself as printObject.
                tempPrinter.printSequenceID = model.sequenceID
                tempPrinter.isFromReroute = false

                // The receipt bitmap is rendered before queueing, using an empty list or a new
                // MPPrintObjectOld in place of null data.
                tempPrinter.printBitmap = MPPrintTriggerManager.getSaleReceiptBitmap(
                    tempPrinter.arrayPrintData ?: arrayListOf(),
                    model.printObject ?: MPPrintObjectOld()
                )

                // Drawer mode based on employee/terminal assignment
                printerConfig.drawerMode = if (MPCommonFunctions.empBasedCashMangement == 1 &&
                    !model.printer?.secondCashDrawerID.isNullOrEmpty() && !MPEmployeeManager.employeeObject?.cashDrawerID.isNullOrEmpty()) {
                    // With employee-based cash management on and both drawer IDs set, drawerMode
                    // is 1 when the employee's drawer equals the printer's secondCashDrawerID,
                    // else 0; otherwise the terminal's drawer is compared the same way. Example:
                    // employee drawer D2 and printer second drawer D2 give 1; with that mode off
                    // and terminal drawer D1, the result is 0.
                    if (MPEmployeeManager.employeeObject?.cashDrawerID == model.printer?.secondCashDrawerID) 1 else 0
                }
                else if (model.printer?.secondCashDrawerID.isNullOrEmpty().not() &&
                    MPTerminalManager.getTerminalObject()?.cashDrawerID == model.printer?.secondCashDrawerID) 1 else 0

                // Jobs go to the queue keyed by the printer's peripheralID. A missing queue is
                // created and registered first, so later jobs for the same printer join it.
                val printerQueue = MPPrinterManager.getMpPrinterQueues()[model.printer?.peripheralID ?: ""]
                if (printerQueue != null){
                    printerQueue.addToQueue(tempPrinter)
                } else {
                    val newQueue = MPPrinterQueue(model.printer!!)
                    MPPrinterManager.getMpPrinterQueues()[model.printer!!.peripheralID] = newQueue
                    newQueue.addToQueue(tempPrinter)
                }
            }
            // Remove from the UI recycler list
            removePrinterObject(cellModel)
        } else {
            QMessage.showToast(localizedString(R.string.there_is_no_printers_associated_with_this_location))
        }
    }

    /**
     * Drops the row only from this view's lists, then rebuilds the section names and notifies the
     * list.
     */
    private fun removePrinterObject(model: MPFailedPrintListCell.MPFailedPrintListCellDM) {
        arySections.clear()
        val idx = aryItems.indexOfFirst { it.sequenceID == model.sequenceID }
        if (idx != -1) aryItems.removeAt(idx)
        getPrinterNames()
        setupRecyclerView()
    }

    /*
    *
    * INNER CLASS OF RECYCLERVIEW ADAPTER
    *
    */

    inner class MPFailedPrintListCellAdapter :
        RecyclerView.Adapter<MPFailedPrintListCellAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Each cell gets this view as its delegate, so its taps reach the clickDelegate
            // methods.
            val cell = MPFailedPrintListCell(
                parent.context,
                this@MPFailedPrintListDialogView
            )
            // Cells span the parent's width at their own requiredHeight, which does not depend on
            // row content.
            cell.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                parent.width,
                cell.requiredHeight
            )

            return MyViewHolder(cell)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Both data and frame are set on every bind, because a holder is reused for other
            // rows.
            holder.setDataForView(aryItems[position])
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            // Counts aryItems live, which is why every change to it must be followed by a notify.
            return aryItems.size
        }

        /**
         * calling final method to implementation of each cell.
         */
        inner class MyViewHolder(val viewGrp: MPFailedPrintListCell) :
            RecyclerView.ViewHolder(viewGrp) {

            var mainView: MPFailedPrintListCell = viewGrp

            fun setDataForView(item: MPFailedPrintListCell.MPFailedPrintListCellDM) {
                mainView.setDataForCellWith(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }

        }
    }
}
