/*
 * Builds and lays out a dialog form for adding or editing a customer note: a title field, a
 * description box capped at 200 characters, and three checkmarks. The views are created and styled
 * once, from the constructor. setFrameOfActivityView then places them by hand in a single vertical
 * column, using this view's own layout params as the available size. validateFields checks the two
 * text inputs and then hands the entered values to the CustomerListener. updateCustomerNoteUI
 * fills the form from an existing note, switches the header to edit mode and lays the form out
 * again.
 */
package com.torsabex.quanticpos.dialogs.customer.addcustomernote

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addSimpleBorderWithRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBCustomerNote
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

/**
 * The CustomerListener receives the finished note from validateFields. The top-bar listener is
 * passed straight to MPCommonDialogTopBar, so header button events never go through this class.
 */
class MPAddCustomerNoteDialogView(var ctx: Context, private val listeners: CustomerListener, private val listenersTopBar:MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {

    // MARK: - Widgets
    private var vwTopBar: MPCommonDialogTopBar? = null
    /**
     * The scroll view covers the area below the top bar, so the form can scroll when it is taller
     * than that space.
     */
    private var scrollView: ScrollView? = null
    /**
     * This is the single child of the scroll view and holds every form widget. It is needed
     * because a ScrollView accepts only one direct child.
     */
    private var contentView: MPBaseView? = null
    private var txtTitle: MPIconTextField? = null
    private var txtDescription: MPCommonEditText? = null
    private var cbPrintReceipt: MPCheckMarkView? = null
    private var cbCustomerLookUp: MPCheckMarkView? = null
    private var cbAddOrder: MPCheckMarkView? = null


    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // The top bar is added directly to this view, outside the scroll view, so it stays fixed
        // while the form scrolls.
        vwTopBar = MPCommonDialogTopBar(ctx,listenersTopBar)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        // ScrollView
        scrollView = ScrollView(ctx)
        scrollView?.addView(contentView)

        txtTitle = MPIconTextField(ctx)
        contentView?.addView(txtTitle)

        txtDescription = MPCommonEditText(ctx)
        contentView?.addView(txtDescription)

        cbCustomerLookUp = MPCheckMarkView(ctx)
        contentView?.addView(cbCustomerLookUp)

        cbPrintReceipt = MPCheckMarkView(ctx)
        contentView?.addView(cbPrintReceipt)

        cbAddOrder = MPCheckMarkView(ctx)
        contentView?.addView(cbAddOrder)

        // With fillViewport on, contentView stretches to at least the scroll view's height even
        // when the widgets above are shorter.
        scrollView?.isFillViewport = true
        addView(scrollView)

        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)

        // These header titles are the add-mode defaults. updateCustomerNoteUI replaces them with
        // the edit and update strings.
        vwTopBar!!.setTitleForHeader(localizedString(R.string.add_note), localizedString(R.string.add))

        txtTitle!!.setPlaceholderText(localizedString(R.string.note_title))
        txtTitle!!.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        txtTitle!!.setTextSize(R.dimen._9ssp)


        //
        // Description
        //
        txtDescription!!.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        txtDescription!!.setHint(localizedString(R.string.description))
        // LengthFilter rejects any input past 200 characters, including pasted text. Because of
        // this, the description passed on to the listener never exceeds that length.
        txtDescription!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(200)))
        txtDescription!!.setCustomTextSize(R.dimen._9ssp)
        txtDescription!!.setTypeface(MPTheme.mediumFont)
        txtDescription!!.setHintTextColor(MPTheme.hintGrayColor)
        txtDescription!!.setPadding(MPUtility.kDefaultTextFieldPadding(), MPUtility.kDefaultTextFieldPadding(), MPUtility.kDefaultTextFieldPadding(), MPUtility.kDefaultTextFieldPadding())
        txtDescription!!.setGravity(Gravity.START)
        val kDefaultBorderWidth = MPUtility.kDefaultBorderWidth()
        txtDescription!!.addSimpleBorderWithRadius(MPTheme.grayColor, MPTheme.whiteColor,
                kDefaultBorderWidth, customSizeDimens(R.dimen._3sdp).toFloat())


        // Error display on the title's input layout is switched on here, ahead of validation.
        // validateFields reports both of its messages through this layout.
        txtTitle!!.getTextInputLayout().isErrorEnabled = true

        //
        // CB Customer LookUp
        //
        cbCustomerLookUp!!.setCheckmarkText(localizedString(R.string.show_during_customer_lookup))
        cbCustomerLookUp!!.setCheckmarkTextColor(MPTheme.darkGrayColor)
        cbCustomerLookUp!!.setCheckBoxColor(MPTheme.primaryColor)
        cbCustomerLookUp!!.setTextSize(R.dimen._7ssp)
        cbCustomerLookUp!!.setCheckBoxSize(R.dimen._10ssp)


        //
        // Add To Order
        //
        cbAddOrder!!.setCheckmarkText(localizedString(R.string.add_to_order))
        cbAddOrder!!.setCheckmarkTextColor(MPTheme.darkGrayColor)
        cbAddOrder!!.setCheckBoxColor(MPTheme.primaryColor)
        cbAddOrder!!.setTextSize(R.dimen._7ssp)
        cbAddOrder!!.setCheckBoxSize(R.dimen._10ssp)


        //
        // Print On Receipt
        //
        cbPrintReceipt!!.setCheckmarkText(localizedString(R.string.print_on_receipt))
        cbPrintReceipt!!.setCheckmarkTextColor(MPTheme.darkGrayColor)
        cbPrintReceipt!!.setCheckBoxColor(MPTheme.primaryColor)
        cbPrintReceipt!!.setTextSize(R.dimen._7ssp)
        cbPrintReceipt!!.setCheckBoxSize(R.dimen._10ssp)


        //
        // FOCUS
        //
        contentView!!.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        // Both flags are set so the root view itself can hold focus, including in touch mode.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Precondition: this view's layoutParams must already be set with concrete width and height
     * values, because both are read directly. The widgets are stacked top to bottom using a
     * running y offset named kMediumPadding. Each block adds its own height plus the small
     * internal padding to that offset. Example: with medium padding 16, a title height of 60 and
     * small padding 8, the description starts at y = 16 + 60 + 8 = 84.
     */
    fun setFrameOfActivityView() {
        val mainViewWidth = this@MPAddCustomerNoteDialogView.layoutParams.width
        val mainViewHeight = this@MPAddCustomerNoteDialogView.layoutParams.height

        // vwTopBar
        vwTopBar!!.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, mainViewWidth, vwTopBar!!.requiredHeight))
        vwTopBar!!.setFrameOfView()

        // ScrollView
        scrollView!!.setLayoutParams(MPUtility.getConstraintLayoutParam(0, vwTopBar!!.requiredHeight, mainViewWidth, mainViewHeight - vwTopBar!!.requiredHeight))
        // contentView starts out exactly as tall as the scroll viewport. fillViewport keeps it at
        // least that tall.
        contentView!!.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, mainViewWidth, (mainViewHeight - vwTopBar!!.requiredHeight)))

        var kMediumPadding: Int = MPUtility.kDefaultMediumPadding()
        // This is the width left for every form row after a medium margin on each side. For
        // example, 400 − 2 × 16 = 368.
        val cbCustomWidth = mainViewWidth - (MPUtility.kDefaultMediumPadding() * 2)
        val cbCustomHeight = customSizeDimens(R.dimen._50sdp).toInt()

        // Title
        txtTitle!!.measure(0, 0)
        txtTitle!!.invalidate()
        txtTitle!!.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), kMediumPadding, cbCustomWidth, txtTitle!!.measuredHeight))
        txtTitle!!.setFrameOfView()
        kMediumPadding += (txtTitle!!.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

        // Description
        txtDescription!!.measure(0, 0)
        txtDescription!!.invalidate()
        // The description's height is fixed at cbCustomHeight instead of its measured height, so
        // the box keeps the same size whatever its contents.
        txtDescription!!.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), kMediumPadding, cbCustomWidth, cbCustomHeight))
        kMediumPadding += (cbCustomHeight + MPUtility.kDefaultInternalSmallPadding())

        // CbCustomerLookUp
        cbCustomerLookUp!!.measure(0, 0)
        cbCustomerLookUp!!.invalidate()
        cbCustomerLookUp!!.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), kMediumPadding, mainViewWidth - (MPUtility.kDefaultMediumPadding() * 2), cbCustomerLookUp!!.measuredHeight))
        cbCustomerLookUp!!.setFrameOfView()
        kMediumPadding += (cbCustomerLookUp!!.measuredHeight + MPUtility.kDefaultInternalSmallPadding())


        // Print On Receipt
        cbPrintReceipt!!.measure(0, 0)
        cbPrintReceipt!!.invalidate()
        cbPrintReceipt!!.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), kMediumPadding, mainViewWidth - (MPUtility.kDefaultMediumPadding() * 2), cbPrintReceipt!!.measuredHeight))
        cbPrintReceipt!!.setFrameOfView()
        kMediumPadding += (cbPrintReceipt!!.measuredHeight + MPUtility.kDefaultInternalSmallPadding())


        // Add To Order
        cbAddOrder!!.measure(0, 0)
        cbAddOrder!!.invalidate()
        cbAddOrder!!.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), kMediumPadding, mainViewWidth - (MPUtility.kDefaultMediumPadding() * 2), cbAddOrder!!.measuredHeight))
        // The last row does not advance the offset, because nothing is placed after it.
        cbAddOrder!!.setFrameOfView()

    }


    //    ──────────────────────────────────────────────────────────────────────────────
