/*
 * A card dialog body that shows a top bar, a search field with search and clear icons, and a
 * scrollable list of MPMultiSelectDM rows. updateList stores the full list in listMain and copies
 * it into listDisplay. Text typed in the field is debounced and then filters listMain into
 * listDisplay. The adapter only ever reads listDisplay, so a tapped row hands the listeners
 * callback the item from the filtered list. Children are placed by hand, so setFrameOfActivityView
 * must run after the caller has given this view concrete width and height values in its
 * layoutParams.
 */
package com.torsabex.quanticpos.dialogs.search

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPSearchItemListView(
    private val ctx: Context,
    private val title: String,
    private val topBarListner: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listeners: (itm: MPMultiSelectDM) -> Unit
) : CardView(ctx) {

    private var adapter: MPSearchAdapter? = null
    private val rvSearch: RecyclerView = RecyclerView(ctx)
    private val txtSearch: MPCommonEditText = MPCommonEditText(ctx)
    private val ivSearch: AppCompatTextView = AppCompatTextView(ctx)
    private val ivClear: AppCompatTextView = AppCompatTextView(ctx)
    /**
     * listDisplay is the list the adapter shows by position, and listMain is the unfiltered
     * source. Every change to listDisplay is followed by notifyDataSetChanged so the row count
     * stays in step.
     */
    private var listDisplay = ArrayList<MPMultiSelectDM>()
    private var listMain = ArrayList<MPMultiSelectDM>()
    private val vwTopBar: MPCommonDialogTopBar = MPCommonDialogTopBar(ctx, topBarListner)
    private val contentViewMain = MPBaseView(ctx)

    /**
     * Filter callbacks run on the main dispatcher, so they can touch views directly.
     * onDetachedFromWindow cancels this scope, and a cancelled scope cannot launch new work.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    private var disposable: Job? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        contentViewMain.addView(rvSearch)
        contentViewMain.addView(txtSearch)
        contentViewMain.addView(ivClear)
        contentViewMain.addView(vwTopBar)
        // ivSearch is not added here. designActivityView adds it to contentViewMain afterwards.
        addView(contentViewMain)
        designActivityView()

        setCardBackgroundColor(MPTheme.colorLightBG)
        radius = MPUtility.dialogCornerRadius
        cardElevation = 3f
        useCompatPadding = true
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(title)
        txtSearch.hint = localizedString(R.string.search)
        txtSearch.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtSearch.setCustomTextSize(R.dimen._7ssp)
        txtSearch.setTextColor(MPTheme.darkColor)
        txtSearch.maxLines = 1
        txtSearch.isSingleLine = true
        // Queries are capped at 50 characters.
        txtSearch.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))

        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.text = localizedString(R.string.icon_cross)
        ivClear.typeface = MPTheme.fontIcon
        ivClear.setTextColor(MPTheme.grayColor)
        // Emptying the text also goes through the debounced flow, which restores the full list
        // about one second later. The icon is hidden at once.
        ivClear.setOnClickListener {
            txtSearch.setText("")
            ivClear.hide()
        }

        ivSearch.setCustomTextSize(R.dimen._14ssp)
        ivSearch.text = localizedString(R.string.icon_search)
        ivSearch.typeface = MPTheme.fontIcon
        ivSearch.setTextColor(MPTheme.darkGrayColor)
        contentViewMain.addView(ivSearch)

        // The field starts empty, so the clear icon starts hidden.
        ivClear.hide()

        rvSearch.setBackgroundColor(MPTheme.whiteColor)
        setupRecyclerView()
        initSearching()

        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Reads layoutParams.width and height as pixel sizes, so they must be set first. The views are
     * stacked top bar, gap, search row, gap, list. For example, with a 50 px bar, a 6 px gap, a 40
     * px field, an 8 px small padding and a 500 px height, the field sits at y=56. The list then
     * starts at y=102 and is 500-102-8=390 tall.
     */
    fun setFrameOfActivityView() {

        val totalWidth = layoutParams.width
        val totalHeight = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, totalWidth, totalHeight)

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, totalWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        var currentTmp =
            vwTopBar.getRequiredHeight() + MPUtility.kDefaultExtraSmallMediumPadding()

        val space = MPUtility.kDefaultInternalMediumPadding()
        // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth and measuredHeight are the
        // views' natural sizes.
        ivSearch.measure(0, 0)
        txtSearch.measure(0, 0)
        // The field starts just right of the search icon. The clear icon is placed over its right
        // end rather than beside it.
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            space + ivSearch.measuredWidth,
            currentTmp,
            totalWidth - space - ivSearch.measuredWidth - (MPUtility.kDefaultInternalSmallPadding() * 2),
            txtSearch.measuredHeight
        )

        // txtSearch gets its layout params first, so this call already has the field's frame to
        // centre the icon against.
        ivSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            space,
            MPUtility.centerOriginByViewV(txtSearch, ivSearch),
            ivSearch.measuredWidth, ivSearch.measuredHeight
        )

        ivClear.measure(0, 0)
        ivClear.layoutParams = MPUtility.getConstraintLayoutParam(
            totalWidth - ivClear.measuredWidth - (MPUtility.kDefaultInternalSmallPadding()),
            MPUtility.centerOriginByViewV(txtSearch, ivClear),
            ivClear.measuredWidth, ivClear.measuredHeight
        )

        currentTmp += txtSearch.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        rvSearch.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                currentTmp,
                totalWidth,
                totalHeight - currentTmp - MPUtility.kDefaultInternalSmallPadding()
            )
    }

    private fun setupRecyclerView() {
        // With clipToPadding off, the bottom padding adds empty space after the last row instead
        // of clipping rows that scroll into it.
        rvSearch.clipToPadding = false
        rvSearch.setPadding(0, 0, 0, MPUtility.kDefaultExtraSmallMediumPadding())
        rvSearch.layoutManager = LinearLayoutManager(ctx)
        adapter = MPSearchAdapter()
        rvSearch.adapter = adapter
    }

    /**
     * listMain keeps the caller's list object, while listDisplay gets its own copy. Whatever is in
     * the search field is not re-applied here, so the full list shows until the text changes
     * again.
     */
    fun updateList(newList: ArrayList<MPMultiSelectDM>) {
        listMain = newList
        listDisplay.clear()
        listDisplay.addAll(newList)
        adapter?.notifyDataSetChanged()
    }

    private fun initSearching() {
        val weakReference = WeakReference(this).get()
        weakReference?.apply {
            // Filters by name or subtitle once typing pauses
            disposable = txtSearch.textChangesFlow()
                .debounce(1000)
                .onEach { s ->
                    listDisplay.clear()

                    // A non-empty query keeps items whose name or subTitle contains it, ignoring
                    // case. For example, "co" matches "Coffee". An empty query shows every item
                    // again.
                    if (s.isNotEmpty()) {
                        ivClear.show()
                        listDisplay.addAll(
                            listMain.filter { mpSearchDM ->
                                MPUtility.containsIgnoreCase(mpSearchDM.name, s) ||
                                        MPUtility.containsIgnoreCase(mpSearchDM.subTitle, s)
                            })
                    } else {
                        listDisplay.addAll(listMain)
                        ivClear.hide()
                    }
                    adapter?.notifyDataSetChanged()
                }.launchIn(dialogScope)
        }
    }

    /**
     * The search job and then the whole scope are cancelled before the view leaves the window,
     * which stops any pending debounced update.
     */
    override fun onDetachedFromWindow() {
        try {
            disposable?.cancel()
            disposable = null
            dialogScope.cancel()
        } catch (ignored: CancellationException) {
        }
        super.onDetachedFromWindow()
    }

    /**
     * An inner class, so it reads listDisplay and listeners from the enclosing view.
     */
    inner class MPSearchAdapter : RecyclerView.Adapter<MPSearchAdapter.MyViewHolder>() {
        inner class MyViewHolder(viewGrp: MPSearchItemView) : RecyclerView.ViewHolder(viewGrp) {
            val viewGrp: MPSearchItemView = viewGrp
            var mainView: MPSearchItemView = viewGrp

            init {
                // The position is looked up when the tap happens, not when the row is bound, so
                // recycled rows resolve to their current item. NO_POSITION is skipped.
                viewGrp.setClickWithDebounce {
                    bindingAdapterPosition.takeIf {
                        it != RecyclerView.NO_POSITION
                    }?.let {
                        listDisplay[it].apply {
                            listeners(this)
                        }
                    }
                }
            }

            fun setDataForView(item: MPMultiSelectDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Each row's width comes from the RecyclerView's measured width, which is 0 if the
            // list has not been measured yet.
            val viewGrp = MPSearchItemView(parent.context).apply {
                layoutParams = MPUtility.getConstraintLayoutParam(
                    0, 0, parent.measuredWidth
                )
            }
            return MyViewHolder(viewGrp)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // MPSearchItemView.setDataForView already lays the row out, so this bind runs that
            // layout a second time with the same text.
            listDisplay[position].apply {
                holder.setDataForView(this)
                holder.setFrameOfView()
            }
        }

        /**
         * The count comes from the filtered list, not listMain.
         */
        override fun getItemCount(): Int = listDisplay.size
    }

}
