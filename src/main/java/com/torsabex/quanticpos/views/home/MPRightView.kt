/*
 * Hosts the right-hand panel as a stack of full-size screens: the catalogue sits at the bottom of
 * vwStackArray, and the pay, hold/send and item-level edit screens are built on demand, pushed on
 * top and shown. Closing a screen goes through loadLastView, which pops the top entry and
 * re-attaches the one beneath it; resetCatalogView drops everything back to the catalogue alone.
 * Each push and pop ends with setFrameOfActivityView, which sizes every visible screen to this
 * view's own layout params. The hold/send screen turns on check selection in MPAddOrderManager,
 * and closing it or the common dialog clears that state again.
 */
package com.torsabex.quanticpos.views.home

import android.content.Context
import android.view.View
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.itemlevel.MPItemLevelDialogView
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import com.torsabex.quanticpos.views.catalogue.items.MPCatalogueView
import com.torsabex.quanticpos.views.catalogue.modifier.MPSmallModifierListView
import com.torsabex.quanticpos.views.holdsend.MPHoldSendScreenTopBar
import com.torsabex.quanticpos.views.holdsend.MPHoldSendScreenView
import com.torsabex.quanticpos.views.pay.MPPayScreenNumPadView
import com.torsabex.quanticpos.views.pay.MPPayScreenTopBar
import com.torsabex.quanticpos.views.pay.MPPayScreenView

