/*
 * Holds the settings for a socket connection (host, credentials, port, timeouts and optional
 * tuning values) and converts them to and from string-keyed maps. getObjectFromDictionary
 * overwrites fields of the receiver in place and returns that same instance, so keys that are
 * missing or of the wrong type keep the current value. getHashMapFromObject goes the other way,
 * but reads from its argument rather than the receiver.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * String fields default to empty and the three timeouts to fixed numbers, while the nullable Int
 * and String fields stay null until a map supplies them.
 */
data class CBSocketCred(
    var host: String = "",
    var password: String = "",
    var port: String = "",
    var timeOutMax: Int = 32000,
    var timeOutMin: Int = 2000,
    var connectTimeOut: Int = 2000,
    var receiveMaximum: Int? = null,
    var maximumPacketSize: Int? = null,
    var keepAlive: Int? = null,
    var qosType: String? = null,
    var clientID: String? = null,
    var retained: Int? = null,
    var inflightSize: Int? = null,
    var queueSize: Int? = null,
    var cleanSession: Int? = null,
    var userName: String = "",
) {
    /**
     * String fields are copied only when the map value is a String. For example, {"host": "a",
     * "port": 1883} sets host but leaves port unchanged, because port is typed as a String here.
     */
    fun getObjectFromDictionary(dict: Map<String, Any>): CBSocketCred {
        dict["host"]?.let {
            if (it is String)
                this.host = it
        }
        dict["password"]?.let {
            if (it is String)
                this.password = it
        }
        dict["userName"]?.let {
            if (it is String)
                this.userName = it
        }
        dict["port"]?.let {
            if (it is String)
                this.port = it
        }

        dict["qosType"]?.let {
            if (it is String)
                this.qosType = it
        }
        dict["clientID"]?.let {
            if (it is String)
                this.clientID = it
        }
        // Numeric values are only overwritten when they can be converted to an Int
        dict["timeOutMax"].fromAnyToInt()?.let {
            this.timeOutMax = it

        }
        dict["timeOutMin"].fromAnyToInt()?.let {
            this.timeOutMin = it

        }
        dict["connectTimeOut"].fromAnyToInt()?.let {
            this.connectTimeOut = it

        }
        // A key that is absent or cannot be converted never resets a nullable field back to null,
        // so earlier values survive.
        dict["receiveMaximum"].fromAnyToInt()?.let {
            this.receiveMaximum = it

        }
        dict["maximumPacketSize"].fromAnyToInt()?.let {
            this.maximumPacketSize = it

        }
        dict["keepAlive"].fromAnyToInt()?.let {
            this.keepAlive = it

        }
        dict["retained"].fromAnyToInt()?.let {
            this.retained = it

        }
        dict["inflightSize"].fromAnyToInt()?.let {
            this.inflightSize = it

        }
        dict["queueSize"].fromAnyToInt()?.let {
            this.queueSize = it

        }
        dict["cleanSession"].fromAnyToInt()?.let {
            this.cleanSession = it

        }
        return this
    }

    /**
     * Every one of the sixteen keys is written, with nulls kept as entries. The Any? value type
     * means the result cannot be passed straight back into getObjectFromDictionary, which takes
     * Map<String, Any>.
     */
    fun getHashMapFromObject(model: CBSocketCred): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        data["host"] = model.host
        data["password"] = model.password
        data["userName"] = model.userName
        data["port"] = model.port
        data["timeOutMax"] = model.timeOutMax
        data["timeOutMin"] = model.timeOutMin
        data["connectTimeOut"] = model.connectTimeOut
        data["receiveMaximum"] = model.receiveMaximum
        data["maximumPacketSize"] = model.maximumPacketSize
        data["keepAlive"] = model.keepAlive
        data["qosType"] = model.qosType
        data["retained"] = model.retained
        data["inflightSize"] = model.inflightSize
        data["queueSize"] = model.queueSize
        data["cleanSession"] = model.cleanSession
        data["clientID"] = model.clientID


        // A new map is built on each call, so changing it does not change the model.
        return data
    }

}
