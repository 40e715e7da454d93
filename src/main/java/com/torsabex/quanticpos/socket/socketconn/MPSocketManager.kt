/*
 * Parses MQTT request text, acts on it only when its serial number matches this device, and
 * publishes a JSON reply. A batchclose request starts batch totalling and is answered with code
 * 200, and any other type gets 203. Replies go through sendError to the topic stored in endPoint,
 * which sendDataToParser sets before parsing.
 */
package com.torsabex.quanticpos.socket.socketconn

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.model.MqttRequest
import com.torsabex.quanticpos.model.MqttResponse
import java.io.IOException

object MPSocketManager {

    private var lastMqttRequest : MqttRequest ?= null
    private var endPoint = ""

    /**
     * For a topic ending in /cmd, endPoint becomes the prefix, the device serial, then /res/cmd.
     */
    fun sendDataToParser(topic : String?, text : String?) {
        // Responses go to the device's "/res" topic, keeping the last segment of the request topic
        endPoint = Constants.TOPIC_PREFIX + MPUtility.getSerialNoFromDevice() + "/res" + topic?.substring(topic.lastIndexOf('/'))
        // If fromJson throws IOException, lastMqttRequest keeps its previous value and no reply is
        // sent.
        try {
            lastMqttRequest = MPGlobals.mpJsonParser.fromJson(text, MqttRequest::class.java)
            manageRequest()
        } catch (e : IOException) {

        }
    }

    private fun manageRequest() {
        if (lastMqttRequest == null || lastMqttRequest!!.serialNumber != MPUtility.getSerialNoFromDevice()) return
        if (lastMqttRequest!!.transType == "batchclose") {
            // Closing on the terminal starts only once totals are calculated, and only if a top
            // activity exists.
            MPBatchCloseManager.calculateBatchTotals(listener = object : MPBatchCloseManager.BatchCloseListener {
                override fun onBatchCalculated(batchTotal: Double) {
                    QMessage.showLoader(localizedString(R.string.closing_batch))
                    MPUtility.getTopActivity()?.apply {
                        MPBatchCloseManager.startClosingBatchOnPax(this, MPBatchCloseType.ONE_SHOT)
                    }
                }
            })

            sendError("200", "Batch Close Requested", null, lastMqttRequest)
        }
        else {
            sendError("203", "Invalid Trans Type", null, lastMqttRequest)
        }
    }

    private fun sendError(resultCode : String, gatewayMessage : String, message : String?, transactionRequest : MqttRequest?) {
        // Without a request there is no refID or transType to echo, so no reply is published.
        if (transactionRequest == null) return
        val mqttResponse = MqttResponse()
        mqttResponse.transType = transactionRequest.transType ?: ""
        mqttResponse.refID = transactionRequest.refID
        mqttResponse.resultCode = resultCode
        mqttResponse.message = gatewayMessage
        // Nothing is published while msgHandler is null, as it is after MonitoringService is
        // destroyed.
        MPGlobalCache.globalContext.msgHandler?.sendPacket(endPoint, MPGlobals.mpJsonParser.toJson(mqttResponse))
    }
}
