package com.torsabex.quanticpos.views.login

import com.torsabex.quanticpos.managers.MPLoginManager

/**
 * Does no suspending work itself; returns MPLoginManager.loginCredentials unchanged.
 */
suspend fun MPPOSLoginView.ssoAuth(): HashMap<String, String> {
    return MPLoginManager.loginCredentials
}
