package com.torsabex.quanticpos.views.login

import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.MPLoginManager

/**
 * Does no suspending work itself; returns MPLoginManager.loginCredentials unchanged (null when
 * none are stored).
 */
suspend fun Prefs.ssoAuth(): HashMap<String, String>? {
    return MPLoginManager.loginCredentials
}
