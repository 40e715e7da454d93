package com.torsabex.quanticpos.socket

import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptPublishMessage
import io.moquette.interception.messages.InterceptSubscribeMessage
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.TrustManagerFactory

/**
 * The MQTT broker that the back office's seed names for the account (stubs/backoffice/seed.json: socketCred, TLS on
 * loopback port 18251, user harborcafe): a Moquette broker whose certificate the JVM is told to trust, as the app's
 * link always speaks ssl://. It keeps what clients subscribe to and publish.
 */
class HarborBroker(private val port: Int = 18251, private val password: String = "Harbor-mqtt-2024") {
    private val server = Server()
    private val dir: File = Files.createTempDirectory("broker").toFile()
    private val saved = HashMap<String, String?>()

    /** Client ID and topic of each subscription, and topic and text of each message published by a client. */
    val subscriptions = CopyOnWriteArrayList<Pair<String, String>>()
    val published = CopyOnWriteArrayList<Pair<String, String>>()
    /** Client IDs whose user name or password the broker refused. */
    val refused = CopyOnWriteArrayList<String>()

    fun start(): HarborBroker {
        val store = File(dir, "broker.p12")
        val keytool = ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "broker",
            "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start()
        check(keytool.waitFor() == 0) { "keytool failed" }
        listOf("javax.net.ssl.trustStore" to store.path, "javax.net.ssl.trustStorePassword" to PASSWORD,
            "javax.net.ssl.trustStoreType" to "PKCS12").forEach { (key, value) ->
            saved[key] = System.getProperty(key)
            System.setProperty(key, value)
        }
        // loaded now, before the app's threads ask for it (see TopHostServer.start)
        TrustManagerFactory.getInstance("PKIX", "SunJSSE").init(null as KeyStore?)
        val config = MemoryConfig(Properties()).apply {
            setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1")
            setProperty(BrokerConstants.PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
            setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
            setProperty(BrokerConstants.SSL_PORT_PROPERTY_NAME, port.toString())
            setProperty(BrokerConstants.JKS_PATH_PROPERTY_NAME, store.path)
            setProperty(BrokerConstants.KEY_STORE_TYPE, "pkcs12")
            setProperty(BrokerConstants.KEY_STORE_PASSWORD_PROPERTY_NAME, PASSWORD)
            setProperty(BrokerConstants.KEY_MANAGER_PASSWORD_PROPERTY_NAME, PASSWORD)
            setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
            setProperty(BrokerConstants.DATA_PATH_PROPERTY_NAME, dir.path)
            setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false")
            setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false")
        }
        val watcher = object : AbstractInterceptHandler() {
            override fun getID() = "harbor"
            override fun onSubscribe(msg: InterceptSubscribeMessage) { subscriptions.add(msg.clientID to msg.topicFilter) }
            override fun onPublish(msg: InterceptPublishMessage) {
                published.add(msg.topicName to msg.payload.toString(Charsets.UTF_8))
            }
            override fun onSessionLoopError(error: Throwable) {}
        }
        // The seed's account: user harborcafe with its password.
        val accounts = IAuthenticator { client, user, given ->
            (user == "harborcafe" && given?.let { String(it) } == password).also { if (!it) refused.add(client) } }
        server.startServer(config, listOf(watcher), null, accounts, null)
        return this
    }

    /** Sends [text] on [topic] to the clients subscribed to it, as another terminal or the back office does. */
    fun publish(topic: String, text: String) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_MOST_ONCE)
            .payload(Unpooled.copiedBuffer(text.toByteArray())).build(), "harbor-office")
    }

    fun stop() {
        server.stopServer()
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        dir.deleteRecursively()
    }

    companion object {
        private const val PASSWORD = "harbor-broker"
    }
}
