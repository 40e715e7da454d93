/*
 * Shows a card with a top bar and a scrolling list of free dining tables for the current location.
 * fetchDataToDisplay stores the optional area filter and the disabled IDs, then getAllFreeTables
 * loads the dining service areas, narrows them to one area when an ID is given, loads their table
 * layouts, sorts them by sortingOrder and keeps only FREE tables. The adapter reads
 * aryDisplayTable and alreadySelectedList directly, so both must be set before
 * notifyDataSetChanged runs. A tap on an enabled row sends its table to callBack. If no service
 * area matches, a toast is shown and callBack receives null.
 */
package com.torsabex.quanticpos.dialogs.table.tablefree

import android.content.Context
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.dialogs.table.tablechange.MPChangeTableListCell
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.table.MPTableCellView

class MPDiningFreeTableListDialogView(private val ctx: Context, private val title: String, private val callBack: (CBTableLayout?) -> Unit, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener): CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val rvList = RecyclerView(ctx)
    private var currentLayout: MPTableCellView? = null

    /**
     * Replaced as a whole on each load; the inner adapter reads the field itself, so it always
     * sees the newest list.
     */
    private var aryDisplayTable = ArrayList<CBTableLayout>()
    /**
     * Layout IDs to show greyed out and unclickable; stays empty when the caller passes null.
     */
    private var alreadySelectedList = ArrayList<String>()
    private var specialSAID: String? = ""

    private val contentViewMain: MPBaseView = MPBaseView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)
        contentViewMain.addView(rvList)
        addView(contentViewMain)

        designActivityView()
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(title)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Splits the card's height between the top bar and the list; for a height of 640 and a bar
     * height of 60, the list starts at y 60 and is 580 tall.
     */
    fun setFrameOfActivityView() {
        val wd = layoutParams.width
        val ht = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, wd, ht)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, wd, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), wd, ht - vwTopBar.getRequiredHeight())

        //set recyclerview
        setRecyclerView()
    }

    /**
     * The adapter is created only once, so later calls keep the existing adapter and its data.
     */
    fun setRecyclerView() {
        if (rvList.adapter == null) {
            rvList.layoutManager = LinearLayoutManager(ctx)
            rvList.adapter = MPChangeTableListAdapter()
        }
    }

    /**
     * A null list keeps whatever list was stored before instead of clearing it.
     */
    fun fetchDataToDisplay(specialSAID: String? = null, alreadySelectedList: ArrayList<String>?) {
        if (alreadySelectedList != null) {
            this.alreadySelectedList = alreadySelectedList
        }
        this.specialSAID = specialSAID
        getAllFreeTables()
    }

    private fun getAllFreeTables() {
        aryDisplayTable.clear()
        val saArea = CouchbaseDBHelper2.getServiceArea(MPLocationManager.locationID, MPServiceAreaType.DINING)
        val filteredSA: ArrayList<CBServiceArea>
        // A null or empty ID means tables from every dining area are shown.
        if (!specialSAID.isNullOrEmpty()) {
            filteredSA = ArrayList(saArea.filter { it.serviceAreaID == specialSAID })
        } else {
            filteredSA = saArea
        }
        // Only an empty area list triggers the toast; if areas exist but none of their tables is
        // free, the list is simply shown empty.
        if (filteredSA.isNotEmpty()) {
            val aryOfSSID = ArrayList<String>()
            filteredSA.forEach {
                aryOfSSID.add(it.serviceAreaID)
            }
            val aryOfTableLayout = CouchbaseDBHelper.getTableLayoutForLocation(MPLocationManager.locationID, aryOfSSID)
            // Sorting is skipped when there are zero or one layouts, since the order cannot
            // change.
            if (aryOfTableLayout.size > 1) {
                aryOfTableLayout.sortBy { it.sortingOrder }
            }
            // Only tables whose state equals the raw value of FREE are kept; occupied or other
            // states are dropped.
            val freeTablesList = ArrayList(aryOfTableLayout.filter { it.tableState == MPTableManager.MPTableLayoutState.FREE.rawValue });
            aryDisplayTable = freeTablesList
            rvList.adapter?.notifyDataSetChanged()
        } else {
            QMessage.showToast(localizedString(R.string.there_is_no_table_to_be_transferred))
            // Passing null tells the hosting dialog to close without choosing a table.
            callBack(null)
        }
    }

    inner class MPChangeTableListAdapter : RecyclerView.Adapter<MPChangeTableListAdapter.MyViewHolder>() {
        inner class MyViewHolder(val viewGrp: MPChangeTableListCell) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPChangeTableListCell = viewGrp

            init {
                viewGrp.setOnClickListener {
                    // The position is NO_POSITION while the holder is not bound to an item, so the
                    // guard avoids indexing the list with -1.
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        val selectedPosition = aryDisplayTable[bindingAdapterPosition]
                        // Taps on already-selected tables return without calling back, so the
                        // disabled look is also enforced at the click itself.
                        if (alreadySelectedList.isNotEmpty()) {
                            if (alreadySelectedList.contains(selectedPosition.layoutID)) {
                                return@setOnClickListener
                            }
                        }
                        callBack(aryDisplayTable[bindingAdapterPosition])
                    }
                }
            }

            fun setDataForView(item: CBTableLayout) {
                mainView.setDataForView(item)
                // Both branches set the border and the enabled state explicitly, because holders
                // are recycled and a reused cell would otherwise keep the disabled look of an
                // earlier row.
                if (alreadySelectedList.isNotEmpty()) {
                    if (alreadySelectedList.contains(item.layoutID)) {
                        mainView.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.borderGrayColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
                        mainView.isEnabled = false
                    } else {
                        mainView.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
                        mainView.isEnabled = true
                    }
                } else {
                    mainView.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
                    mainView.isEnabled = true
                }
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val aryParent = MPChangeTableListCell(parent.context)
            // Each row is as wide as the RecyclerView's measured width.
            aryParent.layoutParams = MPUtility.getConstraintLayoutParam(0, 0,
                parent.measuredWidth)
            return MyViewHolder(aryParent)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Binding fills in the data before calling setFrameOfView, so the cell lays out with
            // its current table's content.
            holder.setDataForView(aryDisplayTable[position])
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryDisplayTable.size
        }
    }
}
