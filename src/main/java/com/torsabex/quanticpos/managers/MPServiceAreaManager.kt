package com.torsabex.quanticpos.managers

import com.couchbase.lite.ListenerToken
import com.couchbase.lite.Query
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.model.datamodels.MPOrderDM

/**
 * The location's service areas (quick serve, dining, take-out, delivery ...): the list, the
 * default area (where a new order goes) and the landing area (the screen shown after the PIN), the
 * caller ID of the incoming call, the orders being marked picked up or delivered, and the live
 * queries of the dining tables on show.
 */
object MPServiceAreaManager {

    @get:JvmName("allServiceAreaValue")
    var allServiceArea: ArrayList<CBServiceArea>? = null

    fun getAllServiceArea(): ArrayList<CBServiceArea>? {
        if (allServiceArea == null) refreshAllServiceAreas()
        return allServiceArea
    }

    /** Reads the location's service areas again, in their sorting order. */
    fun refreshAllServiceAreas() {
        allServiceArea = CouchbaseDBHelper.getAllServiceAreasForLocationID(MPLocationManager.locationID)
    }

    fun getServiceAreaByID(serviceAreaID: String): CBServiceArea? =
        getAllServiceArea()?.firstOrNull { it.serviceAreaID == serviceAreaID }
            ?: CouchbaseDBHelper.getAllServiceAreasForLocationID(MPLocationManager.locationID)
                .firstOrNull { it.serviceAreaID == serviceAreaID }

    /** The areas of [list] that can open on [terminal] (active, and assigned to it when areas are per terminal). */
    fun getValidatedServiceArea(list: List<CBServiceArea>?, terminal: CBTerminal?): ArrayList<CBServiceArea>? =
        list?.let { areas -> ArrayList(areas.filter { MPCommonFunctions().canGoToDefaultServiceArea(it, terminal) }) }

    @get:JvmName("defaultServiceAreaValue")
    var defaultServiceArea: CBServiceArea? = null
        private set

    fun getDefaultServiceArea(): CBServiceArea? = defaultServiceArea

    /**
     * The area new orders go to; without an argument it is the terminal's default area, else the
     * employee's, else the first area that can open on this terminal.
     */
    fun setDefaultServiceArea(serviceArea: CBServiceArea? = defaultServiceAreaForTerminal()) {
        defaultServiceArea = serviceArea
        currentUsedServiceArea = serviceArea
    }

    private fun defaultServiceAreaForTerminal(): CBServiceArea? {
        val terminal = MPTerminalManager.getTerminalObject()
        val areaID = terminal?.defaultSAreaID?.takeIf { it.isNotEmpty() }
            ?: MPEmployeeManager.getCurrentEmployee()?.defaultSAreaID?.takeIf { it.isNotEmpty() }
        val area = areaID?.let { getServiceAreaByID(it) }
        if (area != null && MPCommonFunctions().canGoToDefaultServiceArea(area, terminal)) return area
        return getValidatedServiceArea(getAllServiceArea(), terminal)?.firstOrNull()
    }

    @get:JvmName("landingServiceAreaValue")
    var landingServiceArea: CBServiceArea? = null
        private set

    fun getLandingServiceArea(): CBServiceArea? = landingServiceArea

    fun setLandingServiceArea(serviceArea: CBServiceArea?) {
        landingServiceArea = serviceArea
    }

    /** The area of the order on the order screen. */
    var currentUsedServiceArea: CBServiceArea? = null

    // The incoming call (caller ID) that a new order is started from.
    @set:JvmName("assignCallerName")
    var callerName: String = ""
    var callerPhoneNumber: String = ""
    var callerId: String = ""

    fun setCallerName(name: String) {
        callerName = name
    }

    /** Customers to text when their order is ready: "orderId" and "Phone". */
    var dictNotifyUser: ArrayList<HashMap<String, Any?>> = ArrayList()
    val aryMarkPickedUpOrder: ArrayList<String> = ArrayList()
    val aryMarkDeliveredOrder: ArrayList<String> = ArrayList()
    val aryMarkQuickServeOrder: ArrayList<String> = ArrayList()

    /** The live query of each dining table layout on show: "query" and its "token". */
    val dictDiningLiveQuery: HashMap<String, HashMap<String, Any>> = HashMap()

    fun removeDictLiveQuery() {
        for (entry in dictDiningLiveQuery.values) {
            val query = entry["query"] as? Query
            val token = entry["token"] as? ListenerToken ?: continue
            if (query != null) query.removeChangeListener(token) else token.remove()
        }
        dictDiningLiveQuery.clear()
    }

    /** Hears each page of the orders of a service area's list. */
    @set:JvmName("assignOrderListCallback")
    var orderListCallback: ((Pair<ArrayList<MPOrderDM>, Int>) -> Unit)? = null

    fun setOrderListCallback(callback: ((Pair<ArrayList<MPOrderDM>, Int>) -> Unit)?) {
        orderListCallback = callback
    }

    /** The orders of the area on show, as loaded by LoadOrdersListForServiceArea. */
    var currentOrders: ArrayList<CBOrder> = ArrayList()
}
