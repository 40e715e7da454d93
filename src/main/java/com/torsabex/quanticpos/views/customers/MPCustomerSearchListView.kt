/*
 * A customer picker panel with a search field, a clear button, a round add button, a filter
 * control and a paged list. The views are built and styled in the constructor, and the host must
 * give this view concrete layoutParams and then call setFrameOfActivityView to place the children.
 * Loads are requested through CustomerListener.onCustomerRefresh(offset, text) when the debounced
 * search text changes or the list is scrolled near its end. The host answers with updateList,
 * which appends to the list handed to the adapter. offSet and isLoading pace the paging, and the
 * coroutine scope is cancelled on detach.
 */
package com.torsabex.quanticpos.views.customers

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.listing.MPCustomerAdapter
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
 * The adapter receives listeners directly, while this view's own buttons and search reach the
 * listener through listenerRef.
 */
class MPCustomerSearchListView(private val ctx: Context, private val listeners: CustomerListener) : MPBaseView(ctx) {

    private val rvCustomer = RecyclerView(ctx)
    private val txtSearch = MPIconTextField(ctx)
    private val ivClear = AppCompatTextView(ctx)
    private val ivAddCustomer = AppCompatTextView(ctx)

    private var adapter: MPCustomerAdapter? = null
    /**
     * This is the same instance passed to MPCustomerAdapter, so every change mutates it in place
     * rather than replacing it.
     */
    private var list = arrayListOf<MPCustomerDM>()

    /**
     * This is the offset of the last requested page. Zero marks a fresh load, which makes
     * updateList refresh everything instead of inserting a range.
     */
    private var offSet = 0
    private var disposable: Job? = null

    private val ivFilerIcon = MaterialTextView(ctx)
    private val tvFiler = MaterialTextView(ctx)

