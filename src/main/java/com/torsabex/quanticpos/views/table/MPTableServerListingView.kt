/*
 * Shows a scrolling, themed list of table entries, where each row gives a table number, a server
 * name with guest count and a formatted reservation time. The view owns a mutable list that
 * setDataForScreen replaces in place. The inner adapter reads that same list by position, so rows
 * only match the data after the notify call that follows each replacement. onLayout stretches the
 * list over the whole view.
 */
package com.torsabex.quanticpos.views.table

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme

class MPTableServerListingView(context: Context): MPBaseView(context)
{
    lateinit var recyclerView: RecyclerView
    /**
     * Shared with the inner adapter, which indexes it directly; it is refilled rather than
     * reassigned so the adapter always reads this one instance.
     */
    private val tableList = mutableListOf<CBTableLayout>()

    /**
     * Returns the live backing list, so a caller holding it sees later replacements made by
     * setDataForScreen.
     */
    val serversList: List<CBTableLayout>
        get()
        {
            return tableList
        }
    init
    {
        setupUI()
    }

    private fun setupUI()
    {
        recyclerView = RecyclerView(context).apply()
        {
            setBackgroundColor(MPTheme.getTabBGColor())
            layoutManager = LinearLayoutManager(context)
            // With no animator, a full refresh redraws rows immediately instead of animating them.
            itemAnimator = null
            layoutAnimation = null
            adapter = MPDiningServerListAdapter()
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
        addView(recyclerView)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // After the base layout, the list is placed explicitly at the origin with this view's full
        // width and height.
        recyclerView.layout(0, 0, width, height)
    }

    fun setDataForScreen(tableList: List<CBTableLayout>)
    {
        // Clears and copies, so the caller may change its own list afterwards; passing serversList
        // itself would clear that same list first and leave no rows.
        this.tableList.clear()
        this.tableList.addAll(tableList)
        recyclerView.adapter?.apply()
        {
            if (this is MPDiningServerListAdapter)
            {
                // A full refresh, since the whole list was swapped and no per-item changes are
                // computed.
                notifyDataSetChanged()
            }
        }
    }

    open inner class MPDiningServerListAdapter(): RecyclerView.Adapter<MPDiningServerListAdapter.ServerViewHolder>()
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder
        {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dining_server_list, parent, false)
            return ServerViewHolder(view)
        }

        override fun onBindViewHolder(holder: ServerViewHolder, position: Int)
        {
            val tableData = tableList[position]
            holder.reservedAt.setTextColor(MPTheme.getWhiteColor())
            holder.reservedAt.setCustomTextSize(R.dimen._5ssp)

            holder.tableNum.text = tableData.tableNum
            holder.tableNum.setTextColor(MPTheme.getWhiteColor())
            holder.tableNum.setCustomTextSize(R.dimen._7ssp)

            // For example, a server named Sam with 4 guests shows as "Sam (4)".
            holder.employeeName.text = tableData.empName + " (" + tableData.guestCount + ")"
            holder.employeeName.setTextColor(MPTheme.getWhiteColor())
            holder.employeeName.setCustomTextSize(R.dimen._7ssp)

            val reservedAtValue = tableData.reservedAt
            if (reservedAtValue != null)
            {
                // Uses a 12-hour pattern with an AM/PM marker.
                val formattedTime = MPUtility.getDateTimeByFormat(reservedAtValue, "hh:mm a", null)
                holder.reservedAt.text = formattedTime
            }
            else
            {
                // Cleared explicitly because holders are recycled, so a previous row's time would
                // otherwise remain visible.
                holder.reservedAt.text = ""
            }

            holder.bgServerItemView?.setBackgroundColor(MPTheme.getTabBGColor())

            // Set separator color using kDiningColor
            holder.vwSeparator?.setBackgroundColor(MPTheme.kDiningColorString())
        }

        override fun getItemCount(): Int
        {
            return tableList.size
        }

        inner class ServerViewHolder(item: View): RecyclerView.ViewHolder(item)
        {
            val reservedAt: TextView = item.findViewById(R.id.reservedAt)
            val tableNum: TextView = itemView.findViewById(R.id.tableNo)
            val employeeName: TextView = itemView.findViewById(R.id.employee)
            /**
             * A missing id or a view that is not a ConstraintLayout yields null, and the
             * background colouring in onBindViewHolder is then skipped.
             */
            val bgServerItemView: ConstraintLayout? = itemView.findViewById<View>(R.id.bgServerItemView) as? ConstraintLayout
            val vwSeparator: View? = itemView.findViewById(R.id.vwSeparator)
        }
    }
}
