/*
 * Looks for online orders at this location from the start of yesterday onward and alerts staff
 * about them. It returns early when there is no database or no terminal object, and does nothing
 * unless online order notification is enabled for the terminal. When enableOrderNotificationPrompt
 * is 1, the first order is reloaded in full and shown in-app on the main thread, but only while an
 * MPOrderScreen is the top activity and its visible fragment is not a terminal, login or web view
 * screen. Otherwise the first order is marked isPOSNotified and a system notification is scheduled
 * for the whole list.
 */
package com.torsabex.quanticpos.managers

import androidx.fragment.app.Fragment
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.login.MPLoginFragment
import com.torsabex.quanticpos.views.pin.MPPinFragment
import com.torsabex.quanticpos.views.terminal.MPTerminalFragment
import com.torsabex.quanticpos.views.webview.MPWebViewFragment
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun checkAnyOnlineOrder() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }
    val terminal: CBTerminal? = MPTerminalManager.getTerminalObject()
    terminal?.let {
        var id = it.terminalID
        // Only the notify check uses this fallback, because the configuration lookup below still
        // gets the raw terminal ID, which may be null.
        if (id == null) id = ""
        val isToNotify: Int = MPCommonFunctions.isOnlineOrderNotifyEnabled(id)
        val params = MPCommonFunctions.getLocationTodayStartEndTime()
        val calendar = params.first as Calendar
        // Moves the location's start of today back 86400 seconds, or 24 hours, so a start of 00:00
        // today becomes 00:00 yesterday. This changes the Calendar held in params.
        calendar.add(Calendar.SECOND, -86400)
        val fromTime: Long = calendar.getTimeInMillis()
        // 0 is passed as the default, so any value other than 1 leads to the
        // scheduled-notification branch.
        val enableNoti: Int = MPConfigurationManager.getConfigurationIntValueForKey(
            "enableOrderNotificationPrompt",
            0, it.terminalID
        )
        if (isToNotify == 1) {
            //getOnline order from cb in one day

            val sId: String = MPLocationManager.getLocationID()
            if (sId != null && sId.length > 0) {
                val allOnline: ArrayList<CBOrder> =
                    CouchbaseDBHelper.getAllOnlineOrders(sId, fromTime)
                if (!allOnline.isEmpty()) {
                    // Only the first order in the list drives the in-app prompt and the
                    // isPOSNotified update.
                    val order: CBOrder = allOnline.get(0)

                    val optional = MPUtility.topActivity
                    var fragment: Fragment? = null

                    // isPinScreen stays false unless the top activity is an MPOrderScreen showing
                    // MPPinFragment, and it decides which notification view is used.
                    var isPinScreen = false
                    if (optional is MPOrderScreen) {
                        //fragment of top activity
                        fragment = (optional as MPOrderScreen).getVisibleFragment()
                        if (fragment is MPPinFragment) {
                            isPinScreen = true
                        }
                    }
                    if (enableNoti == 1) {
                        if (optional is MPOrderScreen) {
                            if (fragment !is MPTerminalFragment && fragment !is MPLoginFragment
                                && fragment !is MPWebViewFragment
                            ) {
                                //if fragment isn't terminal, login or web view
                                //here show the online order notification
                                val act = optional
                                var wholeOrder: CBOrder? = null
                                val orID = order.orderID
                                if (!orID.isNullOrEmpty()) {
                                    // The list entry is reloaded by ID and location so the
                                    // notification gets the full order. A blank ID or a null
                                    // result leaves wholeOrder null, and then nothing is shown.
                                    wholeOrder = CouchbaseDBHelper.getOrderByOrderID(
                                        orID,
                                        order.locationID,
                                        false
                                    )
                                }
                                if (wholeOrder != null) {
                                    // The UI work runs in a new scope on the main dispatcher, so
                                    // this function returns without waiting for it.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        showOnlineOrderNotification(isPinScreen,act,it,order,wholeOrder)

                                    }
                                }
                            }
                        }
                    } else {
                        //schedule notification
                        //update into cb field isPOSNotified into the order
                        val dictUpdate: HashMap<String, Any> = HashMap()
                        // The outer map is keyed by order ID, and each value holds the fields to
                        // write on that order's document.
                        val dict: HashMap<String, Any> = HashMap()
                        dict.put("isPOSNotified", 1)
                        dictUpdate.put(order.orderID, dict)
                        CouchbaseDBHelper.updateSelectedKeysForOrderDocument(dictUpdate)

                        // withContext suspends until scheduling finishes, unlike the launch in the
                        // prompt branch.
                        withContext(Dispatchers.Main) {
                            scheduleOnlineOrderNotification(aryOr = allOnline)
                        }

                    }
                }
            }
        }
    }

}
