/*
 * Hands the credentials and sync URL to CouchbaseHelper.connectToCouchDB. Only when runInBg is
 * true does it then request location validation on the main dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectCouchbase(email: String?, password: String?, userData: CBSSOAuth?, isCloud: Int, runInBg: Boolean) {
    // A null userData or null syncURL becomes an empty sync URL.
    val syncURL = userData?.syncURL ?: ""
    CouchbaseHelper.connectToCouchDB(email, password, syncURL, isCloud)
    if (runInBg) {
        withContext(Dispatchers.Main) {
            MPLoginManager.getLocationDocumentToValidate(email ?: "", false)
        }
    }
}
