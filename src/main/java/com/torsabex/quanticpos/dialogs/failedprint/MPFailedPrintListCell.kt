/*
 * Renders one row of a failed-print list as a custom view and forwards its button taps to a
 * delegate. The init block adds every child to contentView or vwErrorMessage and styles them once
 * through designActivityView. setDataForCellWith then stores the row model in currentObject, fills
 * the texts and runs setFrameOfActivityView, which positions each child with explicit constraint
 * layout params derived from this cell's own layoutParams width and height. Those layoutParams
 * must therefore be assigned before setDataForCellWith is called. requiredHeight lets a host size
 * the cell in advance, and the layout pass reuses the button height that it measures.
 */
package com.torsabex.quanticpos.dialogs.failedprint

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The delegate receives every tap callback. All child views are created here and never replaced,
 * so only the visibility of the retry button, preview button and error box can change the layout.
 */
class MPFailedPrintListCell(private val ctx: Context, private val delegate: MPFailedPrintListCellDelegate) : MPBaseView(ctx) {
    /**
     * Only setDataForCellWith refreshes the displayed texts. Assigning this directly changes what
     * the tap handlers pass to the delegate but not what the row shows. While it is null, every
     * tap handler does nothing.
     */
    var currentObject: MPFailedPrintListCellDM? = null
    private val tvOrderNum: MaterialTextView = MaterialTextView(ctx)
    private val vwOrderNum: MPBaseView = MPBaseView(ctx)
    private val tvIPAddress: MaterialTextView = MaterialTextView(ctx)
    private val tvPrinter: MaterialTextView = MaterialTextView(ctx)
    private val btnRouting: MaterialTextView = MaterialTextView(ctx)
    private val lblRefNum: MaterialTextView = MaterialTextView(ctx)
    private val lblDateTime: MaterialTextView = MaterialTextView(ctx)
    private val btnDelete: MaterialTextView = MaterialTextView(ctx)
    private val ivDelete: MaterialTextView = MaterialTextView(ctx)
    private val btnRetry: MaterialTextView = MaterialTextView(ctx)
    private val ivRetry: MaterialTextView = MaterialTextView(ctx)
    private val btnTicketReview: MaterialTextView = MaterialTextView(ctx)
    private val ivTicketReview: MaterialTextView = MaterialTextView(ctx)
    private val vwErrorMessage: MPBaseView = MPBaseView(ctx)
    private val lblMessageText: MaterialTextView = MaterialTextView(ctx)
    private val lblFailedReason: MaterialTextView = MaterialTextView(ctx)
    private val contentView: MPBaseView = MPBaseView(ctx)
    /**
     * The default border width is read once at construction and shared by the bordered column
     * cells and the order-number box.
     */
    private val border = MPUtility.kDefaultBorderWidth()
    private val vwSeperatorONum: MPBaseView = MPBaseView(ctx)
    private val vwSeperatorRefNum: MPBaseView = MPBaseView(ctx)
    private val vwSeperatorDte: MPBaseView = MPBaseView(ctx)
    private val vwSeperatorPrinter: MPBaseView = MPBaseView(ctx)
    private val vwSeperatorIPAdd: MPBaseView = MPBaseView(ctx)

    /**
     * Sets fonts, colours, fixed texts, paddings and tap handlers but no positions, which only
     * setFrameOfActivityView assigns. It is called once from init, after all children have been
     * added.
     */
    fun designActivityView() {

        customSizeDimens(R.dimen._8sdp)

        // This single padding value is used for the left and right padding of every text column,
        // so they all share the same inset.
        val commonPadding = MPUtility.kDefaultInternalSmallPadding()

        tvOrderNum.setTypeface(MPTheme.regularFont)
        tvOrderNum.setTextColor(MPTheme.whiteColor)
        tvOrderNum.setCustomTextSize(R.dimen._7ssp)
        tvOrderNum.setText("")
        tvOrderNum.gravity = Gravity.CENTER
        tvOrderNum.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // The order number is drawn as a badge whose border and fill are both the primary colour.
        // It sits inside vwOrderNum, which supplies the white, gray-bordered column behind it.
        tvOrderNum.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor, 0, 0, 0, 0, customSizeDimens(R.dimen._3sdp))

