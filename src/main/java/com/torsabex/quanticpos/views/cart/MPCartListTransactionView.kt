/*
 * Stacks one row per cart transaction vertically and overlays a semi-transparent stamp glyph taken
 * from the current order's check. Rows are tracked by transaction id in two places:
 * aryTransactions holds the data, and dictTransactions maps each id to its row view.
 * addTransactionInList creates or updates rows, setFrameOfActivityView lays them out top to bottom
 * once this view's layoutParams are set, and getRequiredHeight sums their heights. The stamp and
 * customer-note labels join the view hierarchy only when addStampView is called.
 */
package com.torsabex.quanticpos.views.cart

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.datamodels.MPCartListTransactionViewDM
import com.torsabex.quanticpos.utils.MPTheme

class MPCartListTransactionView(val ctx: Context, val isCDS: Boolean = false):MPBaseView(ctx) {

    private var lblStamp = MaterialTextView(ctx)

    var aryTransactions = ArrayList<MPCartListTransactionViewDM>()

    /**
     * LinkedHashMap keeps insertion order, so rows stack in the order their ids first arrived, and
     * updating an existing id keeps its place.
     */
    var dictTransactions = LinkedHashMap<String, MPCartListTransactionItem>()

    private val lblCustomerNote = MaterialTextView(ctx)

    var currentCheck : CBCheck? = null

    /**
     * This value is copied into a row only when the row is created.
     */
    private var isSelfOrdering: Boolean = false

    init{
        designActivityView()
    }

    fun designActivityView(){
        lblStamp.typeface = MPTheme.fontIcon
        lblStamp.setCustomTextSize(R.dimen._40ssp)
        lblStamp.alpha = 0.5f

        showTransactionStamp()
    }

    /**
     * init does not call this method. Call it at most once, because Android's addView throws if
     * the child already has a parent.
     */
    fun addStampView(){

        this.addView(lblStamp)
        this.addView(lblCustomerNote)
    }

    fun setFrameOfActivityView(){
        val viewWidth = this.layoutParams.width

        var totalY = 0

        // Each row starts where the previous one ended plus one extra small padding; for example,
        // rows 44 high with a padding of 4 land at y 0, 48 and 96.
        for ((key, obj) in dictTransactions) {
            // The row's layoutParams must be set before its own framing runs, because that method
            // reads layoutParams.width.
            obj.layoutParams = MPUtility.getConstraintLayoutParam(0, totalY, viewWidth)

            obj.setFrameOfActivityView()

            obj.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            totalY += obj.measuredHeight + (MPUtility.kDefaultExtraSmallPadding())
        }

        // The stamp is pinned near the top-left regardless of totalY, so it overlays the rows
        // instead of taking up space in the stack.
        if (lblStamp.visibility == View.VISIBLE) {
            lblStamp.measure(0, 0)
            lblStamp.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                lblStamp.measuredWidth,
                lblStamp.measuredHeight
            )
        }

    }

    fun addTransactionInList(obj : MPCartListTransactionViewDM){
        // Adding a transaction blanks the stamp, and refreshStampView is needed to redraw it.
        lblStamp.text = ""
        // For a known id, the stored data is replaced in place and the existing row is rebound, so
        // no new view is added.
        if (dictTransactions.get(obj.id) != null) {


            val existingTransaction : MPCartListTransactionItem? = dictTransactions.get(obj.id)
            var objIndex = -1
            var indexCounter = 0

            for (pendingTransaction in aryTransactions){
                if (pendingTransaction.id == obj.id){
                    objIndex = indexCounter
                    break
                }
                indexCounter += 1
            }

            if (objIndex != -1) {
                aryTransactions.set(objIndex, obj)
            }

            existingTransaction?.setDataForItem(obj)

        }else {
            aryTransactions.add(obj)

            // isSelfOrdering is set before setDataForItem because that method reads it to choose
            // the row's style.
            val mpCartListTransactionItem = MPCartListTransactionItem(ctx, isCDS)
            mpCartListTransactionItem.isSelfOrdering = isSelfOrdering
            mpCartListTransactionItem.setDataForItem(obj)

            this.addView(mpCartListTransactionItem)

            dictTransactions.put(obj.id, mpCartListTransactionItem)
        }
    }

    fun refreshStampView(){
        showTransactionStamp()
    }

    private fun showTransactionStamp(){
        lblStamp.text = ""

        // If there is no current order or no matching check, the label stays empty.
        val currentOrder = MPAddOrderManager.getCurrentOrder() ?: return
        val currentCheck = MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.getCurrentCheckID() ?: "") ?: return

        val commonFunctions = MPCommonFunctions()

        commonFunctions.getPayStatusForStamp(currentCheck, lblStamp)
    }

    fun getRequiredHeight():Int{
        var requiredHeight = 0

        // Each row reports its value height plus one extra small padding, so this total is valid
        // only after the rows have been framed.
        for (obj in dictTransactions.values) {
            requiredHeight += obj.getRequiredHeight()
        }

        return requiredHeight
    }



}
