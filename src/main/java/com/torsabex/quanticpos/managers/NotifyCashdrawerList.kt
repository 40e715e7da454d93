/*
 * Passes the cash drawer list to the waiting callback once, then clears it.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.datamodels.MPPrinterDM

fun notifyCashdrawerList(arrayDM: ArrayList<MPPrinterDM>) {
    MPPrinterManager.cashdrawerListCallback?.invoke(arrayDM)
    MPPrinterManager.cashdrawerListCallback = null
}
