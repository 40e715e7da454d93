/*
 * Builds the printer list screen as a fragment: a background layout that holds a status bar and an
 * MPPrinterListScreenView, with the list filled from MPPrinterManager shortly after the view is
 * created. Adding a printer or updating one registers the manager callback again and requests the
 * whole grouped list again. The result replaces the list shown and hides the loader. Clicks from
 * the list and top bar open MPDialogManager dialogs, with this fragment passed as the listener so
 * their results come back here.
 */
package com.torsabex.quanticpos.views.printer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.views.MPOrderScreen

class MPPrinterListFragment : MPBaseFragment, MPCommonTopBar.MPCommonTopBarListener, MPPrinterListener {

    private var contentView: MPPrinterListScreenView? = null
    override var mainLayout: MPBaseView? = null
    /**
     * Main-thread handler for the delayed first load; its pending callbacks are cleared in
     * onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())

    constructor() : super()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPPrinterListScreenView(requireActivity(), this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        // The first load is posted 10 ms later instead of running inline, so it starts only after
        // onCreateView has returned the layout.
        handler.postDelayed({ onRefreshItems() }, 10L)
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // Width and height fall back to 0 when mainLayout is null.
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()
        // The content sits just below the status bar and takes the rest of the height: with a
        // height of 1000 and a status bar of 60, it starts at y 60 and is 940 tall.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            width,
            height - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()
    }

    /**
     * Registers the callback before starting the fetch, so the list delivered through it updates
     * contentView and hides the loader; contentView is null-safe here in case the view is gone.
     */
    private fun onRefreshItems() {
        MPPrinterManager.setPrinterCallback {
            contentView?.updateList(it)
            QMessage.hideLoader()
        }
        MPPrinterManager.getAllPrintersWithGroup()
    }

    /**
     * Opens the detail dialog only when the item, its peripheralID and a stored peripheral for the
     * current location all exist; in any other case the click does nothing.
     */
    override fun onPrinterItemClicked(item: MPPrinterDM.MPPrinterItemDM?) {
        if (item != null) {
            if (item.peripheralID != null) {
                val tempCBPeripheral: CBPeripheral? = CouchbaseDBHelper.getPrinterByID(
                    item.peripheralID,
                    MPLocationManager.getLocationID()
                )
                if (tempCBPeripheral != null) {
                    MPDialogManager.showPrinterDetailDialog(
                        tempCBPeripheral,
                        requireActivity(),
                        this
                    )
                }
            }
        }
    }

    override fun onScanClicked() {
        MPDialogManager.showPrinterScanDialog(requireActivity(), this)
    }

    override fun onNewPrinterAdded() {
        onRefreshItems()
    }

    /**
     * Builds a USB peripheral named "printer" with empty address, model and brand fields, and
     * hands it to the add dialog. The anonymous listener overrides only onNewPrinterAdded, which
     * forwards to this fragment so the list reloads.
     */
    override fun onAddUSBPrinterClicked() {
        val printer = CBPeripheral()
        printer.peripheralName = "printer"
        printer.ip = ""
        printer.networkType = NetworkType.USB.getRawValue()
        printer.macAddress = ""
        printer.model = ""
        printer.brand = ""

        MPDialogManager.showPrinterAddDialog(printer, requireActivity(), object : MPPrinterListener {
            override fun onNewPrinterAdded() {
                this@MPPrinterListFragment.onNewPrinterAdded()
            }
        })
    }

    override fun onPrinterUpdated() {
        onRefreshItems()
    }

    /**
     * Acts only when the host activity is an MPOrderScreen; any other host ignores the back tap.
     */
    override fun onBackClicked() {
        val orderScreen = requireActivity() as? MPOrderScreen
        orderScreen?.onSideMenuButtonClicked()
    }

    /**
     * Releases the view references and drops the posted first load, so that load cannot run after
     * the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
        handler.removeCallbacksAndMessages(null)
    }
}