    /**
     * The Main dispatcher lets the search collector touch views and the adapter directly.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    private val listenerRef: WeakReference<CustomerListener> = WeakReference(listeners)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(rvCustomer)
        addView(txtSearch)
        addView(ivClear)
        addView(ivAddCustomer)
        addView(tvFiler)
        addView(ivFilerIcon)

        designActivityView()
    }

    private fun designActivityView() {
        setupRecyclerView()

        txtSearch.setPlaceholderText(localizedString(R.string.name_or_phone))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setTextSize(R.dimen._7ssp)
        txtSearch.removeEdiTextBackground()
        txtSearch.setBackgroundColor(MPTheme.colorLightBG)


        ivClear.apply {
            setCustomTextSize(R.dimen._10ssp)
            text = localizedString(R.string.icon_cross)
            typeface = MPTheme.fontIcon
            setTextColor(MPTheme.grayColor)
            setOnClickListener {
                txtSearch.setText("")
                hide(ivClear)
            }
        }
        // The field starts empty, so the clear button stays hidden until the search collector sees
        // non-empty text.
        hide(ivClear)

        ivFilerIcon.apply {
            setCustomTextSize(R.dimen._9ssp)
            text = localizedString(R.string.icon_filter)
            typeface = MPTheme.fontIcon
            setTextColor(MPTheme.darkGrayColor)
        }

        tvFiler.apply {
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.filter)
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkGrayColor)
            // The icon is measured here so its width can be reserved as left padding.
            // setFrameOfActivityView overlays the icon at the same left inset, and the label then
            // starts after it.
            ivFilerIcon.measure(UNSPECIFIED, UNSPECIFIED)
            setPadding(kDefaultExtraSmallMediumPadding() + ivFilerIcon.measuredWidth + kDefaultInternalSmallPadding(), kDefaultExtraSmallMediumPadding(), kDefaultExtraSmallMediumPadding(), kDefaultExtraSmallMediumPadding())
            addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.colorLightBG, borderWidth = kDefaultBorderWidth())
            setOnClickListener {
                listenerRef.get()?.onFilterClicked()
            }
        }

        ivFilerIcon.setOnClickListener {
            listenerRef.get()?.onFilterClicked()
        }

        ivAddCustomer.apply {
            typeface = MPTheme.fontIcon
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.icon_plus2)
            setTextColor(MPTheme.whiteColor)
            gravity = Gravity.CENTER
            setPadding(customSizeDimens(R.dimen._6sdp).toInt(), customSizeDimens(R.dimen._6sdp).toInt(), customSizeDimens(R.dimen._6sdp).toInt(), customSizeDimens(R.dimen._6sdp).toInt())
            measure(UNSPECIFIED, UNSPECIFIED)
            // The larger dimension becomes both the corner radius base and, in
            // setFrameOfActivityView, the square frame size, so the background draws as a circle.
            // For example, 30x24 gives parDim 30, radius 15 and a 30x30 frame.
            val parDim = measuredWidth.coerceAtLeast(measuredHeight)
            addBorderWithBg(MPTheme.highlightColor, MPTheme.highlightColor, cornerRadius = (parDim / 2).toFloat())
            setOnClickListener {
                listenerRef.get()?.onAddCustomerClicked()
            }
        }

        initSearching()
        this.isFocusable = true
        this.isFocusableInTouchMode = true

        addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.colorLightBG, borderWidth = kDefaultBorderWidth())
    }

    /**
     * This reads layoutParams.width and height as pixel sizes, so they must be concrete values set
     * before the call. The search row sits at the top, with the add and clear buttons
     * right-aligned and vertically centred on it. The filter row comes below the taller of the
     * search field and the button, and the list fills what is left.
     */
    fun setFrameOfActivityView() {
        val parWidth = layoutParams.width
        val parHeight = layoutParams.height

        val actHeight = kDefaultExtraSmallMediumPadding()

        txtSearch.measure(UNSPECIFIED, UNSPECIFIED)
        txtSearch.layoutParams = getConstraintLayoutParam(kDefaultExtraSmallMediumPadding(), actHeight, parWidth - (kDefaultExtraSmallMediumPadding() * 2), txtSearch.measuredHeight)
        txtSearch.setFrameOfView()

        ivAddCustomer.measure(UNSPECIFIED, UNSPECIFIED)
        val optAddBtnWidth = ivAddCustomer.measuredWidth.coerceAtLeast(ivAddCustomer.measuredHeight)
        ivAddCustomer.layoutParams = getConstraintLayoutParam(parWidth - optAddBtnWidth - kDefaultExtraSmallPadding(), centerOriginByViewV(txtSearch, ivAddCustomer), optAddBtnWidth, optAddBtnWidth)

        ivClear.measure(UNSPECIFIED, UNSPECIFIED)
        ivClear.layoutParams = getConstraintLayoutParam(parWidth - ivClear.measuredWidth - kDefaultInternalSmallPadding(), centerOriginByViewV(txtSearch, ivClear), ivClear.measuredWidth, ivClear.measuredHeight)

        // The filter row clears whichever is taller, the field or the add button. For example,
        // with an 8 px inset, a 40 px field and a 30 px button: 8 + 40 + 8 = 56.
        val filterY = actHeight + txtSearch.measuredHeight.coerceAtLeast(optAddBtnWidth) + kDefaultExtraSmallMediumPadding()
        tvFiler.measure(UNSPECIFIED, UNSPECIFIED)
        tvFiler.layoutParams = getConstraintLayoutParam(0, filterY, parWidth, tvFiler.measuredHeight)
        // This relies on the measurement taken in designActivityView, and the height is used for
        // both sides to keep the icon square.
        ivFilerIcon.layoutParams = getConstraintLayoutParam(kDefaultExtraSmallMediumPadding(), centerOriginByViewV(tvFiler, ivFilerIcon), ivFilerIcon.measuredHeight, ivFilerIcon.measuredHeight)

        val rvY = filterY + tvFiler.measuredHeight
        // The list takes the remaining height below the filter row.
        rvCustomer.layoutParams = getConstraintLayoutParam(0, rvY, parWidth, parHeight - rvY)
    }

    private fun setupRecyclerView() {
        // Turning off clipping lets rows scroll through the bottom padding, so the last row can
        // rise above it.
        rvCustomer.clipToPadding = false
        rvCustomer.setPadding(0, 0, 0, kDefaultExtraSmallMediumPadding())
        rvCustomer.setBackgroundColor(MPTheme.whiteColor)
        rvCustomer.layoutManager = LinearLayoutManager(ctx)
        adapter = MPCustomerAdapter(list, listeners)
        rvCustomer.adapter = adapter
        initPagination()
    }

