/*
 * Builds a settings screen for one terminal: a top bar above a sliding recycler list of setting
 * cells. createDataForScreen rebuilds the shared itemList from a CBTerminal, then
 * setFrameOfActivityView lays out the children, and setupRecyclerView either attaches the adapter
 * or refreshes it. The inner adapter reads itemList and passes this view to every cell as its
 * delegate, so taps and toggles come back to the two delegate handlers. Those handlers write each
 * change to the terminal objects in memory, to the manager's current terminal and to Couchbase,
 * clear the same setting on the other terminals, and then call createDataForScreen again.
 */
package com.torsabex.quanticpos.views.terminal.settings

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.slidereceyclerview.SlidingItemMenuRecyclerView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.helpers.MPConfigValueType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Acts as the cell delegate for every row it creates, so the setting changes made on this screen
 * end up in the two handlers at the bottom.
 */
class MPSettingTerminalFragmentView(private val ctx: Context,
                               private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener):
    MPBaseView(ctx), MPTerminalSettingsItemView.MPTerminalSettingCellDelegate {
    /**
     * Backing list for the adapter, which reads it by position. createDataForScreen and updateList
     * clear and refill it rather than replacing it, so the adapter keeps its reference.
     */
    private val itemList:ArrayList<MPTerminalSettingsItemView.MPTerminalSettingCellDM> = arrayListOf()
    private lateinit var vwTopBar:MPCommonTopBar
    private lateinit var rvItems: SlidingItemMenuRecyclerView
    /**
     * Terminal currently shown. The handlers compare its ID against the other terminals and may
     * swap in the matching object from the manager's list before rebuilding.
     */
    private var currentTerminal: CBTerminal? = null


    /**
     * Children are built at construction, so both lateinit views exist before any public method
     * can run.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        rvItems = SlidingItemMenuRecyclerView(ctx)
        addView(rvItems)

        designActivityView()
    }

    private fun designActivityView(){
        this.setBackgroundColor(MPTheme.whiteColor)

        // The subtitle is only set when an employee is signed in. Trimming drops the joining space
        // when a name part is empty, so "Ann" with an empty last name gives "Ann".
        val currentEmp = MPEmployeeManager.getCurrentEmployee()
        if (currentEmp != null) {
            vwTopBar.setSubtitleName((currentEmp.firstName + " " + currentEmp.lastName).trim().formatName())
        }
    }

    /**
     * Reads this view's own layoutParams for its size, so the caller must assign them before
     * calling.
     */
    fun setFrameOfActivityView(){
        val parentWidth = layoutParams.width
        val parentHeight = layoutParams.height

        // The top bar is measured with unspecified specs before its required height is read for
        // the two frames below.
        vwTopBar.measure(0,0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0, parentWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The list starts under the bar and fills the remaining height. With a parent 800 tall and
        // a bar 100 tall, the list sits at y 100 and is 700 tall.
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight() , parentWidth, parentHeight - vwTopBar.getRequiredHeight()
        )
        // Runs after the list's params are set, and either attaches the adapter the first time or
        // refreshes the rows.
        setupRecyclerView()
    }

    /**
     * Rebuilds all rows from the given terminal. When terminal is null, only the ticket-printing
     * row is built, and its terminalID is empty.
     */
    fun createDataForScreen(terminal: CBTerminal?) {
        itemList.clear()
        currentTerminal = terminal

        terminal?.apply {
            // Inside apply, displayName, terminalID and the flags resolve to the terminal's own
            // properties.
            vwTopBar.setTitleForHeader(displayName.formatName())

            // Enable Online/Future Orders Printing
            val item1 = MPTerminalSettingsItemView.MPTerminalSettingCellDM()
            item1.title = "Enable Online/Future Orders Printing"
            item1.desc = "When enabled, this setting allows eCommerce and POS future orders to print automatically on the $displayName terminal."
            item1.actionType = MPConfigValueType.BOOL
            // The handlers match on these identifier strings, so a rename here must also be made
            // there.
            item1.identifier = "enableonlineprinting"
            item1.terminalID = terminalID
            // enabled is set to 1 only when the stored flag equals exactly 1. Any other value
            // leaves the model's default.
            if (enableOnlinePrinting == 1) {
                item1.enabled = 1
            }
            itemList.add(item1)

            // Online Order Printer (Redirect online printing on)
            val onlineOrderPrinter = MPTerminalSettingsItemView.MPTerminalSettingCellDM()
            onlineOrderPrinter.title = "Redirect online printing on"
            onlineOrderPrinter.desc = "This setting will start sending all ecomm order on selected printer."
            onlineOrderPrinter.actionType = MPConfigValueType.DROPDOWN
            onlineOrderPrinter.identifier = "onlineorderprinter"
            onlineOrderPrinter.terminalID = terminalID
            // enabled marks that a printer ID is stored. The name is only shown if that ID still
            // matches a printer in MPPrinterManager.aryPrinters; otherwise value keeps its
            // default.
            if (!onlinePeripheralID.isNullOrEmpty()) {
                onlineOrderPrinter.enabled = 1
                val selectedPrinter = MPPrinterManager.aryPrinters.firstOrNull { it.peripheralID == onlinePeripheralID }
                if (selectedPrinter != null) {
                    onlineOrderPrinter.value = selectedPrinter.peripheralName
                }
            }
            itemList.add(onlineOrderPrinter)
        }

        // Enable POS/QR Ticket Printing
        val item = MPTerminalSettingsItemView.MPTerminalSettingCellDM()
        item.title = "Enable POS/QR Ticket Printing"
        item.desc = "This will print the closed POS or QR orders from ${terminal?.displayName} terminal to the kitchen printer."
        item.actionType = MPConfigValueType.BOOL
        item.identifier = "enableticketprintingonqrpayment"
        // Falls back to an empty ID when no terminal is given, which no terminal in the handler
        // loops will match.
        item.terminalID = terminal?.terminalID ?: ""
        if (terminal?.enableQRTicketPrinting == 1) {
            item.enabled = 1
        }
        itemList.add(item)

        // Ends by laying out again, which also refreshes the adapter with the new rows.
        setFrameOfActivityView()
    }

    /**
     * Replaces the rows with a caller-supplied list. The adapter is only notified if it is already
     * attached; otherwise the rows appear once setupRecyclerView attaches it.
     */
    fun updateList(newList:ArrayList<MPTerminalSettingsItemView.MPTerminalSettingCellDM>){
        itemList.clear()
        itemList.addAll(newList)
        (rvItems.adapter as? MPAdapterSettingTerminal)?.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        // The adapter is created only once. Later calls just trigger a full refresh of the rows.
        if(rvItems.adapter == null) {
            rvItems.clipToPadding = false

            val layoutManager = LinearLayoutManager(this.ctx)
            rvItems.layoutManager = layoutManager
            rvItems.adapter = MPAdapterSettingTerminal()

        } else (rvItems.adapter as? MPAdapterSettingTerminal)?.notifyDataSetChanged()
    }

    /**
     * Declared inner so that it reads the outer itemList directly and hands the outer view to each
     * cell as delegate.
     */
    inner class MPAdapterSettingTerminal : RecyclerView.Adapter<MPAdapterSettingTerminal.MyViewHolder>() {

        inner class MyViewHolder(val viewGrp: MPTerminalSettingsItemView) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPTerminalSettingsItemView = viewGrp

            fun setDataForView(item: MPTerminalSettingsItemView.MPTerminalSettingCellDM) {
                mainView.setDataForView(item)
            }

            fun setFrameForView() {
                mainView.setFrameOfActivityView()
            }
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Cell width comes from the parent's measured width, so it depends on the recycler
            // having been measured.
            val vwGrp = MPTerminalSettingsItemView(parent.context, this@MPSettingTerminalFragmentView)
            vwGrp.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)

            return MyViewHolder(vwGrp)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // On every bind, including when a cell is reused, the data is set before the frame.
            val obj = itemList[position]
            holder.setDataForView(obj)
            holder.setFrameForView()
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = itemList.size
    }

    // region Cell Delegates
    override fun clickToTapOnSettingCell(cell: MPTerminalSettingsItemView, obj: MPTerminalSettingsItemView.MPTerminalSettingCellDM) {
        // Only the printer dropdown row reacts to taps. Every other identifier is ignored here.
        if (obj.identifier == "onlineorderprinter") {
            showPrinterDropdown(cell, obj)
        }
    }

    /**
     * Index 0 in the popup is the localized "select" entry, and the printers follow in aryPrinters
     * order, so popup index i maps to ary[i - 1]. For example, with printers A and B the list is
     * select, A, B, and tapping index 2 picks B.
     */
    private fun showPrinterDropdown(view: MPTerminalSettingsItemView, obj: MPTerminalSettingsItemView.MPTerminalSettingCellDM) {
        val ary = MPPrinterManager.aryPrinters
        val listData : ArrayList<String> = ArrayList<String>()

        listData.add(localizedString(R.string.select))
        for (obj in ary) {
            listData.add(obj.peripheralName)
        }

        val listPopupWindow = ListPopupWindow(ctx)
        listPopupWindow.setAdapter(AdapterPopup(listData.toTypedArray()))
        // The popup is anchored to the cell's tvSelect, shifted by fixed pixel offsets, and sized
        // from a dimension resource.
        listPopupWindow.anchorView = view.tvSelect
        listPopupWindow.verticalOffset = -10
        listPopupWindow.horizontalOffset = -60
        listPopupWindow.width = customSizeDimens(R.dimen._200sdp).toInt()
        listPopupWindow.setDropDownGravity(Gravity.START)
        listPopupWindow.setOnItemClickListener { _, _, index, _ ->
            MPUtility.hideKeyboard(view.tvSelect)
            listPopupWindow.dismiss()

            // The label is updated at once. createDataForScreen at the end then rebuilds the rows
            // from the terminal data.
            view.tvSelect.text = listData[index]

            if (index == 0) {
                // Remove printer selection when the first "select" entry is chosen
                if (currentTerminal != null) {
                    // The cleared ID is written to the shown terminal, to the manager's current
                    // terminal when the IDs match, to Couchbase, and to the matching entry in the
                    // terminal list.
                    currentTerminal?.onlinePeripheralID = ""
                    if (MPTerminalManager.getTerminalObject()?.terminalID == currentTerminal?.terminalID) {
                        MPTerminalManager.getTerminalObject()?.onlinePeripheralID = ""
                    }
                    CouchbaseDBHelper.updatePartialFieldInTerminal(currentTerminal!!.terminalID, hashMapOf<String, Any>("onlinePeripheralID" to ""))

                    // Update in terminal list
                    MPTerminalManager.getTerminalList()?.let {
                        it.firstOrNull {currentTerminal?.terminalID == it.terminalID}?.onlinePeripheralID = ""
                    }
                    // Every other terminal in the list is also cleared and saved, so after
                    // choosing select no listed terminal keeps an online printer.
                    for (terminal in MPTerminalManager.getTerminalList()!!) {
                        if (terminal.terminalID != currentTerminal?.terminalID) {
                            terminal.onlinePeripheralID = ""
                            CouchbaseDBHelper.updatePartialFieldInTerminal(terminal.terminalID, hashMapOf<String, Any>("onlinePeripheralID" to ""))
                        }
                    }
                }

                // Update item list
                itemList.firstOrNull { it.identifier == obj.identifier }?.value = ""
            } else {
                // Shifts past the leading select entry to index into the printer array.
                val selectedPrinter = ary[index - 1]
                itemList.firstOrNull { it.identifier == obj.identifier }?.apply {
                    value = selectedPrinter.peripheralName

                    // The choice is only saved when a terminal is shown; otherwise only the row
                    // value changes.
                    if (currentTerminal != null) {
                        // Save selected printer
                        currentTerminal?.onlinePeripheralID = selectedPrinter.peripheralID
                        CouchbaseDBHelper.updatePartialFieldInTerminal(currentTerminal!!.terminalID, hashMapOf<String, Any>("onlinePeripheralID" to selectedPrinter.peripheralID))

                        // Update in terminal list
                        MPTerminalManager.getTerminalList()?.let {
                            it.firstOrNull {currentTerminal!!.terminalID == it.terminalID}?.onlinePeripheralID = selectedPrinter.peripheralID
                        }

                        // Only the shown terminal keeps the printer. If the manager's current
                        // terminal is a different one, its printer ID is cleared instead.
                        if (MPTerminalManager.getTerminalObject()?.terminalID == currentTerminal!!.terminalID) {
                            MPTerminalManager.getTerminalObject()?.onlinePeripheralID = selectedPrinter.peripheralID
                        } else {
                            MPTerminalManager.getTerminalObject()?.onlinePeripheralID = ""
                        }

                        // Clears and saves the printer ID on all other listed terminals, so at
                        // most the shown terminal ends up with an online printer.
                        for (terminal in MPTerminalManager.getTerminalList()!!) {
                            if (terminal.terminalID != currentTerminal?.terminalID) {
                                terminal.onlinePeripheralID = ""
                                CouchbaseDBHelper.updatePartialFieldInTerminal(terminal.terminalID, hashMapOf<String, Any>("onlinePeripheralID" to ""))
                            }
                        }
                    }

                    // Update item list
                    itemList.firstOrNull { it.identifier == identifier }?.value = selectedPrinter.peripheralName
                }
            }

            // Rebuilding reads the updated onlinePeripheralID on currentTerminal to show the
            // printer name in the row.
            createDataForScreen(this.currentTerminal)
        }

        listPopupWindow.show()
    }

    /**
     * Both toggles are exclusive across terminals. The row's terminal gets the new value, and
     * every other terminal is forced to 0 and saved. For example, turning the setting on for T2
     * among T1, T2 and T3 writes 1 for T2 and 0 for T1 and T3. Turning it off writes 0 for all
     * three.
     */
    override fun clickToValueChangeOnSettingCell(cell: MPTerminalSettingsItemView, obj: MPTerminalSettingsItemView.MPTerminalSettingCellDM, value: Boolean) {
        if (obj.identifier == "enableonlineprinting") {
             // Goes through getTerminalList, and writes each terminal with a single-field update.
             for (terminal in MPTerminalManager.getTerminalList().orEmpty()) {
                 if (terminal.terminalID == obj.terminalID) {
                     if (value) {
                         terminal.enableOnlinePrinting = 1
                         CouchbaseDBHelper.updatePartialFieldInTerminal(terminal.terminalID, hashMapOf<String, Any>("enableOnlinePrinting" to 1))
                         if (MPTerminalManager.getTerminalObject()?.terminalID == obj.terminalID) {
                             MPTerminalManager.getTerminalObject()?.enableOnlinePrinting = 1
                         }
                     } else {
                         terminal.enableOnlinePrinting = 0
                         CouchbaseDBHelper.updatePartialFieldInTerminal(terminal.terminalID, hashMapOf<String, Any>("enableOnlinePrinting" to 0))

                         if (MPTerminalManager.getTerminalObject()?.terminalID == obj.terminalID) {
                             MPTerminalManager.getTerminalObject()?.enableOnlinePrinting = 0
                         }
                     }
                 } else {
                     terminal.enableOnlinePrinting = 0
                     CouchbaseDBHelper.updatePartialFieldInTerminal(terminal.terminalID, hashMapOf<String, Any>("enableOnlinePrinting" to 0))

                     if (MPTerminalManager.getTerminalObject()?.terminalID == terminal.terminalID) {
                         MPTerminalManager.getTerminalObject()?.enableOnlinePrinting = 0
                     }
                 }
                 // Swaps in the list's object so the rebuild reads the flags just written.
                 if (terminal.terminalID == currentTerminal?.terminalID) {
                     currentTerminal = terminal
                 }
             }
            createDataForScreen(this.currentTerminal)
        } else if (obj.identifier == "enableticketprintingonqrpayment") {
            // Unlike online printing, this goes through getAllTerminalList and saves with
            // CouchbaseDBHelper5, one single-entry batch map per terminal.
            for (terminal in MPTerminalManager.getAllTerminalList().orEmpty()) {
                if (terminal.terminalID == obj.terminalID) {
                    if (value) {
                        terminal.enableQRTicketPrinting = 1
                        CouchbaseDBHelper5.updateSelectedKeysForTerminalDocumentInBatch(hashMapOf(terminal.terminalID to hashMapOf<String, Any>("enableQRTicketPrinting" to 1)))
                        if (MPTerminalManager.getTerminalObject()?.terminalID == obj.terminalID) {
                            MPTerminalManager.getTerminalObject()?.enableQRTicketPrinting = 1
                        }
                    } else {
                        terminal.enableQRTicketPrinting = 0
                        CouchbaseDBHelper5.updateSelectedKeysForTerminalDocumentInBatch(hashMapOf(terminal.terminalID to hashMapOf<String, Any>("enableQRTicketPrinting" to 0)))
                        if (MPTerminalManager.getTerminalObject()?.terminalID == obj.terminalID) {
                            MPTerminalManager.getTerminalObject()?.enableQRTicketPrinting = 0
                        }
                    }
                } else {
                    terminal.enableQRTicketPrinting = 0
                    CouchbaseDBHelper5.updateSelectedKeysForTerminalDocumentInBatch(hashMapOf(terminal.terminalID to hashMapOf<String, Any>("enableQRTicketPrinting" to 0)))
                    if (MPTerminalManager.getTerminalObject()?.terminalID == terminal.terminalID) {
                        MPTerminalManager.getTerminalObject()?.enableQRTicketPrinting = 0
                    }
                }

                // As above, currentTerminal is pointed at the updated list object before the rows
                // are rebuilt.
                if (terminal.terminalID == currentTerminal?.terminalID) {
                    currentTerminal = terminal
                }
            }

            createDataForScreen(this.currentTerminal)
        }
    }
    // endregion
}
