/*
 * Plain mutable holder for one socket message: source and destination device IDs and types,
 * trigger type, body text, numeric body type, and IDs; all fields default to null.
 */
package com.torsabex.quanticpos.managers.socketmanager

class MPSocketDataBody {
    var appType: String? = null
    var sourceDeviceID: String? = null
    var sourceType: String? = null
    var destiDeviceID: String? = null
    var destiType: String? = null
    var triggerType: String? = null
    var bodyString: String? = null
    var bodyType: Int? = null
    var bodyID: String? = null
    var sourceTID: String? = null
}
