/*
 * Shows a dialog for adding or editing a customer note. onCreate builds a common framed
 * background, adds the note view centered inside it, sizes it, and, when noteID is non-empty,
 * loads the stored note for this customer and location. cbCustomerNote is the shared state:
 * onAddCustomerNote adds a new note while it is null and updates that loaded note otherwise. After
 * either call it dismisses the dialog and tells the outer listener to refresh its notes.
 */
package com.torsabex.quanticpos.dialogs.customer.addcustomernote

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomerNote
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPAddCustomerNoteDialog(val noteID: String, val customerID: String, val ctx: Context, val listener: CustomerListener) : MPBaseDialog(ctx),
    CustomerListener, AddressListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var contentView: MPAddCustomerNoteDialogView
    private lateinit var mainLayout: FrameLayout
    /**
     * Stays null for a new note, and also if the lookup finds nothing, in which case a save adds a
     * note instead of updating.
     */
    private var cbCustomerNote: CBCustomerNote? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog passes itself as both listener arguments, so the view's callbacks come back
        // to this class.
        contentView = MPAddCustomerNoteDialogView(ctx, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()

        // An empty noteID means a new note, so nothing is loaded.
        if (noteID.isNotEmpty())
            getCustomerNote()
    }

    private fun setFrameOfView() {
        // The width is half the measured frame width; for example, a measured width of 1000 gives
        // 500.
        val width = (mainLayout.measuredWidth * 0.5f).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        val rect = MPUtility.getFrameLayoutParam(0, 0, width, height)
        contentView.layoutParams = rect
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    fun getCustomerNote() {
        // The lookup is posted 100 ms later on the main looper, so cbCustomerNote is set only
        // after onCreate has returned.
        Handler(Looper.getMainLooper()).postDelayed({
            cbCustomerNote = CouchbaseDBHelper.getCustomerNoteForNoteID(customerID, noteID, MPLocationManager.getLocationID())
            contentView.updateCustomerNoteUI(cbCustomerNote)
        }, 100)
    }

    override fun onAddCustomerNote(
        isAddToOrder: Boolean,
        printReceipt: Boolean,
        isLookup: Boolean,
        title: String,
        description: String
    ) {
        // Whether this adds or updates depends on whether a note was loaded, not on noteID.
        if (cbCustomerNote == null) MPCustomerManager.addCustomerNote(
            customerID,
            title,
            description,
            isAddToOrder,
            printReceipt,
            isLookup
        ) else MPCustomerManager.updateCustomerNote(
            title,
            description,
            isAddToOrder,
            printReceipt,
            isLookup,
            cbCustomerNote!!
        )
        dismiss()
        listener.onRefreshCustomerNotes()
    }

    /***********************************MPCommonTopBarDialogListener ****************************/
    override fun onSaveClicked() {
        contentView.validateFields()
    }

    override fun onCloseDialog() {
        // Closing only dismisses the dialog; nothing is saved and the outer listener is not
        // notified.
        dismiss()
    }

}
