/*
 * Marks credentials as stored in Prefs and saves the username and password through MPLoginManager.
 * It then broadcasts a PAX_PARAMS_RECEIVER intent on the main thread to receivers registered for
 * that action.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import android.content.Intent
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun storeCredentialsAndNotify(username: String, password: String) {
    Prefs.getInstance(MPGlobalCache.globalContext as Context).credStored = true
    MPLoginManager.storeLoginCredentials(username, password, null)
    withContext(Dispatchers.Main) {
        val intent = Intent("PAX_PARAMS_RECEIVER")
        MPGlobalCache.globalContext.sendBroadcast(intent)
    }
}
