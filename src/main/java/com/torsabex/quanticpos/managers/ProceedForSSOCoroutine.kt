/*
 * Decides how to log in with the entered credentials against a locally stored, decrypted SSO
 * object. The normal login-and-sync call runs unless that object exists, has bypassSyncing 1, and
 * matches both the email or username and the stored password. When it does match, an expired
 * object shows a message and stops. Otherwise a synced app first picks a server or validates
 * credentials, and the login-and-sync call runs last. Calls that touch the UI are switched to the
 * main dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun proceedForSSO(
    usernameOrEmail: String?,
    password: String?,
    storeCreds: Boolean?
) {
    // Safe values
    val email = usernameOrEmail ?: ""
    val pwd = password ?: ""
    val storeCredentails = storeCreds == true

    // Decrypted SSO object or null
    val ssoObject = try {
        MPSSOManager.getSSOObjectDecrypted()
    } catch (e: Exception) {
        // Any decryption failure counts as no SSO object, which sends the login down the normal
        // path.
        null
    }

    val regCode = ssoObject?.registrationCode ?: ""

    // Stored login credentials from local
    val storedCreds = MPLoginManager.getLoginCredentials()
    // With no stored credentials this is null, so the non-null pwd never matches it.
    val storedPassword = storedCreds?.get("loginpassword")

    val isEmailOrUsernameMatched = ssoObject != null && (email == ssoObject.username || email == ssoObject.emailID)
    val isPasswordMatched = pwd == storedPassword


    val proceedForSSOCall = ssoObject != null && ssoObject.bypassSyncing == 1 &&
            isEmailOrUsernameMatched && isPasswordMatched

    // The null check repeats what proceedForSSOCall already implies, but it lets ssoObject
    // smart-cast to non-null below.
    if (ssoObject == null || !proceedForSSOCall) {
        // Not SSO → normal login
        withContext(Dispatchers.Main) {
            MPLoginManager.callLoginApiAndSync(
                email,
                pwd,
                regCode,
                storeCredentails,
                false,
                isEmailOrUsernameMatched && isPasswordMatched
            )
        }
        return
    }

    // Proceed for SSO
    if ((ssoObject.expDate ?: 0.0) > 0 &&
        (ssoObject.expDate ?: 0.0).toLong() < System.currentTimeMillis()
    ) {
        // SSO expired
        withContext(Dispatchers.Main) {
            // A missing or non-positive expDate means no expiry; otherwise it is truncated to Long
            // and compared as epoch milliseconds.
            MPDialogManager.showSmallMessageDialog(
                message = localizedString(R.string.your_subscription_has_expired)
            )
        }
        return
    }

    MPSSOManager.setSSOObject(ssoObject)

    // If app is already synced, choose a server or validate login credentials
    val prefs = Prefs.getInstance(MPGlobalCache.getGlobalContext())
    // Neither branch returns, so the final login-and-sync call still runs after them.
    if (prefs.isSynced) {
        val serverType = prefs.serverType
        if (serverType.isNilOrZero() && MPSSOManager.getSSOAuthObject() != null) {
            withContext(Dispatchers.Main) {
                MPLoginManager.showChooseServerPopup(
                    MPSSOManager.getSSOAuthObject(),
                    email,
                    pwd,
                    storeCredentails,
                    false, isEmailOrUsernameMatched && isPasswordMatched
                )
            }
        } else {
            // Runs on the caller's dispatcher, not Main; a null serverType falls back to 1.
            MPLoginManager.validateLoginCredentails(
                ssoObject,
                email,
                pwd,
                serverType ?: 1,
                storeCredentails,
                true, isEmailOrUsernameMatched && isPasswordMatched
            )
        }
    }

    // Proceed with SSO login API call
    withContext(Dispatchers.Main) {
        MPLoginManager.callLoginApiAndSync(
            email,
            pwd,
            regCode,
            storeCredentails,
            prefs.isSynced
        )
    }
}
