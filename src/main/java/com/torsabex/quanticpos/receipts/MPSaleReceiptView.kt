/*
 * Lays out a receipt from an MPImageObject: an MPReceiptHeaderView above a RecyclerView whose
 * MPReceiptsAdapter renders the object's image data at receiptWidth. Construction fixes that
 * width, records the time of the create attempt and adds both children, then sets the background,
 * bottom padding and adapter. setFrameOfActivityView must run after this view's layoutParams are
 * assigned, because it reads their width. It places the list just below the header's computed
 * height.
 */
package com.torsabex.quanticpos.receipts

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.utils.MPTheme

class MPSaleReceiptView(private val ctx: Context, private val mObject: MPImageObject) : MPBaseView(ctx) {
    private lateinit var rvReceipt: RecyclerView
    private var receiptWidth = 0
    private lateinit var mpHeaderView: MPReceiptHeaderView

    init {
        // A non-zero customWidth wins. Otherwise a demo print uses the receipt printer model's
        // width, with an empty model name if there is no printer. Otherwise the default receipt
        // width applies.
        receiptWidth =
                if (!isNilOrZero(mObject.customWidth)) mObject.customWidth!!
                else if (mObject.printObject?.isDemoPrint == true) MPCommonFunctions().getPrinterWidth(MPPrinterManager.receiptPrinter?.model
                        ?: "") else MPPrintableData.getReceiptWidth()
        MPDeviceLogManager.lastReceiptViewCreateAttempt = MPUtility.getCurrentMilliSecond().toLong()
        initializeAllViews()
    }

    private fun initializeAllViews() {
        mpHeaderView = MPReceiptHeaderView(ctx, mObject.printObject, mObject)
        rvReceipt = RecyclerView(ctx)
        this.addView(mpHeaderView)
        this.addView(rvReceipt)
        designActivityView()
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.getWhiteColor())
        val checkForPadding = mObject.printObject?.isFromPrintButton == 1
        // Output from the print button gets the small padding. Otherwise an extraSpaceCount other
        // than 1 multiplies the default padding: 3 gives three paddings, 0 gives none, and null
        // gives one. Failing both, getReceiptBottomSpace decides, and a missing addExtraSpace
        // counts as true.
        when {
            checkForPadding ->  this.setPadding(0,0,0, MPUtility.kDefaultInternalSmallPadding())
            mObject.printObject != null && mObject.printObject?.extraSpaceCount != 1 -> this.setPadding(0,0,0, MPUtility.kDefaultInternalPadding()*(mObject.printObject?.extraSpaceCount ?: 1))
            else -> this.setPadding(0,0,0,MPUtility.getReceiptBottomSpace(mObject.printObject?.addExtraSpace ?:true))
        }
        setUpRecyclerView()
    }


    fun setFrameOfActivityView() {
        val wdth = layoutParams.width
        mpHeaderView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, wdth)
        mpHeaderView.setFrameOfActivityView()
        val height = mpHeaderView.getCalHeight()
        rvReceipt.layoutParams = MPUtility.getConstraintLayoutParam(0, height + MPUtility.kDefaultExtraSmallPadding(), receiptWidth)
    }

    private fun setUpRecyclerView() {
        rvReceipt.layoutManager = LinearLayoutManager(ctx)
        rvReceipt.adapter = MPReceiptsAdapter(mObject.imageDataList, receiptWidth, mObject.displayOnPOS == true)
    }
}
