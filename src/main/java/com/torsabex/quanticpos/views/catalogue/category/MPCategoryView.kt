/*
 * Shows a vertical list of super categories in a RecyclerView and tracks the selected one by its
 * position in itemList. When the list is empty, a refresh fetches categories through a one-shot
 * MPItemManager callback. Later refreshes reuse the held list and report the current selection to
 * the CatalogueListener again. The inner adapter reads itemList and selectedPosition directly, so
 * each change to either is followed by notifyDataSetChanged. setFrameOfActivityView copies this
 * view's own size and creates the adapter, so it runs after this view's layoutParams are set.
 */
package com.torsabex.quanticpos.views.catalogue.category

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPCategoryView(private val ctx: Context, val listeners: CatalogueListener): MPBaseView(ctx),
    CatalogueListener{

    private val itemList = arrayListOf<MPItemDM>()
    private lateinit var rvItems: RecyclerView

    private var adapter: MPCategoryAdapter?= null
    /**
     * Starts at 0, so the first category counts as selected before any click; -1 means no
     * selection, and every reader checks only for -1.
     */
    private var selectedPosition: Int = 0

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        rvItems = RecyclerView(ctx)
        this.addView(rvItems)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.getOffWhiteColor2())
    }

    /**
     * The list takes this view's own width and height from layoutParams, so these must already be
     * assigned.
     */
    fun setFrameOfActivityView() {
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(
            x = 0,
            y = 0,
            width =  layoutParams.width,
            height = layoutParams.height
        )
        setupRecyclerView(false)
    }

    /**
     * Copies the elements into the view's own list, which the adapter reads; before the adapter
     * exists, nothing is redrawn.
     */
    fun updateList(newList: ArrayList<MPItemDM>) {
        itemList.clear()
        itemList.addAll(newList)
        adapter?.let {
            it.notifyDataSetChanged()
        }
    }



     /**
      * With isReset true, a new adapter replaces the old one; otherwise an existing adapter is
      * kept, so repeated calls change nothing.
      */
     fun setupRecyclerView(isReset: Boolean = false) {
        if (isReset) {
            adapter = null
        }

        if (adapter == null) {
            // Stops the item views from taking focus.
            rvItems.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            rvItems.layoutManager = LinearLayoutManager(ctx)
            adapter = MPCategoryAdapter(listeners)
            rvItems.adapter = adapter
        }
    }

    override fun onRefreshItems(searchTxt: String, offset: Int) {
        if (itemList.isEmpty()) {
            // The callback unregisters itself after its first delivery, so later category results
            // no longer reach this view.
            MPItemManager.setCategoryCallBack {
                updateList(it.first)
                // The category at selectedPosition is reported right after loading, e.g. the first
                // category when the position is still 0.
                if ((it.first.isNotEmpty()) && (selectedPosition != -1)) {
                    listeners.onCategorySelect(it.first.get(selectedPosition))
                }
                MPItemManager.setCategoryCallBack(null)
            }
            MPItemManager.getAllSuperCategories()
        } else {
            // call local dm
            adapter?.let {
                it.notifyDataSetChanged()
            }
            if (itemList.isNotEmpty()) {
                if (selectedPosition != -1) {
                    listeners.onCategorySelect(itemList.get(selectedPosition))
                }
            }
        }
    }

    /**
     * Redraws only when a selection actually existed.
     */
    fun unSelectCategory() {
        if (selectedPosition != -1) {
            selectedPosition = -1
            adapter?.notifyDataSetChanged()
        }
    }



    /**
     * Acts only when nothing is selected. An ID found at index 3 selects 3, and an unknown or
     * empty ID falls back to 0. The listener is not called here; the list is only redrawn.
     */
    fun selectFirstCategoryIfValid(categoryID: String = "") {
        if (selectedPosition == -1) {
            if (categoryID != "") {
                val index = itemList.indexOfFirst {
                    it.itemID.equals(categoryID)
                }
                selectedPosition = if (index != -1) index else 0
            } else {
                selectedPosition = 0
            }
            adapter?.let {
                it.notifyDataSetChanged()
            }
        }
    }

    fun getSelectedCategory(): MPItemDM? {
        return if (selectedPosition != -1) {
            itemList.get(selectedPosition)
        } else {
            null
        }
    }
    /**
     * Drops the pending callback and job so a fetch that finishes after detach does not update
     * this view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MPItemManager.setCategoryCallBack(null)
        MPItemManager.setCategoryJob(null)
    }
    /**
     * Declared inner so it shares itemList and selectedPosition with the enclosing view.
     */
    inner class MPCategoryAdapter(private val listener: CatalogueListener): RecyclerView.Adapter<MPCategoryAdapter.MyViewHolder>() {

        inner class MyViewHolder(val viewGrp: MPCategoryItemView) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPCategoryItemView = viewGrp

            init {
                initializeAllViews(ctx = viewGrp.context)
            }

            private fun initializeAllViews(ctx: Context) {
                mainView.setOnClickListener {
                    // bindingAdapterPosition is NO_POSITION while the holder is not bound to a
                    // position, and the click is then ignored.
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        selectedPosition = position
                        listener.onCategorySelect(itemList.get(selectedPosition))
                        // A full redraw is needed so the previously selected row also loses its
                        // highlight.
                        notifyDataSetChanged()
                    }
                }
            }

            fun setDataForView(item: MPItemDM, position: Int) {
                mainView.setDataForView(item, (position == selectedPosition))
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }

        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val ctx = parent.context
            val view =
                MPCategoryItemView(ctx, listener)
            // Each row spans the parent's width at the height the item view asks for, with a 1sdp
            // bottom margin as the gap between rows.
            view.layoutParams = MPUtility.getConstraintLayoutParam(
                x = 0,
                y = 0,
                width =  parent.width,
                height = view.getRequiredHeight(),
            )
            (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = customSizeDimens(R.dimen._1sdp).toInt()
            return  MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = itemList.get(position)
            holder.setDataForView(item, position)
            // The frame is set again after the data on every bind, since holders are reused for
            // other items.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return  itemList.size
        }




    }
}
