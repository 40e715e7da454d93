/*
 * Customer management panel that keeps a tab bar pinned to the bottom and shows at most one
 * content view above it at a time. The panel is the CustomerListener for the bar, the detail view
 * and the notes view, so their tab clicks and refresh events come back here. A tab click goes to
 * onCustomerTabClicked, which picks a load method. That method removes every content view, adds
 * the chosen one, lays it out, then passes it customer data. The shared fields currentCustomer and
 * cbCustomer hold the selected customer, are replaced by selection and refresh callbacks, and are
 * pushed into whichever content view is attached.
 */
package com.torsabex.quanticpos.views.customers

import android.content.Context

import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCustomerManageTab
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.views.customers.deposit.MPCustomerDepositListView
import com.torsabex.quanticpos.views.customers.detail.MPCustomerDetailFragmentView
import com.torsabex.quanticpos.views.customers.notes.MPCustomerNotesView
import com.torsabex.quanticpos.views.customers.orders.MPCustomerPendingOrderView
import com.torsabex.quanticpos.views.customers.orders.MPCustomerPreviousOrderView
import com.torsabex.quanticpos.views.customers.savedcards.MPCustomerMSavedCardView

class MPCustomerManageView(private val ctx: Context, private val listener: CustomerListener) : MPBaseView(ctx), CustomerListener {

    /**
     * Customer model used for IDs in the load methods; null until a customer is selected or a
     * detail view is loaded.
     */
    private var currentCustomer: MPCustomerDM? = null
    /**
     * Record from MPCustomerManager; may stay null when the manager has none for the ID, which
     * blocks updateCustomerInViews from touching any view.
     */
    private var cbCustomer : CBCustomer? = null

