/*
 * Shows a cash count dialog that loads the current location's currency breakdown from the
 * database, builds one row view per currency, and returns either the counted breakdown or a typed
 * amount through `listener`. A caller sets `isForTill` and `prefillCurrency`, then calls
 * `fetchDataForScreen`. That call queues `getCurrencyBreakdownObject`, which rebuilds the rows and
 * then lays them out through `setFrameOfActivityView`. Row edits come back through
 * `clickDelegateToMediaCountItemView`, which updates the shared `breakDownObject` in place and
 * refreshes the total. `validate` hands out the result. In till mode a print button turns the
 * counted currencies into receipt lines for the printer manager.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.mediacount

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.ScrollView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.model.cbmodels.CBCurrencyBreakdown
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme

/**
 * `listener` gets either the breakdown with a null amount, or null with a typed amount, never
 * both. The class also acts as the delegate that each row view calls when its count changes.
 */
class MPMediaCountDialogView(private val ctx: Context, private val listener: (CBCurrencyBreakdown?, Double?) -> Unit, private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx), MPMediaCountItemView.MPMediaCountItemViewDelegate {

    private val lblBillCoinHeading = MaterialTextView(ctx)
    private val lblCountHeading = MaterialTextView(ctx)
    private val lblTotalHeading = MaterialTextView(ctx)
    private val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val vwBottomSeparator = MPBaseView(ctx)
    private val vwTopSeparator = MPBaseView(ctx)
    private val lblTotal = MaterialTextView(ctx)
    private val lblOr = MaterialTextView(ctx)
    private val txtManually = MPCommonEditText(ctx)
    private val btnPrint = MaterialTextView(ctx)
    /**
     * Maps each currency ID to its row view so layout can find the row for each currency in the
     * breakdown. It is cleared and refilled on every load, so rows from an earlier load are not
     * kept.
     */
    private val dictCountView = HashMap<String, MPMediaCountItemView>()

    /**
     * Loaded from the database on each fetch. Row callbacks overwrite its currency counts and
     * totals in place. It stays null when no breakdown exists for the location.
     */
    private var breakDownObject: CBCurrencyBreakdown? = null
    /**
     * Counts and totals in this list are copied onto currencies with the same ID when the screen
     * loads, so it has to be set before the queued load runs.
     */
    var prefillCurrency: ArrayList<CBCurrency>? = null

    /**
     * Read only during loading. It switches the title, shows the print button and turns on the
     * default till amount fallback.
     */
    var isForTill = false