        vwOrderNum.addBorderWithBg(
            MPTheme.borderGrayColor, MPTheme.whiteColor,
            0, border, border, border
        )

        lblRefNum.setTypeface(MPTheme.regularFont)
        lblRefNum.setCustomTextSize(R.dimen._7ssp)
        lblRefNum.setTextColor(MPTheme.darkColor)
        lblRefNum.gravity = Gravity.CENTER
        lblRefNum.setPadding(commonPadding, 0, commonPadding, 0)
        lblRefNum.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)

        lblDateTime.setTypeface(MPTheme.regularFont)
        lblDateTime.setCustomTextSize(R.dimen._7ssp)
        lblDateTime.setText(localizedString(R.string.date_time))
        lblDateTime.gravity = Gravity.CENTER
        lblDateTime.setPadding(commonPadding, 0, commonPadding, 0)
        lblDateTime.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)

        tvPrinter.setTypeface(MPTheme.mediumFont)
        tvPrinter.setCustomTextSize(R.dimen._7ssp)
        tvPrinter.gravity = Gravity.CENTER
        tvPrinter.setTextColor(MPTheme.darkColor)
        tvPrinter.setPadding(commonPadding, 0, commonPadding, 0)
        tvPrinter.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)

        tvIPAddress.setTypeface(MPTheme.mediumFont)
        tvIPAddress.setCustomTextSize(R.dimen._7ssp)
        tvIPAddress.setTextColor(MPTheme.darkColor)
        tvIPAddress.gravity = Gravity.CENTER
        tvIPAddress.setPadding(commonPadding, 0, commonPadding, 0)
        tvIPAddress.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)

        btnRouting.setTypeface(MPTheme.regularFont)
        btnRouting.setCustomTextSize(R.dimen._7ssp)
        btnRouting.setTextColor(MPTheme.darkColor)
        btnRouting.gravity = Gravity.CENTER
        btnRouting.setText(localizedString(R.string.routing))
        btnRouting.setPadding(commonPadding, 0, commonPadding, 0)
        btnRouting.addBorderWithBg(MPTheme.offWhiteColor, MPTheme.offWhiteColor, 0, border, 0, border)
        // Inside this lambda, `this` is the cell, so the delegate gets the same pair as the other
        // buttons: this cell and the current row model.
        btnRouting.setOnClickListener {
            currentObject?.let { delegate.clickDelegateFailedPrintCellSelectPrinter(this, it) }
        }

        // The error box uses two lighter tints of red, the darker one for the border and the paler
        // one for the fill, with the default border width on all four sides.
        vwErrorMessage.addBorderWithBg(
            lighterColor(MPTheme.redColor, 0.5f), lighterColor(MPTheme.redColor, 0.75f),
            MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth()
        )

        lblMessageText.setTypeface(MPTheme.mediumFont)
        lblMessageText.setCustomTextSize(R.dimen._7ssp)
        lblMessageText.setTextColor(MPTheme.redColor)
        // This prefix label is measured at its natural width, and setFrameOfActivityView starts
        // lblFailedReason immediately after it.
        lblMessageText.setText(localizedString(R.string.message) + ": ")

        lblFailedReason.setTypeface(MPTheme.regularFont)
        lblFailedReason.setCustomTextSize(R.dimen._7ssp)
        lblFailedReason.setTextColor(MPTheme.darkColor)

        btnDelete.setTypeface(MPTheme.regularFont)
        btnDelete.setCustomTextSize(R.dimen._7ssp)
        btnDelete.setText(localizedString(R.string.delete))
        btnDelete.setTextColor(MPTheme.whiteColor)
        btnDelete.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor)
        btnDelete.setOnClickListener { currentObject?.let { delegate.clickDelegateFailedPrintCellDelete(this@MPFailedPrintListCell, it) } }

        // Icons are text views in the icon font whose text is a glyph string resource. Each is
        // later laid over the left padding of its button, which is widened to the icon's measured
        // width.
        ivDelete.setTypeface(MPTheme.fontIcon)
        ivDelete.text = localizedString(R.string.icon_delete)
        ivDelete.setCustomTextSize(R.dimen._9ssp)
        ivDelete.setTextColor(MPTheme.whiteColor)

        btnRetry.setTypeface(MPTheme.regularFont)
        btnRetry.setCustomTextSize(R.dimen._7ssp)
        btnRetry.setText(localizedString(R.string.retry))
        btnRetry.setTextColor(MPTheme.whiteColor)
        btnRetry.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor)
        btnRetry.setOnClickListener { currentObject?.let { delegate.clickDelegateFailedPrintCellRetry(this@MPFailedPrintListCell, it) } }

        ivRetry.setTypeface(MPTheme.fontIcon)
        ivRetry.text = localizedString(R.string.icon_reload)
        ivRetry.setCustomTextSize(R.dimen._9ssp)
        ivRetry.setTextColor(MPTheme.whiteColor)

        btnTicketReview.setTypeface(MPTheme.regularFont)
        btnTicketReview.setCustomTextSize(R.dimen._7ssp)
        btnTicketReview.setText(localizedString(R.string.preview))
        btnTicketReview.setTextColor(MPTheme.whiteColor)
        btnTicketReview.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor)
        btnTicketReview.setOnClickListener { currentObject?.let { delegate.clickDelegateFailedPrintCellTicketPreview(this@MPFailedPrintListCell, it) } }

        ivTicketReview.setTypeface(MPTheme.fontIcon)
        ivTicketReview.text = localizedString(R.string.icon_preview)
        ivTicketReview.setCustomTextSize(R.dimen._9ssp)
        ivTicketReview.setTextColor(MPTheme.whiteColor)

        btnDelete.gravity = Gravity.CENTER
        btnTicketReview.gravity = Gravity.CENTER
        btnRetry.gravity = Gravity.CENTER

        btnDelete.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnRetry.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnTicketReview.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())

        // These debounced handlers are registered after the plain click listeners above and also
        // pass the cell and currentObject, doing nothing when currentObject is null.
        btnDelete.setClickWithDebounce {
            currentObject?.let { delegate.clickDelegateFailedPrintCellDelete(this@MPFailedPrintListCell, it) }
        }

        btnRetry.setClickWithDebounce {
            currentObject?.let { delegate.clickDelegateFailedPrintCellRetry(this@MPFailedPrintListCell, it) }
        }

        btnTicketReview.setClickWithDebounce {
            currentObject?.let { delegate.clickDelegateFailedPrintCellTicketPreview(this@MPFailedPrintListCell, it) }
        }

        // The cell keeps an extra-small bottom padding, and only the last border argument is
        // non-zero.
        setPadding(0, 0, 0, MPUtility.kDefaultExtraSmallPadding())
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
    }

    /**
     * Assigns layout params to every laid-out child from layoutParams.width and
     * layoutParams.height. The top row holds six columns side by side; below it, the action
     * buttons are placed from the right and the error box from the left.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        var currentLeft: Int
        var currentTop: Int
        var verticalCenter: Int

        // Column widths are 10%, 15%, 15%, 20%, 20% and 20% of the width, which adds up to the
        // full width. For example, width 1000 gives columns of 100, 150, 150, 200, 200 and 200
        // starting at 0, 100, 250, 400, 600 and 800.
        val quantityBoxWidth = (width * 0.10).toInt()

        val infoBoxWidth = (width * 0.15).toInt()
        val timeBoxWidth = (width * 0.20).toInt()
        // btnDelete.measuredHeight here is whatever its last measure produced, from requiredHeight
        // or a previous layout pass, because this method measures btnDelete only further down. The
        // row's height is the cell height minus the button strip and two paddings.
        val orderBoxHeight = height - MPUtility.kDefaultExtraSmallMediumPadding() * 2 - btnDelete.measuredHeight

        currentLeft = 0
        vwOrderNum.layoutParams =
            MPUtility.getConstraintLayoutParam(currentLeft, 0, quantityBoxWidth, orderBoxHeight)

        // The order number keeps its natural size and is centred within its column, using
        // MPUtility.centerOrigin for both axes against the column's width and height.
        tvOrderNum.measure(0, 0)
        tvOrderNum.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(quantityBoxWidth, tvOrderNum.measuredWidth),
                MPUtility.centerOrigin(orderBoxHeight, tvOrderNum.measuredHeight),
                tvOrderNum.measuredWidth, tvOrderNum.measuredHeight
            )

        currentLeft += quantityBoxWidth

        lblRefNum.measure(0, 0)
        lblRefNum.layoutParams = MPUtility.getConstraintLayoutParam(
            currentLeft, 0,
            infoBoxWidth, orderBoxHeight
        )
        currentLeft += infoBoxWidth

        lblDateTime.measure(0,0)
        lblDateTime.layoutParams = MPUtility.getConstraintLayoutParam(currentLeft, 0, infoBoxWidth, orderBoxHeight)

        currentLeft += infoBoxWidth

        tvPrinter.measure(0, 0)
        tvPrinter.layoutParams = MPUtility.getConstraintLayoutParam(
            currentLeft,
            0,
            timeBoxWidth,
            orderBoxHeight
        )

        currentLeft += timeBoxWidth

        tvIPAddress.measure(0, 0)
        tvIPAddress.layoutParams = MPUtility.getConstraintLayoutParam(
            currentLeft,
            0,
            timeBoxWidth,
            orderBoxHeight
        )
        currentLeft += timeBoxWidth
        btnRouting.measure(0,0)
        btnRouting.layoutParams = MPUtility.getConstraintLayoutParam(
            currentLeft,
            0,
            timeBoxWidth,
            orderBoxHeight
        )

        // Action buttons are placed from the right edge towards the left, below the row
        currentLeft = width - MPUtility.kDefaultInternalSmallPadding()

        // Despite the name, this is the top edge of all action buttons: one padding below the
        // column row.
        verticalCenter = orderBoxHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        ivDelete.measure(0, 0)
        // The left padding is set to the icon's width before btnDelete is measured, so the
        // measured width leaves room for the icon over the text.
        btnDelete.setPadding(ivDelete.measuredWidth, btnDelete.paddingTop, btnDelete.paddingRight, btnDelete.paddingBottom)
        btnRetry.measure(0, 0)
        btnDelete.measure(0, 0)

        // Every visible button uses this width, derived from the delete button alone. For example,
        // if btnDelete measures 100 and the small padding is 8, each button is 116 wide; with
        // width 1000, delete starts at 992 − 116 = 876.
        val buttonWidth = btnDelete.measuredWidth + MPUtility.kDefaultInternalSmallPadding() * 2

        currentLeft -= buttonWidth

        ivDelete.measure(0, 0)
        btnDelete.setPadding(
            ivDelete.measuredWidth,
            btnDelete.paddingTop,
            btnDelete.paddingRight,
            btnDelete.paddingBottom
        )
        btnDelete.layoutParams = MPUtility.getConstraintLayoutParam(
            currentLeft,
            verticalCenter,
            buttonWidth,
            btnDelete.measuredHeight
        )
        ivDelete.layoutParams = MPUtility.getConstraintLayoutParam(
            currentLeft + MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.centerOriginByViewV(btnDelete, ivDelete),
            ivDelete.measuredWidth,
            ivDelete.measuredHeight
        )

        // Retry is placed only when it is VISIBLE. It moves one button width plus a small gap
        // further left: continuing the example, 876 − 124 = 752.
        if (btnRetry.visibility == View.VISIBLE) {
            ivRetry.measure(0, 0)
            btnRetry.setPadding(
                ivRetry.measuredWidth,
                btnRetry.paddingTop,
                btnRetry.paddingRight,
                btnRetry.paddingBottom
            )
            currentLeft -= buttonWidth + MPUtility.kDefaultInternalSmallPadding()
            btnRetry.layoutParams = MPUtility.getConstraintLayoutParam(
                currentLeft,
                verticalCenter,
                buttonWidth,
                btnRetry.measuredHeight
            )
            ivRetry.layoutParams = MPUtility.getConstraintLayoutParam(
                currentLeft + MPUtility.kDefaultExtraSmallPadding(),
                MPUtility.centerOriginByViewV(btnRetry, ivRetry),
                ivRetry.measuredWidth,
                ivRetry.measuredHeight
            )
        }

        // Preview is placed to the left of whatever was placed last. That is 752 − 124 = 628 when
        // retry is visible, or 876 − 124 = 752 when it is not.
        if (btnTicketReview.visibility == View.VISIBLE) {
            btnTicketReview.measure(0, 0)
            currentLeft -= buttonWidth + MPUtility.kDefaultInternalSmallPadding()
            ivTicketReview.measure(0, 0)
            btnTicketReview.setPadding(
                ivTicketReview.measuredWidth,
                btnTicketReview.paddingTop,
                btnTicketReview.paddingRight,
                btnTicketReview.paddingBottom
            )
            btnTicketReview.layoutParams = MPUtility.getConstraintLayoutParam(
                currentLeft,
                verticalCenter,
                buttonWidth,
                btnTicketReview.measuredHeight
            )
            ivTicketReview.layoutParams = MPUtility.getConstraintLayoutParam(
                currentLeft + MPUtility.kDefaultExtraSmallPadding(),
                MPUtility.centerOriginByViewV(btnTicketReview, ivTicketReview),
                ivTicketReview.measuredWidth,
                ivTicketReview.measuredHeight
            )
        }

        // The error box starts an extra-small padding below the row, so it shares the vertical
        // band of the buttons.
        currentTop = orderBoxHeight + MPUtility.kDefaultExtraSmallPadding()

        if (vwErrorMessage.visibility == View.VISIBLE) {

            // The width reserves space for three buttons whatever their visibility, then adds an
            // extra-small padding. With width 1000, buttonWidth 116 and padding 4, this gives 1000
            // − 348 + 4 = 656.
            val failedReasonWidth =
                width - (buttonWidth * 3) + MPUtility.kDefaultExtraSmallPadding()
            vwErrorMessage.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                currentTop,
                failedReasonWidth
            )

            currentLeft = 0

            lblMessageText.measure(0, 0)
            lblMessageText.layoutParams = MPUtility.getConstraintLayoutParam(
                currentLeft + MPUtility.kDefaultExtraSmallPadding(),
                MPUtility.kDefaultExtraSmallPadding(),
                lblMessageText.measuredWidth,
                lblMessageText.measuredHeight
            )

            currentLeft += MPUtility.kDefaultExtraSmallPadding() + lblMessageText.measuredWidth

            val lblFailedReasonWidth =
                failedReasonWidth - MPUtility.kDefaultExtraSmallPadding() - lblMessageText.measuredWidth
            // Measuring AT_MOST the remaining width makes a long reason wrap, so the measured
            // height grows with its line count. In the example, a message label 80 wide leaves 656
            // − 4 − 80 = 572.
            lblFailedReason.measure(
                View.MeasureSpec.makeMeasureSpec(
                    lblFailedReasonWidth,
                    View.MeasureSpec.AT_MOST
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            lblFailedReason.layoutParams = MPUtility.getConstraintLayoutParam(
                currentLeft,
                MPUtility.kDefaultExtraSmallPadding(),
                lblFailedReasonWidth,
                lblFailedReason.measuredHeight
            )
        }
    }

    /**
     * Sums the order badge height plus twice the _8sdp dimension, the larger of the reason text
     * and delete button heights, and two extra-small-medium paddings. As a side effect, it
     * measures btnDelete, whose height setFrameOfActivityView later reads.
     */
    val requiredHeight: Int
        get() {
            var cellHeight = 0

            btnDelete.measure(0, 0)

            tvOrderNum.measure(0, 0)

            cellHeight += (tvOrderNum.measuredHeight + customSizeDimens(R.dimen._8sdp)
                .toInt() * 2)


            // This measurement has no width limit, so the height reflects the unwrapped text. It
            // can be smaller than the wrapped height that setFrameOfActivityView measures later.
            lblFailedReason.measure(0, 0)

            cellHeight += maxOf(
                lblFailedReason.measuredHeight,
                btnDelete.measuredHeight
            )

            cellHeight += (MPUtility.kDefaultExtraSmallMediumPadding() * 2)
            return cellHeight
        }

    /**
     * vwErrorMessage is added to the cell before contentView, so contentView is drawn over it
     * where they overlap. Styling runs last, once every child exists.
     */
    init {
        contentView.addView(tvIPAddress)
        contentView.addView(tvPrinter)
        contentView.addView(btnRouting)
        vwOrderNum.addView(tvOrderNum)
        contentView.addView(vwOrderNum)
        contentView.addView(lblDateTime)
        contentView.addView(lblRefNum)
        contentView.addView(btnDelete)
        contentView.addView(ivDelete)
        contentView.addView(btnTicketReview)
        contentView.addView(ivTicketReview)
        contentView.addView(btnRetry)
        contentView.addView(ivRetry)

        contentView.addView(vwSeperatorONum)
        contentView.addView(vwSeperatorRefNum)

        vwErrorMessage.addView(lblMessageText)
        vwErrorMessage.addView(lblFailedReason)
        vwErrorMessage.addView(vwSeperatorPrinter)
        vwErrorMessage.addView(vwSeperatorIPAdd)
        vwErrorMessage.addView(vwSeperatorDte)

        addView(vwErrorMessage)
        addView(contentView)

        designActivityView()
    }

    /**
     * Fills every text from the model and then lays the cell out again, so the button widths and
     * error-box height follow the new texts.
     */
    fun setDataForCellWith(item: MPFailedPrintListCellDM) {
        currentObject = item

        tvOrderNum.text = item.orderNumber

        lblRefNum.text = item.refNum
        // A missing printTime falls back to 0.0 before it is formatted into the date and time
        // text.
        val spannableString = MPCommonFunctions.getOrderDateTimeSpannableStr(currentObject?.printTime ?: 0.0)
        lblDateTime.text = spannableString
        tvPrinter.text =  currentObject?.printerName
        tvIPAddress.text = currentObject?.ipAddress
        lblFailedReason.text = currentObject?.failedReason

        // Because the elvis operator binds tighter than ==, a reason that is empty or exactly "*"
        // is replaced by the localized unknown-error message.
        if (currentObject?.failedReason?.isNullOrEmpty() == true || currentObject?.failedReason ?: "" == "*") {
            lblFailedReason.text = localizedString(R.string.an_unknown_error_has_occurred)
        }

        // The routing label shows retryIP when it is non-empty, otherwise reroutePrinterName, and
        // falls back to the localized "select" text when both are empty.
        if(item.retryIP.isNotEmpty()) {
            btnRouting.text = item.retryIP
        }else{
            if(item.reroutePrinterName.isEmpty()){
                btnRouting.text = localizedString(R.string.select)
            }else{
                btnRouting.text = item.reroutePrinterName
            }
        }

        // Layout must follow the text changes because the reason's wrapped height and each
        // measured width depend on them.
        setFrameOfActivityView()
    }

    /**
     * Every callback receives this cell and its currentObject and is fired only when currentObject
     * is non-null.
     */
    interface MPFailedPrintListCellDelegate {
        fun clickDelegateFailedPrintCellDelete(
            cell: MPFailedPrintListCell,
            model: MPFailedPrintListCellDM
        )

        fun clickDelegateFailedPrintCellRetry(
            cell: MPFailedPrintListCell,
            model: MPFailedPrintListCellDM
        )

        fun clickDelegateFailedPrintCellTicketPreview(
            cell: MPFailedPrintListCell,
            model: MPFailedPrintListCellDM
        )
        fun clickDelegateFailedPrintCellSelectPrinter(cell: MPFailedPrintListCell, model: MPFailedPrintListCellDM)

    }
    /**
     * This is the plain mutable row model passed to setDataForCellWith. Every string defaults to
     * empty, so the empty checks on failedReason, retryIP and reroutePrinterName apply to unset
     * fields.
     */
    class MPFailedPrintListCellDM{
        var sequenceID: String = ""
        var printerID: String = ""
        var orderNumber: String = ""
        var refNum: String = ""
        var printerName: String = ""
        var ipAddress: String = ""
        var failedReason: String = ""
        var printTime: Double = 0.0
        /**
         * This holds a nullable list of MPReceiptDM entries and is not read by the cell itself.
         */
        var htmlString: ArrayList<MPReceiptDM>? = null
        var retryIP = ""
        var origPrinterID = ""
        var reroutePrinterID = ""
        var reroutePrinterName = ""
        var isForKitchen = false
        /**
         * Unlike isForKitchen, this flag is an Int.
         */
        var isForLabel = 0
    }
}
