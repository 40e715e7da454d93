package com.torsabex.quanticpos.model.datamodels

/**
 * Both payloads default to null, so anything reading either one must handle its absence; viewType
 * defaults to 1.
 */
data class MPPrinterDM(
    var viewType: Int = 1,
    var printGroupDM: MPPrinterGroupDM? = null,
    var printItemDM: MPPrinterItemDM? = null
) {
    data class MPPrinterGroupDM(
        var groupName: String = ""
    )

    data class MPPrinterItemDM(
        var name: String = "",
        var peripheralID: String = "",
        var cashDrawerID: String = "",
        var terminalName: String = "",
        var ip: String = "",
        var isOnline: Boolean = false,
        var enableDrawer: Boolean = false,
        var isOnlineChecked: Boolean = false


    ) {
        /** A printer row of the printer list. */
        constructor(printerName: String, printerID: String, ipAddress: String) :
            this(name = printerName, peripheralID = printerID, ip = ipAddress)

        /** A cash drawer row: assignedTo is the terminal it belongs to, isPrimary whether it is this terminal's. */
        constructor(printerName: String, printerID: String, cashDrawerId: String, assignedTo: String, ipAddress: String, isPrimary: Boolean) :
            this(name = printerName, peripheralID = printerID, cashDrawerID = cashDrawerId, terminalName = assignedTo, ip = ipAddress, enableDrawer = isPrimary)
    }
}
