/*
 * Shows a search field with clear and add icons above a paged, scrollable list of employees, and
 * asks the listener for each page of data. After 500 ms with no new typing, the list is cleared,
 * the offset goes back to 0 and the first page is requested, with the text when there is any.
 * Scrolling down to the end adds 10 to the offset and asks for the next page with the current
 * search text. Pages arrive through updateList, which appends them, notifies the adapter and
 * clears the loading flag so another page can be requested. The adapter shares this view's list
 * and currentPosition, and tapping a row marks it as the only one with isVisible set.
 */
package com.torsabex.quanticpos.views.employee

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.employee.list.MPEmployeeListDialogItemView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.listing.MPEmployeeItemView
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Page and add requests go through listenerRef, while the adapter is given the listener itself for
 * row selection.
 */
class MPEmployeeSearchListView(private val ctx: Context, private val listeners: EmployeeListener) : MPBaseView(ctx) {
    /**
     * Index of the last tapped row, which is bound with isVisible true; refreshOrder(0) resets it
     * to 0, so the first row is marked until another is tapped.
     */
    private var currentPosition = 0

    private val rvCustomer: RecyclerView = RecyclerView(ctx)
    private val txtSearch = MPIconTextField(ctx)
    private val ivClear: AppCompatTextView = AppCompatTextView(ctx)
    private val ivAddCustomer: AppCompatTextView = AppCompatTextView(ctx)
    private var adapter: MPEmployeeAdapter? = null
    /**
     * The adapter is given this same ArrayList object, so every clear, addAll or replace here
     * changes the adapter's rows and must be followed by a notify call.
     */
    private var list: ArrayList<MPEmployeeDM> = ArrayList()

    /**
     * Set when scrolling requests a page and cleared only by updateList; while it is true,
     * scrolling requests nothing more.
     */
    private var isLoading = false
    private var previousTotal = 0
    /**
     * A threshold of 0 means the next page is requested only once the last item is on screen.
     */
    private val viewThreshold = 0
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    private var pastVisibleItems: Int = 0
    /**
     * Start index of the most recently requested page, moved in steps of 10 by scrolling and reset
     * to 0 by a new search.
     */
    private var offSet: Int = 0
    private var disposable: Job? = null
    /**
     * Runs on Main so the flow's list changes and adapter notifications happen on the UI thread;
     * cancelled in onDetachedFromWindow.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    private val listenerRef = WeakReference(listeners)

    init {
        initializeAllView()
    }

    /**
     * Children are drawn in the order they are added, so both icons are drawn on top of the search
     * field they overlap.
     */
    private fun initializeAllView() {
        addView(rvCustomer)
        addView(txtSearch)
        addView(ivClear)
        addView(ivAddCustomer)

        designActivityView()
    }

