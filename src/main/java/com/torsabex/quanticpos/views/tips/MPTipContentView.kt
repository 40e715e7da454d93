/*
 * Shows a paged, searchable list of tip records in a RecyclerView, with a small "scroll down for
 * more" label pinned near the bottom edge. A load starts in refreshOrder, which stores the offset
 * and search text and asks the weakly held listener to fetch; the results come back through
 * updateData, which appends them, redraws, lays out again and clears isLoading. A scroll listener
 * starts the next page when the list nears its end. setFrameOfActivityView must run first, after
 * this view's layoutParams are set, because it creates the lateinit adapter that refreshOrder and
 * updateData use.
 */
package com.torsabex.quanticpos.views.tips

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

@SuppressLint("NotifyDataSetChanged")
class MPTipContentView(
    private val ctx: Context,
    private val listener: TipPromptListener
) : MPBaseView(ctx) {

    private val rvOrders = RecyclerView(ctx)
    private lateinit var adapter: MPTipAdapter
    var displayAryAllTransaction = arrayListOf<MPTipDM>()
    var offSet = 0
    private var isLoading = false
    var searchTxt = ""
    private var tvScrollMore = MaterialTextView(ctx)
    private var previousTotal = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisibleItems = 0
    /**
     * With zero, the next page is requested only once the last item is on screen.
     */
    private var viewThreshold = 0
    /**
     * Page size: 100 normally and 1000 while a search is active; refreshOrder resets it on every
     * call.
     */
    private var paginationLimit = 100
    /**
     * Load requests go through this weak reference, so they are dropped without notice once the
     * listener has been garbage collected.
     */
    private val listenerRef: WeakReference<TipPromptListener> = WeakReference(listener)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(rvOrders)
        addView(tvScrollMore)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.colorLightBG)
        tvScrollMore.hide()
        tvScrollMore.text = localizedString(R.string.scroll_down_for_more)
        tvScrollMore.setTextColor(MPTheme.whiteColor)
        tvScrollMore.setCustomTextSize(R.dimen._6ssp)
        tvScrollMore.typeface = MPTheme.regularFont
        tvScrollMore.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            customSizeDimens(R.dimen._1sdp).toInt(),
            MPUtility.kDefaultInternalSmallPadding(),
            customSizeDimens(R.dimen._1sdp).toInt()
        )

        tvScrollMore.addBorderWithBg(
            MPTheme.darkColor.lighterColor(0.2f), MPTheme.darkColor.lighterColor(
                0.2f
            ), 0, 0, 0, cornerRadius = customSizeDimens(R.dimen._2sdp)
        )
    }

    /**
     * Sizes the list from this view's own layoutParams, so they must be set beforehand. The label
     * is centred horizontally and placed one small padding above the bottom edge. This runs again
     * after every data update.
     */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        rvOrders.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, h)

        tvScrollMore.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvScrollMore.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(w, tvScrollMore.measuredWidth),
            h - tvScrollMore.measuredHeight - MPUtility.kDefaultInternalSmallPadding(),
            tvScrollMore.measuredWidth, tvScrollMore.measuredHeight
        )
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The guard lets repeated layout passes reuse one adapter and add the scroll listener only
        // once.
        if (!this::adapter.isInitialized) {
            rvOrders.layoutManager = LinearLayoutManager(ctx)
            adapter = MPTipAdapter(listener)
            rvOrders.adapter = adapter
            initPagination()
        }
    }

    private fun initPagination() {
        val layoutManager = rvOrders.layoutManager as LinearLayoutManager
        rvOrders.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Only downward scrolls can trigger a load, and isLoading blocks further requests
                // until updateData or refreshOrders clears it.
                if (dy > 0) {
                    if (!isLoading) {
                        if (totalItemCount > previousTotal) {
                            previousTotal = totalItemCount
                        }
                        // Near the end of the list: request the next page
                        if (totalItemCount - visibleItemCount <= pastVisibleItems + viewThreshold) {
                            offSet += paginationLimit
                            refreshOrder(offSet, searchTxt)
                            isLoading = true
                        } else {
                            tvScrollMore.hide()
                        }
                    }

                }
            }
        })

    }

    fun refreshOrder(offSet: Int, searchTxt: String) {
        // The page size is chosen before the offset is stored, so the scroll listener's next step
        // uses the limit that fits this query.
        paginationLimit = if (searchTxt.isNotEmpty()) 1000 else 100
        this.searchTxt = searchTxt
        this.offSet = offSet
        // An offset of zero starts a new query, so the old rows are cleared and redrawn before the
        // new results are appended.
        if (offSet == 0) {
            displayAryAllTransaction.clear()
            adapter.notifyDataSetChanged()
        }
        listenerRef.get()?.onOrderRefresh(offSet, searchTxt)
    }

    /**
     * Appends without removing duplicates; the caller must pass only the rows for the page that
     * was requested.
     */
    fun updateData(newList: ArrayList<MPTipDM>) {
        displayAryAllTransaction.addAll(newList)
        adapter.notifyDataSetChanged()
        setFrameOfActivityView()
        isLoading = false
    }

    /**
     * Redraws rows whose data changed in place and re-enables paging, without adding any items.
     */
    fun refreshOrders() {
        adapter.notifyDataSetChanged()
        setFrameOfActivityView()
        isLoading = false
    }

    /**
     * The inner adapter reads the outer class's list directly, so every change to that list must
     * be followed by a notify call.
     */
    open inner class MPTipAdapter(private val listener: TipPromptListener) : RecyclerView.Adapter<MPTipAdapter.MyViewHolder>() {
        inner class MyViewHolder(val viewGrp: MPTipItemView) : RecyclerView.ViewHolder(viewGrp) {
            var mainView = viewGrp
            fun setDataForView(item: MPTipDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                MPTipItemView(
                    parent.context, listener
                ).apply {
                    // Each row takes the parent's full width and the fixed height that the item
                    // view reports.
                    layoutParams = MPUtility.getConstraintLayoutParam(
                        0, 0, parent.width, this.requiredHeight
                    )
                })
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = displayAryAllTransaction[position]
            holder.setDataForView(item)
            holder.setFrameOfView()
        }

        override fun getItemCount() = displayAryAllTransaction.size
    }
}
