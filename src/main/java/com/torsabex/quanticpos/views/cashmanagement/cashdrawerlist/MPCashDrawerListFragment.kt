/*
 * Shows the cash drawers in a list and lets the user delete a drawer or switch one on or off for
 * the current terminal. onCreateView stacks a status bar above an MPCashDrawerListView and then
 * starts a load through MPPrinterManager, whose callback fills the list. Switching a drawer on or
 * off updates the peripheral and terminal documents in Couchbase and sets
 * MPPrinterManager.cashDrawerPrinter. If the drawer is already linked to another terminal, the
 * user must confirm first. Every action that changes data ends in onRefreshItems, so the list is
 * always reloaded from the stored data.
 */
package com.torsabex.quanticpos.views.cashmanagement.cashdrawerlist

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.views.MPOrderScreen

class MPCashDrawerListFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener, MPPrinterListener {

    override var mainLayout: MPBaseView? = null

    private var contentView: MPCashDrawerListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPCashDrawerListView(requireActivity(), this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        // The refresh is posted to the main looper with a 10 ms delay, so it runs only after
        // onCreateView has returned the layout.
        Handler(Looper.getMainLooper()).postDelayed({onRefreshItems()}, 10)
        return mainLayout!!
    }

    private fun setFrameOfView() {

        // measuredWidth and measuredHeight stay 0 until the layout has been measured, so the
        // frames set here can have zero size on the first pass.
        val w = mainLayout?.measuredWidth ?: 0
        val h = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            w,
            MPUtility.getScreenStatusBarHeight()
        )

        vwStatus?.setFrameOfView()