    private fun designActivityView() {
        // Must run before initPagination, which casts the layout manager set up here.
        setupRecyclerView()
        initPagination()

        //Search
        txtSearch.setPlaceholderText(localizedString(R.string.search))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setTextSize(R.dimen._7ssp)
        txtSearch.removeEdiTextBackground()
        txtSearch.setBackgroundColor(MPTheme.colorLightBG)
        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.text = localizedString(R.string.icon_cross)
        ivClear.typeface = MPTheme.fontIcon
        ivClear.setTextColor(MPTheme.grayColor)
        ivClear.setOnClickListener {
            txtSearch.setText("")
            ivClear.hide()
        }
        ivClear.hide()

        ivAddCustomer.typeface = MPTheme.fontIcon
        ivAddCustomer.setCustomTextSize(R.dimen._7ssp)
        ivAddCustomer.text = localizedString(R.string.icon_plus2)
        ivAddCustomer.setTextColor(MPTheme.whiteColor)
        ivAddCustomer.gravity = Gravity.CENTER
        ivAddCustomer.setPadding(
            customSizeDimens(R.dimen._6sdp).toInt(),
            customSizeDimens(R.dimen._6sdp).toInt(),
            customSizeDimens(R.dimen._6sdp).toInt(),
            customSizeDimens(R.dimen._6sdp).toInt(),
        )
        // measure(0, 0) passes UNSPECIFIED specs, giving the natural size including padding; using
        // the larger side as the corner radius base makes a circle, e.g. 40x36 gives size 40 and
        // radius 20.
        ivAddCustomer.measure(0, 0)
        val size: Int = ivAddCustomer.measuredWidth.coerceAtLeast(ivAddCustomer.measuredHeight)
        ivAddCustomer.addBorderWithBg(
            MPTheme.highlightColor,
            MPTheme.highlightColor,
            0,
            0, 0,
            0,
            (size / 2).toFloat()
        )
        ivAddCustomer.setOnClickListener {
            listenerRef.get()?.onAddEmployeeClicked()
        }

        initSearching()

        isFocusable = true
        isFocusableInTouchMode = true

        addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.colorLightBG,
            0,
            MPUtility.kDefaultBorderWidth(), 0,
            0
        )
    }


    /**
     * Positions every child from layoutParams.width and height, so both must already hold pixel
     * sizes before this is called.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        val minPadding = MPUtility.kDefaultExtraSmallMediumPadding()
        val minPadding2 = MPUtility.kDefaultExtraSmallMediumPadding()

        txtSearch.measure(0, 0)
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            minPadding,
            width - MPUtility.kDefaultExtraSmallMediumPadding() * 2,
            txtSearch.measuredHeight
        )
        txtSearch.setFrameOfView()

        ivAddCustomer.measure(0, 0)
        val size: Int = ivAddCustomer.measuredWidth.coerceAtLeast(ivAddCustomer.measuredHeight)
        // Square add icon, right-aligned with a small inset and centred vertically on the search
        // field.
        ivAddCustomer.layoutParams = MPUtility.getConstraintLayoutParam(
            width - size - MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.centerOriginByViewV(txtSearch, ivAddCustomer),
            size,
            size
        )

        ivClear.measure(0, 0)
        // The clear icon is also right-aligned, measured at its natural size and centred on the
        // search field.
        ivClear.layoutParams = MPUtility.getConstraintLayoutParam(
            width - ivClear.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOriginByViewV(txtSearch, ivClear),
            ivClear.measuredWidth,
            ivClear.measuredHeight
        )

        // The list starts below the taller of the search field and the add icon, with padding on
        // both sides; e.g. padding 8, field 40 and icon 44 give minY 60 and a list height of
        // height - 60.
        val minH: Int = txtSearch.measuredHeight.coerceAtLeast(size)
        val minY = minPadding + minH + minPadding2

        rvCustomer.layoutParams =
            MPUtility.getConstraintLayoutParam(0, minY, width, height - minY)
    }


    private fun setupRecyclerView() {
        rvCustomer.clipToPadding = false
        rvCustomer.setPadding(0, 0, 0, MPUtility.kDefaultExtraSmallMediumPadding())
        rvCustomer.setBackgroundColor(MPTheme.whiteColor)
        rvCustomer.layoutManager = LinearLayoutManager(ctx)
        adapter = MPEmployeeAdapter(list, listeners)
        rvCustomer.adapter = adapter
    }

    private fun initPagination() {
        // This cast only works because setupRecyclerView has already set a LinearLayoutManager.
        val linearLayoutManager = rvCustomer.layoutManager as LinearLayoutManager
        rvCustomer.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = linearLayoutManager.childCount
                totalItemCount = linearLayoutManager.itemCount
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()

                // Only downward scrolls can trigger a page request.
                if (dy > 0) {
                    if (!isLoading) {
                        if (totalItemCount > previousTotal) {
                            previousTotal = totalItemCount
                        }
                        // With 20 items, 8 visible and the first visible at 12, 20 - 8 <= 12
                        // holds, so the next page is requested.
                        if (totalItemCount - visibleItemCount
                            <= pastVisibleItems + viewThreshold
                        ) {
                            // The offset moves before the request, so the listener gets the start
                            // index of the page it is asked for.
                            offSet += 10
                            listenerRef.get()?.onCustomerRefresh(offSet, txtSearch.getText())
                            isLoading = true
                        }
                    }
                }
            }
        })
    }

    /**
     * New items go on the end; scrollPos is the index of the first one, e.g. 10 old plus 10 new
     * gives 20 items and an inserted range starting at 10.
     */
    fun updateList(newList: ArrayList<MPEmployeeDM>) {
        list.addAll(newList)
        val scrollPos = list.size - newList.size

        // An offset of 0 means the list was just cleared, so the whole adapter is refreshed
        // instead of a range.
        if (offSet == 0) {
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.notifyItemRangeInserted(scrollPos, newList.size)
        }
        // Clearing the flag lets the next downward scroll request another page.
        this.isLoading = false
    }

    /**
     * Offset 0 empties the list and selection before requesting; any other offset keeps the
     * current items. This request never passes the search text.
     */
    fun refreshOrder(offSet: Int) {
        this.offSet = offSet
        if (offSet == 0) {
            list.clear()
            currentPosition = 0
            adapter?.notifyDataSetChanged()
        }
        listenerRef.get()?.onCustomerRefresh(offSet)
    }

    private fun initSearching() {
        WeakReference(this).get()?.apply {
            // debounce(500) emits only after 500 ms with no new change, so typing "ab" quickly
            // leads to a single request for "ab".
            disposable = txtSearch.editText.textChangesFlow()
                .debounce(500)
                .onEach {
                    // Both branches start a new first page, so old results are dropped before
                    // either request.
                    list.clear()
                    if (it.isNotEmpty()) {
                        ivClear.show()
                        offSet = 0
                        adapter?.notifyDataSetChanged()
                        // Non-empty text is passed as the filter; empty text uses the overload
                        // without text.
                        listenerRef.get()?.onCustomerRefresh(offSet, it)
                    } else {
                        ivClear.hide()
                        offSet = 0
                        adapter?.notifyDataSetChanged()
                        listenerRef.get()?.onCustomerRefresh(offSet)
                    }

                }
                .launchIn(dialogScope)
        }
    }

    /**
     * Replaces the first item with a matching employeeID and refreshes the whole list; does
     * nothing if no item matches.
     */
    fun updateSingleCustomer(customerDM: MPEmployeeDM) {
        val index = list.indexOfFirst { it -> it.employeeID == customerDM.employeeID }
        if (index != -1) {
            list[index] = customerDM
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Cancelling the scope stops the search flow, and nothing here starts it again, so the field
     * no longer triggers requests if the view is attached again.
     */
    override fun onDetachedFromWindow() {
        try {
            disposable?.cancel()
            dialogScope.cancel()
        }catch (ignore : CancellationException){}
        rvCustomer.clearOnScrollListeners()
        // Detaching the adapter and clearing the shared list leave the view empty until new data
        // is loaded.
        rvCustomer.adapter = null
        list.clear()
        super.onDetachedFromWindow()
    }

    /**
     * isDialog picks the row view type; this view creates it with the default false, so rows are
     * MPEmployeeItemView. As an inner class, it reads and writes the outer currentPosition.
     */
    open inner class MPEmployeeAdapter(
        private val aryData: ArrayList<MPEmployeeDM>,
        private val listener: EmployeeListener,
        private val isDialog: Boolean = false,
    ) :
        RecyclerView.Adapter<MPEmployeeAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val myViewHolder: MyViewHolder
            if (!isDialog) {
                val viewGrp = MPEmployeeItemView(parent.context)
                viewGrp.layoutParams =
                    MPUtility.getConstraintLayoutParam(0, 0, parent.width)
                myViewHolder = MyViewHolder(viewGrp)
            } else {
                val viewGrp = MPEmployeeListDialogItemView(parent.context)
                viewGrp.layoutParams =
                    MPUtility.getConstraintLayoutParam(0, 0, parent.width)
                myViewHolder = MyViewHolder(viewGrp)
            }

            return myViewHolder
        }

        /**
         * Each bind sets the data and then lays out the row, since row content can change its
         * frame.
         */
        override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
            val tag = aryData[position]
            holder.setDataForView(tag,position)
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryData.size
        }

        inner class MyViewHolder(val viewGrp: MPBaseView) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPBaseView = viewGrp

            init {
                // bindingAdapterPosition is NO_POSITION while the row is being removed or updated,
                // and such clicks are ignored. A full notify rebinds every row so the previously
                // marked row loses isVisible.
                viewGrp.setClickWithDebounce {
                    val pos = bindingAdapterPosition
                    if (pos == RecyclerView.NO_POSITION) return@setClickWithDebounce
                    val currentEmployee = aryData[pos]
                    listener.onEmployeeSelect(currentEmployee)
                    currentPosition = pos
                    notifyDataSetChanged()
                }
            }

            fun setDataForView(item: MPEmployeeDM, position: Int) {
                // Writes the flag onto the shared model object, true only for the row at
                // currentPosition.
                item.isVisible = currentPosition == position
                if (mainView is MPEmployeeListDialogItemView) {
                    (mainView as MPEmployeeListDialogItemView).setDataForView(item)
                } else if (mainView is MPEmployeeItemView) {
                    (mainView as MPEmployeeItemView).setDataForView(item)
                }
            }

            /**
             * Calls the layout method of whichever row type this holder wraps.
             */
            fun setFrameOfView() {
                if (mainView is MPEmployeeListDialogItemView) {
                    (mainView as MPEmployeeListDialogItemView).setFrameOfActivityView()
                } else if (mainView is MPEmployeeItemView) {
                    (mainView as MPEmployeeItemView).setFrameOfActivityView()
                }
            }
        }
    }
}
