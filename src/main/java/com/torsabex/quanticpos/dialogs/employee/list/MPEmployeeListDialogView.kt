/*
 * Shows a searchable, paged list of employee records (MPEmployeeDM) in a dialog with a top bar, a
 * search field, a clear button and a round add button. Callers set layoutParams and then call
 * setFrameOfActivityView, which places the children, attaches the adapter and starts the
 * scroll-based paging. Typing (debounced) or scrolling near the end asks the EmployeeListener for
 * rows by offset, with or without a query. The listener hands rows back through updateList, which
 * appends them and clears isLoading. The list, offSet and isLoading are shared by the search
 * stream, the scroll listener and the public methods.
 */
package com.torsabex.quanticpos.dialogs.employee.list

import android.content.Context
import android.text.InputType
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.employee.filter.MPEmployeeFilteredListDialogView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.employee.EmployeeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MPEmployeeListDialogView(private val ctx: Context, private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener, private val listeners: EmployeeListener) : MPBaseView(ctx) {

    lateinit private var vwTopBar : MPCommonDialogTopBar
    lateinit private var rvCustomer : RecyclerView
    lateinit private var txtSearch : MPIconTextField
    lateinit private var ivClear : AppCompatTextView
    lateinit private var ivAddCustomer: AppCompatTextView


    /**
     * Backing list handed by reference to the adapter. updateList appends to it, while a new
     * search and refreshOrder(0) clear it. Rows added before the adapter exists still show once it
     * is created.
     */
    private var list = ArrayList<MPEmployeeDM>()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        rvCustomer = RecyclerView(ctx)
        addView(rvCustomer)
        txtSearch = MPIconTextField(ctx)
        addView(txtSearch)
        ivClear = AppCompatTextView(ctx)
        addView(ivClear)
        ivAddCustomer = AppCompatTextView(ctx)
        addView(ivAddCustomer)
        setBackgroundColor(MPTheme.colorLightBGBlue)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.filtered_result))

        txtSearch.setPlaceholderText(localizedString(R.string.name_or_phone_no))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setLeftText(localizedString(R.string.icon_search))
        txtSearch.setBackgroundColor(MPTheme.colorLightBGBlue)
        txtSearch.showLeftSideIcon()


        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.setText(localizedString(R.string.icon_cross))
        ivClear.typeface = MPTheme.fontIcon
        ivClear.gravity = Gravity.CENTER
        ivClear.setBackgroundColor(MPTheme.whiteColor)
        ivClear.setTextColor(MPTheme.grayColor)
        // Setting empty text fires the debounced search stream, which then reloads from offset 0
        // without a query.
        ivClear.setOnClickListener {
            txtSearch.setText("")
            ivClear.hide()
        }
        ivClear.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)
        ivClear.hide()

        ivAddCustomer.setCustomTextSize(R.dimen._11ssp)
        ivAddCustomer.text = localizedString(R.string.icon_plus2)
        ivAddCustomer.typeface = MPTheme.fontIcon
        ivAddCustomer.setTextColor(MPTheme.whiteColor)
        ivAddCustomer.gravity = Gravity.CENTER
        ivAddCustomer.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        // Gives the unconstrained measured size that setFrameOfActivityView uses to size the round
        // button.
        ivAddCustomer.measure(0, 0)
        ivAddCustomer.setCircleView(MPTheme.highlightColor)
        ivAddCustomer.setOnClickListener {
            listeners.onAddEmployeeClicked()
        }

        initSearching()
        isFocusable = true
        isFocusableInTouchMode = true

    }

    /**
     * Needs layoutParams to hold the view's width and height in pixels, since children are placed
     * from those raw values.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        var topY = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, topY, viewWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        topY += vwTopBar.getRequiredHeight() + MPUtility.kDefaultExtraSmallMediumPadding()
        ivClear.measure(0, 0)
        txtSearch.measure(0, 0)
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), topY, viewWidth - MPUtility.kDefaultMediumPadding() * 2, txtSearch.measuredHeight)
        txtSearch.setFrameOfView()
        val ivClearSize = ivClear.measuredWidth
        // Pins the clear button to the right edge on the search row, over the field's right end.
        // For example, a width of 600 and a clear width of 40 put it at x 560.
        ivClear.layoutParams = MPUtility.getConstraintLayoutParam(viewWidth - ivClearSize, topY, ivClearSize, ivClear.measuredHeight)
        // The list starts a fixed 34sdp below the search row's top, not at the field's measured
        // height.
        topY += customSizeDimens(R.dimen._34sdp).toInt()
        rvCustomer.layoutParams = MPUtility.getConstraintLayoutParam(0, topY, viewWidth, viewHeight - topY)

        // Makes the button square from its larger side. For example, 48×40 becomes 48×48, placed
        // one medium padding in from the bottom-right corner.
        var addButtonSize = Math.max(ivAddCustomer.measuredHeight, ivAddCustomer.measuredWidth)
        ivAddCustomer.layoutParams = MPUtility.getConstraintLayoutParam(viewWidth - addButtonSize - MPUtility.kDefaultMediumPadding(), viewHeight - MPUtility.kDefaultMediumPadding() - addButtonSize, addButtonSize, addButtonSize)
        setupRecyclerView()
    }

    private var offSet = 0
    private fun setupRecyclerView() {
        // With clipToPadding off, the extra bottom padding lets the last rows scroll up past the
        // area where the add button sits.
        rvCustomer.clipToPadding = false
        rvCustomer.setPadding(0,0,0, MPUtility.kDefaultInternalMediumPadding()*2)
        rvCustomer.layoutManager = LinearLayoutManager(ctx)
        adapter = MPEmployeeFilteredListDialogView.MPEmployeeAdapter(list, listeners)
        rvCustomer.adapter = adapter
        initPagination()
    }

    private var previousTotal = 0
    private var isLoading = false
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisibleItems: Int = 0
    /**
     * With a threshold of 0, the next page is only requested once the last item is on screen.
     */
    private var viewThreshold = 0
    // Requests the next page (offset + 10) when scrolling down near the end of the list
    private fun initPagination() {
        val layoutManager = rvCustomer.layoutManager as LinearLayoutManager

        rvCustomer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                // Only downward scrolls trigger a load, and only while no earlier request is
                // waiting for updateList.
                if (dy > 0 && !isLoading) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount
                    }
                    // Example: 20 items, 6 visible and first visible at 14 gives 20 − 6 = 14 ≤ 14
                    // + 0, so offSet moves from 10 to 20.
                    if (totalItemCount - visibleItemCount <= pastVisibleItems + viewThreshold) {
                        offSet += 10
                        val query = txtSearch.getEditText().text.toString()
                        // A non-empty query is repeated with the new offset. Otherwise
                        // refreshOrder is used, which keeps the list because the offset is
                        // non-zero.
                        if (query.length > 0) {
                            listeners.onCustomerRefresh(offSet, query)
                        } else {
                            refreshOrder(offSet)
                        }
                        // Stays true until updateList runs. If the listener never calls it back,
                        // no further pages are requested.
                        isLoading = true
                    }
                }
            }
        })
    }

    private var adapter: MPEmployeeFilteredListDialogView.MPEmployeeAdapter? = null
    /**
     * Appends the page and notifies only the new range. For example, 10 existing plus 10 new rows
     * inserts positions 10 to 19.
     */
    fun updateList(newList: ArrayList<MPEmployeeDM>) {
        list.addAll(newList)
        var size = list.size - newList.size
        adapter?.notifyItemRangeInserted(size, newList.size)
        isLoading = false
    }

    /**
     * Offset 0 clears the list and refreshes the adapter before asking for the first unfiltered
     * page. Other offsets just request more rows.
     */
    fun refreshOrder(offSet : Int) {
        this.offSet = offSet
        if (offSet == 0) {
            list.clear()
            adapter?.notifyDataSetChanged()
        }
        listeners.onCustomerRefresh(offSet)
    }

    private var disposable: Disposable? = null
    private fun initSearching() {
        // skipInitialValue avoids a fetch when subscribing. Debounce waits 500 ms after the last
        // keystroke, and observeOn brings the result back to the main thread for the UI work.
        disposable = RxTextView.textChangeEvents(txtSearch.getEditText()).skipInitialValue().debounce(500, TimeUnit.MILLISECONDS).map { it.text().toString() }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Every settled text change restarts from offset 0. It clears current rows and toggles
            // the clear button by whether the text is empty.
            list.clear()
            if (it.length > 0) {
                ivClear.show()
                offSet = 0
                adapter?.notifyDataSetChanged()
                 this.listeners.onCustomerRefresh(offSet, it.toString())
            } else {
                ivClear.hide()
                offSet = 0
                adapter?.notifyDataSetChanged()
                this.listeners.onCustomerRefresh(offSet)
            }
        })
    }

    /**
     * Disposing here stops text events from calling the listener after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        disposable?.dispose()
        disposable = null
        super.onDetachedFromWindow()
    }
}
