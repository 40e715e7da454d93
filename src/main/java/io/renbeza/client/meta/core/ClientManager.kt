package io.renbeza.client.meta.core

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.message.MessageType

/**
 * Knows the client's side of the connection: the POS app's descriptor, the integrator, whether
 * the POS app is in the foreground, and the capabilities the Renbeza app last reported.
 */
class ClientManager(val client: Client) {

    val descriptor: ClientDescriptor = ClientDescriptor.of(client.options.application)

    /** As the Renbeza app reported them with its last answer; null before any answer. */
    @Volatile
    var capabilities: Capabilities? = null

    @Volatile
    var disposed: Boolean = false
        private set

    private var resumedActivities = 0

    /** Whether an activity of the POS app is in the foreground. */
    val resumed: Boolean get() = resumedActivities > 0

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) { resumedActivities++ }
        override fun onActivityPaused(activity: Activity) { resumedActivities = (resumedActivities - 1).coerceAtLeast(0) }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    init {
        (client.options.application as? Application)?.registerActivityLifecycleCallbacks(lifecycle)
    }

    fun id(): String = client.options.integrator.id

    fun name(): String = client.options.integrator.merchantId

    fun flags(): Int = 0

    fun environment(): IntegratorEnvironment = client.options.integrator.environment

    fun target(): RenbezaTarget = client.options.integrator.target

    fun tag(): String = client.log.tag()

    fun activities(): Activities = Activities(client.options.application.packageManager)

    /** What the Renbeza app last reported it supports. */
    fun settings(): Capabilities? = capabilities

    /** The action type of a message type name, e.g. PURCHASE. */
    fun classFor(typeKey: String?): Class<out Action<*>>? = MessageType.values().firstOrNull { it.name == typeKey }?.action

    fun dispose() {
        disposed = true
        (client.options.application as? Application)?.unregisterActivityLifecycleCallbacks(lifecycle)
    }

    class Activities(private val packageManager: PackageManager) {
        fun isAvailable(component: ComponentName): Boolean = try {
            packageManager.getActivityInfo(component, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
