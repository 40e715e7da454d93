/*
 * Shows a full-screen dialog that hosts MPEditCustomerDialogView for adding a new customer or
 * editing an existing one. onCreate builds a transparent frame, sizes and centres the content
 * view, loads the customer's saved addresses on the main thread 100 ms later, and registers a
 * keyboard listener that resizes the form's scroll view. The dialog handles the view's save and
 * close actions. onAddEditCustomer receives the entered data, creates or updates the customer,
 * closes the dialog and then hands the result to listener.
 */
package com.torsabex.quanticpos.dialogs.customer.editcustomer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.dialogs.customer.editcustomer.MPEditCustomerDialogView.MPCustomerAddDM
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getPhoneHeight
import com.torsabex.quanticpos.helpers.getPhoneWidth
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPEditCustomerDialog(
    context: Context,
    private var cbCustomer: CBCustomer?,
    private val listener: (CBCustomer?) -> Unit
) : MPBaseDialog(context), MPCommonTopBarDialogListener, CustomerListener,
    AddressListener {
    private val ctx: Context = context

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPEditCustomerDialogView
    private var isEdit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.setLayout(getPhoneWidth(), getPhoneHeight())

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPEditCustomerDialogView(ctx, this, this)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)

        mainLayout.addView(contentView)

        setFrameOfView()

        Handler(Looper.getMainLooper()).postDelayed({
            getAddress()
        }, 100)

        observeKeyboard()
    }

    private fun setFrameOfView() {
        // The content takes 75% of the frame's measured width, so a 1000 px frame gives a 750 px
        // dialog.
        val width = (mainLayout.measuredWidth * 0.75f).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        // The top margin is set after the view lays out its children, on the same layout params
        // object.
        contentView.setFrameOfActivityView()
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()
    }

    override fun onAddEditCustomer(addCustomerDM: MPCustomerAddDM) {
        // With no customer a new one is created; otherwise the existing one is updated and then
        // read back from the database by ID, using an empty ID if it is null.
        this.cbCustomer =
            if (this.cbCustomer == null) {
                MPCustomerManager.createNewCustomer(addCustomerDM)
            } else {
                MPCustomerManager.updateCustomer(this.cbCustomer!!, addCustomerDM)
                CouchbaseDBHelper.getCustomerIfSaved(this.cbCustomer?.customerID ?: "")
            }

        // The dialog is dismissed before the listener receives the customer.
        onCloseDialog()
        listener.invoke(this.cbCustomer)
    }

    private fun getAddress() {
        // This runs only when a customer was passed in. Each stored address for the current
        // location is added to the form, and then the customer's fields are filled in.
        this.cbCustomer?.also { customer ->
            customer.addressList?.let {
                if (it.isNotEmpty()) {
                    isEdit = true
                    CouchbaseDBHelper.getAddressByAddressIDArray(it, MPLocationManager.locationID).forEach { address ->
                        contentView.addNewAddress(MPCustomerManager.getAddressModel(address))
                    }
                }
            }
            contentView.updateCustomerUI(customer)
        }
    }

    private fun observeKeyboard() {
        // The height is computed once, when the listener is registered, and is reused each time
        // the keyboard hides.
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        // Resize the scroll view so its content stays above the soft keyboard
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) {
            val layoutParams = contentView.scrollView.layoutParams

            // A true value means the keyboard is showing, so the scroll view shrinks to the space
            // above it. Otherwise the scroll view gets the dialog height minus the top bar.
            if (it) {
                layoutParams.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = layoutParams
            } else {
                layoutParams.height = height - MPUtility.screenTopBarHeight
                contentView.scrollView.layoutParams = layoutParams
            }
        }
    }

    /**
     * Saving only asks the view to validate its fields.
     */
    override fun onSaveClicked() {
        contentView.validateFields()
    }

    override fun onCloseDialog() {
        dismiss()
        // The keyboard listener is removed on every close, including after a save.
        KeyboardVisibilityEvent.unregisterListener()
    }
}
