/*
 * Draws one row of the tip transaction list: four bordered text columns (check, credit amount,
 * last four, tip amount) followed by an action area that holds a tappable tip button. The
 * constructor adds the child views and styles them once. The owner then sets this view's
 * layoutParams, calls setFrameOfActivityView to place the columns from that width and height, and
 * calls setDisplayData to fill them. setDisplayData stores the item in currentItem, and the
 * button's click handler passes that item to listener, so a tap before any data is set does
 * nothing.
 */
package com.torsabex.quanticpos.dialogs.tiptransaction

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.utils.MPTheme
import java.util.ArrayList

class MPTipTransactionListCell(
    private val ctx: Context,
    val listener: (MPTipTransactionListCellDM) -> Unit
) : MPBaseView(ctx) {

    /**
     * Replaced on every setDisplayData call, so listener always receives the item displayed most
     * recently.
     */
    private var currentItem: MPTipTransactionListCell.MPTipTransactionListCellDM? = null
    private val lblCheck: MaterialTextView = MaterialTextView(ctx)
    private val lblCredit: MaterialTextView = MaterialTextView(ctx)
    private val lblTip: MaterialTextView = MaterialTextView(ctx)
    private val lblLast4: MaterialTextView = MaterialTextView(ctx)
    private val vwAction: MPBaseView = MPBaseView(ctx)
    private val btnTip: MaterialTextView = MaterialTextView(ctx)
    /**
     * One border width shared by the four labels and vwAction; btnTip calls kDefaultBorderWidth
     * directly instead.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    init {
        addView(lblCheck)
        addView(lblCredit)
        addView(lblTip)
        addView(lblLast4)
        vwAction.addView(btnTip)
        addView(vwAction)
        designActivityView()
    }

    fun designActivityView() {
        val padding = MPUtility.kDefaultMediumPadding()
        val internalPadding = MPUtility.kDefaultInternalSmallPadding()

        lblCheck.typeface = MPTheme.getMediumFont()
        lblCheck.setCustomTextSize(R.dimen._7ssp)
        lblCheck.text = localizedString(R.string.check)
        lblCheck.setTextColor(MPTheme.getDarkColor())
        // Only the check label gets vertical padding, and getRequiredHeight measures this label,
        // so this padding feeds into the row height.
        lblCheck.setPadding(0, padding, 0, padding)
        lblCheck.addBorderWithBg(
            MPTheme.getBorderGrayColor(),
            MPTheme.getWhiteColor(),
            borderWidthB = border,
            borderWidthC = border,
            borderWidthD = border
        )

        lblCredit.typeface = MPTheme.getMediumFont()
        lblCredit.setCustomTextSize(R.dimen._7ssp)
        lblCredit.setTextColor(MPTheme.getDarkColor())
        lblCredit.setPadding(internalPadding, 0, internalPadding, 0)
        lblCredit.addBorderWithBg(
            MPTheme.getBorderGrayColor(),
            MPTheme.getWhiteColor(),
            borderWidthB = border,
            borderWidthC = border,
            borderWidthD = border
        )

        lblTip.typeface = MPTheme.getMediumFont()
        lblTip.setCustomTextSize(R.dimen._7ssp)
        lblTip.setTextColor(MPTheme.getDarkColor())
        lblTip.setPadding(internalPadding, 0, internalPadding, 0)
        lblTip.addBorderWithBg(
            MPTheme.getBorderGrayColor(),
            MPTheme.getWhiteColor(),
            borderWidthB = border,
            borderWidthC = border,
            borderWidthD = border
        )

        lblLast4.typeface = MPTheme.getMediumFont()
        lblLast4.setCustomTextSize(R.dimen._7ssp)
        lblLast4.setTextColor(MPTheme.getDarkColor())
        lblLast4.setPadding(internalPadding, 0, internalPadding, 0)
        lblLast4.addBorderWithBg(
            MPTheme.getBorderGrayColor(),
            MPTheme.getWhiteColor(),
            borderWidthB = border,
            borderWidthC = border,
            borderWidthD = border
        )

        btnTip.typeface = MPTheme.getMediumFont()
        btnTip.setCustomTextSize(R.dimen._7ssp)
        btnTip.text = getAmountWithCurrency(0.00)
        btnTip.setTextColor(MPTheme.getPrimaryColor())
        btnTip.isAllCaps = false
        btnTip.addBorderWithBg(
            MPTheme.getOffWhiteColor(),
            MPTheme.getWhiteColor(),
            borderWidthA = MPUtility.kDefaultBorderWidth(),
            borderWidthB = MPUtility.kDefaultBorderWidth(),
            borderWidthC = MPUtility.kDefaultBorderWidth(),
            borderWidthD = MPUtility.kDefaultBorderWidth(),
            roundedCorner = customSizeDimens(R.dimen._1sdp)
        )


        vwAction.addBorderWithBg(
            MPTheme.getBorderGrayColor(),
            MPTheme.getWhiteColor(),
            borderWidthB = border,
            borderWidthD = border
        )

        setBackgroundColor(MPTheme.getWhiteColor())
        lblLast4.gravity = Gravity.CENTER
        lblCredit.gravity = Gravity.CENTER
        lblTip.gravity = Gravity.CENTER
        btnTip.gravity = Gravity.CENTER
        lblCheck.gravity = Gravity.CENTER
        btnTip.setOnClickListener {
            currentItem?.let { it1 ->
                listener(it1)
            }
        }
    }

    fun setFrameOfActivityView() {
        // Needs layoutParams already set on this view by the owner, with a pixel width and height.
        val width = layoutParams.width
        val height = layoutParams.height
        // Column widths are 14, 14, 24 and 24 percent of the row, and the action area reuses
        // lblTipW, so the five parts add up to 100 percent; e.g. width 1000 gives 140, 140, 240,
        // 240 and 240.
        val lblCheckW = (width * 0.14).toInt()
        val lblCreditW = (width * 0.14).toInt()
        val lblTipW = (width * 0.24).toInt()
        val lblLast4W = (width * 0.24).toInt()
        // start accumulates left edges: for width 1000 the columns begin at 0, 140, 280, 520 and
        // 760, with last four placed before tip.
        var start = 0
        val yPos = 0
        // measure(0, 0) passes an unspecified spec; no measured size is read in this method, since
        // every child then gets explicit layout params.
        lblCheck.measure(0, 0)
        lblCheck.layoutParams =
            MPUtility.getConstraintLayoutParam(start, yPos, lblCheckW, height)
        start += lblCheckW
        lblCredit.measure(0, 0)
        lblCredit.layoutParams =
            MPUtility.getConstraintLayoutParam(start, yPos, lblCreditW, height)
        start += lblCreditW
        lblLast4.measure(0, 0)
        lblLast4.layoutParams =
            MPUtility.getConstraintLayoutParam(start, yPos, lblLast4W, height)
        start += lblLast4W
        lblTip.measure(0, 0)
        lblTip.layoutParams = MPUtility.getConstraintLayoutParam(start, yPos, lblTipW, height)
        start += lblTipW
        vwAction.measure(0, 0)
        vwAction.layoutParams = MPUtility.getConstraintLayoutParam(start, yPos, lblTipW, height)
        // The button is 80 percent of the action width, e.g. 240 gives 192. Its x and y offsets
        // come from MPUtility.centerOrigin on the action width and the row height, and they are
        // relative to vwAction, which holds it.
        val btnW = (lblTipW * 0.8).toInt()
        val btnX = MPUtility.centerOrigin(lblTipW, btnW)
        btnTip.measure(0, 0)
        // Button height is the row height minus kDefaultInternalSmallPadding taken twice.
        val newHeight = height - (MPUtility.kDefaultInternalSmallPadding() * 2)
        val btnY = MPUtility.centerOrigin(height, newHeight)
        btnTip.layoutParams = MPUtility.getConstraintLayoutParam(btnX, btnY, btnW, newHeight)
    }

    fun setDisplayData(item: MPTipTransactionListCellDM) {
        currentItem = item
        // The check column shows the item's check ID.
        lblCheck.text = item.checkID
        lblLast4.text = item.last4
        lblTip.text = getAmountWithCurrency(item.tip)
        lblCredit.text = getAmountWithCurrency(item.credit)

        // Only the value 1 selects the edit style, with a filled primary background and white
        // text; any other value shows add tip.
        if (item.isTipApplied == 1) {
            btnTip.text = localizedString(R.string.edit_tip)
            btnTip.addBorderWithBg(
                MPTheme.getPrimaryColor(),
                MPTheme.getPrimaryColor(),
                borderWidthA = MPUtility.kDefaultBorderWidth(),
                borderWidthB = MPUtility.kDefaultBorderWidth(),
                borderWidthC = MPUtility.kDefaultBorderWidth(),
                borderWidthD = MPUtility.kDefaultBorderWidth(),
                roundedCorner = customSizeDimens(R.dimen._1sdp)
            )
            btnTip.setTextColor(MPTheme.getWhiteColor())
        } else {
            // This branch also resets the border, fill and text colour, so calling setDisplayData
            // again on this row after an applied-tip item doesn't leave the filled style behind.
            btnTip.addBorderWithBg(
                MPTheme.getOffWhiteColor(),
                MPTheme.getWhiteColor(),
                borderWidthA = MPUtility.kDefaultBorderWidth(),
                borderWidthB = MPUtility.kDefaultBorderWidth(),
                borderWidthC = MPUtility.kDefaultBorderWidth(),
                borderWidthD = MPUtility.kDefaultBorderWidth(),
                roundedCorner = customSizeDimens(R.dimen._1sdp)
            )
            btnTip.setTextColor(MPTheme.getPrimaryColor())
            btnTip.text = localizedString(R.string.add_tip)
        }


    }

    fun getRequiredHeight(): Int {
        // Measures the check label unconstrained, so its height includes the vertical padding set
        // in designActivityView, then adds _6sdp above and below, doubling the padding before
        // converting it with toInt.
        lblCheck.measure(0, 0)
        val height = lblCheck.measuredHeight
        val padding = customSizeDimens(R.dimen._6sdp)
        return height + (padding * 2).toInt()
    }


    /**
     * Row data: setDisplayData reads credit, checkID, tip, last4 and isTipApplied, while the
     * button hands the whole object back through listener.
     */
    class MPTipTransactionListCellDM() {
        var credit: Double = 0.0
        var checkID: String = ""
        var transID: String = ""
        var tip: Double = 0.0
        var refundAmount: Double = 0.0
        var transactionDetail: ArrayList<CBTransactionDetail>? = null
        var transaction: ArrayList<CBTransaction>? = null
        var last4:String = ""
        var isTipApplied:Int = 0
    }
}