    init {
        this.initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        addView(lblBillCoinHeading)
        addView(lblCountHeading)
        addView(lblTotalHeading)
        addView(vwBottomSeparator)
        addView(vwTopSeparator)
        addView(lblTotal)
        addView(lblOr)
        addView(txtManually)
        addView(btnPrint)
        scrollView.addView(contentView)
        addView(scrollView)
        this.setBackgroundColor(MPTheme.whiteColor)
        contentView.setBackgroundColor(MPTheme.whiteColor)
        this.designActivityView()
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(ctx.getString(R.string.media_count), localizedString(R.string.done))

        btnPrint.typeface = MPTheme.fontIcon
        btnPrint.text = localizedString(R.string.icon_printer)
        btnPrint.setCustomTextSize(R.dimen._10ssp)
        btnPrint.setTextColor(MPTheme.whiteColor)
        btnPrint.addBorderWithBg(MPTheme.highlightColor, MPTheme.highlightColor, 0, 0, 0, 0, customSizeDimens(R.dimen._2sdp))
        btnPrint.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnPrint.setOnClickListener { this.clickToPrintMediaCountReceipt() }
        // The print button starts hidden, and loading shows it only in till mode.
        hide(btnPrint)

        lblBillCoinHeading.typeface = MPTheme.mediumFont
        lblBillCoinHeading.text = localizedString(R.string.bill_coin)
        lblBillCoinHeading.setCustomTextSize(R.dimen._7ssp)
        lblBillCoinHeading.setTextColor(MPTheme.darkColor)
        lblBillCoinHeading.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        lblCountHeading.typeface = MPTheme.mediumFont
        lblCountHeading.text = localizedString(R.string.count)
        lblCountHeading.setCustomTextSize(R.dimen._7ssp)
        lblCountHeading.setTextColor(MPTheme.darkColor)
        lblCountHeading.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        lblTotalHeading.typeface = MPTheme.mediumFont
        lblTotalHeading.text = localizedString(R.string.total).toUpper()
        lblTotalHeading.setCustomTextSize(R.dimen._7ssp)
        lblTotalHeading.setTextColor(MPTheme.darkColor)
        lblTotalHeading.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        lblTotal.typeface = MPTheme.mediumFont
        lblTotal.text = localizedString(R.string.total).toUpper() + ":" + getAmountWithCurrency(0.0)
        lblTotal.setCustomTextSize(R.dimen._11ssp)
        lblTotal.setTextColor(MPTheme.darkColor)

        lblOr.typeface = MPTheme.regularFont
        lblOr.text = localizedString(R.string.or)
        lblOr.setCustomTextSize(R.dimen._7ssp)
        lblOr.setTextColor(MPTheme.colorGray)

        txtManually.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        txtManually.setPadding(0, 0, 0, 0)
        txtManually.setTextColor(MPTheme.darkColor)
        txtManually.backgroundTintList = ColorStateList.valueOf(MPTheme.hintGrayColor)
        txtManually.typeface = MPTheme.mediumFont
        txtManually.isClickable = true
        // The field cannot take focus, so no keyboard opens. A tap goes to the click listener,
        // which opens the amount pad dialog instead.
        txtManually.isFocusableInTouchMode = false
        txtManually.isFocusable = false
        txtManually.setPadding(0, 0, 0, MPUtility.kDefaultExtraSmallPadding())
        txtManually.hint = localizedString(R.string.enter_manually)
        txtManually.setHintTextColor(MPTheme.hintGrayColor)
        txtManually.setCustomTextSize(R.dimen._8ssp)
        txtManually.setOnClickListener { this.clickDelegateToManualAmount() }

        vwTopSeparator.setBackgroundColor(MPTheme.borderGrayColor)
        vwBottomSeparator.setBackgroundColor(MPTheme.borderGrayColor)

        scrollView.isFillViewport = true
    }

    /**
     * Places every child at fixed coordinates inside the width and height already set in this
     * view's own `layoutParams`, so those must be set before this is called. Each header column
     * gets a third of the width left after four side paddings. For example, width 1000 and side
     * padding 20 give 920 / 3 = 306 per column, starting at x 40, 346 and 652.
     */
    fun setFrameOfActivityView() {
        val distWidth = layoutParams.width
        val distHeight = layoutParams.height

        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, distWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        var yPos = vwTopBar.requiredHeight

        lblBillCoinHeading.measure(0, 0)

        val totalHeaderWidth = distWidth - (MPUtility.kDefaultSidePadding() * 2 * 2)
        val eachHeaderWidth = totalHeaderWidth / 3
        var xPos = MPUtility.kDefaultSidePadding() * 2
        lblBillCoinHeading.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, eachHeaderWidth, lblBillCoinHeading.measuredHeight)

