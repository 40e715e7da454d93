/*
 * Builds a header bar for an order list. It shows an order count, an optional total amount, a
 * search field, a transfer-order toggle and advanced-search buttons. Child views are created and
 * styled once in init. setFrameOfActivityView then places each child at computed x/y offsets. It
 * reads this view's own layoutParams, so those must be assigned before any call. updateTotals and
 * the show/hide and toggle methods each rerun that layout. Taps are forwarded to OrderListeners
 * through listenerRef, and advanced search needs a manager PIN unless the employee setting allows
 * it.
 */
package com.torsabex.quanticpos.views.orders

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPManageOrderSearchBar(ctx: Context, listener: OrderListeners) : MPBaseView(ctx) {
    private val tvOrderCountTxt: AppCompatTextView = AppCompatTextView(ctx)
    private val tvOrderCountValue: AppCompatTextView = AppCompatTextView(ctx)
    private val tvTotalAmountTxt: AppCompatTextView = AppCompatTextView(ctx)
    private val tvTotalAmountValue: AppCompatTextView = AppCompatTextView(ctx)
    val txtSearchOrder: MPIconTextField = MPIconTextField(ctx)

    private val btnAdvanceSearch: MaterialTextView = MaterialTextView(ctx)
    private val btnRemoveAdvanceSearch: MaterialTextView = MaterialTextView(ctx)
    private val btnTransferOrder: MaterialTextView = MaterialTextView(ctx)


    private val listener: OrderListeners

    /**
     * Read once at construction, so a later change to the setting does not affect an existing bar.
     */
    private val showTotalAmount: Boolean = MPCommonFunctions.showTotalSaleAmount
    /**
     * A value of 1 lets advanced search open directly; any other value, including a missing key's
     * result, goes through the manager PIN dialog.
     */
    private val enableAdvanceSearch: Int = MPEmployeeManager.getIntValueForKey("enableAdvancedSearchOrder")

    /**
     * All click handlers call the listener through this reference rather than the field above.
     */
    private val listenerRef: WeakReference<OrderListeners> = WeakReference(listener)

    init {
        this.listener = listener
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
    }

    private fun designActivityView() {
        tvOrderCountTxt.setCustomTextSize(R.dimen._7ssp)
        tvOrderCountTxt.setTextColor(MPTheme.darkGrayColor)
        tvOrderCountTxt.typeface = MPTheme.regularFont
        tvOrderCountTxt.text = R.string.total_orders.localizedString()
        addView(tvOrderCountTxt)

        tvOrderCountValue.setCustomTextSize(R.dimen._10ssp)
        tvOrderCountValue.setTextColor(MPTheme.darkColor)
        tvOrderCountValue.typeface = MPTheme.regularFont
        tvOrderCountValue.text = "0"
        addView(tvOrderCountValue)

        tvTotalAmountTxt.setCustomTextSize(R.dimen._7ssp)
        tvTotalAmountTxt.setTextColor(MPTheme.darkGrayColor)
        tvTotalAmountTxt.typeface = MPTheme.regularFont
        tvTotalAmountTxt.text = R.string.total_amount.localizedString()
        addView(tvTotalAmountTxt)
        // Hidden amount views are skipped by the visibility check in setFrameOfActivityView, so
        // they take no horizontal space.
        if (!showTotalAmount) {
            tvTotalAmountTxt.hide()
        }

        tvTotalAmountValue.setCustomTextSize(R.dimen._10ssp)
        tvTotalAmountValue.setTextColor(MPTheme.darkColor)
        tvTotalAmountValue.typeface = MPTheme.regularFont
        // Starts at zero formatted with currency, matching the format updateTotals writes later.
        tvTotalAmountValue.text = 0.00.getAmountWithCurrency()
        addView(tvTotalAmountValue)
        if (!showTotalAmount) {
            tvTotalAmountValue.hide()
        }

        btnAdvanceSearch.setCustomTextSize(R.dimen._7ssp)
        btnAdvanceSearch.setTextColor(MPTheme.primaryColor)
        btnAdvanceSearch.typeface = MPTheme.regularFont
        btnAdvanceSearch.text = R.string.advance_search.localizedString()
        btnAdvanceSearch.setClickWithDebounce {
            btnToAdvanceSearchClicked()
        }
        addView(btnAdvanceSearch)

        btnRemoveAdvanceSearch.setCustomTextSize(R.dimen._7ssp)
        btnRemoveAdvanceSearch.setTextColor(MPTheme.primaryColor)
        btnRemoveAdvanceSearch.typeface = MPTheme.regularFont
        btnRemoveAdvanceSearch.text = R.string.remove_search.localizedString()
        btnRemoveAdvanceSearch.setOnClickListener {
            listenerRef.get()?.removeAdvanceSearch()
        }
        // Stays hidden until createRemoveAdvancedSearchBtn; the layout switches between one
        // centered button and two stacked buttons based on this visibility.
        btnRemoveAdvanceSearch.hide()
        addView(btnRemoveAdvanceSearch)

        btnTransferOrder.setCustomTextSize(R.dimen._7ssp)
        btnTransferOrder.setTextColor(MPTheme.primaryColor)
        btnTransferOrder.typeface = MPTheme.regularFont
        btnTransferOrder.text = R.string.transfer_order.localizedString()
        btnTransferOrder.setOnClickListener {
            // Toggles first, so the listener receives the new state; setTransferOrderSelected also
            // changes the label and reruns the layout.
            setTransferOrderSelected(!btnTransferOrder.isSelected)
            listenerRef.get()?.onTransferOrder(btnTransferOrder.isSelected)
        }
        addView(btnTransferOrder)

        txtSearchOrder.setPlaceholderText(R.string.search_orders.localizedString())
        txtSearchOrder.getEditText().setMaxLines(1)
        txtSearchOrder.setLeftText(R.string.icon_search.localizedString())
        txtSearchOrder.showLeftSideIconColor(MPTheme.darkGrayColor)
        txtSearchOrder.showLeftSideIcon()
        addView(txtSearchOrder)

    }


    /**
     * Lays out two small rows on the left (labels over values), then the search field and transfer
     * button, with the advanced-search buttons right-aligned. It needs pixel width and height
     * already in layoutParams.
     */
    fun setFrameOfActivityView() {
        val kWidth = layoutParams.width
        val kHeight = layoutParams.height

        val yPadding = MPUtility.kDefaultInternalSmallPadding()
        val xPadding = MPUtility.kDefaultInternalMediumPadding()

        // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural size, which is
        // then used as its fixed size.
        tvOrderCountTxt.measure(0, 0)
        var h = tvOrderCountTxt.measuredHeight
        var w = tvOrderCountTxt.measuredWidth

        tvOrderCountTxt.layoutParams = MPUtility.getConstraintLayoutParam(xPadding, yPadding, w, h)


        // The second row starts below the label: top padding + label height + extra small gap.
        var newY = yPadding + h + MPUtility.kDefaultExtraSmallPadding()
        tvOrderCountValue.measure(0, 0)
        h = tvOrderCountValue.measuredHeight
        w = tvOrderCountValue.measuredWidth

        tvOrderCountValue.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOriginByViewH(tvOrderCountTxt, tvOrderCountValue), newY, w, h)
        // newX is a running cursor: with xPadding 10 and a label 80 wide, the next column starts
        // at 10 + 80 + 10 = 100. It advances by label widths, not value widths.
        var newX = xPadding + tvOrderCountTxt.measuredWidth + MPUtility.kDefaultInternalMediumPadding()


        // When the amount is hidden, newX is not advanced, so the search field moves left into
        // that space.
        if (tvTotalAmountTxt.visibility == VISIBLE) {
            tvTotalAmountTxt.measure(0, 0)
            h = tvTotalAmountTxt.measuredHeight
            w = tvTotalAmountTxt.measuredWidth

            tvTotalAmountTxt.layoutParams = MPUtility.getConstraintLayoutParam(newX, MPUtility.kDefaultInternalSmallPadding(), w, h)

            // The value sits on the same row as the order count value
            tvTotalAmountValue.measure(0, 0)
            h = tvTotalAmountValue.measuredHeight
            w = tvTotalAmountValue.measuredWidth

            tvTotalAmountValue.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOriginByViewH(tvTotalAmountTxt, tvTotalAmountValue), newY, w, h)

            newX += MPUtility.kDefaultInternalMediumPadding() + tvTotalAmountTxt.measuredWidth
        }



        //Search Order text view
        txtSearchOrder.measure(0, 0)
        // The search field takes 28% of the bar width, for example 280 px for a 1000 px bar.
        w = (kWidth * 0.28).toInt()
        val newY1 = MPUtility.centerOrigin(kHeight, txtSearchOrder.measuredHeight)
        txtSearchOrder.layoutParams = MPUtility.getConstraintLayoutParam(newX, newY1, w, txtSearchOrder.measuredHeight)
        txtSearchOrder.setFrameOfView()


        //Transfer order
        btnTransferOrder.measure(0, 0)
        // The transfer button follows the search field's right edge and sits one small padding
        // below the field's top.
        newX = newX + w + MPUtility.kDefaultExtraSmallMediumPadding()
        btnTransferOrder.layoutParams = MPUtility.getConstraintLayoutParam(newX, newY1 + MPUtility.kDefaultInternalSmallPadding(), btnTransferOrder.measuredWidth, btnTransferOrder.measuredHeight)


        //Advance Search
        if (btnRemoveAdvanceSearch.visibility == VISIBLE) {
            btnRemoveAdvanceSearch.measure(0, 0)
            newX = kWidth - MPUtility.kDefaultInternalMediumPadding() - btnRemoveAdvanceSearch.measuredWidth
            // With both buttons shown they stack around the vertical middle. For kHeight 100,
            // button height 30 and gap 4, the remove button's y is 50 − 30 − 4 = 16. The advance
            // button's y is 54.
            newY = kHeight / 2 - btnRemoveAdvanceSearch.measuredHeight - MPUtility.kDefaultExtraSmallPadding()

            btnRemoveAdvanceSearch.layoutParams = MPUtility.getConstraintLayoutParam(newX, newY, btnRemoveAdvanceSearch.measuredWidth, btnRemoveAdvanceSearch.measuredHeight)

        }

        //Call Advance Search View
        btnAdvanceSearch.measure(0, 0)

        newX = kWidth - MPUtility.kDefaultInternalMediumPadding() - btnAdvanceSearch.measuredWidth
        if (btnRemoveAdvanceSearch.visibility == VISIBLE) {
            newY = kHeight / 2 + MPUtility.kDefaultExtraSmallPadding()
        } else {
            // With only the advance button shown, its y comes from centerOrigin with the bar
            // height and its own height.
            newY = MPUtility.centerOrigin(kHeight, btnAdvanceSearch.measuredHeight)
        }
        btnAdvanceSearch.layoutParams = MPUtility.getConstraintLayoutParam(newX, newY, btnAdvanceSearch.measuredWidth, btnAdvanceSearch.measuredHeight)


    }



    /**
     * The count is always refreshed. The amount is summed and shown only when showTotalAmount is
     * set. An empty list gives "0" and a zero amount. Layout reruns because text widths change.
     */
    fun updateTotals(orderList : ArrayList<MPOrderDM>){
        tvOrderCountValue.text = orderList.size.toString()
        if (showTotalAmount){
            var tAmt = 0.0
            orderList.forEach {
                tAmt += it.amount
            }
            tvTotalAmountValue.text = tAmt.getAmountWithCurrency()
        }

        setFrameOfActivityView()
    }



    /**
     * When not enabled, a confirmation dialog is shown first. Its positive action opens the
     * manager PIN pad for the same key with value 1. Allowed proceeds to advanced search; not
     * allowed shows a toast.
     */
    private fun btnToAdvanceSearchClicked() {
        if (enableAdvanceSearch == 1) {
            listenerRef.get()?.clickToAdvanceSearch()
        } else {
            MPDialogManager.showSmallConfirmationDialog(R.string.manager_pin.localizedString(), R.string.ok.localizedString(), R.string.you_are_not_authorized_to_perform_adv_search.localizedString(), R.string.advance_search.localizedString(), object : CommonListeners {

                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog("enableAdvancedSearchOrder", 1, object : ManagerPinListener {
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            listenerRef.get()?.clickToAdvanceSearch()
                        }

                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            QMessage.showToast(R.string.you_dont_have_permission_to_give_access_of_this_process.localizedString())
                        }
                    })
                }


            })
        }
    }



    /**
     * Mirrors the two-row layout: small padding + label height + extra small gap + value height +
     * small padding, for example 6 + 20 + 4 + 28 + 6 = 64. It measures the amount views even when
     * they are hidden.
     */
    fun getRequiredHeight(): Int {
        tvTotalAmountTxt.measure(0, 0)
        var reqHeight = MPUtility.kDefaultInternalSmallPadding() + tvTotalAmountTxt.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        tvTotalAmountValue.measure(0, 0)
        reqHeight += tvTotalAmountValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        return reqHeight
    }


    //Advance Search
    fun createRemoveAdvancedSearchBtn() {
        // Showing the button reruns the layout so the advance button moves from centered to the
        // lower stacked slot.
        btnRemoveAdvanceSearch.show()
        setFrameOfActivityView()
    }

    fun hideRemoveAdvancedSearchBtn() {
        // Hiding the button reruns the layout so the advance button returns to vertical center.
        btnRemoveAdvanceSearch.hide()
        setFrameOfActivityView()
    }


    //multi selection
    fun setTransferOrderSelected(isSelected: Boolean) {
        // The selection state is held only in the view's isSelected. The label switches between
        // remove and transfer order, and the layout reruns since its width changes.
        btnTransferOrder.isSelected = isSelected
        if (btnTransferOrder.isSelected) {
            btnTransferOrder.text = R.string.remove.localizedString()
        } else {
            btnTransferOrder.text = R.string.transfer_order.localizedString()
        }
        setFrameOfActivityView()
    }


    //reset btnTransferOrder
    fun resetTransferOrder() {
        // Clears the toggle without calling onTransferOrder, unlike a tap on the button.
        setTransferOrderSelected(false)
    }

    //transfer order selection
    fun getTransferOrderSelection(): Boolean {
        return btnTransferOrder.isSelected
    }


}
