/*
 * Runs one MQTT client behind an Android Handler on the main looper, with a Thread subclass as the
 * public face. Construction registers the instance in the global cache, builds MsgHandler from the
 * socket credentials and posts a first CONNECT. Public methods hand subscribe and publish calls to
 * MsgHandler. MsgHandler keeps a list of recorded topics, retries failed connects with a doubling
 * delay and subscribes the recorded topics again after each connect. A STOP message is final: it
 * disconnects, closes and drops the client, and after it every connect, subscribe and publish is
 * ignored; connState lives in the companion, so all instances share it.
 */
package com.torsabex.quanticpos.socket.socketconn

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.torsabex.quanticpos.helpers.CONNECT_STATE
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPMqttActionType
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.model.cbmodels.CBSocketCred
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

@Suppress("UNREACHABLE_CODE")
class MQTTConnection : Thread() {
    /**
     * Created once in init and never replaced, so every public method below works on the same
     * handler and client.
     */
    private var msgHandler: MsgHandler? = null
    private var socketData: CBSocketCred? = null

    init {
        // Stores this instance in the global context's msgHandler property before the handler
        // exists, so other code can reach it while the first connect is still pending.
        MPGlobalCache.getGlobalContext().msgHandler = this
        socketData = MPMqttHelper.getSocketCred()
        msgHandler = MsgHandler(socketData)
        // The CONNECT is only queued here; because the handler uses the main looper, the first
        // connect attempt runs when the main thread handles the message, after the constructor
        // returns.
        msgHandler!!.sendMessage(Message.obtain(null, CONNECT))
    }

    fun end() {
        // Posted rather than called directly, so STOP is handled after messages already queued
        // ahead of it; handling STOP then removes any pending CONNECT and RESETTIMER.
        msgHandler?.sendMessage(Message.obtain(null, STOP))
    }

    fun sendPacket(topic: String?, data: String) {
        // Calls publish directly on the caller's thread without going through the message queue,
        // and the boolean result is dropped.
        msgHandler?.publish(topic, data)
    }

    fun subscribe(topic: String) {
        msgHandler?.subscribe(topic)
    }

    fun publish(topic: String, message: String) {
        msgHandler?.publish(topic, message)
    }

    /**
     * Returns the handler's live list, not a copy, and it holds deferred topics as well as
     * subscribed ones; it is null only when there is no handler.
     */
    val allTopics: ArrayList<String>?
        get() = msgHandler?.allTopics

    fun removeLocationObserving(){
        // Nothing happens while the client is null, for example after STOP or when client creation
        // failed in MsgHandler's init.
        if (this.msgHandler?.mQttClient != null) {
            val commonTopic = MPMqttHelper.getSubscribedCommonTopic()
            if (commonTopic != null) {
                this.msgHandler?.unsubscribe(commonTopic)
            }
        }
    }

    private fun unSubscribeAll(){
        if (this.msgHandler?.mQttClient != null) {
            // The list is copied first because unsubscribe removes entries from that same list;
            // looping over the live list while it shrinks would throw
            // ConcurrentModificationException.
            val subTopics = this.msgHandler?.allTopics?.toList()

            if (subTopics != null) {
                for (t in subTopics) {
                    this.msgHandler?.unsubscribe(t)
                }
            }
        }
    }

    fun refreshAllSubscription() {
        if (msgHandler != null) {
            // Recorded topics are cleared first, so only what subscribeDefaultTopics asks for is
            // subscribed afterwards.
            unSubscribeAll()
            MPMqttHelper.subscribeDefaultTopics()
        }
    }

    fun subscribeMqttWithTopic(topic: String) {
        val msgHandler = this.msgHandler
        if (msgHandler != null && msgHandler.mQttClient != null) {
            val selectiveTopics = msgHandler.allTopics
            var flag = false

            // The recorded list also holds topics deferred while disconnected, so such a topic is
            // not requested again here; it is subscribed on the next successful CONNECT instead.
            for (t in selectiveTopics) {
                if (t == topic) {
                    flag = true

                    break
                }
            }

            if (!flag) {
                msgHandler.subscribe(topic)
            }
        }
    }

