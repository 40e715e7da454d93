/*
 * Builds the cash drawer list for the current location from the Couchbase printer groups, using
 * only the group named "Internal Cash Drawer". It refills MPPrinterManager.aryPrinters with that
 * group's printers and builds a flat row list: a header row (viewType 1), then one item row
 * (viewType 2) per printer. The rows go to cashdrawerListCallback on the main dispatcher, and the
 * callback is then cleared, so it must be set again before each call.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun getAllCashDrawerWithGroup() {
    MPPrinterManager.aryPrinters.clear()
    val aryGroupAndItems = ArrayList<MPPrinterDM>()
    val aryGroups = CouchbaseDBHelper.getPrintersGroup(MPLocationManager.locationID)
    aryGroups.forEach { group ->
        if (group.groupName == "Internal Cash Drawer") {
            val groupObject = MPPrinterDM()
            groupObject.viewType = 1
            groupObject.printGroupDM =
                MPPrinterDM.MPPrinterGroupDM(groupName = group.groupName)
            val items = CouchbaseDBHelper.getPrintersByGroupID(group.groupID)
            MPPrinterManager.aryPrinters.addAll(items)

            // An empty group gets no header, so it adds no rows.
            if (items.isNotEmpty())
                aryGroupAndItems.add(groupObject)

            items.forEach { printer ->
                val itemObject = MPPrinterDM()

                var drawerAssignedTo = ""
                var containsDrawerId = false
                // assignedTo and isPrimary are filled only when this terminal has a drawer ID;
                // otherwise they stay empty and false.
                if (MPTerminalManager.terminalObject?.cashDrawerID?.isNotEmpty() == true) {
                    val terminal =
                        MPTerminalManager.terminalList?.find { it.cashDrawerID == printer.cashDrawerID }
                    terminal?.displayName?.let {
                        drawerAssignedTo = formatName(it)
                    }
                    // This is true only when the printer's drawer is this terminal's drawer, e.g.
                    // both are "A".
                    containsDrawerId =
                        printer.cashDrawerID == MPTerminalManager.terminalObject?.cashDrawerID
                }


                itemObject.printItemDM = MPPrinterDM.MPPrinterItemDM(
                    printerName = printer.peripheralName,
                    printerID = printer.peripheralID,
                    cashDrawerId = printer.cashDrawerID ?: "",
                    assignedTo = drawerAssignedTo,
                    ipAddress = printer.ip,
                    isPrimary = containsDrawerId
                )
                itemObject.viewType = 2
                aryGroupAndItems.add(itemObject)
            }


        }
    }



    CoroutineScope(Dispatchers.Main).launch {
        deliverPrinters(aryGroupAndItems)
    }

}

/** Hands the rows to the cash drawer list callback once, then clears it (as getAllPrintersWithGroup does). */
private fun deliverPrinters(aryGroupAndItems: ArrayList<MPPrinterDM>) {
    MPPrinterManager.cashdrawerListCallback?.invoke(aryGroupAndItems)
    MPPrinterManager.cashdrawerListCallback = null
}
