/*
 * Shows one customer's notes in a scrolling list under a top bar and a heading label, and saves
 * note flag changes made in the list. The constructor builds and adds the child views.
 * `updateList` then appends rows, sets the titles from the customer's name and lays out every
 * child, which also installs a fresh adapter over the shared `list`. Each row view gets this view
 * as its `CustomerListener`, so a checkmark change in a row comes back to
 * `clickDelegateToNotePreviewCheckmark`. That handler writes the flags to Couchbase by note ID and
 * copies them onto matching notes in three in-memory lists.
 */
package com.torsabex.quanticpos.dialogs.customer.custnoteslookup

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBCustomerNote
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustNoteLookUpDialogView(
    private val ctx: Context,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx), CustomerListener {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvNotes: RecyclerView
    /**
     * Backing rows for the adapter; the adapter keeps this same reference, so rows appended here
     * by `updateList` are what it displays.
     */
    private var list: ArrayList<MPCustomerNoteDM> = ArrayList()
    private var adapter: MPCustomerLookUpNotesAdapter? = null
    private val lblNoteHeading = MaterialTextView(ctx)
    /**
     * Replaced on each `updateList` call and searched by note ID when a checkmark changes.
     */
    var aryCustomerNotes: ArrayList<CBCustomerNote> = ArrayList()
    init {
        initializeAllView()
    }

    /**
     * Searched by note ID in the checkmark handler; a matching entry gets the three flags copied
     * onto it.
     */
    var aryList : ArrayList<MPCustomerNoteDM> = arrayListOf()

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        // Initialize RecyclerView
        rvNotes = RecyclerView(ctx)
        addView(rvNotes)
        // Self View Design
        setBackgroundColor(MPTheme.whiteColor)
        // Must run after the top bar and label are created, since it styles them and adds the
        // label as the third child.
        designActivityView()
    }

    // MARK: - Design Activity View
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(
            localizedString(R.string.customer_note),
            localizedString(R.string.done)
        )
        // Left empty until `updateList` supplies the customer's name.
        lblNoteHeading.text = ""
        lblNoteHeading.setTextColor(MPTheme.darkColor)
        lblNoteHeading.typeface = MPTheme.regularFont
        lblNoteHeading.setCustomTextSize(R.dimen._8ssp)

        addView(lblNoteHeading)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    // MARK: - Set Frame
    fun setFrameOfActivityView() {
        // Reads size from `layoutParams`, so the parent must assign them before this is called.
        val activityWidth = layoutParams.width
        val activityHeight = layoutParams.height

        var totalYAxis = 0

        // Set frame for Top Bar
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            totalYAxis,
            activityWidth,
            vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()

        // Worked example: a top bar height of 60 and padding of 8 put the label's top at 68; a
        // label height of 20 then starts the list at 96, leaving 504 for it in a 600-high view.
        totalYAxis += (vwTopBar.getRequiredHeight() + MPUtility.kDefaultExtraSmallMediumPadding())
        // Zero specs are UNSPECIFIED, so `measuredHeight` is the label's natural height for the
        // current text.
        lblNoteHeading.measure(0, 0)
        lblNoteHeading.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                totalYAxis,
                activityWidth - (MPUtility.kDefaultInternalSmallPadding() * 2),
                lblNoteHeading.measuredHeight
            )

        totalYAxis += (lblNoteHeading.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())

        val rvHeight = activityHeight - totalYAxis
        // Set frame for RecyclerView
        rvNotes.layoutParams =
            MPUtility.getConstraintLayoutParam(0, totalYAxis, activityWidth, rvHeight)
        // Runs on every layout pass, so each call replaces the adapter with a new one over the
        // same `list`.
        setupRecyclerView()
    }

    // MARK: - Setup RecyclerView
    private fun setupRecyclerView() {
        // With a bottom padding and no clipping, the last row can scroll up clear of the bottom
        // edge instead of being cut off under the padding.
        rvNotes.clipToPadding = false
        rvNotes.setPadding(
            0,
            0,
            0,
            MPUtility.kDefaultInternalMediumPadding() * 2
        )
        rvNotes.layoutManager = LinearLayoutManager(ctx)
        adapter = MPCustomerLookUpNotesAdapter(list as ArrayList)
        rvNotes.adapter = adapter
    }

    // MARK: - Custom Adapter
    inner class MPCustomerLookUpNotesAdapter(
        private val aryData: ArrayList<MPCustomerNoteDM>
    ) :
        RecyclerView.Adapter<MPCustomerLookUpNotesAdapter.MyViewHolder>() {
        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            // Create a new view.
            val viewGrp = MPCustomerLookUpNotesItemView(
                parent.context,
                this@MPCustNoteLookUpDialogView as CustomerListener
            )
            val layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                parent.width
            )
            // The bottom margin set next spaces consecutive rows by the small internal padding.
            viewGrp.layoutParams = layoutParams
            (viewGrp.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                MPUtility.kDefaultInternalSmallPadding()
            return MyViewHolder(viewGrp)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // `position` is always below `getItemCount`, which reads the same `aryData`.
            val obj = aryData[position]
            holder.setDataForView(obj)
            // Data is bound before the row lays out its own children, so the layout uses the new
            // note's content.
            holder.setFrameOfView()
        }

        override fun getItemCount() = aryData.size

        // Provide a reference to the views for each data item complex data items may
        // need more than one view per item, and you provide access to all the views for a data item in a view holder.
        inner class MyViewHolder(val viewGrp: MPCustomerLookUpNotesItemView) :
            RecyclerView.ViewHolder(viewGrp) {
            // MARK: - Variable
            var mainView = viewGrp
            fun setDataForView(item: MPCustomerNoteDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }
    }

    fun updateList(
        newList: ArrayList<MPCustomerNoteDM>,
        aryCustomerNotes: ArrayList<CBCustomerNote>,
        currentCustomer: CBCustomer) {
        this.currentCustomer = currentCustomer
        this.aryCustomerNotes = aryCustomerNotes
        this.list.addAll(newList)
        // Example: with 3 existing rows and 2 new ones, the size becomes 5 and rows 3–4 are
        // reported as inserted. On the first call `adapter` is still null, so this is skipped; the
        // adapter built in `setFrameOfActivityView` then reads the full list.
        val fromIndex = this.list.size - newList.size
        this.adapter?.notifyItemRangeInserted(fromIndex, newList.size)

        // For first name "Ann" and last name "Lee" this gives "Ann Lee", used as the bar title and
        // as the start of the label text.
        val heading = "${currentCustomer.firstName} ${currentCustomer.lastName}"
        vwTopBar.setTitleForHeader(
            heading,
            localizedString(R.string.done)
        )

        lblNoteHeading.text = heading + " ${localizedString(R.string.has_some_notes)}"
        // Relays out because the label text, and so its measured height, has just changed.
        setFrameOfActivityView()
    }

    private var currentCustomer: CBCustomer? = null

    override fun clickDelegateToNotePreviewCheckmark(obj: MPCustomerNoteDM) {
        // Only these three fields of the stored note are changed, looked up by `noteID`.
        CouchbaseDBHelper.updatePartialDataCustomerNotes(obj.noteID,
            hashMapOf<String, Any?>().apply {
                set("isLookup",obj.isLookup)
                set("addToOrder",obj.addToOrder)
                set("isForPrint",obj.isForPrint)
            }
        )

        // Only the first note with the same ID is changed; if none matches, nothing happens. On
        // `CBCustomerNote` the print flag is `forPrint`, not `isForPrint`.
        val cbCustomerNote = aryCustomerNotes.firstOrNull { it.noteID == obj.noteID }
        if (cbCustomerNote != null) {
            cbCustomerNote.addToOrder = obj.addToOrder
            cbCustomerNote.forPrint = obj.isForPrint
            cbCustomerNote.isLookup = obj.isLookup
        }

        val dm = aryList.firstOrNull { it.noteID == obj.noteID }
        if (dm != null){
            dm.addToOrder = obj.addToOrder
            dm.isForPrint = obj.isForPrint
            dm.isLookup = obj.isLookup
        }

        // The manager's list can be null, in which case the safe call skips this update.
        val data = MPCustomerManager.aryCustomerNotes?.firstOrNull { it.noteID == obj.noteID }
        if (data != null){
            data.addToOrder = obj.addToOrder
            data.forPrint = obj.isForPrint
            data.isLookup = obj.isLookup
        }
    }
}