    val isConnected: Boolean
        get() {
            var isConnected = false
            // The getter has a side effect: each read also writes the shared connState to match
            // the client's current state.
            if (this.msgHandler?.mQttClient?.isConnected == true) {
                isConnected = true
            }

            connState = if (isConnected) {
                CONNECT_STATE.CONNECTED
            } else {
                CONNECT_STATE.DISCONNECTED
            }
            return isConnected
        }

    /**
     * Owns the Paho client, receives its callbacks through MqttCallback and serialises connect,
     * stop and requests from Messenger clients as messages on the main looper.
     */
    private class MsgHandler(socketData: CBSocketCred?) :
        Handler(Looper.getMainLooper()), MqttCallback {
        private val HOST: String?
        private val PORT: String?
        private val uri: String?
        private val MINTIMEOUT: Int
        private val MAXTIMEOUT: Int
        private val connectTimeout: Long
        /**
         * Volatile because MqttCallback methods and direct publish or subscribe calls read it as
         * well as handleMessage; nothing in this class ever sets it back to false.
         */
        @Volatile
        private var isStopped: Boolean = false

        private var client: MqttClient? = null
        val mQttClient: MqttClient?
            get() = this.client

        var username: String
        var password: CharArray
        private var timeout: Int
        private val mqttConnectOptions: MqttConnectOptions
        /**
         * Topics to subscribe again after each connect, whether the subscribe succeeded or was
         * deferred; the add checks keep entries unique, and only unsubscribe and STOP remove them.
         */
        private val topics: ArrayList<String>

        val allTopics: ArrayList<String>
            get() = topics

        //additionalSetting
        var receiveMaxSize = 65535
        var maxPacketSize = 65535
        var keepAlive = 60
        var qosType = 0
        var publishRetained = false

        private fun setupWillMessage() {
            // A will that is already set is kept, so calling this again does not replace it.
            if (this.mqttConnectOptions.willMessage == null) {
                val commonTopic = MPMqttHelper.getCommonTopic()
                if (commonTopic != null) {
                    // The payload reports this device as disconnected with a will flag of 1, so
                    // receivers of the common topic can tell a broker-sent will from a normal
                    // status update.
                    val map = hashMapOf<String, Any?>(
                        "installationID" to MPDeviceSettingManager.installtionID,
                        "appType" to MPUtility.getAndroidAppType(),
                        "status" to "disconnected",
                        "willMessage" to 1,
                        "actionType" to MPMqttActionType.UPDATE_DEVICE_STATUS.rawValue,
                        "deviceName" to MPDeviceSettingManager.deviceName
                    )
                    val willMessage = map.toJsonString()
                    if (willMessage != null) {
                        if (MPCommonFunctions().isMyDevice()){
                            showLogs("setupWillMessage",willMessage)
                        }
                        // Under MQTT the broker publishes this payload to commonTopic if the
                        // client drops without a clean disconnect; no will is set when commonTopic
                        // is null or the JSON conversion returns null.
                        this.mqttConnectOptions.setWill(
                            commonTopic,
                            willMessage.toByteArray(),
                            this.qosType,
                            this.publishRetained
                        )
                    }
                }
            }
        }

        override fun handleMessage(msg: Message) {
            val msgid = msg.what

            // CONNECT is handled in one of two ways: it confirms a connection that is already up,
            // or it makes one blocking connect attempt and, if that fails, posts itself again
            // after a delay.
            if (msgid == CONNECT) {
                if (isStopped) {
                    showLogs("connectmqtt", "CONNECT ignored because MQTT client is stopped")
                    return
                }

                val client = this.client
                var isClientConnected = false
                if (client != null && client.isConnected) {
                    isClientConnected = true
                }

                showLogs("connectmqtt", "$connState state, clientConnected=$isClientConnected")

                // Automatic reconnect is enabled in the options, so Paho may already be connected
                // again when this CONNECT runs.
                if (isClientConnected){
                    connState = CONNECT_STATE.CONNECTED
                    timeout = MINTIMEOUT
                    // The client may have reconnected on its own; recorded topics are subscribed
                    // again in case the session did not keep them.
                    for (existingTopic in this@MsgHandler.topics.toList()) {
                        subscribe(existingTopic)
                    }
                    MPMqttHelper.refreshLocationTopicSubscription()
                } else {
                    try {
                        // The topics are copied before connecting so the loop below walks a fixed
                        // list even though subscribe may add to topics.
                        val existingTopics = this@MsgHandler.topics.toList()
                        // When client is null (creation failed in init) this call is skipped,
                        // isConnected stays false and the code takes the retry path below.
                        client?.connect(mqttConnectOptions)
                        if (client?.isConnected == true) {
                            connState = CONNECT_STATE.CONNECTED
                            showLogs("connectmqtt", "Connected")
                            timeout = MINTIMEOUT
                            //resubscribe to all the topic
                            run {
                                var index: Int
                                index = 0
                                while (index < existingTopics.size) {
                                    subscribe(existingTopics[index])
                                    ++index
                                }
                            }

                            MPMqttHelper.refreshLocationTopicSubscription()
                            return
                        }

                        connState = CONNECT_STATE.DISCONNECTED

                        // Example with a 2000 ms minimum and a 32000 ms maximum: failures wait
                        // 4000, 8000, 16000, then 32000 and stay there; with a 3000 minimum and a
                        // 10000 maximum the delays are 6000, then 12000, which passes the maximum
                        // once before the doubling stops.
                        if (timeout < MAXTIMEOUT) {
                            timeout *= 2
                        }
                        // Removing pending CONNECT messages first keeps only one retry queued,
                        // even when subscribe or publish have also posted a CONNECT.
                        this.removeMessages(CONNECT)
                        this.sendMessageDelayed(Message.obtain(null, CONNECT), timeout.toLong())
                        return
                    } catch (e: MqttException) {
                        connState = CONNECT_STATE.DISCONNECTED
                        showLogs("connectmqtt", "Connection attempt failed with reason code = " + e.reasonCode + ", " + e.cause)
                        if (timeout < MAXTIMEOUT) {
                            timeout *= 2
                        }
                        this.removeMessages(CONNECT)
                        this.sendMessageDelayed(Message.obtain(null, CONNECT), timeout.toLong())
                        return
                    }
                }
            } else {
                if (msgid == STOP) {
                    if (isStopped) {
                        connState = CONNECT_STATE.DISCONNECTED
                        showLogs("connectmqtt", "MQTT client already stopped")
                        return
                    }

                    // Set before the teardown so that a connectionLost fired by the disconnect
                    // returns early and posts no new CONNECT.
                    isStopped = true
                    this.removeMessages(CONNECT)
                    this.removeMessages(RESETTIMER)

                    val clientToStop = client
                    try {
                        if (clientToStop != null && clientToStop.isConnected) {
                            val subscribedTopics = this@MsgHandler.topics.toList()

                            for (topic in subscribedTopics) {
                                // Each unsubscribe has its own try, so one failing topic does not
                                // stop the others or skip the disconnect.
                                try {
                                    clientToStop.unsubscribe(topic)
                                } catch (e: MqttException) {
                                    showLogs("connectmqtt", "UnSubscribe during stop failed with reason code = " + e.reasonCode)
                                }
                            }

                            clientToStop.disconnect()
                        }
                    } catch (e: MqttException) {
                        showLogs("connectmqtt", "MQTT disconnect failed with reason code = " + e.reasonCode)
                    } finally {
                        // Runs even when disconnect throws: the client is closed and dropped, and
                        // the recorded topics are cleared so nothing is subscribed again.
                        connState = CONNECT_STATE.DISCONNECTED
                        if (clientToStop != null) {
                            try {
                                clientToStop.close()
                            } catch (e: MqttException) {
                                showLogs("connectmqtt", "MQTT close failed with reason code = " + e.reasonCode)
                            }
                        }
                        this.client = null
                        this@MsgHandler.topics.clear()
                    }
                } else if (msgid == RESETTIMER) {
                    // Only the backoff is reset; the next failed connect then waits twice the
                    // minimum.
                    timeout = MINTIMEOUT
                } else if (msgid == 1) {
                    // Request from another component: subscribe to the trimmed "topic" string; a
                    // missing bundle, a missing topic or a blank topic gets a false reply.
                    val bundle = msg.data
                    var response = false
                    if (bundle != null) {
                        val topic = bundle.getCharSequence("topic")
                        if (topic != null) {
                            val tempTopic = topic.toString().trim()
                            if (tempTopic.length > 0) {
                                // This is false while disconnected, even though subscribe has
                                // recorded the topic and queued a CONNECT that will subscribe it
                                // later.
                                response = subscribe(tempTopic)
                                if (response) {
                                    var exist = false
                                    run {
                                        val topicsIterator: Iterator<String> = this.topics.iterator()
                                        while (topicsIterator.hasNext()) {
                                            if (topicsIterator.next() == tempTopic) {
                                                exist = true
                                                break
                                            }
                                        }
                                    }

                                    if (!exist) {
                                        this.topics.add(tempTopic)
                                    }
                                }
                            }
                        }
                    }

                    replyToClient(msg.replyTo, msg.what, response)
                } else if (msgid == 2) {
                    var response = false
                    // Publish request: both "topic" and "message" must be non-blank after
                    // trimming, and the payload is sent trimmed, so leading and trailing
                    // whitespace in the message is lost.
                    val bundlex = msg.data
                    if (bundlex != null) {
                        val pathCharSequence = bundlex.getCharSequence("topic")
                        if (pathCharSequence != null) {
                            var temp = pathCharSequence.toString().trim()
                            if (temp.length > 0) {
                                val time = temp
                                val msgCharSequence = bundlex.getCharSequence("message")
                                if (msgCharSequence != null) {
                                    temp = msgCharSequence.toString().trim()
                                    if (temp.length > 0) {
                                        showLogs("connectmqtt", "$time - $temp")
                                        response = publish(time, temp)
                                    }
                                }
                            }
                        }
                    }

                    // The reply reuses the request's what value, so the caller can match the reply
                    // to what it asked for.
                    replyToClient(msg.replyTo, msg.what, response)
                }
            }
        }

        fun subscribe(topic: String): Boolean {
            var subscribed = false
            // After STOP the topic is not recorded either, so the request is dropped and not
            // deferred.
            if (isStopped) {
                showLogs("connectmqtt", "Subscribe ignored because MQTT client is stopped: $topic")
                return subscribed
            }

            val client = this.client
            if (client == null || !client.isConnected) {
                var exist = false
                var i = 0

                // One linear pass: continue moves on to the next entry, and the loop is left by
                // the return after either the first match or the end of the list.
                while (true) {
                    if (i < this.topics.size) {
                        if (this.topics[i] != topic) {
                            ++i
                            continue
                        }

                        exist = true
                    }

                    if (!exist) {
                        this.topics.add(topic)
                    }
                    connState = CONNECT_STATE.DISCONNECTED
                    showLogs("connectmqtt", "Subscribe deferred because MQTT client is not connected: $topic")
                    // Instead of failing outright, the topic is recorded and an immediate CONNECT
                    // replaces any delayed retry, so the subscribe happens as soon as the connect
                    // succeeds.
                    removeMessages(CONNECT)
                    sendMessage(Message.obtain(null, CONNECT))
                    return subscribed
                }
            }

            try {
                showLogs("connectmqtt", "Subscribing to $topic")
                // Blocks until the broker answers or the time-to-wait set in init runs out; the
                // topic is recorded only after this call returns without throwing.
                client.subscribe(topic, this.qosType)
                var exist = false
                var i = 0

                while (true) {
                    if (i < this.topics.size) {
                        if (this.topics[i] != topic) {
                            ++i
                            continue
                        }

                        exist = true
                    }

                    if (!exist) {
                        this.topics.add(topic)
                    }
                    subscribed = true
                    showLogs("connectmqtt", "Subscribed to $topic")
                    return subscribed
                }
            } catch (e: MqttException) {
                // connState is changed only if the client has actually dropped; a subscribe
                // refused while still connected leaves it as it is.
                if (!client.isConnected) {
                    connState = CONNECT_STATE.DISCONNECTED
                }
                showLogs("connectmqtt", "Subscribe failed with reason code = " + e.reasonCode)
                return subscribed
            }
        }

        fun unsubscribe(topic: String): Boolean {
            try {
                if (isStopped) {
                    return false
                }
                showLogs("connectmqtt", "UnSubscribing to $topic")

                // While disconnected no broker call is made, but the topic is still removed from
                // the recorded list below and true is returned, so the topic is not subscribed
                // again on reconnect.
                client?.let { connectedClient ->
                    if (connectedClient.isConnected) {
                        connectedClient.unsubscribe(topic)
                    }
                }

                // Removes every matching entry, not only the first one.
                topics.removeAll { it == topic }
                return true
            } catch (e: MqttException) {
                showLogs("connectmqtt", "UnSubscribe failed with reason code = " + e.reasonCode)
                return false
            }
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
            if (isStopped) {
                return
            }
            showLogs("connectmqtt", "RECEIVED $message")
            // The payload bytes are turned into a string by MqttMessage.toString and passed on
            // together with the topic.
            MPMqttHelper.handleMQTTResponse(topic, message.toString())
        }

        override fun deliveryComplete(token: IMqttDeliveryToken) {}

        override fun connectionLost(cause: Throwable) {
            connState = CONNECT_STATE.DISCONNECTED
            if (isStopped) {
                showLogs("connectmqtt", "connectionLost ignored because MQTT client is stopped: ${cause.message ?: "unknown"}")
                return
            }
            showLogs("connectmqtt", "connectionLost: ${cause.message ?: "unknown"}")
            removeMessages(CONNECT)
            // Uses the current backoff without doubling it; any later failed attempts double the
            // delay in handleMessage.
            sendMessageDelayed(Message.obtain(null, CONNECT), timeout.toLong())
        }

        fun publish(topic: String?, msg: String): Boolean {
            var isSend = false
            if (isStopped) {
                showLogs("connectmqtt", "Publish ignored because MQTT client is stopped")
                return isSend
            }

            val client = this.client
            // A message sent while disconnected is not queued: it is dropped, false is returned,
            // and an immediate CONNECT is posted.
            if (client == null || !client.isConnected) {
                connState = CONNECT_STATE.DISCONNECTED
                showLogs("connectmqtt", "Publish skipped because MQTT client is not connected")
                removeMessages(CONNECT)
                sendMessage(Message.obtain(null, CONNECT))
                return isSend
            }

            try {
                showLogs("connectmqtt", "Publish $topic $msg")
                // A new MqttMessage with only the payload set, so its QoS and retained flag are
                // the library defaults rather than qosType and publishRetained.
                val message = MqttMessage()
                message.payload = msg.toByteArray()
                client.publish(topic, message)
                isSend = true
                return isSend
            } catch (e: MqttException) {
                if (!client.isConnected) {
                    connState = CONNECT_STATE.DISCONNECTED
                }
                showLogs("connectmqtt", "Publish failed with reason code = " + e.reasonCode)
                return isSend
            }
        }

        private fun reConnect() {
            if (isStopped) {
                return
            }
            if (client?.isConnected != true) {
                // This connect is not wrapped in try, so an MqttException thrown here reaches the
                // caller.
                client?.connect(mqttConnectOptions)
            }

            if (client?.isConnected == true) {
                connState = CONNECT_STATE.CONNECTED
                showLogs("connectmqtt", "Connected")
                timeout = MINTIMEOUT
            } else {
                connState = CONNECT_STATE.DISCONNECTED
            }
        }

        init {
            HOST = socketData?.host ?: ""
            PORT = socketData?.port ?: ""
            this.uri = "ssl://" + this.HOST + ":" + this.PORT
            // Minimum and maximum backoff values are in milliseconds because they are passed
            // straight to sendMessageDelayed.
            this.MINTIMEOUT = socketData?.timeOutMin ?: 2000
            this.MAXTIMEOUT = socketData?.timeOutMax ?: 32000
            this.connectTimeout = (socketData?.connectTimeOut ?: 2000).toLong()

            this.username = socketData?.userName ?: ""
            this.password = socketData?.password?.toCharArray() ?: "".toCharArray()

            this.timeout = MINTIMEOUT
            this.mqttConnectOptions = MqttConnectOptions()
            topics = ArrayList<String>()

            this.receiveMaxSize = socketData?.receiveMaximum ?: 65535
            this.maxPacketSize = socketData?.maximumPacketSize ?: 65535
            this.keepAlive = socketData?.keepAlive ?: 60
            // Example: "qos1" gives 1 and "qos2" gives 2; null or any other string gives 0.
            this.qosType = when (socketData?.qosType) {
                "qos1" -> 1
                "qos2" -> 2
                else -> 0
            }
            // Only a value of exactly 1 turns retained on; null or any other number leaves it off.
            this.publishRetained = socketData?.retained == 1
            socketData?.inflightSize?.let { this.mqttConnectOptions.maxInflight = it }

            // Apply settings
            this.mqttConnectOptions.setCleanSession(socketData?.cleanSession != 0)
            this.mqttConnectOptions.isAutomaticReconnect = true
            // Integer division turns milliseconds into seconds: 2500 becomes 2, and any value
            // under 1000 becomes 0.
            this.mqttConnectOptions.connectionTimeout = (this.connectTimeout/1000).toInt()
            if (socketData?.cleanSession == 1) this.mqttConnectOptions.setCleanSession(true)
            this.mqttConnectOptions.keepAliveInterval = this.keepAlive

            val myDeviceId = MPMqttHelper.getMqttClientID()

            // Credentials are applied only when both the user name and the password are non-empty;
            // otherwise the client connects without them.
            if (this.username.isNotEmpty() && this.password.isNotEmpty()) {
                this.mqttConnectOptions.setUserName(this.username)
                this.mqttConnectOptions.setPassword(this.password)
            }

            if (myDeviceId != null) {
                try {
                    // The client is built with null persistence; if there is no client id or the
                    // constructor throws, client stays null and every CONNECT goes to the retry
                    // path.
                    this.client = MqttClient(this.uri, myDeviceId, null)
                    // The callback is set before any connect, so messageArrived and connectionLost
                    // are in place from the first connection on.
                    this.client!!.setCallback(this)
                    // Unlike the connection timeout above, this one is passed in milliseconds and
                    // limits how long blocking calls such as subscribe and publish wait.
                    this.client?.setTimeToWait(this.connectTimeout)
                    setupWillMessage()
                } catch (e: MqttException) {
                    showLogs("connectmqtt",e .message ?: "mqttexception")
                }

            }
        }
    }

    companion object {
        /**
         * Message codes 3 to 5 are internal, while 1 and 2 arrive from Messenger clients, so the
         * internal codes must not reuse those two values.
         */
        private val CONNECT = 4
        private val STOP = 3
        private val RESETTIMER = 5
        /**
         * Shared by all instances and written by the handler, its callbacks and the isConnected
         * getter.
         */
        private var connState: CONNECT_STATE = CONNECT_STATE.DISCONNECTED

        private fun replyToClient(replyTo: Messenger?, messageType: Int, flag: Boolean) {
            // No reply is sent when the request carried no Messenger.
            if (replyTo != null) {
                val data = Bundle()
                data.putBoolean("status", flag)
                val message = Message.obtain(null, messageType)
                message.data = data

                try {
                    // A RemoteException is ignored because there is no one left to report the
                    // failure to.
                    replyTo.send(message)
                } catch (e: RemoteException) {
                }

            }
        }
    }
}
