/*
 * Shows a takeout-order dialog whose MPTakeoutDialogView sits centered in a transparent frame
 * layout, and acts as that view's listener. A passed-in model is flagged as an edit and loaded
 * into the view before the view refreshes. Creating the order dismisses the dialog and forwards
 * the customer and model to the outer listener. Reordering re-reads the order from Couchbase and
 * opens a reorder dialog. Its result becomes the current order, stamped with this service area and
 * the view's takeout date/time, and then a new order is started.
 */
package com.torsabex.quanticpos.dialogs.takeout

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.customer.reorder.MPReorderDialogView
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea

/**
 * Takeout Order Dialog
 */

class MPTakeoutDialog(private val dm: MPServiceAreaSelectedModel?, private val serviceArea: CBServiceArea, private val ctx: Context, private val listener: ShipListener) : MPBaseDialog(ctx), ShipListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    /**
     * Assigned in onCreate, so any listener callback or setFrameOfView call needs onCreate to have
     * run first.
     */
    private lateinit var mContentView: MPTakeoutDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //create main layout
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        //create content view
        mContentView = MPTakeoutDialogView(ctx, serviceArea, this, this)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        //set main layout as content of dialog
        setContentView(mainLayout)

        //attach content view to main layout
        mainLayout.addView(mContentView)

        //set frame of view - call this after you set contentview of superview
        setFrameOfView()

        // A non-null model means an existing takeout is being edited; fromEdit is set on the
        // caller's own model object.
        dm?.let {dm->
            dm.fromEdit = true
            this@MPTakeoutDialog.mContentView.setCurrentModel(dm)
            this@MPTakeoutDialog.mContentView.enableDisableFields(true)

        }
        // Runs in both cases, after any model has been loaded, so the view shows the edited data
        // or its defaults.
        mContentView.refreshDataFromModel()

    }

    override fun onCloseDialog() {
        this.dismiss()
    }

    override fun onCreateTakeoutOrder(cbCustomer:CBCustomer?, currentModel: MPServiceAreaSelectedModel) {
        // The dialog closes before the outer listener acts on the new order.
        dismiss()
        listener.onCreateTakeoutOrder(cbCustomer, currentModel)
    }

    override fun clickToPreviousOrderReorderButton(order: CBOrder?) {
        // A null order, or one no longer found by orderID and locationID, opens no reorder window.
        order?.let { cbOrder ->
            CouchbaseDBHelper.getOrderByOrderID(cbOrder.orderID, cbOrder.locationID)?.let{order->
                showReorderWindow(order)
            }
        }
    }

    private fun showReorderWindow(order: CBOrder) {
        MPDialogManager.showReorderDialogView(order) {reorderVDM->
            finalizeReorderFunctionality(reorderVDM)
        }
    }

    /**
     * If the reorder result has no order, only a toast is shown and the dialog stays open.
     */
    private fun finalizeReorderFunctionality(reorderVDM: MPReorderDialogView.MPReorderViewDM) {
        reorderVDM.order?.let {order->
            MPAddOrderManager.setOnlyCurrentOrder(order)
            MPAddOrderManager.startNewOrderWithExistingOrder(order)
            // These assignments come after startNewOrderWithExistingOrder, so they replace the
            // copied order's service area and delivery date; if currentOrder is null they are
            // skipped.
            MPAddOrderManager.currentOrder?.serviceAreaID = serviceArea.serviceAreaID
            MPAddOrderManager.currentOrder?.serviceAreaName = serviceArea.name
            MPAddOrderManager.currentOrder?.serviceAreaType = serviceArea.serviceAreaType
            MPAddOrderManager.currentOrder?.deliveryDate = mContentView.getTakeoutDateTime()
            // The customer lookup runs only for a non-empty ID; if no customer is found, the
            // current customer is left unchanged.
            if(!order.customerID.isNullOrEmpty()){
                CouchbaseDBHelper.getCustomerByCustomerID(order.locationID, order.customerID)?.let{customer->
                    MPOrderHelper.setCurrentCustomer(customer)
                }
            }
            MPAddOrderManager.setReorderObject(reorderVDM)
            proceedToOpenOrder(order.orderID)
        } ?:QMessage.showToast(localizedString(R.string.order_is_not_setup_properly))
    }

    private fun proceedToOpenOrder(orderID:String?){
        dismiss()
        // Dismisses first, then starts the order from the state set up in
        // finalizeReorderFunctionality.
        MPServiceAreaManager.startNewOrderFromCustomer()
    }

    private fun setFrameOfView() {
        // Width and height are the layout's measured size times fixed ratios; for example, a 1000
        // px width with a ratio of 0.8 gives 800 px.
        val viewWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog2()).toInt()
        val viewHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight)
        (mContentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (mContentView.layoutParams as FrameLayout.LayoutParams).topMargin = MPUtility.kDefaultExtraSmallPadding()
        // Called after the layout params are set, so the view lays out its children within the
        // final size.
        mContentView.setFrameOfActivityView()
    }
}
