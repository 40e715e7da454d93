package com.torsabex.quanticpos.model

/**
 * A request sent to another terminal over MQTT, such as a "batchclose"; the terminal with this
 * serial number answers with an MqttResponse carrying the same refID.
 */
class MqttRequest {
    var transType: String? = null
    var serialNumber: String? = null
    var refID: String? = null
}
