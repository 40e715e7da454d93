/*
 * Shows one row of a tips list as nine bordered cells: order badge, ref, check, employee, label,
 * paid, tip, last 4 and an action button. Construction adds and styles the cells, which show
 * header-style captions until setDataForView overwrites them with an MPTipDM and stores it for the
 * action tap. setFrameOfActivityView positions the cells from the row's own layoutParams, so those
 * must already hold a concrete width and height. requiredHeight reports a row height from the
 * order badge's natural height. Taps on the action cell go to the TipPromptListener, or to a
 * dialog for debit transactions.
 */
package com.torsabex.quanticpos.views.tips

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPTipItemView(ctx: Context, private val listener: TipPromptListener) : MPBaseView(ctx) {

    var isOpenOrder = false
    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblAction = MaterialTextView(ctx)
    private val lbllast4 = MaterialTextView(ctx)
    private val lblEmployeeName = MaterialTextView(ctx)
    private val lblCheck = MaterialTextView(ctx)
    private val lblTip = MaterialTextView(ctx)
    private val lblPaid = MaterialTextView(ctx)
    private val lblTableTab = MaterialTextView(ctx)
    private val vwOrderNum = MPBaseView(ctx)
    private val vwAction = MPBaseView(ctx)
    /**
     * Null until setDataForView runs; while null, taps on the action cell do nothing.
     */
    private var currentObject: MPTipDM? = null
    private val listenerRef: WeakReference<TipPromptListener>
    /**
     * Border width shared by every cell; cells draw only their right and bottom edges so
     * neighbours meet on a single line instead of a doubled one.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    init {
        // The click handler reads the listener only through this reference, so a cleared reference
        // makes the tap a no-op.
        listenerRef = WeakReference(listener)
        initializeAllView()
    }

    private fun initializeAllView() {
        // The order label and the action label sit inside wrapper views; the wrapper carries the
        // full-column border while the label is later sized smaller and centred inside it as a
        // badge.
        vwOrderNum.addView(lblOrderNum)
        addView(vwOrderNum)
        addView(lblRefNum)
        vwAction.addView(lblAction)
        addView(vwAction)
        addView(lbllast4)
        addView(lblEmployeeName)
        addView(lblCheck)
        addView(lblTip)
        addView(lblPaid)
        addView(lblTableTab)
        designActivityView()
    }

    private fun designActivityView() {
        val kDefaultExtraSmallMediumPadding = MPUtility.kDefaultExtraSmallMediumPadding()
        // Holds the same value as the previous line; it is used as the horizontal padding of the
        // plain text cells.
        val kDefaultPadding10 = MPUtility.kDefaultExtraSmallMediumPadding()
        lblOrderNum.setTypeface(MPTheme.getRegularFont())
        lblOrderNum.setTextColor(MPTheme.getWhiteColor())
        lblOrderNum.setCustomTextSize(R.dimen._6ssp)
        // Captions set here are placeholders; setDataForView replaces all of them except the
        // action label's styling choice, which it redoes per item.
        lblOrderNum.setText(localizedString(R.string.order) + "#")
        lblOrderNum.setGravity(Gravity.CENTER)
        lblOrderNum.setPadding(MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        lblOrderNum.addBorderWithBg(MPTheme.getPrimaryColor(), MPTheme.getPrimaryColor(), cornerRadius = customSizeDimens(R.dimen._3sdp))
        vwOrderNum.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lblRefNum.setTypeface(MPTheme.getRegularFont())
        lblRefNum.setTextColor(MPTheme.getDarkColor())
        lblRefNum.setCustomTextSize(R.dimen._6ssp)
        lblRefNum.setText(localizedString(R.string.ref) + "#")
        lblRefNum.setGravity(Gravity.CENTER)
        lblRefNum.setPadding(kDefaultPadding10, 0, kDefaultPadding10, 0)
        lblRefNum.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lbllast4.setTypeface(MPTheme.getRegularFont())
        lbllast4.setTextColor(MPTheme.getDarkColor())
        lbllast4.setCustomTextSize(R.dimen._6ssp)
        lbllast4.setText(localizedString(R.string.last_4))
        lbllast4.setGravity(Gravity.CENTER)
        lbllast4.setPadding(kDefaultPadding10, 0, kDefaultPadding10, 0)
        lbllast4.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lblEmployeeName.setTypeface(MPTheme.getRegularFont())
        lblEmployeeName.setTextColor(MPTheme.getDarkColor())
        lblEmployeeName.setCustomTextSize(R.dimen._6ssp)
        lblEmployeeName.setText(localizedString(R.string.employee))
        lblEmployeeName.setGravity(Gravity.CENTER)
        lblEmployeeName.setPadding(kDefaultPadding10, 0, kDefaultPadding10, 0)
        lblEmployeeName.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lblCheck.setTypeface(MPTheme.getRegularFont())
        lblCheck.setTextColor(MPTheme.getDarkColor())
        lblCheck.setCustomTextSize(R.dimen._6ssp)
        lblCheck.setText(localizedString(R.string.check))
        lblCheck.setGravity(Gravity.CENTER)
        lblCheck.setPadding(kDefaultPadding10, 0, kDefaultPadding10, 0)
        lblCheck.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lblTip.setTypeface(MPTheme.getRegularFont())
        lblTip.setTextColor(MPTheme.getDarkColor())
        lblTip.setCustomTextSize(R.dimen._6ssp)
        lblTip.setText(localizedString(R.string.tip))
        lblTip.setGravity(Gravity.CENTER)
        lblTip.setPadding(kDefaultPadding10, 0, kDefaultPadding10, 0)
        lblTip.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lblTableTab.setTypeface(MPTheme.getRegularFont())
        lblTableTab.setTextColor(MPTheme.getDarkColor())
        lblTableTab.setCustomTextSize(R.dimen._6ssp)
        lblTableTab.setText(localizedString(R.string.label))
        lblTableTab.setGravity(Gravity.CENTER)
        // The label column may wrap to two lines and then ends in an ellipsis, since its width is
        // fixed by the row layout.
        lblTableTab.setMaxLines(2)
        lblTableTab.setEllipsize(TextUtils.TruncateAt.END)
        lblTableTab.setPadding(kDefaultPadding10, 0, kDefaultPadding10, 0)
        lblTableTab.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lblPaid.setTypeface(MPTheme.getRegularFont())
        lblPaid.setTextColor(MPTheme.getDarkColor())
        lblPaid.setCustomTextSize(R.dimen._6ssp)
        lblPaid.setText(localizedString(R.string.paid))
        lblPaid.setGravity(Gravity.CENTER)
        lblPaid.setPadding(kDefaultPadding10, 0, kDefaultPadding10, 0)
        lblPaid.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), rightBorder = border, bottomBorder = border)
        lblAction.setTypeface(MPTheme.getRegularFont())
        lblAction.setTextColor(MPTheme.getDarkColor())
        lblAction.setCustomTextSize(R.dimen._6ssp)
        lblAction.setText(localizedString(R.string.action))
        lblAction.setGravity(Gravity.CENTER)
        lblAction.setPadding(0, kDefaultExtraSmallMediumPadding, 0, kDefaultExtraSmallMediumPadding)
        // The action cell is the last column, so it gets a bottom border only and no right border.
        lblAction.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), bottomBorder = border)
        vwAction.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), bottomBorder = border)
        lblAction.setOnClickListener {
            currentObject?.let {
                // Tips cannot be added to debit transactions
                if (it.trans?.tenderType != "debit") {
                    // If the listener has been cleared the tap is ignored silently, with no
                    // dialog.
                    listenerRef.get()?.let { cb ->
                        cb.onTipAdd(it)
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(message = localizedString(R.string.tip_cannot_be_applied_on_debit_transaction))
                }
            }
        }
    }

    /**
     * Must run after layoutParams has a real pixel width and height, since every column is a
     * fraction of them. Column order left to right is order, ref, check, employee, label, paid,
     * tip, last 4, action. With width 1000 the widths are 70, 100, 100, 140, 140, 130, 120, 100,
     * 100, which sum to 1000; toInt truncation can leave a few pixels unused at other widths.
     */
    fun setFrameOfActivityView() {
        val parentWidth = layoutParams.width
        val parentHeight = layoutParams.height
        // Column widths as fractions of the row width
        val kColOrder = (0.07 * parentWidth).toInt()
        val kCol1 = (0.1 * parentWidth).toInt()
        val kCol2 = (0.14 * parentWidth).toInt()
        val kColPaid = (0.13 * parentWidth).toInt()
        val kColTip = (0.12 * parentWidth).toInt()
        var vwX = 0
        // measure(0, 0) asks for the natural size with no constraint; only the badge labels'
        // measuredHeight is actually read from these calls.
        vwOrderNum.measure(0, 0)
        vwOrderNum.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, kColOrder, parentHeight)
        // The order badge is 80% of its column, e.g. 56 px of a 70 px column, and is placed with
        // centerOrigin using its measured height.
        val kOrderNumW = (kColOrder * 0.8).toInt()
        lblOrderNum.measure(0, 0)
        lblOrderNum.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(kColOrder, kOrderNumW), MPUtility.centerOrigin(parentHeight, lblOrderNum.measuredHeight), kOrderNumW, lblOrderNum.measuredHeight)
        // vwX accumulates the left edge of the next column as each width is added.
        vwX += kColOrder
        lblRefNum.measure(0, 0)
        lblRefNum.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kCol1, parentHeight)
        vwX += kCol1
        lblCheck.measure(0, 0)
        lblCheck.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kCol1, parentHeight)
        vwX += kCol1
        lblEmployeeName.measure(0, 0)
        lblEmployeeName.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kCol2, parentHeight)
        vwX += kCol2
        lblTableTab.measure(0, 0)
        lblTableTab.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kCol2, parentHeight)
        vwX += kCol2
        lblPaid.measure(0, 0)
        lblPaid.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kColPaid, parentHeight)
        vwX += kColPaid
        lblTip.measure(0, 0)
        lblTip.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kColTip, parentHeight)
        vwX += kColTip
        lbllast4.measure(0, 0)
        lbllast4.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kCol1, parentHeight)
        vwX += kCol1
        vwAction.measure(0, 0)
        vwAction.layoutParams = MPUtility.getConstraintLayoutParam(vwX, 0, kCol1, parentHeight)
        // The action badge is 70% of its column width, e.g. 70 px of 100, and is positioned inside
        // vwAction, not the row.
        val kName4W = (kCol1 * 0.7).toInt()
        lblAction.measure(0, 0)
        lblAction.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(kCol1, kName4W), MPUtility.centerOrigin(parentHeight, lblAction.measuredHeight), kName4W, lblAction.measuredHeight)
    }

    /**
     * Fills every cell from one item and switches the action badge between edit and add styling;
     * call again for each rebind, since currentObject is replaced each time.
     */
    fun setDataForView(item: MPTipDM) {
        lblOrderNum.text = item.orderName
        lblRefNum.text = item.orderDateTime
        lblEmployeeName.text = item.empName
        lblTableTab.text = item.orderLabel
        lblPaid.text = item.paidAmount.getAmountWithCurrency()
        // Tip and surcharge are added before formatting, so the cell shows one combined amount,
        // e.g. 5.00 + 0.25 appears as 5.25 with currency.
        lblTip.text = (item.tipAmount + item.tipSurcharge).getAmountWithCurrency()
        lblCheck.text = item.checkName
        lbllast4.text = item.cardNum
        // Only isTipped == 1 shows the edit state; 0 or any other value falls through to the add
        // state.
        if (item.isTipped == 1) {
            lblAction.text = localizedString(R.string.edit_tip)
            lblAction.setTextColor(MPTheme.getWhiteColor())
            lblAction.addBorderWithBg(MPTheme.getColorMediumLightGreen(), MPTheme.getColorMediumLightGreen(), cornerRadius = customSizeDimens(R.dimen._2sdp))
        } else {
            lblAction.text = localizedString(R.string.add_tip)
            lblAction.setTextColor(MPTheme.getDarkGrayColor())
            lblAction.addBorderWithBg(MPTheme.getBorderGrayColor2(), MPTheme.getBorderGrayColor(), cornerRadius = customSizeDimens(R.dimen._2sdp))
        }
        // Stored after the cells are updated so the next tap on the action cell acts on this item.
        currentObject = item
    }

    val requiredHeight: Int
        get() {
            lblOrderNum.measure(0, 0)
            return lblOrderNum.measuredHeight + (customSizeDimens(R.dimen._4sdp) * 2).toInt()
        }
}
