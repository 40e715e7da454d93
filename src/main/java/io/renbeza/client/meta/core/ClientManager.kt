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
import io.renbeza.client.meta.codec.ProtocolVersion
import io.renbeza.client.meta.dispatch.ClientFailure
import io.renbeza.client.meta.dispatch.PendingRequest
import io.renbeza.client.meta.dispatch.ProcessedHistory
import io.renbeza.client.meta.dispatch.RecordEmitter
import io.renbeza.client.meta.mapping.Protocols
import io.renbeza.client.meta.message.MessageType
import java.util.concurrent.atomic.AtomicInteger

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

    /** The POS app's activity in the foreground, null while it is in the background. */
    @Volatile
    var resumedActivity: ComponentName? = null
        private set

    @Volatile
    private var lastActivity: ComponentName? = null

    /** The processed requests of the client's dispatchers. */
    val store = ProcessedHistory()

    private val emitter = RecordEmitter()

    /** Until when (ms) requests are refused after the Renbeza app refused the integrator, null when they are not. */
    @Volatile
    var quarantinedUntil: Long? = null

    /** How many requests want the POS app to stay in the background. */
    private val holds = AtomicInteger()

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            resumedActivities++
            resumedActivity = activity.componentName
            lastActivity = activity.componentName
            emitter.resumed()
        }
        override fun onActivityPaused(activity: Activity) {
            resumedActivities = (resumedActivities - 1).coerceAtLeast(0)
            if (resumedActivities == 0) resumedActivity = null
        }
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

    fun recordEmitter(): RecordEmitter = emitter

    /** The requests that still hold the POS app in the background, 0 for none. */
    fun remainingInBackground(): Int = holds.get()

    fun backgroundHolds(): Int = holds.get()

    fun hold(background: Boolean) {
        if (background) holds.incrementAndGet() else holds.updateAndGet { (it - 1).coerceAtLeast(0) }
    }

    /** Where the POS app is: "F" in the foreground, "B" in the background. */
    fun context(): AppContext = AppContext(if (resumed) "F" else "B")

    class AppContext(private val code: String) {
        fun code(): String = code
    }

    /** The pending requests of the client's dispatchers that [predicate] takes. */
    fun findPending(predicate: (PendingRequest) -> Boolean): List<PendingRequest> =
        pending.values.filter(predicate)

    private val pending = java.util.concurrent.ConcurrentHashMap<String, PendingRequest>()

    fun register(request: PendingRequest) {
        pending[request.id] = request
    }

    fun unregister(request: PendingRequest) {
        pending.remove(request.id)
    }

    fun resumeTracker(): ResumeTracker = ResumeTracker { lastActivity }

    fun interface ResumeTracker {
        fun lastActivity(): ComponentName?
    }

    fun integratorId(): String = id()

    fun integratorName(): String = name()

    /** The protocol versions the client speaks. */
    fun supportedVersions(): List<ProtocolVersion> = listOf(Protocols.BASE, Protocols.CURRENT)

    /**
     * The failure of the integrator's settings at [validation] (an id and a merchant are needed,
     * the client must speak a protocol), null when they are valid.
     */
    fun validate(id: String, name: String, versions: List<ProtocolVersion>, environment: IntegratorEnvironment, validation: Int): ClientFailure? = when {
        id.isBlank() -> ClientFailure(2, "invalid integrator id: '$id'", vendorCode = 310, caller = validation + 70)
        name.isBlank() -> ClientFailure(3, "invalid integrator name: '$name'", vendorCode = 310, caller = validation + 70)
        versions.isEmpty() -> ClientFailure(4, "no protocol versions: ${environment.description}", vendorCode = 310, caller = validation + 70)
        else -> null
    }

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
