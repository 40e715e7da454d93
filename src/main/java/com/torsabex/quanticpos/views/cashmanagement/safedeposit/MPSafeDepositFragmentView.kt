/*
 * Shows the cash drawers for the current location since the report start time, each drawer's
 * amount, the total of the closed drawers, and a button that prints that total as a report.
 * getDataForDrawer rebuilds itemList from the database, matches each drawer to a printer, and then
 * calls setLayoutParams to lay out every child and set up or refresh the RecyclerView.
 * MPSafeDepositAdapter and clickToPrintReport both read the shared itemList. The view's own
 * layoutParams must be set before setLayoutParams or getDataForDrawer runs, because both read its
 * width and height.
 */
package com.torsabex.quanticpos.views.cashmanagement.safedeposit

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme

import kotlin.math.max

class MPSafeDepositFragmentView(private val ctx: Context, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx), SafeDepositListener {

    private lateinit var vwTopBar: MPCommonTopBar
    private lateinit var vwHeader: MPSafeDepositItemView
    private lateinit var rvSafeDeposit: RecyclerView
    /**
     * Container that acts as the print button and holds the printer icon and its label.
     */
    private val mPrintView: MPBaseView= MPBaseView(ctx)

    private val tvPrintIcon: TextView = TextView(ctx)
    private val tvPrintLabel: TextView = TextView(ctx)
    private val tvCloseTotalLabel: TextView = TextView(ctx)
    private val tvCloseTotalValue: TextView = TextView(ctx)
    private val lblNoTill: TextView = TextView(ctx)

    /**
     * Rebuilt in place by getDataForDrawer; the adapter and the print action read it directly, so
     * the adapter needs a notify after each rebuild.
     */
    private var itemList: ArrayList<MPSafeDepositCellDM> = ArrayList()

    /**
     * Row data for one drawer; status is "open" or "closed", and a row whose peripheralID stays ""
     * is dropped before display.
     */
    class MPSafeDepositCellDM {
        var drawerName: String = ""
        var drawerID: String = ""
        var createdAt: Double = 0.0
        var closedAt: Double = 0.0
        var amount: Double = 0.0
        var status: String = ""
        var closeBy: String = ""
        var peripheralID: String = ""
    }

    init {
        designViews()
    }

    fun designViews() {

        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        vwHeader = MPSafeDepositItemView(ctx, this)
        // The same item view used for rows is given null data so it serves as the list's column
        // header.
        vwHeader.setData(null)
        rvSafeDeposit = RecyclerView(ctx)

        addView(vwTopBar)
        addView(vwHeader)
        addView(rvSafeDeposit)
        mPrintView.addView(tvPrintIcon)
        mPrintView.addView(tvPrintLabel)
        addView(tvCloseTotalLabel)
        addView(tvCloseTotalValue)
        addView(mPrintView)
        addView(lblNoTill)

        rvSafeDeposit.setBackgroundColor(MPTheme.lightGrayColor)

        tvPrintIcon.text = localizedString(R.string.icon_printer)
        tvPrintIcon.setCustomTextSize(R.dimen._14ssp)

        tvPrintIcon.typeface = MPTheme.fontIcon
        tvPrintIcon.measure(0, 0)
        tvPrintIcon.setTextColor(MPTheme.whiteColor)
        tvPrintLabel.text = localizedString(R.string.print_safe_deposit)
        tvPrintLabel.setCustomTextSize(R.dimen._7ssp)
        tvPrintLabel.typeface = MPTheme.regularFont
        tvPrintLabel.setTextColor(MPTheme.whiteColor)

        tvCloseTotalLabel.text = localizedString(R.string.closed_drawer_total)
        tvCloseTotalLabel.setCustomTextSize(R.dimen._9ssp)
        tvCloseTotalLabel.typeface = MPTheme.mediumFont
        tvCloseTotalLabel.setTextColor(MPTheme.darkColor)
        tvCloseTotalValue.text = getAmountWithCurrency(0.0)
        tvCloseTotalValue.setCustomTextSize(R.dimen._7ssp)
        tvCloseTotalValue.typeface = MPTheme.regularFont
        tvCloseTotalValue.setTextColor(MPTheme.darkColor)

        lblNoTill.text = localizedString(R.string.there_is_no_till)
        lblNoTill.setTextColor(MPTheme.darkColor)
        lblNoTill.typeface = MPTheme.mediumFont
        lblNoTill.setCustomTextSize(R.dimen._9ssp)
        // Hidden until getDataForDrawer finds no drawer documents.
        lblNoTill.hide()

        // The cash drawer icon appears on the right of the top bar only when the manager allows
        // it.
        if (MPCashDrawerManager.showCashDrawerIcon()) {
            vwTopBar.setTitleAndRightIconForHeader(localizedString(R.string.safe_deposit), localizedString(R.string.icon_cash_drawer))
        } else {
            vwTopBar.setTitleForHeader(localizedString(R.string.safe_deposit))
        }
        MPEmployeeManager.getCurrentEmployee()?.let {
            vwTopBar.setSubtitleName((it.firstName + " " + it.lastName).trim().formatName())
        }
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        vwTopBar.setRightIconColor(MPTheme.cashDrawerIconColor)
        vwTopBar.setRightIconSize(setCustomTextSize(R.dimen._15ssp))

        mPrintView.setClickWithDebounce {
            clickToPrintReport()
        }
    }

