package io.renbeza.client.meta.core

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Manager
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.meta.dispatch.Chunking
import io.renbeza.client.meta.dispatch.RequestInfo
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Options of one request: the activity the Renbeza app returns to, locales, compatibility and
 * timeouts (the request [timeout] in seconds, the switch-back timeout in milliseconds).
 */
open class RequestOptions {
    var activityToResume: ComponentName? = null
    /** Whether [activityToResume] was taken from the last resumed activity. */
    var activityToResumeInferred: Boolean = false
        private set
    /** How long (ms) a result may wait for the POS app to come back to the foreground. */
    var resumedDeadline: Long? = null
    var suppressLaunch: Boolean? = null
    /** The highest stage the request reached: 1 primed, 2 completed. */
    var stage: Int = 0
        private set
    /** How many requests per second the options allow once throttled; 0 unthrottled. */
    var throttle: Int = 0
        private set
    var token: String? = null
    var posData: PersistableBundle? = null
    var compatibility: ClientCompatibility? = null
    var supportability: ClientCompatibility? = null
    var posLocale: Locale? = null
    var locale: Locale? = null
    var switchBackTimeout: Long? = null
    var timeout: Long? = null
    var skipResume: Boolean? = null

    fun skipResume(): Boolean? = skipResume

    fun suppressLaunch(): Boolean? = suppressLaunch

    fun setActivityToResumeInferred(inferred: Boolean) {
        activityToResumeInferred = inferred
    }

    @JvmName("updateLocale")
    fun setLocale(locale: Locale?) {
        this.locale = locale
    }

    fun markStage(stage: Int) {
        if (stage > this.stage) this.stage = stage
    }

    /** Marks the options primed at [stage]; later changes are the request's own. */
    fun freeze(stage: Int) = markStage(stage)

    fun throttle(perSecond: Int) {
        throttle = perSecond
    }

    fun displayLocale(): Locale? = locale ?: posLocale

    override fun toString(): String = "RequestOptions(resume=$activityToResume, locale=${displayLocale()}, timeout=$timeout)"
}

/** A request as the header mapping and the dispatchers see it. */
interface ClientRequest : Request {

    val manager: Manager<*>

    val disposed: Boolean

    /** When processing started (ms), null before. */
    val processed: Long?

    /** Whether the request fetches a page of a longer list answer. */
    val chunked: Boolean

    fun info(): RequestInfo<*>

    fun requestId(): String

    fun payload(): Any?

    fun chunking(): Chunking

    fun expiresWithin(amount: Long, unit: TimeUnit): Boolean

    fun reference(): String?

    /** The request itself when it is a transaction request, else null. */
    fun transaction(): ClientRequest?

    fun processingAction(): ProcessingAction?

    /** The action type of the request. */
    fun actionType(): Class<*>
}