//    ──────────────────────────────────────────────────────────────── I ──────────
//    :::::: V A L I D A T I O N   M E T H O D S : :  :   :    :     :        :
//    ──────────────────────────────────────────────────────────────────────────────
//
    fun validateFields() {
        if (txtTitle!!.text.isEmpty()) {
            txtTitle!!.getTextInputLayout().error = localizedString(R.string.please_enter_title_of_note)
            txtTitle!!.getTextInputLayout().requestFocus()
            return
        } else {
            txtTitle!!.getTextInputLayout().error = null
        }

        // When the description is empty, the message is set on the title's input layout, and focus
        // is requested there as well.
        if (txtDescription!!.text.isNullOrEmpty()) {
            txtTitle!!.getTextInputLayout().error = localizedString(R.string.please_enter_desc_of_note)
            txtTitle!!.getTextInputLayout().requestFocus()
            return
        } else {
            txtTitle!!.getTextInputLayout().error = null
        }

        // The listener's arguments run in this order: add-to-order, print-on-receipt,
        // customer-lookup flags, then title and description.
        listeners.onAddCustomerNote(cbAddOrder!!.isChecked(),cbPrintReceipt!!.isChecked(), cbCustomerLookUp!!.isChecked(), txtTitle!!.text,txtDescription!!.text.toString())
    }

    //region ************************************ Notes ************************************
    //    ──────────────────────────────────────────────────────────────────────────────