        // The content starts just below the status bar and fills the rest of the height. For
        // example, with h = 800 and a status bar 24 high, it gets top 24 and height 776.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            w,
            h - MPUtility.getScreenStatusBarHeight()
        )

        contentView?.setFrameOfActivityView()
    }

    fun onRefreshItems() {
        // The callback is registered again before each fetch, so the result of that fetch updates
        // this fragment's list and hides the loader.
        MPPrinterManager.setCashdrawerListCallback {
            contentView?.updateList(it)
            QMessage.hideLoader()
        }

        MPPrinterManager.getAllCashDrawerWithGroup()
    }

    override fun onScanClicked() {
        MPDialogManager.showCashDrawerDialog {
            if (it) {
                onRefreshItems()
            }
        }
    }

    override fun onPrinterUpdated() {
        onRefreshItems()
    }

    override fun onCashDrawerDeleteClicked(item: MPPrinterDM.MPPrinterItemDM?) {

        MPDialogManager.showSmallConfirmationDialog(
            message = localizedString(R.string.do_you_want_to_delete_this_cash_drawer),
            title = localizedString(R.string.cash_drawer),
            listener = object : CommonListeners {
                override fun onPositive() {

                    // If no peripheral document matches, nothing is deleted and the list is not
                    // refreshed.
                    val printer = CouchbaseDBHelper.getPrinterByID(item?.peripheralID ?: "", MPLocationManager.locationID)

                    printer?.let {
                        CouchbaseDBHelper.deletePeripheralDocument(it)

                        onRefreshItems()
                    }
                }
            }
        )
    }

    override fun onCashDrawerStatusChanged(status: Boolean, item: MPPrinterDM.MPPrinterItemDM) {

        // Set when the drawer is attached to another terminal and the user has to confirm first
        var drawerIsChange = false
        // When the drawer is switched off, this keeps its initial value, and that value is written
        // to the terminal document further down, which unlinks the drawer.
        var cashDrawerID = ""

        if (status) {
            val printer = CouchbaseDBHelper.getPrinterByID(item.peripheralID, MPLocationManager.locationID)
            printer?.let {
                if (it.enableDrawer != 1) {
                    QMessage.showToast(localizedString(R.string.drawer_is_not_setup_for_this_printer))
                    // Returning here skips the terminal update, so nothing changes for a printer
                    // without drawer support; the list is refreshed to reset the switch.
                    onRefreshItems()
                    return
                }

                // The first time a printer's drawer is enabled, a new UUID is made. It is saved on
                // the peripheral document, the local peripheral object and the list item.
                if (it.cashDrawerID.isNullOrEmpty()) {
                    cashDrawerID = MPUtility.getUniqueUuid()
                    it.cashDrawerID = cashDrawerID
                    item.cashDrawerID = cashDrawerID
                    val hm = hashMapOf<String, Any>("cashDrawerID" to cashDrawerID)
                    CouchbaseDBHelper.updatePeripheralWithPartialData(
                        it.peripheralID,
                        hm
                    )
                    MPPrinterManager.cashDrawerPrinter = it
                } else {
                    cashDrawerID = it.cashDrawerID ?: ""
                    var canEnableButton: CBTerminal? = null

                    // The loop looks for another terminal (never the current one) that already
                    // uses this drawer ID. It stops at the first match.
                    MPTerminalManager.getTerminalList()?.let { list ->
                        for (i in list) {
                            if (i.terminalID != MPTerminalManager.terminalObject?.terminalID) {
                                if (i.cashDrawerID == cashDrawerID) {
                                    canEnableButton = i
                                    break
                                }
                            }
                        }
                    }

                    // A match hands the terminal update to the confirmation dialog. drawerIsChange
                    // then makes the block below skip writing the terminal now.
                    if (canEnableButton != null) {
                        drawerIsChange = true
                        doCodeToEnableCashDrawer(it, item)
                    } else {
                        item.cashDrawerID = cashDrawerID
                        MPPrinterManager.cashDrawerPrinter = it
                    }
                }
            }
        } else {
            // The shared drawer printer is cleared only if it is the printer being switched off. A
            // different active drawer is left alone.
            MPPrinterManager.cashDrawerPrinter?.let {
                if (it.peripheralID == item.peripheralID) {
                    MPPrinterManager.cashDrawerPrinter = null
                }
            }
        }

        if (!drawerIsChange) {
            // The cached terminalObject only acts as a guard here. The terminal document is read
            // again from Couchbase, changed, cached back and saved as a partial update.
            MPTerminalManager.terminalObject?.let {

                val terminal = CouchbaseDBHelper.getTerminalForTerminalID(
                    MPTerminalManager.terminalObject?.terminalID ?: "",
                    MPTerminalManager.terminalObject?.locationID ?: ""
                )
                terminal?.let {
                    it.cashDrawerID = cashDrawerID
                    MPTerminalManager.terminalObject = it

                    val hm = hashMapOf<String, Any?>(
                        "cashDrawerID" to it.cashDrawerID
                    )

                    CouchbaseDBHelper.updateTerminalDocumentWithPartialData(
                        it.terminalID,
                        hm
                    )
                }
            }
        }

        // This also runs while the confirmation dialog is still open. Until the user confirms, the
        // list shows the state from before the change.
        onRefreshItems()
    }

    /**
     * Runs only after the user says yes. It links the printer's existing drawer ID to this
     * terminal and makes this printer the shared drawer printer. If the user declines, nothing is
     * changed.
     */
    private fun doCodeToEnableCashDrawer(printer: CBPeripheral, model: MPPrinterDM.MPPrinterItemDM) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.yes),
            localizedString(R.string.no),
            localizedString(R.string.drawer_already_attached),
            localizedString(R.string.cash_drawer),
            object : CommonListeners {
                override fun onPositive() {

                    model.cashDrawerID = printer.cashDrawerID ?: ""
                    MPPrinterManager.cashDrawerPrinter = printer

                    // The lookup uses MPTerminalManager.terminalID, while the location still comes
                    // from the cached terminalObject. If no document is found, the list is not
                    // refreshed.
                    val terminal = CouchbaseDBHelper.getTerminalForTerminalID(
                        MPTerminalManager.terminalID,
                        MPTerminalManager.terminalObject?.locationID ?: ""
                    )

                    terminal?.let {
                        it.cashDrawerID = printer.cashDrawerID ?: ""
                        MPTerminalManager.terminalObject = it
                        val hm = hashMapOf<String, Any?>("cashDrawerID" to it.cashDrawerID)
                        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(
                            it.terminalID,
                            hm
                        )

                        onRefreshItems()
                    }
                }
            }
        )
    }

    /**
     * The safe cast means Back does nothing unless the host activity is MPOrderScreen.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The child views and references are dropped here. Any list callback that arrives later
        // finds contentView null and skips the update, though it still hides the loader.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