    /**
     * Places every child by absolute constraint origins computed from this view's own width and
     * height, so layoutParams must already hold real sizes.
     */
    fun setLayoutParams() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        val topBarY = vwTopBar.getRequiredHeight()
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, topBarY, viewWidth, vwHeader.getRequiredHeight(viewWidth))
        vwHeader.setLayoutParams()
        val headerY = topBarY + vwHeader.getRequiredHeight(viewWidth)

        // Bottom View Inner View
        tvCloseTotalLabel.measure(0, 0)
        tvCloseTotalValue.measure(0, 0)

        // The closed-total label and value stack vertically, so the bottom band must fit both
        // heights.
        val totalHeight = tvCloseTotalLabel.measuredHeight + tvCloseTotalValue.measuredHeight

        tvPrintIcon.measure(0,0)
        tvPrintLabel.measure(0,0)
        // Height of the print button: the taller of icon and label plus padding above and below.
        val printHeight = max(tvPrintLabel.measuredHeight, tvPrintIcon.measuredHeight) + (MPUtility.kDefaultExtraSmallMediumPadding() * 2)

        // Height of the bottom band: the stacked totals plus small padding top and bottom.
        val totalBottomHeight = max(totalHeight, totalHeight) + (MPUtility.kDefaultInternalSmallPadding() * 2)

        // The list fills what remains, e.g. 800 - 60 top bar - 40 header - 80 band gives 620.
        val listHeight = viewHeight - vwTopBar.getRequiredHeight() - vwHeader.getRequiredHeight(viewWidth) - totalBottomHeight

        rvSafeDeposit.layoutParams = MPUtility.getConstraintLayoutParam(0, headerY, viewWidth, listHeight)
        setRecyclerView()

        // Right-aligned with medium padding; its top is set so its bottom edge sits at the band's
        // vertical middle, where the value below begins.
        tvCloseTotalLabel.layoutParams = MPUtility.getConstraintLayoutParam(viewWidth - tvCloseTotalLabel.measuredWidth - MPUtility.kDefaultInternalMediumPadding(), viewHeight - (totalBottomHeight / 2) - tvCloseTotalLabel.measuredHeight, tvCloseTotalLabel.measuredWidth, tvCloseTotalLabel.measuredHeight)
        tvCloseTotalValue.layoutParams = MPUtility.getConstraintLayoutParam(viewWidth - tvCloseTotalLabel.measuredWidth - MPUtility.kDefaultInternalMediumPadding(), viewHeight - (totalBottomHeight / 2) - tvCloseTotalLabel.measuredHeight + tvCloseTotalLabel.measuredHeight, tvCloseTotalValue.measuredWidth, tvCloseTotalValue.measuredHeight)

        // Coordinates are relative to mPrintView, and each child is centred vertically in
        // printHeight.
        tvPrintIcon.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), MPUtility.centerOrigin(printHeight, tvPrintIcon.measuredHeight), tvPrintIcon.measuredWidth, tvPrintIcon.measuredHeight)
        tvPrintLabel.layoutParams = MPUtility.getConstraintLayoutParam(tvPrintIcon.measuredWidth + (MPUtility.kDefaultInternalSmallPadding() * 2), MPUtility.centerOrigin(printHeight, tvPrintLabel.measuredHeight), tvPrintLabel.measuredWidth, tvPrintLabel.measuredHeight)

        // The empty-state label is measured and centred over the whole view only while it is
        // shown.
        if (lblNoTill.isVisible) {
            lblNoTill.measure(0,0)
            lblNoTill.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(viewWidth, lblNoTill.measuredWidth), MPUtility.centerOrigin(viewHeight, lblNoTill.measuredHeight), lblNoTill.measuredWidth, lblNoTill.measuredHeight)
        }

        // Small padding at the left, the icon, a gap of one small padding, the label, then one
        // small padding at the right, matching the x offsets above.
        val printWidth = tvPrintLabel.measuredWidth + tvPrintIcon.measuredWidth + (MPUtility.kDefaultInternalSmallPadding() * 2) + MPUtility.kDefaultInternalSmallPadding()
        // The button is centred horizontally and centred vertically inside the bottom band.
        mPrintView.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(viewWidth, printWidth), viewHeight - totalBottomHeight + MPUtility.centerOrigin(totalBottomHeight, printHeight), printWidth, printHeight)

        mPrintView.addBorderWithBg(MPTheme.highlightColor, MPTheme.highlightColor, 0, 0,0, 0, customSizeDimens(R.dimen._20sdp))
    }

    /**
     * Sets up padding, layout manager and adapter on the first call; later calls refresh all rows,
     * because itemList is replaced wholesale.
     */
    private fun setRecyclerView() {

        if (rvSafeDeposit.adapter == null) {
            rvSafeDeposit.clipToPadding = false
            rvSafeDeposit.setPadding(0, 0, 0, MPUtility.kDefaultSidePadding())
            rvSafeDeposit.layoutManager = LinearLayoutManager(ctx)
            rvSafeDeposit.adapter = MPSafeDepositAdapter()

        } else {
            (rvSafeDeposit.adapter as? MPSafeDepositAdapter)?.notifyDataSetChanged()
        }

    }

    /**
     * Inner class, so it reads the enclosing view's itemList directly.
     */
    open inner class MPSafeDepositAdapter : RecyclerView.Adapter<MPSafeDepositAdapter.MyViewHolder>() {

        inner class MyViewHolder(private val viewGrp: MPSafeDepositItemView) : RecyclerView.ViewHolder(viewGrp) {

            var mainView: MPSafeDepositItemView = viewGrp

            fun setDataForView(item: MPSafeDepositCellDM) {

                mainView.setData(item)
            }

            fun setFrameOfView() {
                mainView.setLayoutParams()
            }
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val dm = itemList[position]
            holder.setDataForView(dm)
            // The frame is set after binding, so the row lays out the data it has just received.
            holder.setFrameOfView()

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            // Each row gets this view as its listener; its height is computed from the parent's
            // width at creation time.
            val view = MPSafeDepositItemView(parent.context, this@MPSafeDepositFragmentView)
            view.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    parent.width,
                    view.getRequiredHeight(parent.width)
                )
            )
            return MyViewHolder(view)
        }
    }

    /**
     * Runs in order: query drawers, build rows, match printers, drop unmatched rows, update the
     * empty label and total, then re-run layout.
     */
    fun getDataForDrawer() {
        itemList.clear()
        val start = MPCommonFunctions.getDefatReportStartTime()
        val drawerData = CouchbaseDBHelper9.getCashManagementDrawerList(MPLocationManager.getLocationID(), start)
        drawerData.forEach {
            // Documents without a drawer ID produce no row.
            if(it.cashDrawerID.isNullOrEmpty()) return@forEach
            val obj  = MPSafeDepositCellDM()
            obj.createdAt = it.dateCreated ?: 0.0
            // Placeholder shown unless an employee document for closedBy is found below.
            obj.closeBy = "N/A"

            // A closed drawer shows the counted cash stored on the document.
            if (it.isClosed == 1) {
                obj.amount = it.actualCash ?: 0.0
                obj.status = "closed"
                obj.createdAt = it.dateCreated ?: 0.0
                obj.closedAt = it.dateClosed ?: 0.0
            } else {
                obj.amount = it.actualCash ?: 0.0
                obj.status = "open"
                obj.createdAt = it.dateCreated ?: 0.0
                it.cashDrawerID?.let { drawerID ->
                    val totalCashSales = MPCashDrawerManager.getTotalCashAmountFor(location = MPLocationManager.getLocationID(), drawerID = drawerID, startDate = it.dateCreated ?: 0.0)
                    // The card tip deduction applies only when this configuration value is 1, with
                    // 1 passed as the fallback; it queries by the document's locationID rather
                    // than the current location.
                    val totalEmployeeTipCC=if (MPConfigurationManager.getConfigurationIntValueForKey("enableTipDeduction", 1) == 1) {
                        MPCashDrawerManager.getTotalCCDeductionAmountForCashDrawer(location = it.locationID, drawerID = drawerID, startDate = it.dateCreated ?: 0.0)
                    }else{
                        0.0
                    }
                    val open_to_buy = MPCashDrawerManager.getPayInPayoutTotalAmount(drawerID = drawerID, startDate = it.dateCreated ?: 0.0, location = MPLocationManager.getLocationID())

                    // The pair's first value is added and its second subtracted, e.g. sales 500 -
                    // 50 + 20 + starting 100 - tips 30 = 540.
                    var amount = totalCashSales - open_to_buy.second + open_to_buy.first + (it.amount ?: 0.0) - totalEmployeeTipCC

                    // With this flag set, the starting amount is left out: the same example gives
                    // 440.
                    if(MPCommonFunctions.excludeStartingCashInExpectedCash==1){
                        amount = totalCashSales - open_to_buy.second + open_to_buy.first -totalEmployeeTipCC
                    }


                    obj.amount = amount
                }
            }
            obj.drawerID = it.cashDrawerID ?: ""
            if (!it.closedBy.isNullOrEmpty()) {
                // The employee is looked up by a meta ID made of the employee doc type, a colon
                // and the closedBy value; a missing first or last name counts as "".
                val employeeDoc = CouchbaseDBHelper9.getDocumentByMetaID("${CBModelObjects.CB_DocType_Employee}:${it.closedBy}")
                employeeDoc?.let { customer ->
                    val firstName = customer["firstName"] as? String ?: ""
                    val lastName = customer["lastName"] as? String
                    obj.closeBy = MPCommonFunctions.getCombinedNameFromFirstLastName(firstName = firstName, lastName = lastName ?: "")
                }
            }
            itemList.add(obj)
        }
        // Printers are queried only when there is at least one row to match.
        val drawerIDList = ArrayList(itemList.map { it.drawerID })
        if (drawerIDList.isNotEmpty()) {
            val drawerList = CouchbaseDBHelper3.getPrintersByCashDrawerID(
                cashDrawerList = drawerIDList,
                location = MPLocationManager.getLocationID()
            )
            itemList.forEach {
                // A drawer is matched first as a printer's primary drawer, otherwise as its second
                // drawer, whose name falls back to "".
                val printer = drawerList.firstOrNull {data ->
                    data.cashDrawerID == it.drawerID
                }
                if(printer != null){
                    it.drawerName = printer.drawerName
                    it.peripheralID = printer.peripheralID
                }else {
                    val secondaryPrinter = drawerList.firstOrNull {data ->
                        data.secondCashDrawerID == it.drawerID
                    }
                    if(secondaryPrinter != null){
                        it.drawerName = secondaryPrinter.secondDrawerName ?: ""
                        it.peripheralID = secondaryPrinter.peripheralID
                    }
                }
            }
        }

        // Rows that matched no printer are not displayed.
        itemList.removeAll { data ->
            data.peripheralID == ""
        }

        // Follows the raw query result, so the label stays hidden when drawers exist but none
        // matched a printer.
        lblNoTill.visibility = if(drawerData.isEmpty()) VISIBLE else GONE

        // Only closed drawers count toward the total; open drawers' expected amounts are excluded.
        val closedDrawer = itemList.filter { it.status == "closed" }
        var totalAmount = 0.0
        closedDrawer.forEach {
            totalAmount += it.amount
        }

        tvCloseTotalValue.text = getAmountWithCurrency(totalAmount)
        // Layout is re-run because the label's visibility and the total's text width may have
        // changed.
        setLayoutParams()
    }

    /**
     * Prints only the closed drawers, and does nothing when there are none; the location details
     * are hidden on the printout.
     */
    private fun clickToPrintReport() {
        val closedDrawer = itemList.filter { it.status == "closed" }
        if (closedDrawer.isNotEmpty()) {
            val arrayList =  MPPrintableData.parseSafeDepositReport(ArrayList(closedDrawer))
            val imageObject = MPImageObject()
            imageObject.imageDataList = arrayList
            imageObject.hideLocationDetail = true
            MPPrintTriggerManager.startPrintingReport(imageObject, ctx)
        }
    }
}
