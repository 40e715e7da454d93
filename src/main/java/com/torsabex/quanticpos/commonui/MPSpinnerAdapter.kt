package com.torsabex.quanticpos.commonui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Spinner

/**
 * Shows a list of texts in a spinner, each row a SpinnerView. The rows take the spinner's width
 * when one is given, else the parent's.
 */
class MPSpinnerAdapter(private val ctx: Context, private val list: ArrayList<String>, private val spinner: Spinner? = null) : BaseAdapter() {

    override fun getCount(): Int = list.size

    /** The row's position: the callers read a spinner's selectedItem as the index into their list. */
    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = SpinnerView(ctx, list[position])
        val width = spinner?.width?.takeIf { it > 0 } ?: parent?.width ?: 0
        // The row's layout params must be set before setFrameOfView reads them.
        row.layoutParams = AbsListView.LayoutParams(width, row.getRequiredHeight())
        row.setFrameOfView()
        return row
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View = getView(position, convertView, parent)
}
