/*
 * Renders one row of an open pre-authorization list as five equal-width cells: card type, amount,
 * reference, a void button and a capture button. Taps are reported through the listener with the
 * chosen action and the row's item. The constructor adds and styles the child views. The owner
 * then sets layoutParams and calls setFrameOfActivityView to place the cells, and calls
 * setDisplayData to bind an item. Taps do nothing until an item is bound, because both click
 * handlers read currentItem.
 */
package com.torsabex.quanticpos.dialogs.batchpreauth

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPPreAuthAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The listener gets the MPPreAuthAction for the tapped button, in the parameter named error,
 * together with the item currently bound to this row.
 */
class MPOpenPreAuthItemView(private val ctx: Context,private val listener: (error: MPPreAuthAction, response: MPOpenPreAuthItemDM) -> Unit) : MPBaseView(ctx) {
    private val lblCardType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblRef = MaterialTextView(ctx)
    private val btnActionComplete = MaterialTextView(ctx)
    /**
     * Each button sits inside a wrapper cell, so the cell carries the row's grid border and the
     * button is inset within it.
     */
    private val vwActionComplete = MPBaseView(ctx)
    private val btnActionVoid = MaterialTextView(ctx)
    private val vwActionVoid = MPBaseView(ctx)
    private val border = MPUtility.kDefaultBorderWidth()

    /**
     * Stays null until setDisplayData runs, so taps before binding are ignored.
     */
    private var currentItem: MPOpenPreAuthItemDM? = null

    init {
        addView(lblCardType)
        addView(lblAmount)
        addView(lblRef)
        vwActionComplete.addView(btnActionComplete)
        vwActionVoid.addView(btnActionVoid)
        addView(vwActionComplete)
        addView(vwActionVoid)
        designActivityView()
    }

    @SuppressLint("ResourceAsColor")
    fun designActivityView() {
        val vPadding = MPUtility.kDefaultMediumPadding()
        val hPadding = MPUtility.kDefaultInternalSmallPadding()

        lblCardType.typeface = MPTheme.mediumFont
        lblCardType.setCustomTextSize(R.dimen._7ssp)
        // This text is only a placeholder; setDisplayData replaces it with the item's card type.
        lblCardType.text = localizedString(R.string.check)
        lblCardType.setTextColor(MPTheme.darkColor)
        lblCardType.setPadding(0, vPadding, 0, vPadding)
        lblCardType.addBorderWithBg(MPTheme.borderGrayColor,MPTheme.whiteColor,0,border,border,border)

        lblAmount.typeface = MPTheme.mediumFont
        lblAmount.setCustomTextSize(R.dimen._7ssp)
        lblAmount.setTextColor(MPTheme.darkColor)
        lblAmount.setPadding(hPadding, 0, hPadding, 0)
        lblAmount.addBorderWithBg(MPTheme.borderGrayColor,MPTheme.whiteColor,0,border,border,border)


        lblRef.typeface = MPTheme.mediumFont
        lblRef.setCustomTextSize(R.dimen._7ssp)
        lblRef.setTextColor(MPTheme.darkColor)
        lblRef.setPadding(hPadding, 0, hPadding, 0)
        lblRef.addBorderWithBg(MPTheme.borderGrayColor,MPTheme.whiteColor,0,border,border,border)

        btnActionComplete.typeface = MPTheme.mediumFont
        btnActionComplete.setCustomTextSize(R.dimen._7ssp)
        btnActionComplete.setTextColor(MPTheme.whiteColor)
        btnActionComplete.isAllCaps = false
        btnActionComplete.text = localizedString(R.string.capture)
        btnActionComplete.addBorderWithBg(MPTheme.primaryColor,MPTheme.primaryColor,MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(),customSizeDimens(R.dimen._1sdp))
        vwActionComplete.addBorderWithBg(MPTheme.borderGrayColor,MPTheme.whiteColor,0,border,0,border)

        btnActionVoid.typeface = MPTheme.mediumFont
        btnActionVoid.setCustomTextSize(R.dimen._7ssp)
        btnActionVoid.setTextColor(MPTheme.whiteColor)
        btnActionVoid.isAllCaps = false
        btnActionVoid.text = localizedString(R.string.voidtxt)
        btnActionVoid.addBorderWithBg(MPTheme.primaryColor,MPTheme.primaryColor,MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(),customSizeDimens(R.dimen._1sdp))
        vwActionVoid.addBorderWithBg(MPTheme.borderGrayColor,MPTheme.whiteColor,0,border,border,border)


        lblAmount.gravity = Gravity.CENTER
        lblRef.gravity = Gravity.CENTER
        btnActionComplete.gravity = Gravity.CENTER
        btnActionVoid.gravity = Gravity.CENTER
        lblCardType.gravity = Gravity.CENTER

        btnActionComplete.setOnClickListener {
            currentItem?.let {
                // An item that already has a reference number is opened instead of completed
                if (it.refNum.isNotEmpty())
                listener.invoke(MPPreAuthAction.OPEN, it)
                else
                listener.invoke(MPPreAuthAction.COMPLETE, it)
            }
        }
        btnActionVoid.setOnClickListener {
            currentItem?.let {
                // Void is always reported as VOID, whether or not the item has a reference number.
                listener.invoke(MPPreAuthAction.VOID, it)
            }
        }
        setBackgroundColor(MPTheme.whiteColor)
    }

