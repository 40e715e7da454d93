/*
 * Shows a mixed list of printer rows in a RecyclerView. getItemViewType reads each entry's
 * viewType. onCreateViewHolder builds a group header view for type 1 and an item view for any
 * other value. onBindViewHolder then fills each row with data and sizes it through the holder.
 * Taps on item rows reach the listener through a weak reference.
 */
package com.torsabex.quanticpos.views.printer

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM

import java.lang.ref.WeakReference

class MPAdapterPrinter(var aryData: ArrayList<MPPrinterDM>, val listener : MPPrinterListener) : RecyclerView.Adapter<MPAdapterPrinter.MyViewHolder>() {
    /**
     * Tap handlers fetch the listener from this reference, so a tap does nothing once it has been
     * collected; the row views receive the listener directly.
     */
    private val listenerRef = WeakReference(listener)

    inner class MyViewHolder(val viewGrp : View) : RecyclerView.ViewHolder(viewGrp) {
        var mainView=viewGrp
        
        

        init {
            if( viewGrp is MPPrinterItemView ){
                viewGrp.setOnClickListener {
                    val listener=listenerRef.get()
                    // A tap on a row that was removed or is not yet bound has position NO_POSITION
                    // (-1), which would be an invalid index into aryData.
                    if( bindingAdapterPosition==RecyclerView.NO_POSITION ) return@setOnClickListener
                    listener?.onPrinterItemClicked(aryData[bindingAdapterPosition].printItemDM)
                }
            }
        }

        fun setDataForView(item : MPPrinterDM){
            // The casts follow the same type rule as onCreateViewHolder, so a mismatched view
            // skips the update instead of throwing.
            if( item.viewType==1){
                val ctrlGrp=mainView as? MPPrinterGroupItemView
                ctrlGrp?.setDataForView(item.printGroupDM)
            }else{
                val ctrlItm=mainView as? MPPrinterItemView
                ctrlItm?.setDataForView(item.printItemDM)
            }
        }

        fun setFrameForView(item : MPPrinterDM){
            if( item.viewType==1){
                val ctrlGrp=mainView as? MPPrinterGroupItemView
                ctrlGrp?.setFrameOfActivityView()
            }else{
                val ctrlItm=mainView as? MPPrinterItemView
                ctrlItm?.setFrameOfActivityView()
            }
        }
    }

    //2
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var ctrlView : MPBaseView
        if( viewType==1){
            ctrlView=MPPrinterGroupItemView(parent.context,listener)
            // Group rows get only a width here, while item rows also pass their own required
            // height.
            ctrlView.layoutParams=MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        }else{
            ctrlView=MPPrinterItemView(parent.context,listener)
            ctrlView.layoutParams=MPUtility.getConstraintLayoutParam(0, 0, parent.width, ctrlView.getRequiredHeight())
        }
        return MyViewHolder(ctrlView)
    }

    //3
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Each bound holder is marked not recyclable, so RecyclerView creates fresh views instead
        // of reusing these.
        holder.setIsRecyclable(false)
        holder.setDataForView(aryData[position])
        holder.setFrameForView(aryData[position])
    }

    override fun getItemViewType(position: Int): Int {
        return aryData[position].viewType;
    }

    //1
    override fun getItemCount(): Int {
        return aryData.size
    }
}
