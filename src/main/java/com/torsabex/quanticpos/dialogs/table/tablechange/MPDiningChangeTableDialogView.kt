/*
 * Builds a dialog that lists free dining tables and hands the one the user taps to callBack.
 * setCurrentTable loads, from the database, every free table in the current table's location other
 * than the current one. It keeps them in aryDataForSearch as the full set and copies them into
 * aryData, which is the list the adapter shows. A debounced text flow on the search field rebuilds
 * aryData from the full set. setFrameOfActivityView needs this view's layoutParams already set,
 * and it creates the adapter on its first call; a table load made before then is shown once the
 * adapter exists.
 */
package com.torsabex.quanticpos.dialogs.table.tablechange

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.table.MPTableCellView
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
 * callBack receives the tapped table; listenersTopBar is passed straight to the top bar.
 */
class MPDiningChangeTableDialogView(
    private val ctx: Context,
    private val callBack: ((CBTableLayout) -> Unit),
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var txtSearch: MPIconTextField
    private val rvList: RecyclerView = RecyclerView(ctx)
    /**
     * Rows shown by the adapter; replaced or refilled on every search emission.
     */
    private var aryData: ArrayList<CBTableLayout> = ArrayList()
    /**
     * Unfiltered free tables; searches always filter from this, so widening a query brings rows
     * back.
     */
    private var aryDataForSearch: ArrayList<CBTableLayout> = ArrayList()
    /**
     * Job collecting search text changes, cancelled when the view leaves the window.
     */
    private var disposable: Job? = null
    /**
     * Main dispatcher, so search results update views on the UI thread.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    private var currentLayout: MPTableCellView? = null
    private lateinit var ivClear: AppCompatTextView

    /**
     * Every call clears both lists and reloads them for the new table.
     */
    fun setCurrentTable(tableView: MPTableCellView) {
        currentLayout = tableView
        getAllOccupiedTables()
    }

    init {
        initializeAllView()
    }

    /**
     * ivClear is added after txtSearch, so it is drawn above the search field where they overlap.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        this.addView(vwTopBar)
        this.addView(rvList)
        txtSearch = MPIconTextField(ctx)
        this.addView(txtSearch)
        ivClear = AppCompatTextView(ctx)
        this.addView(ivClear)
        designActivityView()
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.transfer_table))
        txtSearch.setPlaceholderText(localizedString(R.string.search))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setLeftText(localizedString(R.string.icon_search))
        txtSearch.showLeftSideIcon()

        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.text = localizedString(R.string.icon_cross)
        ivClear.typeface = MPTheme.fontIcon
        ivClear.gravity = Gravity.CENTER
        ivClear.setTextColor(MPTheme.grayColor)
        // Clearing the text also fires the search flow, which after the debounce restores the full
        // list.
        ivClear.setOnClickListener {
            txtSearch.setText("")
            ivClear.hide()
        }
        ivClear.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0
        )
        // Starts hidden because the search field starts empty.
        ivClear.hide()

        initSearching()
        isFocusable = true
        isFocusableInTouchMode = true
    }


    /**
     * Uses this view's layoutParams width and height as pixel sizes, so they must be assigned
     * before this is called.
     */
    fun setFrameOfActivityView() {
        val mainWidth = this.layoutParams.width
        val mainHeight = this.layoutParams.height
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                mainWidth,
                vwTopBar.requiredHeight
            )
        vwTopBar.setFrameOfView()

        // For example, a 120px top bar and an 8px small padding put the search field at y = 128.
        var yPos = vwTopBar.requiredHeight + MPUtility.kDefaultInternalSmallPadding()
        // A measure spec of 0 is UNSPECIFIED, so measuredWidth and measuredHeight become the
        // views' natural sizes.
        ivClear.measure(0, 0)
        txtSearch.measure(0, 0)
        txtSearch.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                yPos,
                mainWidth - MPUtility.kDefaultMediumPadding() * 2,
                txtSearch.measuredHeight
            )
        txtSearch.setFrameOfView()
        // Pinned to the dialog's right edge, so the clear button overlaps the right end of the
        // search field's row.
        ivClear.layoutParams = MPUtility.getConstraintLayoutParam(
            mainWidth - ivClear.measuredWidth,
            MPUtility.centerOriginByViewV(txtSearch, ivClear),
            ivClear.measuredWidth,
            ivClear.measuredHeight,
        )
        // The list starts just below the search field and takes all the remaining height.
        yPos = yPos + txtSearch.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        rvList.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                yPos,
                mainWidth,
                mainHeight - yPos,
            )
        // Creates the adapter only on the first layout pass; later calls keep the existing one.
        setRecyclerView()
    }

    /**
     * Does nothing until setCurrentTable has stored a table. It finds the DINING service areas of
     * the table's location, falling back to an empty location ID when the table has no item. It
     * then loads the tables in those areas.
     */
    private fun getAllOccupiedTables() {
        currentLayout?.let { table ->
            aryData.clear()
            aryDataForSearch.clear()
            val serviceAreas =
                CouchbaseDBHelper.getAllServiceArea(
                    table.currentItem?.locationID ?: "",
                    MPServiceAreaType.DINING
                )
            val arrayServiceAreaID = ArrayList<String>()
            serviceAreas.forEach {
                arrayServiceAreaID.add(it.serviceAreaID)
            }
            val allTables = CouchbaseDBHelper.getTableLayoutForLocation(
                table.currentItem?.locationID ?: "",
                arrayServiceAreaID
            )

            // Sorts by lowercased table number as text, so "T10" comes before "T2".
            if (allTables.size > 1) {
                allTables.sortBy { it.tableNum.toLower() }
            }

            // Only free tables other than the current one can be chosen as a transfer target
            allTables.forEach {
                if (it.layoutID != table.currentItem?.layoutID && it.tableState == MPTableManager.MPTableLayoutState.FREE.rawValue)
                {
                    aryData.add(it)
                    aryDataForSearch.add(it)
                }
            }
            (rvList.adapter as? MPChangeTableListAdapter)?.notifyDataSetChanged()
        }

    }

    fun setRecyclerView() {
        if (rvList.adapter == null) {
            rvList.layoutManager = LinearLayoutManager(ctx)
            rvList.adapter = MPChangeTableListAdapter()
        }
    }

    private fun initSearching() {
        val weakRef = WeakReference(this).get()
        disposable = weakRef?.let {
            // With a 1000 ms debounce, only the text present after a second without typing is
            // searched; typing "12" quickly gives one filter for "12", not one for "1".
            it.txtSearch.editText.textChangesFlow()
                .debounce(1000L)
                .onEach { str ->
                    aryData.clear()
                    if (str.isNotEmpty()) {
                        ivClear.show()
                        // aryData is swapped for a new list; the adapter reads the field on each
                        // call, so it picks up the new list.
                        aryData =
                            ArrayList(aryDataForSearch.filter { item ->
                                MPUtility.containsIgnoreCase(
                                    item.tableNum,
                                    str
                                )
                            })
                        (rvList.adapter as? MPChangeTableListAdapter)?.notifyDataSetChanged()
                    } else {
                        ivClear.hide()
                        // An empty query shows every free table again.
                        aryData.addAll(aryDataForSearch)
                        (rvList.adapter as? MPChangeTableListAdapter)?.notifyDataSetChanged()
                    }
                }
                .launchIn(dialogScope)
        }
    }

    /**
     * Stopping the job and the scope here ends text collection once the dialog is removed. Because
     * the scope is cancelled, reattaching does not restart searching.
     */
    override fun onDetachedFromWindow() {
        try {
            disposable?.cancel()
            disposable = null
            dialogScope.cancel()
        } catch (e: CancellationException) {
        }

        super.onDetachedFromWindow()
    }

    inner class MPChangeTableListAdapter :
        RecyclerView.Adapter<MPChangeTableListAdapter.MyViewHolder>() {
        inner class MyViewHolder(val viewGrp: MPChangeTableListCell) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPChangeTableListCell = viewGrp

            init {
                viewGrp.setOnClickListener {
                    // The position is read at tap time, so the table handed to callBack matches
                    // the current, possibly filtered, list.
                    callBack.invoke(aryData[bindingAdapterPosition])
                    notifyDataSetChanged()
                }
            }

            fun setDataForView(item: CBTableLayout) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val viewGroup =
                MPChangeTableListCell(parent.context)
            // Rows take the parent's measured width at creation time.
            viewGroup.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(viewGroup)
        }

        /**
         * Binding sets the row data before laying out the cell.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = aryData[position]
            holder.setDataForView(item)
            holder.setFrameOfView()
        }

        /**
         * Follows aryData, so the count reflects the current search filter.
         */
        override fun getItemCount(): Int {
            return aryData.size
        }

    }
}
