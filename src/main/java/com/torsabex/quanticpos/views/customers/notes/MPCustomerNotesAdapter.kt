/*
 * Supplies customer note rows to a RecyclerView, each an MPCustomerNotesItemView built in code
 * with a small bottom margin. Binding hands the note at a position to the holder, which fills the
 * row and then lays out its children; clicks inside rows go to the CustomerListener given to the
 * constructor.
 */
package com.torsabex.quanticpos.views.customers.notes

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustomerNotesAdapter(var aryData: ArrayList<MPCustomerNoteDM>, val listener: CustomerListener) : RecyclerView.Adapter<MPCustomerNotesAdapter.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: MPCustomerNotesItemView) : RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPCustomerNotesItemView = viewGrp

        init {
            initializeAllViews(viewGrp.context)
        }

        fun setDataForView(item: MPCustomerNoteDM) {
            mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }

        private fun initializeAllViews(ctx: Context) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = MPCustomerNotesItemView(parent.context, listener)
        // Takes the parent's width as it is when the holder is created.
        view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        // The margin is set on the object the view already holds.
        val param = view.layoutParams as ViewGroup.MarginLayoutParams
        param.bottomMargin = MPUtility.kDefaultInternalSmallPadding()
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = aryData[position]
        holder.setDataForView(item)
        // Runs on every bind, after the data, so a recycled row is laid out again for its new
        // note.
        holder.setFrameOfView()
    }

    /**
     * Reads the list's live size; the owner changes aryData in place and must notify the adapter
     * after each change.
     */
    override fun getItemCount(): Int {
        return aryData.size
    }
}
