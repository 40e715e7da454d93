/*
 * Adapts the top-level settings list, picking a row type from each item's viewType. Type 0 gets a
 * header row that binds the whole item. Any other type gets a sub-setting row that binds only the
 * item's configs. Each bind sets the data first and then lays out the row, because the header's
 * layout depends on the visibility chosen while binding.
 */
package com.torsabex.quanticpos.views.settings

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPSettingsDM

class MPSettingsAdapter(
    var aryData : ArrayList<MPSettingsDM> ,
    val listener: SettingsListener)
    : RecyclerView.Adapter<MPSettingsAdapter.MyViewHolder>(){


      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MPSettingsAdapter.MyViewHolder {
          // For example, viewType 0 builds MPSettingsItemView, and 1, 2 or any other value builds
          // MPSubSettingsItemView.
          val vwHolder = if(viewType ==0){
               MPSettingsItemView(parent.context, listener).apply {
                  // The row width is copied from the parent's current width, which is 0 if the
                  // RecyclerView has not been laid out yet.
                  layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
              }
          }
          else{
               MPSubSettingsItemView(parent.context, listener).apply {
                  layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
              }
          }
        return MyViewHolder(vwHolder)
      }

        override fun onBindViewHolder(holder: MPSettingsAdapter.MyViewHolder, position: Int) {
            // Data goes in before layout, because MPSettingsItemView hides an empty title and its
            // frame code reads that visibility.
            holder.setDataForView(aryData[position])
            holder.setFrameOfView()
        }

        override fun getItemViewType(position: Int): Int {
            return aryData[position].viewType
        }

        override fun getItemCount() = aryData.size


        inner class MyViewHolder(val viewGrp: MPBaseView) : RecyclerView.ViewHolder(viewGrp) {
            var mainView : MPBaseView = viewGrp
            fun setDataForView(item: MPSettingsDM) {
                // Every non-header row dereferences configs with !!, so a null configs there
                // throws when the row is bound.
                when(mainView){
                    is MPSettingsItemView -> (mainView as MPSettingsItemView).setDataForView(item)
                    else -> (mainView as MPSubSettingsItemView).setDataForView(item.configs!!)
                }
            }

            fun setFrameOfView() {
                when(mainView){
                    is MPSettingsItemView -> (mainView as MPSettingsItemView).setFrameOfActivityView()
                    is MPSubSettingsItemView -> (mainView as MPSubSettingsItemView).setFrameOfActivityView()
                }

            }

        }

    /**
     * This swaps in a new list reference. After it, the list held by MPSettingView is no longer
     * the one shown here.
     */
    fun updateList(list: ArrayList<MPSettingsDM>) {
        this.aryData = list
        notifyDataSetChanged()
    }




}
