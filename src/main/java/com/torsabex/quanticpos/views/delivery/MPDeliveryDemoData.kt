/*
 * Fixed sample data for the delivery screens. Each function builds new ArrayLists on every call,
 * so a caller can add, remove or reorder items without changing what later calls return.
 * Unassigned orders and drivers come paired with a Boolean flag, while assigned orders are grouped
 * under a driver name string. Every order in every list is built from the same five values, and
 * the third-party entries also repeat one set of values, so items can't be told apart by content.
 */
package com.torsabex.quanticpos.views.delivery

object MPDeliveryDemoData {

    /**
     * Returns seven identical orders, each flagged false. MPDeliveryOrderAdapter draws a false
     * item with a light gray border on white and a true item with a light red fill, so setting a
     * flag here changes how that row looks.
     */
    fun getDemoDeliveryOrders(): ArrayList<Pair<Boolean, MPDeliveryView.DeliveryOrders>> {
        val list: ArrayList<Pair<Boolean, MPDeliveryView.DeliveryOrders>> = arrayListOf()
        list.add(Pair(false, MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM")))
        list.add(Pair(false, MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM")))
        list.add(Pair(false, MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM")))
        list.add(Pair(false, MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM")))
        list.add(Pair(false, MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM")))
        list.add(Pair(false, MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM")))
        list.add(Pair(false, MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM")))
        return list
    }

    /**
     * Returns two groups, each a driver name paired with its own list of seven identical orders.
     * Each group gets a separate list, so changing one driver's orders doesn't touch the other's.
     */
    fun getDemoAssignedOrders(): ArrayList<Pair<String, ArrayList<MPDeliveryView.DeliveryOrders>>> {
        val list: ArrayList<Pair<String, ArrayList<MPDeliveryView.DeliveryOrders>>> = arrayListOf()

        val subList1: ArrayList<MPDeliveryView.DeliveryOrders> = arrayListOf()
        subList1.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList1.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList1.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList1.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList1.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList1.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList1.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))

        // Group order follows insertion, so this name comes first and "Sample Driver" second.
        list.add(Pair("John Doe", subList1))

        val subList2: ArrayList<MPDeliveryView.DeliveryOrders> = arrayListOf()
        subList2.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList2.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList2.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList2.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList2.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList2.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))
        subList2.add(MPDeliveryView.DeliveryOrders("086", "Jane Doe", "20:49", "100 Example Rd,", "July 06 at 12:33 AM"))

        list.add(Pair("Sample Driver", subList2))

        return list
    }

    /**
     * Returns a one-item list holding a single driver name paired with false.
     */
    fun getDemoDrivers(): ArrayList<Pair<Boolean, String>> {
        val list: ArrayList<Pair<Boolean, String>> = arrayListOf()
        list.add(Pair(false, "Jane Doe"))
        return list
    }

    /**
     * Returns five identical MPThirdPartyDeliveryView.MPTPDDemoModel entries. Their three string
     * fields are read by that class.
     */
    fun getDemoTPD(): ArrayList<MPThirdPartyDeliveryView.MPTPDDemoModel> {
        val list = ArrayList<MPThirdPartyDeliveryView.MPTPDDemoModel>()
        list.add(MPThirdPartyDeliveryView.MPTPDDemoModel("0167", "0167", "1319093712"))
        list.add(MPThirdPartyDeliveryView.MPTPDDemoModel("0167", "0167", "1319093712"))
        list.add(MPThirdPartyDeliveryView.MPTPDDemoModel("0167", "0167", "1319093712"))
        list.add(MPThirdPartyDeliveryView.MPTPDDemoModel("0167", "0167", "1319093712"))
        list.add(MPThirdPartyDeliveryView.MPTPDDemoModel("0167", "0167", "1319093712"))
        return list
    }
}