    /**
     * The caller must set layoutParams with a concrete pixel width and height before calling this,
     * because every cell size is derived from those two values.
     */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        // The row is split into five cells of 20% each, for example w=500 gives part=100 and cells
        // at x=0, 100, 200, 300 and 400, with void fourth and capture last; integer truncation can
        // leave a few pixels unused on the right.
        val part = (w * 0.2).toInt()
        lblCardType.measure(0,0)
        var lef = 0
        lblCardType.layoutParams = MPUtility.getConstraintLayoutParam(lef, 0, part, h)
        lef+=part
        lblAmount.measure(0,0)
        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(lef, 0, part, h)
        lef+=part
        lblRef.measure(0,0)
        lblRef.layoutParams = MPUtility.getConstraintLayoutParam(lef, 0, part, h)
        lef+=part
        vwActionVoid.measure(0,0)
        vwActionVoid.layoutParams = MPUtility.getConstraintLayoutParam(lef, 0, part, h)
        // Each button is 80% of its cell's width (part=100 gives acW=80) and the row height minus
        // twice the small padding. MPUtility.centerOrigin derives its offset inside the wrapper
        // cell from those sizes.
        val acW = (part * 0.8).toInt()
        btnActionVoid.measure(0,0)
        btnActionVoid.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(part, acW), MPUtility.centerOrigin(h, h - (MPUtility.kDefaultInternalSmallPadding() * 2)), acW, h - (MPUtility.kDefaultInternalSmallPadding() * 2))
        lef+=part
        vwActionComplete.measure(0,0)
        vwActionComplete.layoutParams = MPUtility.getConstraintLayoutParam(lef, 0, part, h)
        btnActionComplete.measure(0,0)
        btnActionComplete.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(part, acW), MPUtility.centerOrigin(h, h - (MPUtility.kDefaultInternalSmallPadding() * 2)), acW, h - (MPUtility.kDefaultInternalSmallPadding() * 2))
    }

    /**
     * Stores the item so later taps report this exact object; calling it again rebinds the row to
     * another item.
     */
    fun setDisplayData(item: MPOpenPreAuthItemDM) {
        currentItem = item

        lblCardType.text = item.cardType
        lblRef.text = item.refNum
        lblAmount.text = item.amount.getAmountWithCurrency()
    }

    /**
     * measure(0,0) measures with an unspecified spec, so the height is the label's natural text
     * height including its vertical padding, plus twice _6sdp. It reflects whatever text the label
     * holds at call time, the placeholder or the bound card type.
     */
    fun getRequiredHeight(): Int {
        lblCardType.measure(0,0)
        return lblCardType.measuredHeight + (customSizeDimens(R.dimen._6sdp) * 2).toInt()
    }

    /**
     * Only cardType, refNum and amount are shown by this view; the other fields travel unchanged
     * to the listener. With the default empty refNum, a capture tap reports COMPLETE rather than
     * OPEN.
     */
    class MPOpenPreAuthItemDM {
        var transactionDetailID = ""
        var gatewayID = ""
        var referenceNumber = ""
        var refNum = ""
        var invoiceNum = ""
        var amount = 0.0
        var cardType = ""
        var last4 = ""
        var orderID = ""
        var orderNum = ""
    }
}