//    ──────────────────────────────────────────────────────────────── I ──────────
//    :::::: N O T E S   M E T H O D S : :  :   :    :     :        :
//    ──────────────────────────────────────────────────────────────────────────────
//
    fun updateCustomerNoteUI(cbCustomerNote: CBCustomerNote?) {
        if (cbCustomerNote!= null) {

            // TopBar Title & Button Title
            vwTopBar!!.setTitleForHeader(localizedString(R.string.edit_note), localizedString(R.string.update))

            // Show Data In Widgets
            txtTitle!!.setText(cbCustomerNote.title)
            txtDescription!!.setText(cbCustomerNote.description)
            // Each flag is compared with 1, and only a match sets its checkmark. Any other value
            // leaves the checkmark in its current state rather than clearing it.
            if (cbCustomerNote.isForPrint==1){
                cbPrintReceipt!!.setCheckmarkState(true)
            }
            if (cbCustomerNote.addToOrder==1){
                cbAddOrder!!.setCheckmarkState(true)
            }
            if (cbCustomerNote.isLookup==1){
                cbCustomerLookUp!!.setCheckmarkState(true)
            }
            // Layout runs again after the widgets are filled. This call has the same layoutParams
            // precondition as any other call to setFrameOfActivityView.
            setFrameOfActivityView()
        }
    }
    //endregion
}
