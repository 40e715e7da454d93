/*
 * Builds a rounded white card that lists a customer's deposits under a top bar and a header, and
 * passes a tapped deposit to the callback only when it passes the redeem checks. The constructor
 * only creates and nests the views. The owner must give the card its layout params and then call
 * setLayoutParams(). That method reads the width and height to place the top bar, the content
 * area, the header and the list, and attaches the adapter the first time it runs. The adapter
 * reads rows straight from aryCards, and each item's click handler chooses between showing a toast
 * and calling the callback.
 */
package com.torsabex.quanticpos.dialogs.deposit.depositredeem

import android.content.Context
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPCustomerDepositRedeemStatus
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addRippleEffect
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The listener is handed only to the top bar. The callback receives only deposits that clear every
 * check in the item click handler.
 */
class MPDepositRedeemListDialogView(
    private val ctx: Context,
    private val aryCards: ArrayList<CBCustomerDeposit>,
    private val listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val callback: (CBCustomerDeposit) -> Unit
) : CardView(ctx) {

    private val rvRecyclerView = RecyclerView(ctx)

    /**
     * contentView holds the header and the list, and contentViewMain holds contentView plus the
     * top bar.
     */
    private val contentView = MPBaseView(ctx)
    private val contentViewMain = MPBaseView(ctx)
    private val vwHeader = MPCustomerDepositRedeemHeader(ctx)
    private val vwTopBar = MPCommonDialogTopBar(ctx, listener)

    init {
        this.initializeViews()
    }

    private fun initializeViews() {
        contentView.addView(vwHeader)
        contentView.addView(rvRecyclerView)
        // The top bar is added after the content area, so it is drawn above it.
        contentViewMain.addView(contentView)
        contentViewMain.addView(vwTopBar)
        this.addView(contentViewMain)
        designViews()
    }

    private fun designViews() {
        contentViewMain.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.available_deposit))
        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = MPUtility.dialogCornerRadius
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    /**
     * Must run after layoutParams has been set on this card, since both dialog sizes are read from
     * it.
     */
    fun setLayoutParams() {
        val dialogWidth = layoutParams.width
        val dialogHeight = layoutParams.height
        // Set dialog layout params
        contentViewMain.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, dialogWidth, dialogHeight))
        //Set dialog title params
        vwTopBar.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, dialogWidth, vwTopBar.getRequiredHeight()))
        vwTopBar.setFrameOfView()
        // The content area starts just below the top bar and takes the rest of the dialog height.
        var currentY = vwTopBar.getRequiredHeight()
        // Set dialog detail view params
        contentView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                currentY,
                dialogWidth,
                dialogHeight - currentY
            )
        )
        // The header and the list are placed inside contentView, so y restarts at zero.
        currentY = 0
        // Set dialog detail header view params
        vwHeader.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, dialogWidth, vwHeader.getRequiredHeight()))
        vwHeader.setFrameOfActivityView()
        // The list height subtracts both the header and the top bar. For example, with a 600-high
        // dialog, an 80-high top bar and a 60-high header, contentView is 520 high and the list
        // starts at 60 with a height of 600 - 60 - 80 = 460.
        currentY += vwHeader.getRequiredHeight()
        // Set dialog detail adapter view params
        rvRecyclerView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                currentY,
                dialogWidth,
                dialogHeight - currentY - vwTopBar.getRequiredHeight()
            )
        )
        this.setupRecyclerView() // Setup RV
    }

    private fun setupRecyclerView() {
        // The null check stops repeated layout passes from replacing the layout manager and the
        // adapter.
        if (rvRecyclerView.adapter == null) {
            rvRecyclerView.layoutManager = LinearLayoutManager(ctx)
            rvRecyclerView.adapter = MPDepositRedeemAdapter()
        }
    }

    inner class MPDepositRedeemAdapter : RecyclerView.Adapter<MPDepositRedeemAdapter.MyViewHolder>() {

        // Create the item view and wrap it in a MyViewHolder
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MPDepositRedeemAdapter.MyViewHolder {
            // The checks run in order, and the first two stop with a toast. The first catches any
            // status other than PAID. The second catches a remaining balance of zero or less,
            // computed as balanceAmount minus refundedAmount with nulls counted as zero. For
            // example, a balance of 50 with 50 refunded gives 0 and is refused.
            val itemMain = MPDepositRedeemItemView(parent.context) { cb ->
                if (cb.redeemStatus != MPCustomerDepositRedeemStatus.PAID.rawValue) {
                    QMessage.showToast(localizedString(R.string.this_deposit_cannot_be_applied))
                } else if ((cb.balanceAmount ?: 0.0) - (cb.refundedAmount ?: 0.0) <= 0.0) { // Nothing left to redeem
                    QMessage.showToast(localizedString(R.string.deposit_is_not_redeemable))
                } else if ((cb.eventDate ?: 0.0) > 0.0) {
                    if (cb.eventDate!! < MPUtility.currentMilliSecond) {
                        callback(cb) // We can apply deposit-redeem.
                    } else {
                        QMessage.showToast(localizedString(R.string.deposit_can_be_redeemed_on_day_event))
                    }
                } else {
                    callback(cb) // We can apply deposit-redeem.
                }
            }
            // The width is taken from the parent when the holder is created, so items match the
            // list's width at that moment.
            itemMain.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    parent.width,
                    itemMain.requiredHeight
                )
            )
            return MyViewHolder(itemMain)
        }

        /**
         * Data is set before setFrameOfView, and both run on every bind, including binds of
         * recycled holders.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model: CBCustomerDeposit = aryCards[position]
            holder.setDataForView(model)
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryCards.size
        }

        // Create a MyViewHolder class to initialize the layout of this item view
        inner class MyViewHolder(val viewGrp: MPDepositRedeemItemView) : RecyclerView.ViewHolder(viewGrp) {
            /**
             * mainView and viewGrp refer to the same item view.
             */
            var mainView: MPDepositRedeemItemView = viewGrp

            /**
             * This runs once per holder, so recycled rows keep their ripple without adding it
             * again.
             */
            init {
                viewGrp.addRippleEffect(MPTheme.primaryColor, MPTheme.whiteColor)
            }

            fun setDataForView(cb: CBCustomerDeposit) {
                mainView.setDataForView(cb)
            }

            fun setFrameOfView() { // Manage view accordance to RV item view window
                mainView.setFrameOfActivityView()
            }
        }
    }

}
