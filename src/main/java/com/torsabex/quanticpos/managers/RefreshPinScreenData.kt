/*
 * Refreshes pin-screen state. When the top activity is the order screen, it refreshes the pin
 * buttons of a visible pin fragment and the rewards view on the customer display, if that display
 * exists. In every case it checks the caller socket and asks for the Couchbase replicator to
 * start.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.pin.MPPinFragment

fun refreshPinScreenData() {
    val topActivity = MPUtility.getTopActivity()
    if (topActivity is MPOrderScreen) {
        val visibleFragment = topActivity.getVisibleFragment()
        if (visibleFragment is MPPinFragment) {
            visibleFragment.refreshPinButtons()
        }
        topActivity.customerDisplayView?.refreshViewRewardsOnCDS()
    }

    // Check the caller socket connection
    MPCallerSocketDataManager.checkSocket()

    // Restart the Couchbase replicator
    CouchbaseHelper.callToStartReplicatorWhenAppBG()
}
