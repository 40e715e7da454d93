/*
 * Chooses at most one online order for this location on each execute call and sends it to the
 * kitchen printer. Orders are loaded for the location using fromDate's timestamp. They can then be
 * filtered so that future orders due after their service area's waiting window are held back. They
 * are sorted with OnlineOrderSortComparator, and the first is read again by ID. The shared
 * MPPrinterManager.isSendKitchenInProcess flag gates the send: if it is already set, the order is
 * only audited. Otherwise the flag is set to true, and the order, its payment document and the
 * terminal's online printer go to sendOnlineOrderToKitchen on the main dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrintAnyOnlineOrderIfExistTask(
    private val fromDate: Calendar,
    private val enableFutureOrder: Int
) {
    suspend fun execute() {
        // With an empty location ID nothing is queried, and the call does nothing.
        if (MPLocationManager.getLocationID().isNotEmpty()) {
            val super_orders =
                CouchbaseDBHelper4.getAllOnlineOrdersForPrinting(
                    MPLocationManager.getLocationID(),
                    fromDate.timeInMillis
                )


            var orders: List<CBOrder> = super_orders

            // Filtering happens only when the flag is exactly 1; any other value keeps the query
            // result unchanged.
            if(enableFutureOrder == 1)
            {
                val nowDeliveryDateMilli = MPUtility.currentMilliSecond
                // Maps a service area ID to the latest allowed delivery time, counted in the same
                // milliseconds as currentMilliSecond.
                val waitingTime: MutableMap<String, Double> = HashMap()
                val all = MPServiceAreaManager.getAllServiceArea()
                if(all != null)
                {
                    for(serviceArea in all)
                    {
                        // Only delivery and takeout areas get a cutoff, with default waits of 40
                        // and 20 minutes; orders in any other area are never held back.
                        if(serviceArea.getServiceAreaType() == MPServiceAreaType.DELIVERY.rawValue)
                        {
                            val orderWatingTime = MPConfigurationManager.getConfigurationIntValueForKey(
                                "orderWaitingTime",
                                40,
                                null,
                                serviceArea.getServiceAreaID()
                            )

                            if(orderWatingTime > 0)
                            {
                                // Example: a 40-minute wait gives now + 40 * 60 * 1000 = now +
                                // 2,400,000 ms. A wait of zero or less adds no entry.
                                waitingTime[serviceArea.getServiceAreaID()] = (nowDeliveryDateMilli + (orderWatingTime * 60 * 1000)).toDouble()
                            }
                        }
                        else if(serviceArea.getServiceAreaType() == MPServiceAreaType.TAKEOUT.rawValue)
                        {
                            val orderWatingTime = MPConfigurationManager.getConfigurationIntValueForKey(
                                "orderWaitingTime",
                                20,
                                null,
                                serviceArea.getServiceAreaID()
                            )

                            if(orderWatingTime > 0)
                            {
                                waitingTime[serviceArea.getServiceAreaID()] = (nowDeliveryDateMilli + (orderWatingTime * 60 * 1000)).toDouble()
                            }
                        }
                    }
                }



                var filtered_orders: MutableList<CBOrder> = mutableListOf()


                for (order in super_orders)
                {
                    val sDeliveryDate = order.getDeliveryDate()
                    val sServiceAreaID = order.getServiceAreaID()

                    // This is null when the order's area has no cutoff entry.
                    val orderDeliverMillisecond = waitingTime[sServiceAreaID]

                    // Orders due later than their service area's waiting window are held back
                    if((sDeliveryDate != null && sDeliveryDate > 0) && (orderDeliverMillisecond != null && sDeliveryDate > orderDeliverMillisecond))
                    {

                    }
                    else
                    {
                        // Orders with no positive delivery date, or with no cutoff for their area,
                        // are kept.
                        filtered_orders.add(order)
                    }
                }

                orders = filtered_orders.toList()
            }

            var order: CBOrder? = null
            if (orders.isNotEmpty()) {
                // Only the first order after sorting is handled per call. It is read again from
                // the database by order and location ID before use.
                order = orders.sortedWith(OnlineOrderSortComparator()).first()
                order = CouchbaseDBHelper.getOrderByOrderID(order.getOrderID(), order.getLocationID())
            }

            // While another send is marked in progress, the chosen order is only written to the
            // audit log and is not sent.
            if(order != null && MPPrinterManager.isSendKitchenInProcess)
            {
                MPPrinterManager.saveAuditOnlineOrderLogs(order, hashMapOf("isSendKitchenInProcess" to "false"))
            }

            if (order != null && !MPPrinterManager.isSendKitchenInProcess && MPPrinterManager.validOnlineOrder(order)
            ) {
                // The resend status is read before the flag is raised and is passed through to the
                // send call.
                val result = MPAddOrderManager.getKitchenResendStatus(order)

                // The flag is raised before the lookups below, so a call that overlaps this one
                // takes the audit branch instead of sending.
                MPPrinterManager.isSendKitchenInProcess = true
                // This is the first check's ID, or an empty string when the order has no checks.
                val checkID = order.getCheckList()?.firstOrNull()?.checkID ?: ""
                val paymentDocument = CouchbaseDBHelper.getPaymentDocumentByOrderID(
                    order.getOrderID(),
                    order.getLocationID(),
                    checkID
                )

                var peripheral: CBPeripheral? = null
                // The peripheral stays null when there is no terminal object or its online
                // peripheral ID is null or empty.
                if ((MPTerminalManager.getTerminalObject()
                        ?.getOnlinePeripheralID()).isNullOrEmpty()
                ) {
                } else peripheral = CouchbaseDBHelper.getPrinterByID(
                    MPTerminalManager.getTerminalObject()?.getOnlinePeripheralID()!!,
                    MPTerminalManager.getTerminalObject()!!.getLocationID()
                )

                // Only the send runs on the main dispatcher; the database lookups above run on the
                // caller's dispatcher.
                withContext(Dispatchers.Main) {
                    MPPrinterManager.sendOnlineOrderToKitchen(
                        order,
                        paymentDocument,
                        peripheral,
                        result,
                        checkID
                    )
                }
            }
        }
    }
}
