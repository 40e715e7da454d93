/*
 * Shows a list of customer records in a RecyclerView and keeps track of one selected row. When
 * isDialog is true each row is a dialog item view, otherwise a regular customer item view. Binding
 * a row marks its record as selected only if its position equals currentPosition, fills the view,
 * then sets its frame. Tapping a row sends that customer to the listener, moves currentPosition to
 * it and redraws every row.
 */
package com.torsabex.quanticpos.views.customers.listing

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.customer.list.MPCustomerListDialogItemView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustomerAdapter(
    private val aryData: ArrayList<MPCustomerDM>,
    private val listener: CustomerListener,
    private val isDialog: Boolean = false
) : RecyclerView.Adapter<MPCustomerAdapter.MyViewHolder>() {
    var currentPosition: Int = 0
        /**
         * The JvmName is needed because the default setter would have the same JVM signature as
         * the explicit setCurrentPosition method below.
         */
        @JvmName("currentPositionValue") set

    /**
     * Only stores the index and does not notify the adapter, so the highlight moves when the rows
     * are next rebound.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mViewGrpHolder = if (isDialog) {
            val mView = MPCustomerListDialogItemView(parent.context)
            mView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
            MyViewHolder(mView)
        } else {
            val mView = MPCustomerItemView(parent.context)
            mView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
            MyViewHolder(mView)
        }
        return mViewGrpHolder
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int,
    ) {
        val newRec = aryData[position]
        holder.setDataForView(newRec, position)
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    inner class MyViewHolder(val viewGrp: MPBaseView) : RecyclerView.ViewHolder(viewGrp as View) {
        var mainView: MPBaseView = viewGrp

        init {
            (viewGrp as View).setClickWithDebounce {
                // A position of -1 (RecyclerView.NO_POSITION) means the holder is not bound to a
                // position, so indexing aryData with it would fail.
                if (bindingAdapterPosition != -1) {
                    listener.onCustomerSelect(aryData[bindingAdapterPosition])
                    currentPosition = bindingAdapterPosition
                    // A full refresh rebinds both the old and the new selected rows, so the old
                    // highlight is cleared.
                    notifyDataSetChanged()
                }
            }
        }

        fun setDataForView(item: MPCustomerDM, position: Int) {
            // This overwrites the flag on the shared model each time a row binds. For example,
            // with currentPosition 2, row 0 gets false and row 2 gets true.
            item.isSelected = currentPosition == position
            when (mainView) {
                is MPCustomerListDialogItemView -> {
                    (mainView as MPCustomerListDialogItemView).setDataForView(item)
                }

                is MPCustomerItemView -> {
                    (mainView as MPCustomerItemView).setDataForView(item)
                }
            }
        }

        fun setFrameOfView() {
            when (mainView) {
                is MPCustomerListDialogItemView -> {
                    (mainView as MPCustomerListDialogItemView).setFrameOfActivityView()
                }

                is MPCustomerItemView -> {
                    (mainView as MPCustomerItemView).setFrameOfActivityView()
                }
            }
        }
    }
}
