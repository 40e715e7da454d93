/*
 * Shows a dialog for adding a printer and saves what it collects to Couchbase. onCreate wraps an
 * MPAddPrinterDialogView in a transparent frame, sizes it, then loads the current location's
 * printer groups into it. The dialog hands itself to that view as both printer listener and
 * top-bar listener, so top-bar actions come back here: save asks the view to validate, close
 * dismisses. A peripheral delivered to onSaveNewPeripheral is stamped with ids, location, terminal
 * and employee, saved, and then reported to the outer listener once the dialog is dismissed.
 */
package com.torsabex.quanticpos.dialogs.printer.add

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBPeripheralGroup

class MPAddPrinterDialog(val cbPeripheral: CBPeripheral, val ctx: Context, val listener: MPPrinterListener): MPBaseDialog(ctx), MPPrinterListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPAddPrinterDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog is passed twice so the view can reach it through both listener interfaces it
        // implements.
        contentView = MPAddPrinterDialogView(cbPeripheral, ctx, this, this)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        setContentView(mainLayout)

        mainLayout.addView(contentView)

        // Both calls need contentView in place: the first sets its layout params and the second
        // fills its group list.
        setFrameOfView()
        getPrinterGroups()
    }

    private fun setFrameOfView() {
        // Size is a ratio of mainLayout's measured size, truncated by toInt; for example, a ratio
        // of 0.5 on a measured width of 1201 gives 600.
        val width = MPUtility.kDefaultWidthRatioForDialog2().times(mainLayout.measuredWidth).toInt()
        val height = MPUtility.kDefaultHeightRatioForDialog().times(mainLayout.measuredHeight).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultInternalSmallPadding(), width, height)
        contentView.setFrameOfActivityView()
    }

    override fun onAddGroupClick() {
        // On submit, a new group is built from the entered text with a fresh UUID, the current
        // time, and the current employee as both creator and modifier.
        MPDialogManager.showEnterTextDialog(1, localizedString(R.string.submit), localizedString(R.string.enter_group_name), null, localizedString(R.string.add_group), object: CommonListeners {
            override fun onItemSelect(position: Int, text: String) {
                val group = CBPeripheralGroup()
                group.groupName = text
                group.groupID = MPUtility.getUniqueUuid()
                group.dateCreated = MPUtility.getCurrentMilliSecond()
                group.locationID = MPLocationManager.getLocationID()
                group.modifiedBy = MPEmployeeManager.getCurrentEmployeeID()
                group.commChannel = MPLocationManager.getCommChannel()
                group.createdBy = MPEmployeeManager.getCurrentEmployeeID()
                group.groupType = "Printer"

                // The group is stored first and then appended to the view, so the list shows it
                // without reloading groups.
                CouchbaseDBHelper.savePeripheralGroupDocument(group)
                contentView.addGroup(group)
            }
        })
    }

    override fun onSaveNewPeripheral(item: CBPeripheral?) {
        // A null item fails this check and is ignored without dismissing the dialog.
        if(item is CBPeripheral) {
            item.docType = CBModelObjects.CB_DocType_Peripherals
            // A fresh peripheralID is set on every call, replacing any ID the item already
            // carries.
            item.peripheralID = MPUtility.getUniqueUuid()
            item.commChannel = MPLocationManager.getCommChannel()
            item.locationID = MPLocationManager.getLocationID()
            item.dateCreated = MPUtility.getCurrentMilliSecond()
            // The clock is read twice, so dateCreated and dateModified can differ by a
            // millisecond.
            item.dateModified = MPUtility.getCurrentMilliSecond()
            item.terminalID = MPTerminalManager.getTerminalID()
            item.createdBy = MPEmployeeManager.getCurrentEmployeeID()
            item.modifiedBy = MPEmployeeManager.getCurrentEmployeeID()

            CouchbaseDBHelper.savePeripheralDocument(item)

            // The dialog is dismissed before the listener hears of the new printer.
            this.dismiss()
            listener.onNewPrinterAdded()
        }
    }

    private fun getPrinterGroups() {
        val groups = CouchbaseDBHelper.getPrintersGroup(MPLocationManager.getLocationID())
        val list = ArrayList<String?>()

        // Names are added in the same order as groups, so index i in both lists refers to one
        // group; null names are kept.
        for(i in groups.indices) {
            list.add(groups[i].groupName)
        }

        contentView.updateGroups(list, groups)
    }

    override fun onSaveClicked() {
        // Saving itself is done in onSaveNewPeripheral when a peripheral is delivered there.
        contentView.validateFields()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
