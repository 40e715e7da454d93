/*
 * Handles the result of a Couchbase connection attempt. On success it builds indexes, then, inside
 * MPLoginManager's login scope, saves the SSO object, sync flag and credentials before handing off
 * to location validation on the main dispatcher. On failure it hides the loader and shows a toast.
 * A fresh login (isAlreadyLoggedIn false) also clears cached data, runs new-user setup and resets
 * the terminal state, which an existing session skips.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginCompletionListener(private val isAlreadyLoggedIn: Boolean, private val userData: CBSSOAuth?, private val storeCreds: Boolean, private val email: String?, private val password: String?, private val isCloud: Int, private val runInBg: Boolean): CouchbaseHelper.CompletionListener {
    override fun onComplete(isSuccess: Boolean) {
        if (isSuccess) {
            // Everything that follows runs from createMultipleIndex's callback, so storage and
            // validation start only after the indexes are built.
            CouchbaseHelper.createMultipleIndex(isAlreadyLoggedIn) {
                MPLoginManager.loginScope.launch {
                    MPSSOManager.setSSOObjectInLocalDB(userData)
                    if (isAlreadyLoggedIn.not()) {
                        MPCacheManager.clearCacheData()
                    }
                    Prefs(MPGlobalCache.globalContext).setSynced(true)
                    Prefs(MPGlobalCache.globalContext).setCredStored(storeCreds)
                    MPLoginManager.storeLoginCredentials(email, password, isCloud)
                    if (isAlreadyLoggedIn.not()) {
                        MPLoginManager.doCodeWhenNewUserIsLogginIn()
                        MPDejavooHelper.setTerminalState(false)
                    }

                    // This call passes runInBg through, whereas connectCouchbase's own validation
                    // call always passes false.
                    withContext(Dispatchers.Main) {
                        finishLogin(email, runInBg)
                    }
                }
            }
        } else {
            QMessage.hideLoader()
            QMessage.showToast("Unable to login")
        }
    }

    /** The login is stored: the location of the account is checked next. */
    private fun finishLogin(email: String?, runInBg: Boolean) {
        MPLoginManager.getLocationDocumentToValidate(email ?: "", runInBg)
    }
}