    /**
     * Added in init and never removed; the six content views below are built once and re-added as
     * tabs change.
     */
    private val vwBottomBar : MPManageCustomerBottomBar = MPManageCustomerBottomBar(context,this)
    private val vwDetailView : MPCustomerDetailFragmentView = MPCustomerDetailFragmentView(context, this)
    private val vwNotesView : MPCustomerNotesView = MPCustomerNotesView(context, this)
    private val vwPendingOrderView : MPCustomerPendingOrderView = MPCustomerPendingOrderView(context)
    private val vwSavedCardNumView : MPCustomerMSavedCardView = MPCustomerMSavedCardView(context)
    private val vwPreviousOrderView : MPCustomerPreviousOrderView = MPCustomerPreviousOrderView(context)
    private val vwDepositView : MPCustomerDepositListView = MPCustomerDepositListView(context)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        this.addView(vwBottomBar)
    }

    /**
     * Reads size from this view's own layoutParams, so the parent must set them before calling.
     * Example: height 800, bar requiredHeight 60, padding 8 gives bottomBarHeight 76 and
     * topHeightToFill 724, so the bar sits at y 724 and content fills 0 to 724.
     */
    fun setFrameOfActivityView() {
        val parentWidth = layoutParams.width
        val parentHeight = layoutParams.height
        val bottomBarHeight = vwBottomBar.requiredHeight + (MPUtility.kDefaultExtraSmallMediumPadding() *2)
        val topHeightToFill = parentHeight - bottomBarHeight
        vwBottomBar.layoutParams = MPUtility.getConstraintLayoutParam(0,topHeightToFill,parentWidth,bottomBarHeight)
        vwBottomBar.setFrameOfActivityView()

        // indexOfChild returns -1 for a view that is not attached, so only the currently shown
        // content view gets a frame.
        val i = this.indexOfChild(vwDetailView)
        if (i != -1) {
            vwDetailView.layoutParams = MPUtility.getConstraintLayoutParam(0,0,parentWidth,topHeightToFill)
            vwDetailView.setFrameOfActivityView()
        }

        if (this.indexOfChild(vwNotesView) != -1) {
            vwNotesView.layoutParams = MPUtility.getConstraintLayoutParam(0,0,parentWidth,topHeightToFill)
            vwNotesView.setFrameOfActivityView()
        }

        if (this.indexOfChild(vwPendingOrderView) != -1) {
            vwPendingOrderView.layoutParams = MPUtility.getConstraintLayoutParam(0,0,parentWidth,topHeightToFill)
            vwPendingOrderView.setFrameOfActivityView()
        }

        if (this.indexOfChild(vwSavedCardNumView) != -1) {
            vwSavedCardNumView.layoutParams = MPUtility.getConstraintLayoutParam(0,0,parentWidth,topHeightToFill)
            vwSavedCardNumView.setFrameOfActivityView()
        }

        if (this.indexOfChild(vwPreviousOrderView) != -1) {
            vwPreviousOrderView.layoutParams = MPUtility.getConstraintLayoutParam(0,0,parentWidth,topHeightToFill)
            vwPreviousOrderView.setFrameOfActivityView()
        }

        if (this.indexOfChild(vwDepositView) != -1) {
            vwDepositView.layoutParams = MPUtility.getConstraintLayoutParam(0,0,parentWidth,topHeightToFill)
            vwDepositView.setFrameOfActivityView()
        }

    }

    override fun onCustomerSelect(customerDM: MPCustomerDM) {
        currentCustomer = customerDM
        // When the manager returns a CBCustomer, both fields are replaced from it. Otherwise the
        // passed customerDM is kept and cbCustomer is cleared, so no earlier customer's record stays.
        val detail = MPCustomerManager.getCustomerDetailForView(currentCustomer?.customerID ?: "")
        // Only the second item of the pair is used here; the first is ignored.
        val second = detail.second
        cbCustomer = second
        if (second != null) {
            currentCustomer = MPCustomerManager.createCustomerDM(second)
        }
        updateCustomerInViews()
    }

    /**
     * Pushes the current customer into the attached content view only, and only when both
     * cbCustomer and currentCustomer are non-null. The ID comes from cbCustomer here, while the
     * load methods take it from currentCustomer.
     */
    private fun updateCustomerInViews() {
        var i = this.indexOfChild(vwDetailView)
        val customer = cbCustomer
        if (i != -1 && customer != null) {
            val currentCustomer = this.currentCustomer
            if (currentCustomer != null) {
                vwDetailView.updateDataForUi(currentCustomer, customer)
            }
        }

        i = this.indexOfChild(vwNotesView)
        if (i != -1) {
            val currentCustomer = this.currentCustomer
            val cbCustomer = this.cbCustomer
            if (cbCustomer != null) {
                if (currentCustomer != null) {
                    this.vwNotesView.setCustomerID(cbCustomer.customerID ?: "")
                }
            }
        }

        i = this.indexOfChild(vwPendingOrderView)
        if (i != -1) {
            val currentCustomer = this.currentCustomer
            val cbCustomer = this.cbCustomer
            if (cbCustomer != null) {
                if (currentCustomer != null) {
                    this.vwPendingOrderView.setCustomerID(cbCustomer.customerID ?: "")
                }
            }
        }

        i = this.indexOfChild(vwSavedCardNumView)
        if (i != -1) {
            val currentCustomer = this.currentCustomer
            val cbCustomer = this.cbCustomer
            if (cbCustomer != null) {
                if (currentCustomer != null) {
                    this.vwSavedCardNumView.setCustomerID(cbCustomer.customerID ?: "")
                }
            }
        }

        i = this.indexOfChild(vwPreviousOrderView)
        if (i != -1) {
            val currentCustomer = this.currentCustomer
            val cbCustomer = this.cbCustomer
            if (cbCustomer != null) {
                if (currentCustomer != null) {
                    this.vwPreviousOrderView.setCustomerID(cbCustomer.customerID ?: "")
                }
            }
        }

        i = this.indexOfChild(vwDepositView)
        if (i != -1) {
            val currentCustomer = this.currentCustomer
            val cbCustomer = this.cbCustomer
            if (cbCustomer != null) {
                if (currentCustomer != null) {
                    this.vwDepositView.setCustomerID(cbCustomer.customerID ?: "")
                }
            }
        }

    }

    /**
     * Public entry that sets both fields before showing details. Must add the view before
     * setFrameOfActivityView, since that method only lays out attached children. cbCustomer may be
     * null here, unlike the detail update in updateCustomerInViews.
     */
    fun loadDetailView(currentCustomer: MPCustomerDM, cbCustomer: CBCustomer?) {
        this.currentCustomer = currentCustomer
        this.cbCustomer = cbCustomer
        this.removeAllTopView()
        this.addView(this.vwDetailView)
        this.setFrameOfActivityView()
        this.vwDetailView.updateDataForUi(currentCustomer, cbCustomer)
    }

    /**
     * Same swap-then-layout-then-set-ID order as loadDetailView; with no customer selected the
     * view is given an empty ID.
     */
    private fun loadNotesView() {
        this.removeAllTopView()
        this.addView(this.vwNotesView)
        this.setFrameOfActivityView()
        this.vwNotesView.setCustomerID(this.currentCustomer?.customerID ?: "")
    }

    private fun loadPendingOrderView() {
        this.removeAllTopView()
        this.addView(this.vwPendingOrderView)
        this.setFrameOfActivityView()
        this.vwPendingOrderView.setCustomerID(this.currentCustomer?.customerID ?: "")
    }
    private fun loadSavedCardNumView() {
        this.removeAllTopView()
        this.addView(this.vwSavedCardNumView)
        this.setFrameOfActivityView()
        this.vwSavedCardNumView.setCustomerID(this.currentCustomer?.customerID ?: "")
    }
    private fun loadPreviousOrderView() {
        this.removeAllTopView()
        this.addView(this.vwPreviousOrderView)
        this.setFrameOfActivityView()
        this.vwPreviousOrderView.setCustomerID(this.currentCustomer?.customerID ?: "")
    }
    private fun loadDepositView() {
        this.removeAllTopView()
        this.addView(this.vwDepositView)
        this.setFrameOfActivityView()
        this.vwDepositView.setCustomerID(this.currentCustomer?.customerID ?: "")
    }

    /**
     * Removes all six content views; removing one that is not a child does nothing. The bottom bar
     * stays attached.
     */
    private fun removeAllTopView() {
        this.removeView(this.vwDetailView)
        this.removeView(this.vwNotesView)
        this.removeView(this.vwPendingOrderView)
        this.removeView(this.vwSavedCardNumView)
        this.removeView(this.vwPreviousOrderView)
        this.removeView(this.vwDepositView)
    }

    /**
     * Only Details needs a selected customer; the other tabs load even with none, passing an empty
     * ID. SavedOrders opens the saved card view.
     */
    override fun onCustomerTabClicked(tab: MPCustomerManageTab) {
        when (tab) {

            MPCustomerManageTab.Details ->  {
                val currentCustomer = this.currentCustomer
                if (currentCustomer != null) {
                    loadDetailView(currentCustomer, cbCustomer)
                }
            }
            MPCustomerManageTab.Notes -> loadNotesView()
            MPCustomerManageTab.PendingOrders -> loadPendingOrderView()
            MPCustomerManageTab.PreviousOrders -> loadPreviousOrderView()
            MPCustomerManageTab.SavedOrders -> loadSavedCardNumView()
            MPCustomerManageTab.Deposit -> loadDepositView()
        }
    }

    /**
     * Reloads both fields from the manager when a customer ID is known, but does not push them
     * into the attached view. It always forwards the refresh to the outer listener, even with no
     * customer.
     */
    override fun onRefreshCustomer() {
        val custID = this.currentCustomer?.customerID
        if (custID != null) {
            val detail = MPCustomerManager.getCustomerDetailForView(custID)
            this.currentCustomer = detail.first
            cbCustomer = detail.second
        }
        listener.onRefreshCustomer()
    }

    /**
     * Takes the refreshed pair as given, updates the attached view, then forwards the same pair to
     * the outer listener.
     */
    override fun onRefreshSingleCustomer(customerDM: MPCustomerDM, cbCustomer: CBCustomer) {
        currentCustomer = customerDM
        this.cbCustomer = cbCustomer
        updateCustomerInViews()
        listener.onRefreshSingleCustomer(customerDM, cbCustomer)
    }

}
