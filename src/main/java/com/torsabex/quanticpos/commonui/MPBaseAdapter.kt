/*
 * Base RecyclerView adapter that shows no items: getItemCount returns 0 and binding does nothing.
 * onCreateViewHolder uses the parent ViewGroup itself as the holder's view.
 */
package com.torsabex.quanticpos.commonui

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

open class MPBaseAdapter : RecyclerView.Adapter<MPBaseAdapter.MPBaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MPBaseViewHolder {
        return MPBaseViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return 0
    }

    override fun onBindViewHolder(holder: MPBaseViewHolder, position: Int) {
    }

    open class MPBaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
