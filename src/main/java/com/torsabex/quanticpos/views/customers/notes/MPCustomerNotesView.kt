/*
 * Shows one customer's notes as a title, a vertical list of notes and a round add button over the
 * bottom-right corner. Notes load from MPCustomerManager when setCustomerID is called and go into
 * itemList, which the adapter shares by reference. The view is its own CustomerListener, so
 * delete, edit and refresh requests from rows and the note dialog come back to it. Its
 * layoutParams must hold a fixed width and height before setFrameOfActivityView runs, because
 * every position is computed from them.
 */
package com.torsabex.quanticpos.views.customers.notes

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustomerNotesView(private var ctx: Context, private val listeners: CustomerListener) : MPBaseView(ctx), CustomerListener {

    private lateinit var rvItems: RecyclerView
    private var adapter: MPCustomerNotesAdapter? = null
    /**
     * The same ArrayList object is handed to the adapter, so it is only cleared and refilled,
     * never reassigned.
     */
    private val itemList = arrayListOf<MPCustomerNoteDM>()
    private var customerID = ""
    private val tvTitle = MaterialTextView(ctx)
    private lateinit var btnAdd: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(tvTitle)

        rvItems = RecyclerView(ctx)
        addView(rvItems)

        btnAdd = MaterialTextView(ctx)
        addView(btnAdd)

        designActivityView()
    }

    private fun designActivityView() {

        setBackgroundColor(MPTheme.colorLightBGBlue)

        tvTitle.typeface = MPTheme.mediumFont
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.text = R.string.customer_notes.localizedString()

        btnAdd.typeface = MPTheme.fontIcon
        btnAdd.text = ctx.getString(R.string.icon_add_notes)
        btnAdd.setCustomTextSize(R.dimen._12ssp)
        btnAdd.setTextColor(MPTheme.whiteColor)
        btnAdd.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        // An unspecified measure gives the icon's natural size, and a radius of half the larger
        // side makes the background round.
        btnAdd.measure(0, 0)
        val baseColor = if (MPUtility.isPOSLauncherFlavor()) MPTheme.highlightColor else MPTheme.cellButtonColor
        btnAdd.addCornerRadius(baseColor, btnAdd.measuredHeight.coerceAtLeast(btnAdd.measuredWidth) / 2)

        btnAdd.setOnClickListener { onShowAddEditCustomerNote() }
    }

    /**
     * Puts the title at the top, gives the list everything below it, and pins the button over the
     * list. For example, with a 400 x 600 frame, a small padding of 8, a medium padding of 16 and
     * a 40 x 40 button, the button sits at x = 400 - 40 - 8 = 352 and y = 600 - 16 - 40 = 544.
     */
    fun setFrameOfActivityView() {
        val actWidth = layoutParams.width
        val actHeight = layoutParams.height

        var yPos = MPUtility.kDefaultInternalSmallPadding()
        tvTitle.measure(0, 0)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), yPos, tvTitle.measuredWidth, tvTitle.measuredHeight)

        yPos += (tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, actWidth, actHeight - yPos)

        btnAdd.measure(0, 0)
        btnAdd.invalidate()

        val xPos = (actWidth - btnAdd.measuredWidth - MPUtility.kDefaultInternalSmallPadding())
        yPos = (actHeight - MPUtility.kDefaultInternalMediumPadding()) - btnAdd.measuredHeight
        btnAdd.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, btnAdd.measuredWidth, btnAdd.measuredHeight)

        // Called on every layout pass, but the adapter is only created on the first one.
        setupRecyclerView()
    }

    private fun updateList(newList: ArrayList<MPCustomerNoteDM>) {
        itemList.clear()
        itemList.addAll(newList)
        adapter?.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        //Setting up recyclerview
        if (adapter == null) { //To make sure only initialized once
            rvItems.layoutManager = LinearLayoutManager(ctx)
            rvItems.clipToPadding = false
            // Extra bottom padding with clipToPadding off lets the last note scroll clear of the
            // add button that sits over the list.
            rvItems.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding() * 2)

            adapter = MPCustomerNotesAdapter(itemList, this)
            rvItems.adapter = adapter
        }
    }

    private fun onRefreshItems() {

        // Replaces the whole list with the fetched notes and hides the loader when the callback
        // runs.
        MPCustomerManager.getAllCustomerNoteForCustomerID(customerID) { list ->
            updateList(list)
            QMessage.hideLoader()
        }
    }

    override fun clickToCustomerNotePrint(noteDM: MPCustomerNoteDM) {
        //DO nothing here
    }

    override fun clickToCustomerNoteDelete(noteDM: MPCustomerNoteDM) {
        deleteCustomerNoteWithID(noteDM.noteID)
    }

    override fun onShowAddEditCustomerNote(noteID: String) {
        MPDialogManager.showAddCustomerNoteDialog(noteID, customerID, ctx, this)
    }

    private fun deleteCustomerNoteWithID(noteID: String) {
        // Soft delete: the note document is marked as purged, with the time and the employee,
        // instead of being removed.
        val map = hashMapOf<String, Any?>(
                "isPurged" to 1, "datePurged" to MPUtility.getCurrentMilliSecond(),
                "purgedBy" to MPEmployeeManager.getCurrentEmployeeID())
        CouchbaseDBHelper.updatePartialDataCustomerNotes(noteID, map)

        // The row is dropped locally without a reload; if the note is not in the list, only the
        // database changes.
        val foundIndex = itemList.indexOfFirst { it.noteID == noteID }

        if (foundIndex != -1) {
            itemList.removeAt(foundIndex)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onRefreshCustomerNotes() {
        onRefreshItems()
    }

    /**
     * Nothing loads until this is called, and each call fetches the notes again for the new ID.
     */
    fun setCustomerID(custID: String) {
        customerID = custID
        onRefreshCustomerNotes()
    }
}