    /**
     * Only downward scrolls while not loading can trigger a load. The trigger fires when the first
     * visible position plus viewThreshold reaches the count of items not on screen. For example,
     * with total 20, visible 8 and first visible 12, 20 - 8 = 12 <= 12 + 0, so offset 20 is
     * requested.
     */
    private fun initPagination() {
        val layoutManager = rvCustomer.layoutManager as LinearLayoutManager
        rvCustomer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                if (dy > 0) {
                    if (!isLoading) {
                        if (totalItemCount > previousTotal) {
                            previousTotal = totalItemCount
                        }

                        if (totalItemCount - visibleItemCount <= pastVisibleItems + viewThreshold) {
                            // Pages advance by a fixed step of 20, and isLoading blocks further
                            // requests until updateList runs.
                            refreshOrder(offSet + 20)
                            isLoading = true
                        }
                    }
                }
            }
        })
    }

    /**
     * These initializers run after the init block, which works because they are only read inside
     * scroll callbacks and not during setup.
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisibleItems = 0
    private var viewThreshold = 0
    private var isLoading = false
    private var previousTotal = 0

    /**
     * The new items are appended and the insertion start is the old size. For example, 20 existing
     * rows plus 20 new ones insert at 20. An empty page still clears isLoading, so the next scroll
     * asks again.
     */
    fun updateList(newList: ArrayList<MPCustomerDM>) {
        list.addAll(newList)
        val startPosition = list.size - newList.size
        if (offSet == 0) adapter?.notifyDataSetChanged()
        else adapter?.notifyItemRangeInserted(startPosition, newList.size)
        isLoading = false
    }

    /**
     * Offset 0 empties the list and resets the adapter position to 0 before asking the listener.
     * Every request carries the current search text.
     */
    fun refreshOrder(offSet: Int) {
        this.offSet = offSet
        if (offSet == 0) {
            list.clear()
            adapter?.setCurrentPosition(0)
            adapter?.notifyDataSetChanged()
        }
        listenerRef.get()?.onCustomerRefresh(offSet, txtSearch.getText())
    }

    // Debounced customer search on text changes
    private fun initSearching() {
        WeakReference(this).get()?.let {
            // Each emission arrives 400 ms after typing stops, including the empty text set by the
            // clear button. It always restarts from offset 0 with a cleared list. Non-empty text
            // is passed as the query and shows the clear button, while empty text calls the
            // overload without a query and hides it.
            disposable = txtSearch.editText.textChangesFlow()
                .debounce(400)
                .onEach {
                    list.clear()
                    if (it.isNotEmpty()) {
                        ivClear.visibility = View.VISIBLE
                        offSet = 0
                        adapter?.notifyDataSetChanged()
                        listenerRef.get()?.onCustomerRefresh(offSet, it)
                    } else {
                        hide(ivClear)
                        offSet = 0
                        adapter?.notifyDataSetChanged()
                        listenerRef.get()?.onCustomerRefresh(offSet)
                    }
                }
                .launchIn(dialogScope)
        }
    }

    /**
     * This matches by customerID and replaces the first hit. Nothing changes when no row matches.
     */
    fun updateSingleCustomer(customerDM: MPCustomerDM) {
        val index = list.indexOfFirst { it.customerID == customerDM.customerID }
        if (index != -1) {
            list[index] = customerDM
            adapter?.notifyDataSetChanged()
        }
    }

    fun unselectCustomer() {
        // The position is set to -1, which lies outside every valid row index, unlike the 0 used
        // on refresh.
        adapter?.setCurrentPosition(-1)
        adapter?.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        try {
            // A CancellationException thrown while cancelling is swallowed so the teardown below
            // still runs.
            disposable?.cancel()
            dialogScope.cancel()
        } catch (e: CancellationException) {
        }

        // The scroll listener and the adapter are released and the shared list is emptied, so no
        // paging or binding work outlives the window.
        rvCustomer.clearOnScrollListeners()
        rvCustomer.adapter = null
        list.clear()

        super.onDetachedFromWindow()
    }

}