        xPos += eachHeaderWidth
        lblCountHeading.measure(0, 0)
        lblCountHeading.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, eachHeaderWidth, lblCountHeading.measuredHeight)

        xPos += eachHeaderWidth
        lblTotalHeading.measure(0, 0)
        lblTotalHeading.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, eachHeaderWidth, lblTotalHeading.measuredHeight)

        yPos += lblBillCoinHeading.measuredHeight

        vwTopSeparator.layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, distWidth, MPUtility.kDefaultBorderWidth())
        yPos += MPUtility.kDefaultBorderWidth()

        // These three controls are measured before `getBottomBarHeight`, because it reads their
        // measured heights.
        txtManually.measure(0, 0)
        lblTotal.measure(0, 0)
        btnPrint.measure(0, 0)
        val bottomBarHeight = this.getBottomBarHeight()

        // The scroll area takes all the height between the top separator and the bottom bar.
        val contentHeight = distHeight - yPos - bottomBarHeight
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, distWidth, contentHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, distWidth, contentHeight)
        var subHeight = 0
        // Rows are stacked in breakdown order, which is the sorted order from loading. A currency
        // with no row view adds no height.
        breakDownObject?.currency?.forEach { item ->
            val currItemView = dictCountView[item.currencyID]
            val rowHeight = currItemView?.getRequiredHeight()
            currItemView?.layoutParams = MPUtility.getConstraintLayoutParam(0, subHeight, distWidth, rowHeight ?: 0)
            currItemView?.setFrameOfActivityView()
            subHeight += rowHeight ?: 0
        }
        // The content is as tall as the visible area or the sum of the rows, whichever is larger,
        // so the view scrolls only when the rows overflow.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, distWidth, maxOf(contentHeight, subHeight))

        val contentBottom = yPos + contentHeight

        // The bottom separator sits inside the last border-width pixels of the scroll area, not
        // below it.
        vwBottomSeparator.layoutParams = MPUtility.getConstraintLayoutParam(0, contentBottom - MPUtility.kDefaultBorderWidth(), distWidth, MPUtility.kDefaultBorderWidth())

        val heightManually = MPUtility.kDefaultBorderWidth()

        txtManually.measure(0, 0)
        xPos = MPUtility.kDefaultMediumPadding()
        // The manual field is pinned to the left near the bottom edge, and the "or" label is
        // placed one small gap above it.
        val manualCenteredYPos = distHeight - txtManually.measuredHeight - MPUtility.kDefaultExtraSmallMediumPadding()
        txtManually.layoutParams = MPUtility.getConstraintLayoutParam(xPos, manualCenteredYPos, txtManually.measuredWidth + MPUtility.kDefaultInternalMediumPadding(), txtManually.measuredHeight)

        lblOr.measure(0, 0)
        lblOr.layoutParams = MPUtility.getConstraintLayoutParam(xPos, manualCenteredYPos - lblOr.measuredHeight - MPUtility.kDefaultExtraSmallMediumPadding(), lblOr.measuredWidth, lblOr.measuredHeight)

        lblTotal.measure(0, 0)
        // The total label is right-aligned, so its x position depends on its measured width. This
        // is why a change to its text needs a new layout pass.
        xPos = distWidth - lblTotal.measuredWidth - MPUtility.kDefaultMediumPadding()
        yPos = distHeight - lblTotal.measuredHeight - MPUtility.centerOrigin(bottomBarHeight, lblTotal.measuredHeight)
        lblTotal.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, lblTotal.measuredWidth, lblTotal.measuredHeight)

        btnPrint.measure(0, 0)
        // The print button is centered horizontally, and its vertical offset is based on the
        // bottom bar height, the same way as the total label.
        xPos = MPUtility.centerOrigin(distWidth, btnPrint.measuredWidth)
        yPos = distHeight - btnPrint.measuredHeight - MPUtility.centerOrigin(bottomBarHeight, btnPrint.measuredHeight)
        btnPrint.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, btnPrint.measuredWidth, btnPrint.measuredHeight)
    }

    fun fetchDataForScreen() {
        // Posting to the main looper runs the load after the current call has returned, so
        // settings made right after this call still apply to it.
        Handler(Looper.getMainLooper()).post {
            this.getCurrencyBreakdownObject()
        }
    }

    /**
     * A typed value that parses as a Double wins: "12.5" gives (null, 12.5). An empty or
     * unparsable field falls back to the breakdown. If there is no breakdown either, the listener
     * is not called at all.
     */
    fun validate() {
        if (!txtManually.text.isNullOrEmpty() && txtManually.text.toString().toDoubleOrNull() != null) {
            listener.invoke(null, txtManually.text.toString().toDouble())
        } else {
            breakDownObject?.let { listener.invoke(it, null) }
        }
    }

    private fun clickDelegateToManualAmount() {
        MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_amount), object : AmountListener {
            override fun onAmountEnter(amount: Double) {
                // The field keeps the amount rounded to two decimals, while the label is formatted
                // from the amount as entered.
                txtManually.setText(roundTo2Decimal(amount).toString())
                lblTotal.text = localizedString(R.string.total) + ":" + getAmountWithCurrency(amount)
                setFrameOfActivityView()
            }
        }, MPAmountPadType.NUMBERDECIMAL, btnTitle = localizedString(R.string.apply))
    }

    /**
     * Clears the typed amount so that `validate` will return the breakdown again. Then it copies
     * the row's count and total onto the currency with the same ID and adds up every total,
     * treating a null total as zero. For example, totals 10.0, null and 5.0 give 15.0.
     */
    override fun clickDelegateToMediaCountItemView(vw: MPMediaCountItemView, item: CBCurrency) {
        txtManually.setText("")
        var grandTotal = 0.0
        breakDownObject?.currency?.forEach {
            if (it.currencyID == item.currencyID) {
                it.count = item.count
                it.total = item.total
            }
            grandTotal += it.total ?: 0.0
        }
        lblTotal.text = "${localizedString(R.string.total)}:${getAmountWithCurrency(grandTotal)}"
        setFrameOfActivityView()
    }

    /**
     * Rebuilds the screen from scratch. The title and print button are set for the mode first,
     * then old rows and map entries are removed so repeated loads don't stack duplicate rows.
     */
    private fun getCurrencyBreakdownObject() {
        if (isForTill) {
            show(btnPrint)
            vwTopBar.setTitleForHeader(ctx.getString(R.string.till_amount), localizedString(R.string.done))
        } else {
            hide(btnPrint)
            vwTopBar.setTitleForHeader(ctx.getString(R.string.media_count), localizedString(R.string.done))
        }
        contentView.removeAllViews()
        dictCountView.clear()
        breakDownObject = CouchbaseDBHelper.getCurrencyBreakdown(MPLocationManager.locationID)
        breakDownObject?.currency?.let { arrCurr ->
            if (arrCurr.size > 1) {
                // Sorts the loaded list itself in place, highest denomination amount first, so row
                // order and later print order follow it.
                arrCurr.sortByDescending { it.amount }
            }
            arrCurr.forEachIndexed { index, item ->
                prefillCurrency?.let { prefillCurr ->
                    prefillCurr.firstOrNull { it.currencyID == item.currencyID }?.let {
                        item.count = it.count
                        item.total = it.total
                    }
                }
                val vItem = MPMediaCountItemView(ctx, this)
                vItem.setCurrentCurrencyItem(item)
                // Rows at even indexes (0, 2, 4…) get the light background and odd ones get white,
                // which gives alternating stripes starting with a light first row.
                if ((index + 1) % 2 != 0) {
                    vItem.setBackgroundColor(MPTheme.colorLightBG)
                } else {
                    vItem.setBackgroundColor(MPTheme.whiteColor)
                }
                contentView.addView(vItem)
                dictCountView[item.currencyID] = vItem
            }
        }
        // The starting total is the sum of the loaded and prefilled totals, with null counted as
        // zero.
        val total = breakDownObject?.currency?.sumOf { it.total ?: 0.0 } ?: 0.0
        lblTotal.text = "${localizedString(R.string.total).toUpper()}:${getAmountWithCurrency(total)}"

        // In till mode, a zero total is replaced by the default till amount. That amount is also
        // written into the manual field, so `validate` reports it as a typed amount unless a row
        // edit clears the field first.
        if (isForTill && total == 0.0) {
            val tillAmount = MPCommonFunctions.defaultCashDrawerTillAmount
            lblTotal.text = "${localizedString(R.string.total).toUpper()}:${getAmountWithCurrency(tillAmount)}"
            txtManually.setText(tillAmount.toString())
        }

        setFrameOfActivityView()
    }

    /**
     * Builds the print model only when a breakdown is loaded, and otherwise shows a toast. Only
     * currencies whose count is above zero are printed, with a null count treated as zero. If the
     * currency list is empty, the print model's currency list is left as it was.
     */
    private fun clickToPrintMediaCountReceipt() {
        if (breakDownObject != null) {
            val printObject = MPPrintMediaCountObject()
            breakDownObject?.currency?.let { arrCurrency ->
                if (arrCurrency.isNotEmpty()) {
                    val arrAvailableCurrency = arrayListOf<CBCurrency>()
                    arrCurrency.forEach { currency ->
                        if ((currency.count ?: 0) > 0) {
                            arrAvailableCurrency.add(currency)
                        }
                    }
                    printObject.aryCurrency = arrAvailableCurrency
                }
            }
            // When a cash drawer session is open, the employee, date and drawer printer come from
            // it. The printer is matched by peripheral ID and left unset if none matches. Without
            // a session, the current employee, the current time and the default cash drawer
            // printer are used.
            val currentStart = MPCashDrawerManager.currentCashDrawerStart
            if (currentStart != null) {
                printObject.empName = currentStart.employeeName
                printObject.dateCreated = currentStart.dateCreated
                MPPrinterManager.aryPrinters.firstOrNull { it.peripheralID == currentStart.peripheralID }?.let { printer ->
                    printObject.cashDrawer = printer
                }
            } else {
                printObject.empName = MPCommonFunctions.currentEmployeeCombinedName
                printObject.dateCreated = MPUtility.getCurrentMilliSecond()
                printObject.cashDrawer = MPPrinterManager.cashDrawerPrinter
            }

            // Nothing is printed when the HTML parse returns null.
            MPPrintableData.parseMediaCountHTMLFromObject(printObject)?.let { arrReceipt ->
                this.startPrintingReport(arrReceipt)
            }
        } else {
            QMessage.showToast(localizedString(R.string.no_description_found_to_print))
        }
    }

    /**
     * Adds one blank line before the receipt and two after it, then a full-width centered "printed
     * on" line. That line's time is formatted in the location's timezone, or with a null timezone
     * when no location object is loaded.
     */
    private fun startPrintingReport(arrayReceipt: ArrayList<MPReceiptDM>) {
        val aryFinalTotal = arrayListOf<MPReceiptDM>()
        aryFinalTotal.add(MPReceiptDM().apply { addSpace = true })
        aryFinalTotal.addAll(arrayReceipt)
        aryFinalTotal.add(MPReceiptDM().apply { addSpace = true })
        aryFinalTotal.add(MPReceiptDM().apply { addSpace = true })
        val currentDateTime = MPReceiptDM().apply {
            val printedOn = localizedString(R.string.printed_on)
            val currTime = MPUtility.getCurrentMilliSecond()
            centerText = "--- $printedOn ${MPUtility.getFormattedDateTime(currTime, MPLocationManager.locationObject?.timezone)} ---"
            centerTextWidthPer = 1.0f
        }
        aryFinalTotal.add(currentDateTime)
        val printObject = MPImageObject()
        printObject.imageDataList = aryFinalTotal
        MPPrinterManager.doCodeToFinalPrintReceipt(printObject, ctx)
    }

    /**
     * The bottom bar is as tall as the tallest of its three controls plus a small padding above
     * and below. For example, heights 40, 50 and 60 with padding 8 give 76. The controls must be
     * measured before this is called.
     */
    fun getBottomBarHeight(): Int {
        val maxHeight = maxOf(txtManually.measuredHeight, lblTotal.measuredHeight, btnPrint.measuredHeight)
        return (MPUtility.kDefaultInternalSmallPadding() * 2) + maxHeight
    }
}
