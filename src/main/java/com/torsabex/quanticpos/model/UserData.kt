/*
 * Mutable account and connection settings: credentials, endpoint URLs, retry counters, status and
 * verification fields.
 */
package com.torsabex.quanticpos.model

class UserData {

    var emailID = ""
    var password = ""
    var username: String? = null
    var registrationCode = ""
    /**
     * Code outside the class can read socketCred but not assign it; it starts as null.
     */
    var socketCred: EnvInfo? = null
        private set
    var env = ""
    var syncURL = ""
    var portalURL = ""
    var retryLimit: Int? = null
    var retryCount: Int? = null
    var status: Int = 0
    var appType: String? = null
    var lock: String? = null
    var bucketName = ""
    var ssoAuthID: String? = null
    var secretIDList: ArrayList<String>? = null
    var expDate: Double = 0.0
    var enableVerification: Int = 0
    var codeGeneratedAt: Double? = null
}
