/*
 * Builds the printer list for the current location from every Couchbase printer group. It refills
 * MPPrinterManager.aryPrinters with all printers and builds a flat row list: a header row
 * (viewType 1) per group, followed by one item row (viewType 2) per printer with its name, ID and
 * IP. The rows go to printerCallback on the main dispatcher, and the callback is then cleared.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun getAllPrintersWithGroup() {
    MPPrinterManager.aryPrinters.clear()
    val aryGroupAndItems = ArrayList<MPPrinterDM>()
    val aryGroups = CouchbaseDBHelper.getPrintersGroup(MPLocationManager.locationID)
    aryGroups.forEach { group ->
        val groupObject = MPPrinterDM()
        groupObject.viewType = 1
        groupObject.printGroupDM = MPPrinterDM.MPPrinterGroupDM(groupName = group.groupName)
        val items = CouchbaseDBHelper.getPrintersByGroupID(group.groupID)

        MPPrinterManager.aryPrinters.addAll(items)
        // Groups with no printers get no header.
        if (items.isNotEmpty())
            aryGroupAndItems.add(groupObject)

        items.forEach { printer ->
            val itemObject = MPPrinterDM()
            itemObject.printItemDM = MPPrinterDM.MPPrinterItemDM(
                printerName = printer.peripheralName,
                printerID = printer.peripheralID,
                ipAddress = printer.ip
            )
            itemObject.viewType = 2
            aryGroupAndItems.add(itemObject)
        }
    }

    CoroutineScope(Dispatchers.Main).launch {
        MPPrinterManager.printerCallback?.invoke(aryGroupAndItems)
        MPPrinterManager.printerCallback = null
    }

}