class MPRightView(private val ctx: Context) : MPBaseView(ctx), CatalogueListener,
    MPPayScreenTopBar.MPCommonTopBarDialogListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    MPHoldSendScreenTopBar.MPCommonTopBarDialogListener {

    /**
     * Created once and never replaced; it stays the bottom stack entry and gets this view as its
     * CatalogueListener.
     */
    val catalogView = MPCatalogueView(ctx, this)
    /**
     * Each of these screens is built lazily when first shown and set back to null when popped or
     * reset, so the next show call builds a new instance.
     */
    private var payScreen: MPPayScreenView? = null
    private var holdandSendScreen: MPHoldSendScreenView? = null
    private var itemLevelEditView: MPItemLevelDialogView? = null
    /**
     * Navigation stack, bottom first; the last entry is the screen currently attached and shown,
     * and loadLastView never pops the last remaining entry.
     */
    private val vwStackArray = ArrayList<View>()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(catalogView)
        vwStackArray.add(catalogView)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.offWhiteColor2)
    }

    //region setFrameOfActivityView

    fun setFrameOfActivityView() {
        // Reads this view's own layoutParams, so it must run only after they are assigned; with
        // w=1024 and h=700, every visible screen gets a 1024x700 frame at 0,0.
        val w: Int = this.layoutParams.width
        val h: Int = this.layoutParams.height

        // These checks test the visibility flag, not attachment, so a screen detached by
        // removeAllViews but never hidden is still resized.
        if (catalogView.visibility == VISIBLE) {
            catalogView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, h)
            catalogView.setFrameOfActivityView()
            catalogView.refreshCategory()
        }
        if (payScreen?.visibility == VISIBLE) {
            payScreen?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, h)
            payScreen?.setFrameOfActivityView()
            payScreen?.refreshPayScreen()
        }
        if (holdandSendScreen?.visibility == VISIBLE) {
            holdandSendScreen?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, h)
            holdandSendScreen?.setFrameOfActivityView()
        }

        if (itemLevelEditView?.visibility == VISIBLE) {
            itemLevelEditView?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, h)
            itemLevelEditView?.setFrameOfActivityView()
        }
    }
    //endregion

    fun refreshCatalogNPayScreen() {
        payScreen?.refreshPayScreen()
        catalogView.refreshCategory()
    }

    //region Pay screen

    fun hidePayScreen() {
        if (payScreen?.visibility == VISIBLE) {
            // Detaching every child first means loadLastView re-adds only the entry that ends up
            // on top.
            removeAllViews()
            payScreen?.let { hide(it) }
            // The pay screen is the top entry here, so loadLastView pops it, clears payScreen and
            // shows the screen beneath.
            loadLastView()
            payScreen = null
        }
    }

    fun hideHoldandSendScreen() {
        if (holdandSendScreen?.visibility == VISIBLE) {
            // Time selection and check-selection state are reset before detaching, so the cart and
            // a reopened hold/send screen start with no prior selection.
            holdandSendScreen?.selectionTime = -1
            holdandSendScreen?.customDateTimeMillis = 0.0
            MPAddOrderManager.dictChecked.clear()
            MPAddOrderManager.isCheckEnable = false
            MPAddOrderManager.refreshCartUI()
            removeAllViews()
            holdandSendScreen?.let { hide(it) }
            // loadLastView pops the hold/send screen while it is still the top of the stack and
            // shows whatever was beneath it.
            loadLastView()
            // Also drops any hold/send entry left lower in the stack, for example when the edit
            // view was on top and loadLastView popped that instead.
            vwStackArray.removeAll { it is MPHoldSendScreenView }
            holdandSendScreen = null
        }
    }

    // Pops the top view off the stack (keeping at least one) and shows the one beneath it
    private fun loadLastView() {
        // With [catalogue, pay], the pay screen is hidden and popped, payScreen is cleared, and
        // the catalogue is re-added, shown and reframed; with only [catalogue], nothing is popped
        // and the catalogue is hidden and then shown again.
        val vLast = vwStackArray.lastOrNull()
        if (vLast != null) {
            removeAllViews()
            hide(vLast)

            if (vwStackArray.size > 1) {
                // The matching field is nulled with the pop so the next show call builds a fresh
                // screen rather than reusing the popped one.
                if (vwStackArray.lastOrNull() is MPPayScreenView) {
                    vwStackArray.removeAt(vwStackArray.size - 1)
                    payScreen = null
                } else if (vwStackArray.lastOrNull() is MPHoldSendScreenView) {
                    vwStackArray.removeAt(vwStackArray.size - 1)
                    holdandSendScreen = null
                } else if (vwStackArray.lastOrNull() is MPItemLevelDialogView) {
                    vwStackArray.removeAt(vwStackArray.size - 1)
                    itemLevelEditView = null
                } else {
                    vwStackArray.removeAt(vwStackArray.size - 1)
                }
            }

            vwStackArray.lastOrNull()?.let {
                addView(it)
                show(it)
                setFrameOfActivityView()
            }
        }
    }

    fun showPayScreen() {
        // Opening payment closes hold/send first, which also switches check selection off so the
        // check below can pass.
        if (holdandSendScreen?.visibility == VISIBLE) {
            hideHoldandSendScreen()
        }

        // Already shown: return before a second stack entry is pushed.
        if (payScreen?.visibility == VISIBLE) {
            return
        }
        catalogView.resetCatalogView()

        // Nothing happens while check selection is on; with an empty cart the user gets a toast
        // asking for an order instead.
        if (!MPAddOrderManager.isCheckEnable) {
            if (!MPAddOrderManager.isCartEmpty) {
                if (payScreen == null) {
                    payScreen = MPPayScreenView(ctx, this)
                }

                // addView throws if the view already has a parent, so it is removed first; unlike
                // the other show methods, the current children stay attached underneath.
                removeView(payScreen)
                addView(payScreen)
                vwStackArray.add(payScreen!!)
                payScreen?.let { show(it) }

                setFrameOfActivityView()
            } else {
                QMessage.showToast(localizedString(R.string.please_place_an_order_first))
            }
        }
    }
    //endregion

    //region Send/Hold check

    fun showHoldandSendScreen() {
        // A closed check (isClosed == 1) can't be held or sent, and an already visible screen
        // isn't pushed twice.
        if (MPAddOrderManager.currentCheck?.isClosed == 1) {
            return
        }
        if (holdandSendScreen?.visibility == VISIBLE) {
            return
        }
        catalogView.resetCatalogView()
        if (holdandSendScreen == null) {
            holdandSendScreen = MPHoldSendScreenView(ctx, this)
        }
        removeAllViews()
        removeView(holdandSendScreen)
        addView(holdandSendScreen)
        vwStackArray.add(holdandSendScreen!!)
        holdandSendScreen?.let { show(it) }
        setFrameOfActivityView()
        // Check selection stays on until hideHoldandSendScreen or onCloseDialog clears it, and
        // showPayScreen does nothing while it is on.
        MPAddOrderManager.isCheckEnable = true
        MPAddOrderManager.refreshCartUI()
    }
    //endregion

    //region Edit mode

    override fun onEditClicked(isEditModeEnabled: Boolean) {
        // Works as a toggle and ignores isEditModeEnabled: a visible edit view is closed, a closed
        // check opens nothing, and otherwise the edit view is pushed.
        if (MPAddOrderManager.currentCheck?.isClosed == 1 || itemLevelEditView?.visibility == VISIBLE) {
            if (itemLevelEditView?.visibility == VISIBLE) {
                // Pushing the edit view only detaches the hold/send screen with removeAllViews and
                // never hides it, so it can still test visible; hideHoldandSendScreen then pops
                // the edit view through loadLastView and also clears check selection.
                if (holdandSendScreen?.visibility == VISIBLE) {
                    hideHoldandSendScreen()
                } else {
                    loadLastView()
                }
            }
            return
        } else {
            catalogView.resetCatalogView()
            if (itemLevelEditView == null) {
                itemLevelEditView = MPItemLevelDialogView(ctx, this, this)
            }
            removeAllViews()
            removeView(itemLevelEditView)
            addView(itemLevelEditView)
            vwStackArray.add(itemLevelEditView!!)
            itemLevelEditView?.let { show(it) }
            setFrameOfActivityView()
            MPAddOrderManager.refreshCartUI()
        }
    }
    //endregion

    //region Common events

    fun resetCatalogView() {
        // Rebuilds the stack as the catalogue alone, then hides and forgets every other screen, so
        // each is rebuilt on its next show.
        removeAllViews()
        addView(catalogView)
        vwStackArray.clear()
        vwStackArray.add(catalogView)
        show(catalogView)
        payScreen?.let { hide(it) }
        removeView(payScreen)
        vwStackArray.removeAll { it is MPPayScreenView }
        payScreen = null
        vwStackArray.removeAll { it is MPHoldSendScreenView }
        holdandSendScreen?.let { hide(it) }
        holdandSendScreen = null
        vwStackArray.removeAll { it is MPItemLevelDialogView }
        itemLevelEditView?.let { hide(it) }
        itemLevelEditView = null
        setFrameOfActivityView()
        catalogView.refreshCategory()
    }

    fun refreshData(){
        // Refreshes only while the pay screen is visible; a hidden or missing pay screen is
        // skipped.
        if (payScreen?.visibility == VISIBLE) {
            payScreen?.refreshPayScreen()
        }
    }
    //endregion

    //region Screen accessors
    fun refreshProductScreen() {
        if (catalogView.visibility == VISIBLE) {
            catalogView.refreshFromCart()
        }
    }

    /**
     * Modifier windows live inside the catalogue view, so these calls go to it whatever screen is
     * on top.
     */
    fun showModifierWindow(model: MPAddItemModel, listener: CatalogueListener) {
        catalogView.showModifierWindow(model, listener)
    }

    fun hideModifierWindow() {
        catalogView.onCloseModifierView()
    }

    fun getModifierWindow(): MPSmallModifierListView? {
        return catalogView.getModifierWindow()
    }

    fun refreshPayScreenTenderedAmount() {
        if (payScreen?.visibility == VISIBLE) {
            payScreen?.refreshPayScreenTenderedAmount()
        }
    }

    /**
     * These pay-screen getters forward only while the pay screen is visible and otherwise return
     * null, 0 or 0.0.
     */
    fun getPayScreenNumPadView(): MPPayScreenNumPadView? {
        return if (payScreen?.visibility == VISIBLE) {
            payScreen?.getPayScreenView()
        } else {
            null
        }
    }

    fun getPayScreenView(): MPPayScreenView? {
        return if (payScreen?.visibility == VISIBLE) {
            payScreen
        } else {
            null
        }
    }

    fun getPayScreenSplitedCount(): Int {
        return if (payScreen?.visibility == VISIBLE) {
            payScreen?.getPayScreenSplitedCount() ?: 0
        } else {
            0
        }
    }

    fun getPayScreenSplitDevidentCount(): Int {
        return if (payScreen?.visibility == VISIBLE) {
            payScreen?.getPayScreenSplitDevidentCount() ?: 0
        } else {
            0
        }
    }

    fun updateTenderedAmountOnTopBar() {
        if (payScreen?.visibility == VISIBLE) {
            payScreen?.updateTenderedAmountOnTopBar()
        }
    }

    fun getPayScreenTopViewAmount(): Double {
        return if (payScreen?.visibility == VISIBLE) {
            payScreen?.getPayScreenTopViewAmount() ?: 0.0
        } else {
            0.0
        }
    }

    fun getChangeAmount(): Double {
        return if (payScreen?.visibility == VISIBLE) {
            payScreen?.getChangeAmount() ?: 0.0
        } else {
            0.0
        }
    }

    fun clearTopQty() {
        catalogView.clearTopQty()
    }
    //endregion

    //region PayScreenTopBar dialog events
    override fun onPayScreenClose() {
        // Pops the pay screen first, then asks MPPaymentHelper2 to show its pending-transaction
        // alert for the current order and check.
        loadLastView()
        MPPaymentHelper2.showPendingTransactionAlert(
            MPAddOrderManager.currentOrder,
            MPAddOrderManager.currentCheckID ?: "",
            null
        )
    }
    //endregion

    //region CommonDialog top bar event
    override fun onCloseDialog() {
        // Same check-selection reset as hideHoldandSendScreen, but the hold/send time selection is
        // left as is and only the top entry is popped.
        MPAddOrderManager.dictChecked.clear()
        MPAddOrderManager.isCheckEnable = false
        MPAddOrderManager.refreshCartUI()
        loadLastView()
    }
    //endregion

    /** The edit view's Move item: the order's lines are moved between checks in the split dialog. */
    override fun onSplitCheckPopup() = MPDialogManager.showSplitDialog(null, ctx)

    //region HoldSendScreen event
    override fun onHoldSendScreenClose() {
        hideHoldandSendScreen()
    }
    //endregion

    //region Custom lifecycle
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // References and the stack are dropped and the catalogue's onDestroyView runs, so if this
        // view is attached again it has no children until resetCatalogView re-adds the catalogue.
        payScreen = null
        holdandSendScreen = null
        itemLevelEditView = null
        catalogView.onDestroyView()
        vwStackArray.clear()
        removeAllViews()
    }
    //endregion

}
