/*
 * Handles an SSO login callback: it saves the entered email and password locally, stamps the
 * current time in preferences and keeps the returned SSO object. A foreground run then shows the
 * server chooser, while a background run stores the credentials in a login-scope coroutine
 * instead.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import kotlinx.coroutines.launch

internal class CallLoginApiAndSyncListener(
    private val runInBg: Boolean,
    private val email: String,
    private val password: String,
    private val storeCreds: Boolean,
    private val isAlreadyLoggedIn: Boolean
) : LoginListener {
    override fun onSSOLogin(userData: CBSSOAuth?) {

        // Only foreground runs clear the synced flag; background runs leave it unchanged.
        if (!runInBg) {
            Prefs.getInstance(MPGlobalCache.getGlobalContext()).isSynced = false
        }

        MPLoginManager.setUsernamePasswordInLocal(email, password)
        Prefs.getInstance(MPGlobalCache.getGlobalContext())
            .setSomeLongValue("lastSSOBGTimeStamp", MPUtility.getCurrentMilliSecond().toLong())

        MPSSOManager.setSSOObject(userData)
        if (!runInBg) {
            MPLoginManager.showChooseServerPopup(userData, email, password, storeCreds, runInBg, isAlreadyLoggedIn)
        } else {

            MPLoginManager.loginScope.launch {
                Prefs(MPGlobalCache.getGlobalContext()).credStored = storeCreds

                val prefs = Prefs(MPGlobalCache.getGlobalContext())
                val serverType = prefs.serverType
                // A missing server type in preferences falls back to 1.
                MPLoginManager.storeLoginCredentials(email, password, serverType ?: 1)
            }
        }

    }

}
