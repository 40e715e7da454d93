/*
 * When a sign-on result arrives, saves the user data to the local database, refreshes the location
 * and terminal documents, and records the current time in milliseconds under lastSSOBGTimeStamp. A
 * null result does nothing.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth

class SSOLoginListener : LoginListener {

    override fun onSSOLogin(userData: CBSSOAuth?) {
        if (userData != null) {
            MPSSOManager.setSSOObjectInLocalDB(userData)
            MPExecutionManager.refreshLocationAndTerminalDoc()
            Prefs.getInstance(MPGlobalCache.globalContext as Context)
                .setSomeLongValue("lastSSOBGTimeStamp", MPUtility.getCurrentMilliSecond().toLong())
        }
    }
}
