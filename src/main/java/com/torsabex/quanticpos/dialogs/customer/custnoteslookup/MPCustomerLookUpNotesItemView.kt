/*
 * Renders one customer note on a tinted background, with three check marks below it for printing
 * on the receipt, adding to the order and showing next time. init builds the views once.
 * setFrameOfActivityView lays them out from this view's own layout params. setDataForView binds a
 * note, and each check mark toggle writes into that bound note and passes it to the
 * CustomerListener.
 */
package com.torsabex.quanticpos.dialogs.customer.custnoteslookup

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustomerLookUpNotesItemView(private val ctx: Context, val listener: CustomerListener) : MPBaseView(ctx){
    private lateinit var vwBG: MPBaseView
    private val lblNote = MaterialTextView(ctx)
    private var currentObject: MPCustomerNoteDM? = null
    /**
     * A checked mark stores 1 and an unchecked one stores null, not 0. setDataForView tests only
     * for == 1, so null or any other value shows as unchecked. Nothing changes and nothing is
     * reported until setDataForView has bound a note.
     */
    private val markPrintReceipt = MPCheckMarkView(ctx,object:MPCheckMarkViewListner{
        override fun clickToCheckMarkView(isCheck: Boolean) {
            currentObject?.isForPrint = if(isCheck) 1 else null
            currentObject?.let {
                listener.clickDelegateToNotePreviewCheckmark(it)
            }
        }
    })
    private val markAddOrder = MPCheckMarkView(ctx,object:MPCheckMarkViewListner{
        override fun clickToCheckMarkView(isCheck: Boolean) {
            currentObject?.addToOrder = if(isCheck) 1 else null
            currentObject?.let {
                listener.clickDelegateToNotePreviewCheckmark(it)
            }
        }
    })
    private val markShowNext = MPCheckMarkView(ctx,object:MPCheckMarkViewListner{
        override fun clickToCheckMarkView(isCheck: Boolean) {
            currentObject?.isLookup = if(isCheck) 1 else null
            currentObject?.let {
                listener.clickDelegateToNotePreviewCheckmark(it)
            }
        }
    })
    /**
     * This block is declared after the property initializers, so it runs after them and the check
     * marks and label already exist when designActivityView adds them.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // vwBG is lateinit and designActivityView styles and adds it, so calling
        // designActivityView first would throw UninitializedPropertyAccessException.
        vwBG = MPBaseView(ctx)
        designActivityView()
    }

    fun designActivityView(){
        setBackgroundColor(MPTheme.whiteColor)
        vwBG.setBackgroundColor(MPTheme.offWhiteColor)
        markPrintReceipt.setCheckmarkText(localizedString(R.string.print_on_receipt))
        markPrintReceipt.setCheckmarkTextColor(MPTheme.darkColor)
        markPrintReceipt.setCheckBoxColor(MPTheme.primaryColor)
        markPrintReceipt.setTextSize(R.dimen._7ssp)
        markPrintReceipt.setCheckBoxSize(R.dimen._10ssp)
        addView(markPrintReceipt)
        markAddOrder.setCheckmarkText(localizedString(R.string.add_to_order))
        markAddOrder.setCheckmarkTextColor(MPTheme.darkColor)
        markAddOrder.setCheckBoxColor(MPTheme.primaryColor)
        markAddOrder.setTextSize(R.dimen._7ssp)
        markAddOrder.setCheckBoxSize(R.dimen._10ssp)
        addView(markAddOrder)
        markShowNext.setCheckmarkText(localizedString(R.string.show_next_time))
        markShowNext.setCheckmarkTextColor(MPTheme.darkColor)
        markShowNext.setCheckBoxColor(MPTheme.primaryColor)
        markShowNext.setTextSize(R.dimen._7ssp)
        markShowNext.setCheckBoxSize(R.dimen._10ssp)
        addView(markShowNext)
        lblNote.typeface = MPTheme.regularFont
        lblNote.setCustomTextSize(R.dimen._7ssp)
        lblNote.setTextColor(MPTheme.colorGray)
        vwBG.addView(lblNote)
        addView(vwBG)
    }

    /**
     * Reads this view's layoutParams, so the parent must assign them before calling. The note is
     * measured first because the background height and the row of check marks both derive from its
     * height.
     */
    fun setFrameOfActivityView(){
        var viewWidth = this.layoutParams.width
        val viewHeight = this.layoutParams.height
        // An AT_MOST width with an UNSPECIFIED height lets the text wrap to the padded width and
        // grow as tall as its lines need.
        lblNote.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth - kDefaultInternalSmallPadding() * 2,View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        lblNote.layoutParams = MPUtility.getConstraintLayoutParam(kDefaultInternalSmallPadding(),kDefaultMediumPadding(),viewWidth - (kDefaultInternalSmallPadding() * 2),lblNote.measuredHeight)
        // The label sits at top kDefaultMediumPadding, so adding that padding twice leaves equal
        // space above and below the text.
        val backgroundHeight = lblNote.measuredHeight + (kDefaultMediumPadding() * 2)
        vwBG.layoutParams = MPUtility.getConstraintLayoutParam(kDefaultInternalSmallPadding(),0,viewWidth - (kDefaultInternalSmallPadding() * 2),backgroundHeight)
        viewWidth = viewWidth - kDefaultInternalSmallPadding() * 2
        // Three check marks share one row below the note background
        val checkBoxWidth = (viewWidth - (kDefaultInternalSmallPadding() * 4)) / 3
        var currentLeft = kDefaultInternalSmallPadding()
        var currentTop = backgroundHeight + kDefaultInternalSmallPadding()
        // measure(0, 0) gives both axes an UNSPECIFIED spec, so the mark reports its natural
        // height for the row.
        markPrintReceipt.measure(0,0)
        markPrintReceipt.layoutParams = MPUtility.getConstraintLayoutParam(currentLeft,currentTop,checkBoxWidth,markPrintReceipt.measuredHeight)
        markPrintReceipt.setFrameOfView()
        currentLeft += kDefaultInternalSmallPadding() + checkBoxWidth
        markAddOrder.measure(0,0)
        markAddOrder.layoutParams = MPUtility.getConstraintLayoutParam(currentLeft,currentTop,checkBoxWidth,markPrintReceipt.measuredHeight)
        markAddOrder.setFrameOfView()
        currentLeft += kDefaultInternalSmallPadding() + checkBoxWidth
        markShowNext.measure(0,0)
        markShowNext.layoutParams = MPUtility.getConstraintLayoutParam(currentLeft,currentTop,checkBoxWidth,markShowNext.measuredHeight)
        markShowNext.setFrameOfView()
    }

    /**
     * Keeps the reference to item, so the check-mark callbacks change the caller's own object.
     */
    fun setDataForView(item: MPCustomerNoteDM){
        currentObject = item
        lblNote.text = item.note
        markAddOrder.setCheckmarkState(item.addToOrder == 1)
        markPrintReceipt.setCheckmarkState(item.isForPrint == 1)
        markShowNext.setCheckmarkState(item.isLookup == 1)
    }
}
