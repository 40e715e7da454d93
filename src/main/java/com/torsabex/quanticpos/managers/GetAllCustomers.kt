/*
 * Loads one page of up to 20 customers for the current location, filtered by filterStr and
 * starting at offSet. Each customer becomes a display model with a formatted name, a fallback
 * email and phone, and points and spend text. Customers with no name, email or phone are dropped
 * from the display list. The callback still gets both that list and the full raw list on the main
 * thread, so the two lists can differ in length and may not line up by index.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchAllCustomers(
    offSet: Int,
    filterStr: String,
    completionHandler: ((Pair<ArrayList<MPCustomerDM>, ArrayList<CBCustomer>>) -> Unit)
) {

    val customers = CouchbaseDBHelper.getAllCustomers(
        20, offSet, filterStr, MPLocationManager.locationID
    )
    val arrDM = ArrayList<MPCustomerDM>()

    for (item in customers) {
        showLogs("customers", "${item.firstName} ${item.lastName}")

        val dm = MPCustomerDM()
        dm.fullName = formatName("${item.firstName} ${item.lastName}")
        dm.emailID = item.email1
        // email2 is used only when email1 is empty.
        if (dm.emailID.isEmpty()) {
            dm.emailID = item.email2
        }
        dm.phoneNo = if (item.mobilePhone.isNotEmpty()) {
            item.mobilePhone
        } else if (item.homePhone.isNotEmpty()) {
            item.homePhone
        } else {
            item.homePhone
        }

        dm.rewardID = item.rewardNumber ?: "N/A"
        dm.customerID = item.customerID
        dm.taxExempt = item.isTaxExempt
        dm.disableLoyalty = item.disableLoyalty
        dm.totalSpent = "N/A"
        dm.points = "N/A"
        // Points shown are loyalty points minus total spent. For example, 150 and 40 give "110",
        // and toInt drops any fraction.
        item.loyaltyPoints?.let { points ->
            val totalPoints = points.toDouble() - (item.totalSpent?.toDouble() ?: 0.0)
            dm.points = "${totalPoints.toInt()}"
        }

        item.totalSpent?.let {
            dm.totalSpent = "${it.toInt()}"
        }

        if (removeAllSpaces(dm.fullName).trim().isNotEmpty() || dm.emailID.trim()
                .isNotEmpty() || dm.phoneNo.isNotEmpty()
        ) {
            arrDM.add(dm)
        }
    }

    withContext(Dispatchers.Main) {
        completionHandler.invoke(arrDM to customers)
    }
}
