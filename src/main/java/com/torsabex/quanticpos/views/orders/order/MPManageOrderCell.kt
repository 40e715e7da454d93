/*
 * Builds one row of an order list as a view laid out by hand, with every column placed at explicit
 * pixel offsets instead of through a layout file. The constructor creates and styles the child
 * views through initializeAllView and designActivityView. setDataForView binds an MPOrderDM: it
 * fills the texts and picks which optional columns, badges and print frame are shown.
 * setFrameOfActivityView then turns the cell's layoutParams width and height into column widths
 * and positions, and it reads both the bound order and the visibility chosen during binding, so it
 * must run after setDataForView and after the cell's layoutParams carry a size. The bound order
 * stays in currentObject, which the print button hands to the constructor's callback when tapped.
 */
package com.torsabex.quanticpos.views.orders.order

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

/**
 * The cell measures and places its own children, so the layoutParams it receives from outside must
 * already hold real pixel sizes before setFrameOfActivityView runs.
 */
class MPManageOrderCell(private val ctx: Context, private val printCallBack: (MPOrderDM) -> Unit) :
    MPBaseView(ctx) {

    /**
     * The print click goes through get() on this reference and does nothing if it returns null.
     * The constructor parameter printCallBack is also kept as a property, so the cell itself holds
     * the lambda as well.
     */
    private val printCallbackRef = WeakReference(printCallBack)

    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblDateTime = MaterialTextView(ctx)
    private val lblCustomerName = MaterialTextView(ctx)
    private val lblEmployeeName = MaterialTextView(ctx)
    private val vwEmpView = MPBaseView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblTip = MaterialTextView(ctx)
    private val lblTotal = MaterialTextView(ctx)
    private val lblTableTab = MaterialTextView(ctx)
    private val lblSplitCount = MaterialTextView(ctx)
    private val vwOrderNum = MPBaseView(ctx)
    /**
     * Evaluated once, when the cell is built. A later change to the tip settings doesn't reach a
     * cell that already exists, and both binding and layout branch on this same stored value.
     */
    private val enableTip: Boolean =
        MPCommonFunctions.enableTipSection == 1 || MPCommonFunctions.isTipPopEnabled()
    private val lblCheckMark = AppCompatTextView(ctx)
    private val vwSelected = MPBaseView(ctx)
    /**
     * The same width is used for the split badge padding and for every column border drawn in
     * setDataForView.
     */
    private val border = MPUtility.kDefaultBorderWidth()
    private val ivPrint = MaterialTextView(ctx)
    private val mPrintFrameView = FrameLayout(ctx)
    private val mpFrameView = FrameLayout(ctx)
    private val lblOfflineMark = AppCompatTextView(ctx)

    /**
     * Null until setDataForView is first called. Layout then treats the order as neither open nor
     * closed, and the print click does nothing.
     */
    private var currentObject: MPOrderDM? = null

    init {
        initializeAllView()
    }

    /**
     * Children that are added later are drawn on top. That is why vwSelected comes after the data
     * labels, so its translucent overlay covers them, and lblCheckMark comes after vwSelected so
     * it stays visible above the overlay. mpFrameView is not added here: setDataForView adds or
     * removes it for each order.
     */
    private fun initializeAllView() {
        vwOrderNum.addView(lblOrderNum)
        vwOrderNum.addView(lblSplitCount)
        vwOrderNum.addView(lblOfflineMark)
        addView(vwOrderNum)
        addView(lblRefNum)
        addView(lblDateTime)
        addView(lblCustomerName)
        vwEmpView.addView(lblEmployeeName)
        addView(vwEmpView)
        addView(lblPayType)
        addView(lblAmount)
        addView(lblTip)
        addView(lblTotal)
        addView(lblTableTab)
        addView(vwSelected)
        addView(lblCheckMark)
        mPrintFrameView.addView(ivPrint)
        // The printer icon sits inside mPrintFrameView, which sits inside mpFrameView. Layout
        // sizes the two frames separately and centres the icon vertically in the inner one.
        mpFrameView.addView(mPrintFrameView)
        designActivityView()
    }

    /**
     * Sets fonts, colours, padding and placeholder texts. Every placeholder is replaced by
     * setDataForView. This method is public, so calling it again after binding puts the
     * placeholders back and re-registers both click listeners.
     */
    fun designActivityView() {
        val kDefaultInternalSmallPadding: Int = MPUtility.kDefaultInternalSmallPadding()
        lblOrderNum.typeface = MPTheme.regularFont
        lblOrderNum.setTextColor(MPTheme.whiteColor)
        lblOrderNum.setCustomTextSize(R.dimen._6ssp)
        lblOrderNum.text = localizedString(R.string.order) + " #"
        lblOrderNum.gravity = Gravity.CENTER
        lblOrderNum.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )
        // Default fill for the order-number label. setDataForView sets the fill again for each
        // order, depending on its display type and closed state.
        lblOrderNum.addBorderWithBg(
            MPTheme.primaryColor,
            MPTheme.primaryColor,
            0,
            0,
            0,
            0,
            customSizeDimens(R.dimen._3sdp)
        )
        ivPrint.text = localizedString(R.string.icon_printer)
        ivPrint.setCustomTextSize(R.dimen._12ssp)
        ivPrint.setTextColor(MPTheme.whiteColor)
        ivPrint.typeface = MPTheme.fontIcon
        ivPrint.gravity = Gravity.CENTER
        ivPrint.setPadding(
            MPUtility.kDefaultMediumPadding(),
            0,
            MPUtility.kDefaultMediumPadding(),
            0
        )
        lblSplitCount.typeface = MPTheme.regularFont
        lblSplitCount.setTextColor(MPTheme.whiteColor)
        lblSplitCount.setCustomTextSize(R.dimen._5ssp)
        lblSplitCount.text = localizedString(R.string.order) + " #"
        lblSplitCount.gravity = Gravity.CENTER
        // Even padding on all sides, so the measured height stays close to the width and
        // setFrameOfActivityView can use the height for both sides of a square badge.
        lblSplitCount.setPadding(
            border,
            border,
            border,
            border
        )
        lblOfflineMark.typeface = MPTheme.fontIcon
        lblOfflineMark.background = ctx.getDrawable(R.drawable.warning_icon)
        lblOfflineMark.setCustomTextSize(R.dimen._7sdp)
        lblOfflineMark.gravity = Gravity.CENTER
        // Starts hidden; it is shown only for orders whose isOfflineTxn() returns true.
        hide(lblOfflineMark)

        // Tapping the warning badge shows a long toast with a fixed English text. The text is not
        // taken from the localized strings used elsewhere in this cell.
        lblOfflineMark.setOnClickListener {
            Toast.makeText(
                ctx,
                "Offline transaction. Saved locally and will sync when internet is available.",
                Toast.LENGTH_LONG
            ).show()
        }

        lblRefNum.typeface = MPTheme.regularFont
        lblRefNum.setTextColor(MPTheme.darkColor)
        lblRefNum.setCustomTextSize(R.dimen._6ssp)
        lblRefNum.text = localizedString(R.string.ref) + " #"
        lblRefNum.gravity = Gravity.CENTER
        lblRefNum.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblDateTime.typeface = MPTheme.regularFont
        lblDateTime.setCustomTextSize(R.dimen._6ssp)
        lblDateTime.text = localizedString(R.string.date_time)
        lblDateTime.gravity = Gravity.CENTER
        lblDateTime.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblCustomerName.typeface = MPTheme.regularFont
        lblCustomerName.setTextColor(MPTheme.darkColor)
        lblCustomerName.maxLines = 1
        lblCustomerName.ellipsize = TextUtils.TruncateAt.END
        lblCustomerName.setCustomTextSize(R.dimen._6ssp)
        lblCustomerName.text = localizedString(R.string.customer_name)
        lblCustomerName.gravity = Gravity.CENTER
        lblCustomerName.ellipsize = TextUtils.TruncateAt.END
        lblCustomerName.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblEmployeeName.typeface = MPTheme.regularFont
        lblEmployeeName.maxLines = 3
        lblEmployeeName.ellipsize = TextUtils.TruncateAt.END
        lblEmployeeName.setCustomTextSize(R.dimen._6ssp)
        lblEmployeeName.text = localizedString(R.string.employee)
        lblPayType.typeface = MPTheme.regularFont
        lblPayType.setTextColor(MPTheme.darkColor)
        lblPayType.maxLines = 3
        lblPayType.ellipsize = TextUtils.TruncateAt.END
        lblPayType.setCustomTextSize(R.dimen._6ssp)
        lblPayType.text = localizedString(R.string.pay_type)
        lblPayType.gravity = Gravity.CENTER
        lblPayType.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblAmount.typeface = MPTheme.regularFont
        lblAmount.setTextColor(MPTheme.darkColor)
        lblAmount.setCustomTextSize(R.dimen._6ssp)
        lblAmount.text = localizedString(R.string.amount)
        lblAmount.gravity = Gravity.CENTER
        lblAmount.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblTip.typeface = MPTheme.regularFont
        lblTip.setTextColor(MPTheme.darkColor)
        lblTip.setCustomTextSize(R.dimen._6ssp)
        lblTip.text = localizedString(R.string.tip)
        lblTip.gravity = Gravity.CENTER
        lblTip.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblTableTab.typeface = MPTheme.regularFont
        lblTableTab.setTextColor(MPTheme.darkColor)
        lblTableTab.maxLines = 2
        lblTableTab.ellipsize = TextUtils.TruncateAt.END
        lblTableTab.setCustomTextSize(R.dimen._6ssp)
        lblTableTab.text = localizedString(R.string.label)
        lblTableTab.gravity = Gravity.CENTER
        lblTableTab.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblTotal.typeface = MPTheme.regularFont
        lblTotal.setTextColor(MPTheme.darkColor)
        lblTotal.setCustomTextSize(R.dimen._6ssp)
        lblTotal.text = localizedString(R.string.total)
        lblTotal.gravity = Gravity.CENTER
        lblTotal.setPadding(
            kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0
        )
        lblCheckMark.typeface = MPTheme.fontIcon
        lblCheckMark.text = localizedString(R.string.icon_circle_tick)
        lblCheckMark.setCustomTextSize(R.dimen._14ssp)
        lblCheckMark.setTextColor(MPTheme.primaryColor)
        // The check mark and the overlay start hidden together, and setDataForView always shows or
        // hides them as a pair based on isSelected.
        hide(lblCheckMark)
        vwSelected.setBackgroundColor(MPTheme.whiteColor)
        vwSelected.alpha = 0.6f
        hide(vwSelected)
        mPrintFrameView.setBackgroundColor(MPTheme.highlightColor)
        // currentObject is read at tap time, so a rebound cell passes its newest order, and a cell
        // that was never bound passes nothing.
        mPrintFrameView.setOnClickListener {
            currentObject?.let { printCallbackRef.get()?.invoke(it) }
        }
    }

    /**
     * Splits the cell width into columns that are placed left to right: order number, ref,
     * date/time, customer, employee, pay type, table, amount, tip and total. Pay type, amount and
     * tip are skipped when hidden, and the print frame is placed past the right edge. Every label
     * gets the full cell height except the order, employee and check-mark labels, which are
     * centred inside their column.
     */
    fun setFrameOfActivityView() {
        val cellWidth = layoutParams.width
        val cellHeight = layoutParams.height
        val kApplicationWidth = cellWidth
        val kMarginOriginX = 0
        val kHeightOfBillNumberLabel = cellHeight
        val kHeightOfLabel = cellHeight
        val width_MPManageOrderCell_BillNumLabel: Int
        val width_MPManageCell_RefLabel: Int
        val width_MPManageOrderCell_DateTimeLabel: Int
        val width_MPManageOrderCell_CustomerNameLabel: Int
        val width_MPManageOrderCell_EmpNameLabel: Int
        val width_MPManageOrderCell_TotalLabel: Int
        val width_ManageOrderCell_TipLabel: Int
        val width_ManageOrderCell_AmountLabel: Int
        val width_MPManageOrderCell_TableLabel: Int
        val width_MPManageOrderCell_PayTypeLabel: Int
        // Open orders get seven columns. With a width of 1000 this gives order 100, ref 100, date
        // 100, customer 150, employee 150, table 250 and total 150, which adds up to the full
        // 1000. Pay type, amount and tip get 0, and binding hides them as well.
        if (currentObject?.orderType == MPOrderType.OPENORDERS) {
            width_MPManageOrderCell_BillNumLabel = (kApplicationWidth * 0.1).toInt()
            width_MPManageOrderCell_CustomerNameLabel = (kApplicationWidth * 0.15).toInt()
            width_MPManageOrderCell_TableLabel = (kApplicationWidth * 0.25).toInt()
            width_MPManageOrderCell_EmpNameLabel = width_MPManageOrderCell_CustomerNameLabel
            width_MPManageCell_RefLabel = width_MPManageOrderCell_BillNumLabel
            width_MPManageOrderCell_DateTimeLabel = width_MPManageCell_RefLabel
            width_MPManageOrderCell_TotalLabel = width_MPManageOrderCell_EmpNameLabel
            width_ManageOrderCell_TipLabel = 0
            width_ManageOrderCell_AmountLabel = 0
            width_MPManageOrderCell_PayTypeLabel = 0
        } else if (!enableTip) {
            width_MPManageOrderCell_BillNumLabel = (kApplicationWidth * 0.1).toInt()
            width_MPManageOrderCell_CustomerNameLabel = (kApplicationWidth * 0.15).toInt()
            width_MPManageOrderCell_TableLabel = (kApplicationWidth * 0.13).toInt()
            width_MPManageOrderCell_TotalLabel = (kApplicationWidth * 0.12).toInt()
            width_MPManageOrderCell_DateTimeLabel = width_MPManageOrderCell_CustomerNameLabel
            width_MPManageOrderCell_EmpNameLabel = width_MPManageOrderCell_DateTimeLabel
            width_MPManageCell_RefLabel = width_MPManageOrderCell_BillNumLabel
            width_MPManageOrderCell_PayTypeLabel = width_MPManageCell_RefLabel
            width_ManageOrderCell_AmountLabel = 0
            width_ManageOrderCell_TipLabel = 0
        } else {
            width_MPManageOrderCell_BillNumLabel = (kApplicationWidth * 0.07).toInt()
            width_MPManageOrderCell_DateTimeLabel = (kApplicationWidth * 0.11).toInt()
            width_MPManageOrderCell_EmpNameLabel = (kApplicationWidth * 0.13).toInt()
            width_MPManageOrderCell_TableLabel = (kApplicationWidth * 0.12).toInt()
            width_ManageOrderCell_AmountLabel = (kApplicationWidth * 0.1).toInt()
            width_MPManageOrderCell_TotalLabel = width_ManageOrderCell_AmountLabel
            width_MPManageOrderCell_PayTypeLabel = width_MPManageOrderCell_TotalLabel
            width_ManageOrderCell_TipLabel = width_MPManageOrderCell_BillNumLabel
            width_MPManageCell_RefLabel = width_ManageOrderCell_TipLabel
            width_MPManageOrderCell_CustomerNameLabel = width_MPManageOrderCell_EmpNameLabel
        }
        val kFrameOriginX: Int
        vwOrderNum.measure(0, 0)
        vwOrderNum.layoutParams = MPUtility.getConstraintLayoutParam(
            kMarginOriginX,
            0,
            width_MPManageOrderCell_BillNumLabel,
            kHeightOfBillNumberLabel
        )
        // The x where the ref column starts. Every later column offset is built from this value
        // plus the widths of the columns before it.
        kFrameOriginX = kMarginOriginX + width_MPManageOrderCell_BillNumLabel
        // The order label takes 80% of its column and is centred in it. At a column width of 100
        // it is 80 wide, which leaves a margin on each side for the badges that overlap its
        // corners.
        val width = (width_MPManageOrderCell_BillNumLabel * 0.80).toInt()
        lblOrderNum.measure(0, 0)
        val x = MPUtility.centerOrigin(
            width_MPManageOrderCell_BillNumLabel,
            width
        )
        val y =
            MPUtility.centerOrigin(kHeightOfBillNumberLabel, lblOrderNum.measuredHeight)
        lblOrderNum.layoutParams = MPUtility.getConstraintLayoutParam(
            x,
            y,
            width,
            lblOrderNum.measuredHeight
        )
        // The badge is a square whose side is the label's measured height. Its left edge is set
        // half a side in from the order label's right edge, moved a further _2sdp left, and its
        // top is set half a side above the label's top, moved _2sdp down, so it straddles the
        // label's top-right corner.
        if (lblSplitCount.visibility == View.VISIBLE) {
            lblSplitCount.measure(0, 0)
            lblSplitCount.layoutParams = MPUtility.getConstraintLayoutParam(
                x + width - lblSplitCount.measuredHeight / 2 - customSizeDimens(R.dimen._2sdp).toInt(),
                y - lblSplitCount.measuredHeight / 2 + customSizeDimens(R.dimen._2sdp).toInt(),
                lblSplitCount.measuredHeight,
                lblSplitCount.measuredHeight
            )
        }

        // The offline badge keeps its measured size. It starts _1sdp right of the order label's
        // left edge and is raised by half its height, so it straddles the top-left corner,
        // opposite the split badge.
        if (lblOfflineMark.visibility == View.VISIBLE) {
            lblOfflineMark.measure(0, 0)
            lblOfflineMark.layoutParams = MPUtility.getConstraintLayoutParam(
                x + customSizeDimens(R.dimen._1sdp).toInt(),
                y - lblOfflineMark.measuredHeight / 2,
                lblOfflineMark.measuredWidth,
                lblOfflineMark.measuredHeight
            )
        }
        lblRefNum.measure(0, 0)
        lblRefNum.layoutParams = MPUtility.getConstraintLayoutParam(
            kFrameOriginX,
            0,
            width_MPManageCell_RefLabel,
            kHeightOfBillNumberLabel
        )
        lblDateTime.measure(0, 0)
        lblDateTime.layoutParams = MPUtility.getConstraintLayoutParam(
            kFrameOriginX + width_MPManageCell_RefLabel,
            0,
            width_MPManageOrderCell_DateTimeLabel,
            kHeightOfBillNumberLabel
        )
        lblCustomerName.measure(0, 0)
        lblCustomerName.layoutParams = MPUtility.getConstraintLayoutParam(
            kFrameOriginX + width_MPManageCell_RefLabel + width_MPManageOrderCell_DateTimeLabel,
            0,
            width_MPManageOrderCell_CustomerNameLabel,
            kHeightOfBillNumberLabel
        )
        vwEmpView.measure(0, 0)
        vwEmpView.layoutParams = MPUtility.getConstraintLayoutParam(
            kFrameOriginX + width_MPManageCell_RefLabel + width_MPManageOrderCell_DateTimeLabel + width_MPManageOrderCell_CustomerNameLabel,
            0,
            width_MPManageOrderCell_EmpNameLabel,
            kHeightOfBillNumberLabel
        )
        // Unlike the other labels, the employee label is positioned inside vwEmpView rather than
        // in the cell. Its offsets are relative to that column and centre its measured size within
        // the column's width and height.
        lblEmployeeName.measure(0, 0)
        lblEmployeeName.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(
                width_MPManageOrderCell_EmpNameLabel,
                lblEmployeeName.measuredWidth
            ),
            MPUtility.centerOrigin(
                kHeightOfBillNumberLabel,
                lblEmployeeName.measuredHeight
            ),
            lblEmployeeName.measuredWidth,
            lblEmployeeName.measuredHeight
        )
        // curOrigin moves right only across the columns that are present. That way a hidden pay
        // type, amount or tip column doesn't leave a gap before the next column.
        var curOrigin =
            kFrameOriginX + width_MPManageCell_RefLabel + width_MPManageOrderCell_DateTimeLabel + width_MPManageOrderCell_CustomerNameLabel + width_MPManageOrderCell_EmpNameLabel
        // Visibility is decided in setDataForView. Without that call first, every optional label
        // keeps the visibility it was given at construction.
        if (lblPayType.visibility == View.VISIBLE) {
            lblPayType.measure(0, 0)
            lblPayType.layoutParams = MPUtility.getConstraintLayoutParam(
                curOrigin,
                0,
                width_MPManageOrderCell_PayTypeLabel,
                kHeightOfLabel
            )
            curOrigin += width_MPManageOrderCell_PayTypeLabel
        }
        lblTableTab.measure(0, 0)
        lblTableTab.layoutParams = MPUtility.getConstraintLayoutParam(
            curOrigin,
            0,
            width_MPManageOrderCell_TableLabel,
            kHeightOfLabel
        )
        curOrigin += width_MPManageOrderCell_TableLabel
        if (lblAmount.visibility == View.VISIBLE) {
            lblAmount.measure(0, 0)
            lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(
                curOrigin,
                0,
                width_ManageOrderCell_AmountLabel,
                kHeightOfLabel
            )
            curOrigin += width_ManageOrderCell_AmountLabel
        }
        if (lblTip.visibility == View.VISIBLE) {
            lblTip.measure(0, 0)
            lblTip.layoutParams = MPUtility.getConstraintLayoutParam(
                curOrigin,
                0,
                width_ManageOrderCell_TipLabel,
                kHeightOfLabel
            )
            curOrigin += width_ManageOrderCell_TipLabel
        }

        // Total always comes last. In the open-order branch it follows table directly, because pay
        // type, amount and tip are all hidden there.
        lblTotal.measure(0, 0)
        lblTotal.layoutParams = MPUtility.getConstraintLayoutParam(
            curOrigin,
            0,
            width_MPManageOrderCell_TotalLabel,
            kHeightOfLabel
        )
        // The overlay covers the whole cell width. The check mark is centred in the ref column,
        // right after the order number column.
        if (vwSelected.visibility == View.VISIBLE) {
            vwSelected.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                kApplicationWidth,
                kHeightOfLabel
            )
            lblCheckMark.measure(0, 0)
            lblCheckMark.layoutParams = MPUtility.getConstraintLayoutParam(
                kFrameOriginX + MPUtility.centerOrigin(
                    width_MPManageCell_RefLabel,
                    lblCheckMark.measuredWidth
                ),
                MPUtility.centerOrigin(kHeightOfLabel, lblCheckMark.measuredHeight),
                lblCheckMark.measuredWidth,
                lblCheckMark.measuredHeight
            )
        }
        // isClosed() is compared with the integer 1, so any other value, or no bound order,
        // collapses both print frames to zero size.
        if (currentObject?.isClosed() == 1) {
            // A fixed width of 1500 for the print frame, whatever the cell width is.
            val printWidth = 1500
            // The print frame starts right after the cell's own width
            val printFrameOrigin = kApplicationWidth
            ivPrint.measure(0, 0)
            ivPrint.gravity = Gravity.CENTER
            // The icon's offsets are relative to mPrintFrameView, so x is 0 and only the vertical
            // position is centred against the cell height.
            ivPrint.layoutParams = MPUtility.getFrameLayoutParam(
                0,
                MPUtility.centerOrigin(cellHeight, ivPrint.measuredHeight),
                ivPrint.measuredWidth, ivPrint.measuredHeight
            )
            mpFrameView.layoutParams = MPUtility.getConstraintLayoutParam(
                printFrameOrigin,
                0,
                printWidth,
                kHeightOfLabel
            )
            mPrintFrameView.layoutParams =
                MPUtility.getFrameLayoutParam(0, 0, printWidth, kHeightOfLabel)
        } else {
            // Zero sizes are set even though setDataForView also hides and detaches mpFrameView
            // for orders that aren't closed, so stale sizes from a previously bound closed order
            // don't carry over.
            mpFrameView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, 0, 0)
            mPrintFrameView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, 0, 0)
        }
    }

    /**
     * Every show has a matching hide in the other branch. That way, rebinding a cell to a
     * different order resets all of the earlier order's visibility, badges and colours. After this
     * call, setFrameOfActivityView has to run again, because column positions depend on what was
     * just shown or hidden.
     */
    fun setDataForView(item: MPOrderDM) {
        currentObject = item
        lblOrderNum.text = currentObject?.orderName
        lblRefNum.text = currentObject?.refNum
        lblDateTime.text = currentObject?.orderDateTime
        lblCustomerName.text = currentObject?.custName
        lblEmployeeName.text = getEmployeeName(item)
        lblPayType.text = currentObject?.payType
        lblTableTab.text = currentObject?.serviceAreaName
        // The amount column shows subTotalAmount, while the total column adds the tip to amount. A
        // missing value counts as 0.0.
        lblAmount.text = getAmountWithCurrency(currentObject?.subTotalAmount?: 0.0)
        // For example, amount 20.0 and tipAmount 3.0 show 23.0 in the total column. If both are
        // null, the total is 0.0.
        val totalAmount = (currentObject?.amount?: 0.0) + (currentObject?.tipAmount?: 0.0)
        lblTotal.text = getAmountWithCurrency(totalAmount)
        lblTip.text = getAmountWithCurrency(currentObject?.tipAmount?: 0.0)
        if (currentObject?.isSelected == true) {
            show(vwSelected)
            show(lblCheckMark)
        } else {
            hide(vwSelected)
            hide(lblCheckMark)
        }
        // The text is measured before the corner radius is applied, so the radius is half the
        // badge's own height for the current text.
        if (currentObject?.splitCountText?.isNotEmpty() == true) {
            lblSplitCount.text = currentObject?.splitCountText
            lblSplitCount.measure(0, 0)
            addCornerRadius(
                lblSplitCount,
                MPTheme.highlightColor,
                lblSplitCount.measuredHeight / 2
            )
            show(lblSplitCount)
        } else {
            hide(lblSplitCount)
        }
        if (currentObject?.isOfflineTxn() == true) {
            show(lblOfflineMark)
        } else {
            hide(lblOfflineMark)
        }
        // Mirrors the three width branches in setFrameOfActivityView. Open orders hide pay type,
        // amount and tip; without tips only amount and tip are hidden; with tips all three are
        // shown.
        if (currentObject?.orderType == MPOrderType.OPENORDERS) {
            hide(lblPayType)
            hide(lblAmount)
            hide(lblTip)
        } else if (!enableTip) {
            hide(lblTip)
            hide(lblAmount)
            show(lblPayType)
        } else {
            show(lblTip)
            show(lblAmount)
            show(lblPayType)
        }
        // mpFrameView is a child only while a closed order is bound. indexOfChild is checked
        // first, so repeated binds don't add it twice or remove it when it isn't there.
        if (currentObject?.isClosed() == 1) {
            show(mpFrameView)
            show(mPrintFrameView)
            if (indexOfChild(mpFrameView) == -1) {
                addView(mpFrameView)
            }
        } else {
            hide(mpFrameView)
            hide(mPrintFrameView)
            if (indexOfChild(mpFrameView) != -1) {
                removeView(mpFrameView)
            }
        }
        // Filtered orders colour the order-number fill green when closed and dark gray otherwise.
        // Every other display type uses the primary colour set at design time.
        if (currentObject?.displayType == MPOrderType.FILTEREDORDERS) {
            if (currentObject?.isClosed() == 1) {
                lblOrderNum.addBorderWithBg(
                    MPTheme.greenColor,
                    MPTheme.greenColor,
                    0,
                    0,
                    0,
                    0,
                    customSizeDimens(R.dimen._3sdp)
                )
            } else {
                lblOrderNum.addBorderWithBg(
                    MPTheme.darkGrayColor,
                    MPTheme.darkGrayColor,
                    0,
                    0,
                    0,
                    0,
                    customSizeDimens(R.dimen._3sdp)
                )
            }
        } else {
            lblOrderNum.addBorderWithBg(
                MPTheme.primaryColor,
                MPTheme.primaryColor,
                0,
                0,
                0,
                0,
                customSizeDimens(R.dimen._3sdp)
            )
        }
        // Each column gets a top border of width border and no bottom border by default. An
        // itemPosition of 0 drops the top border, 10 adds a bottom border, and 12 does both. Every
        // other position keeps the default.
        var topBorder = border
        var bottomBorder = 0
        if (currentObject?.itemPosition == 0) {
            topBorder = 0
        } else if (currentObject?.itemPosition == 10) {
            bottomBorder = border
        } else if (currentObject?.itemPosition == 12) {
            topBorder = 0
            bottomBorder = border
        }
        vwOrderNum.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        lblRefNum.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        lblDateTime.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        // lblTotal is the last column and gets 0 in the slot where the other columns pass border.
        lblTotal.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            0,
            bottomBorder
        )
        lblTableTab.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        lblCustomerName.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        vwEmpView.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        lblPayType.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        lblAmount.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
        lblTip.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            topBorder,
            border,
            bottomBorder
        )
    }

    /**
     * Builds the styled employee text. It is the employee name alone, or the name followed by a
     * line starting with "D: " and the driver name, with an optional "\nOnline" line at the end.
     * Spans are placed by adding up the lengths of the parts in the same order they were joined
     * into the string.
     */
    private fun getEmployeeName(item: MPOrderDM): SpannableString {
        val empName = item.empName
        val platform = item.plateform

        // Any non-empty plateform value counts as online; the value itself is never shown.
        val isOnline = !platform.isNullOrEmpty()
        val onlineSuffix = if (isOnline) "\nOnline" else ""

        val driverName = item.driverName
        // A driver line appears only for closed orders that have a non-empty driverName. Otherwise
        // only the name and the optional online line are shown.
        val shouldShowDriver = !driverName.isNullOrEmpty() && item.isClosed() == 1

        val displayText: String
        val span: SpannableString

        if (shouldShowDriver) {
            displayText = "${item.empName}\nD: ${item.driverName}$onlineSuffix"
            span = SpannableString(displayText)

            // For example, with empName "Emp" and driverName "Drv", the text is "Emp\nD: Drv" with
            // 10 characters. 0–3 is dark, 3–7 (the prefix) is red, 7–10 is gray, and 3–10 is
            // scaled to 0.9. If online, 10–17 is dark and 0.9 for "\nOnline".
            val driverLength = driverName?.length ?: 0
            var currentIndex = 0

            // Employee name (dark)
            span.setSpan(
                ForegroundColorSpan(MPTheme.darkColor),
                currentIndex,
                empName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            currentIndex += empName.length

            // "\nD: " → red
            val spacePrefix = "\nD: "
            span.setSpan(
                ForegroundColorSpan(MPTheme.redColor),
                currentIndex,
                currentIndex + spacePrefix.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            currentIndex += spacePrefix.length

            // Driver name → gray; prefix and driver name → small
            span.setSpan(
                ForegroundColorSpan(MPTheme.colorGray2),
                currentIndex,
                currentIndex + driverLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // This span starts at the end of the employee name, not at currentIndex, so it covers
            // both the "\nD: " prefix and the driver name.
            span.setSpan(
                RelativeSizeSpan(0.9f),
                empName.length,
                currentIndex + driverLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            currentIndex += driverLength

            // Online suffix → dark + small
            if (isOnline) {
                span.setSpan(
                    ForegroundColorSpan(MPTheme.darkColor),
                    currentIndex,
                    currentIndex + onlineSuffix.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    RelativeSizeSpan(0.9f),
                    currentIndex,
                    currentIndex + onlineSuffix.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        } else {
            // Same dark span as the driver branch, but the online suffix begins right after the
            // name, at empName.length.
            displayText = "$empName$onlineSuffix"
            span = SpannableString(displayText)

            var currentIndex = 0

            // Employee name (dark)
            span.setSpan(
                ForegroundColorSpan(MPTheme.darkColor),
                currentIndex,
                empName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            currentIndex += empName.length

            // Online suffix → dark + small
            if (isOnline) {
                span.setSpan(
                    ForegroundColorSpan(MPTheme.darkColor),
                    currentIndex,
                    currentIndex + onlineSuffix.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    RelativeSizeSpan(0.9f),
                    currentIndex,
                    currentIndex + onlineSuffix.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return span
    }

    /**
     * The order label is measured on each read, and _4sdp is added above and below. The value
     * therefore follows the label's current text size and font.
     */
    val requiredHeight: Int
        get() {
            lblOrderNum.measure(0, 0)
            return lblOrderNum.measuredHeight + (customSizeDimens(R.dimen._4sdp) * 2).toInt()
        }
}
