/*
 * Builds one page of open orders for a service area from the local Couchbase store and hands it to
 * the service-area manager. The steps run in a fixed order: query by service-area type, sort by a
 * configured rule, drop other employees' orders when employee-based open orders are on, then map
 * each remaining CBOrder into an MPOrderDM row. The work runs on the caller's dispatcher. Only the
 * final publish switches to the main thread, where it sets MPServiceAreaManager.currentOrders and
 * invokes its orderListCallback.
 */
package com.torsabex.quanticpos.managers

import android.text.TextUtils

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBOrderCustomField
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.utils.MPTheme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * offset pages through the results with a fixed page size of 50. serviceAreaTypeTemp picks both
 * the query and which display fields are filled.
 */
internal suspend fun loadOrdersListForServiceArea(
    serviceAreaTypeTemp: Int,
    serviceAreaID: String,
    currentSearchText: String,
    offset: Int,
    serviceAreaName: String
) {
    var ordersList = ArrayList<MPOrderDM>()
    var localSearchOrderList = when (serviceAreaTypeTemp) {
        MPServiceAreaType.QUICK_SERVE.rawValue -> {
            // The quick serve query takes the page size before the offset, while the other queries
            // take the offset first and then 50.
            CouchbaseDBHelper.getOrderListForQuickServe(serviceAreaID, currentSearchText, 50, offset)
        }
        MPServiceAreaType.TAKEOUT.rawValue -> {
            CouchbaseDBHelper.getAllOrderNPaymentDocForTakeout(serviceAreaID, currentSearchText, offset, 50)
        }
        MPServiceAreaType.DELIVERY.rawValue -> {
            CouchbaseDBHelper.getAllOrderNPaymentDocForDelivery(serviceAreaID, currentSearchText, offset, 50)
        }
        MPServiceAreaType.BAR.rawValue -> {
            CouchbaseDBHelper.getAllOrderNPaymentDocForBarTab(serviceAreaID, currentSearchText, offset, 50)
        }
        else -> {
            // Any unknown service-area type falls back to the delivery query.
            CouchbaseDBHelper.getAllOrderNPaymentDocForDelivery(serviceAreaID, currentSearchText, offset, 50)
        }
    }

    // Apply sorting
    when (MPConfigurationManager.getConfigurationIntValueForKey("serviceAreaOrderSorting",
        3,"",serviceAreaID)) {
        // The serviceAreaOrderSorting setting defaults to 3, and any value other than 1 to 4 keeps
        // the query's own order. Orders without dateCreated sort last here and first under option
        // 2, because Kotlin's compareValues ranks null below any value.
        1 -> {
            localSearchOrderList.sortWith(compareByDescending { it.dateCreated })
        }
        2 -> {
            if (localSearchOrderList.size > 1) {
                localSearchOrderList.sortWith(compareBy { it.dateCreated })
            }
        }
        3 -> {
            if (localSearchOrderList.size > 1) {
                // Order names are compared as strings after stripping "Rest" and "#". So "#10"
                // sorts before "#9", since "10" is less than "9" as text.
                localSearchOrderList.sortWith(compareBy {
                    it.orderName?.replace("Rest", "")?.replace("#", "")
                })
            }
        }
        4 -> {
            if (localSearchOrderList.size > 1) {
                // Rows sort descending on customer name followed by tab name. For example, "Ann"
                // with "Bar1" ranks above "Ann" with "Bar0".
                localSearchOrderList.sortWith(compareByDescending {
                    it.customerName + "" + it.tabName
                })
            }
        }
    }

    // Delivery date handling
    val hideDeliveryDateAndTime = MPCommonFunctions.getHideDeliveryDateAndTime()
    // This choice also sets the word before the date. A service area named Delivery reads
    // "Delivery on <date> at" with the time on the next line, or "Delivery at <time>" when the
    // date is left out.
    val showDeliveryDateWithTime = MPCommonFunctions.getShowDeliveryDateWithTime()
    val preDate = if (showDeliveryDateWithTime) "on" else "at"

    
    // Orders skipped by continue stay in localSearchOrderList, which is what gets published as
    // currentOrders.
    for (cbOrder in localSearchOrderList) {
        // Condition for showing only current employees order in quick serve, bar tab and in take out / delivery
        if ((cbOrder.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue
            || cbOrder.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue)
            && MPCommonFunctions.isEmployeeBasedOpenOrder()) {

            // Takeout and delivery orders from other employees are still shown when their appType
            // is ONLINE or FUSELAGE.
            if (cbOrder.createdBy != MPEmployeeManager.currentEmployee?.empID
                && cbOrder.appType != MPDocumentAppType.ONLINE.rawValue
                && cbOrder.appType != MPDocumentAppType.FUSELAGE.rawValue) continue
        }

        if ((cbOrder.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue
            || cbOrder.serviceAreaType == MPServiceAreaType.BAR.rawValue)
            && MPCommonFunctions.isEmployeeBasedOpenOrder()) {
            // Quick serve and bar orders are shown only when the current employee created them.
            if (cbOrder.createdBy != MPEmployeeManager.currentEmployee?.empID) continue
        }

        val tempOrder = MPOrderDM().apply {
            orderID = cbOrder.orderID
            locationID = cbOrder.locationID
            layoutID = cbOrder.tableLayoutID
            orderNum = cbOrder.orderNumber
            refNum = cbOrder.refNumber
            delivered = cbOrder.isDelivered
            pickedUp = cbOrder.isPickedUp
            newOrder = cbOrder.isNewOrder
            appType = cbOrder.appType

            // Custom fields are joined one per line as "displayName: value".
            if (!cbOrder.customField.isNullOrEmpty()) {
                customField = StringBuilder()
                customField?.append(
                    TextUtils.join(
                        "\n",
                        cbOrder.customField!!.map { field: CBOrderCustomField ->
                            "${field.displayName}: ${field.value}"
                        }
                    )
                );
            }

            customerName = cbOrder.customerName ?: ""
            tabName = cbOrder.tabName ?: ""
            tabTransID = cbOrder.tabTransactionID ?: ""
            dateCreated = cbOrder.dateCreated ?: 0.0
            this.serviceAreaID = cbOrder.serviceAreaID
            refunded = cbOrder.tabAmountAdjusted ?: 0
            paidAmount = cbOrder.paidAmount
            balanceAmount = cbOrder.balanceAmount
            invoiceSent = cbOrder.isSent

            // Any non-empty paidType marks the row as partially paid. canBeSelected needs a
            // balance of exactly 0.0.
            if (!cbOrder.paidType.isNullOrEmpty()) {
                partiallyPaid = true
            }
            if (cbOrder.balanceAmount == 0.0) {
                canBeSelected = true
            }
            closed = cbOrder.isClosed
            driverName = cbOrder.driverName

            // Set background color based on order status
            if (cbOrder.isSent == 1) {
                bgColor = MPTheme.colorOrangeDelivery
            } else if (cbOrder.balanceAmount == 0.0 && (cbOrder.paidAmount ?: 0.0) > 0.0) {
                bgColor = MPTheme.colorGreenDelivery
            }

            // Check if new order
            if ((cbOrder.appType == "web"
                || cbOrder.appType == "cOrderIOS"
                || cbOrder.appType == "cOrderAndroid"
                || cbOrder.appType == MPDocumentAppType.FUSELAGE.rawValue)
                && cbOrder.isNewOrder == 1) {
                showNewOrderIcon = true
            }

            // Set order number
            orderNum = cbOrder.orderNumber

            // Set service area specific data
            if (serviceAreaTypeTemp == MPServiceAreaType.QUICK_SERVE.rawValue) {
                // When customerName is null or empty and tabName is set, the tab name is used.
                // When both are null, the row shows "N/A" after formatName.
                custName = (cbOrder.customerName ?: "N/A").formatName()

                if (cbOrder.customerName.isNullOrEmpty() && !cbOrder.tabName.isNullOrEmpty()) {
                    custName = cbOrder.tabName ?: ""
                }

            } else if (serviceAreaTypeTemp == MPServiceAreaType.DELIVERY.rawValue) {
                plateform = cbOrder.platformName
                custName = (cbOrder.customerName ?: "").formatName()
                // The tab name is used when the formatted customer name comes out empty.
                if (custName.isEmpty() && !cbOrder.tabName.isNullOrEmpty()) {
                    custName = cbOrder.tabName ?: ""
                }
                phone = cbOrder.custPhoneNum ?: ""
                address = MPCommonFunctions.getCustomerAddressforServiceArea(cbOrder).trim()

                // Only delivery checks hideDeliveryDateAndTime. A value of 0 fills dateTime, and
                // any other value leaves it unset.
                if (hideDeliveryDateAndTime == 0) {
                    // The delivery date is used unless it is nil or zero, in which case the
                    // creation date is used.
                    val date = if (!cbOrder.deliveryDate.isNilOrZero())
                        cbOrder.deliveryDate ?: 0.0
                    else
                        cbOrder.dateCreated ?: 0.0

                    val deliveryDateTime = if (showDeliveryDateWithTime) {
                        "${MPUtility.getDateTimeByFormat(date, "MMM dd, yyyy", MPLocationManager.getLocationObject()?.timezone)} at\n${
                            MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)}"
                    } else {
                        MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                    }

                    dateTime = "${serviceAreaName.formatName()} $preDate $deliveryDateTime"
                }

            } else if (serviceAreaTypeTemp == MPServiceAreaType.TAKEOUT.rawValue) {
                plateform = cbOrder.platformName
                custName = (cbOrder.customerName ?: "").formatName()
                if (custName.isEmpty() && !cbOrder.tabName.isNullOrEmpty()) {
                    custName = cbOrder.tabName ?: ""
                }
                phone = cbOrder.custPhoneNum ?: ""

                // Takeout always fills dateTime, using the same date fallback as delivery.
                val date = if (!cbOrder.deliveryDate.isNilOrZero())
                    cbOrder.deliveryDate ?: 0.0
                else
                    cbOrder.dateCreated ?: 0.0

                val deliveryDateTime = if (showDeliveryDateWithTime) {
                    "${MPUtility.getDateTimeByFormat(date, "MMM dd, yyyy", MPLocationManager.getLocationObject()?.timezone)} at\n${
                        MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)}"
                } else {
                    MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                }

                dateTime = "${serviceAreaName.formatName()} $preDate $deliveryDateTime"

            } else if (serviceAreaTypeTemp == MPServiceAreaType.BAR.rawValue) {
                // Bar tabs show only the tab name, with an empty string when it is missing.
                custName = cbOrder.tabName ?: ""
            }

            // Set common fields
            orderID = cbOrder.orderID
            // A missing creation date is formatted as 0.0.
            orderDate = MPUtility.getFormattedDateTime(cbOrder.dateCreated ?: 0.0, MPLocationManager.getLocationObject()?.timezone)
            closeType = cbOrder.closeType
            // For example, an orderNumber of 42 gives the name "#42".
            orderName = "#${cbOrder.orderNumber}"
            this.serviceAreaName = serviceAreaName
            serviceAreaType = cbOrder.serviceAreaType
            this.serviceAreaID = cbOrder.serviceAreaID
        }

        ordersList.add(tempOrder)
    }

    // The list handoff runs on the main thread, after all mapping is done.
    withContext(Dispatchers.Main) {
        updateOrdersList(ordersList,localSearchOrderList)
    }
}

/** Keeps the page's orders as the ones on show and hands the rows and the page's size to the list. */
private fun updateOrdersList(ordersList: ArrayList<MPOrderDM>, localSearchOrderList: ArrayList<CBOrder>) {
    // The count passed is the size of the fetched page, not the number of rows. For example, 50
    // orders fetched with 10 filtered out gives 40 rows and a count of 50.
    MPServiceAreaManager.currentOrders = localSearchOrderList
    MPServiceAreaManager.orderListCallback?.invoke(Pair(ordersList, localSearchOrderList.size))
}
